/*
 * Kinds of ad unit; AdvertisementManager.addAdId picks a loader class from this.
 */
package com.cysanor.advertfwk

enum class AdType {
    Banner,
    Interstitial,
    NativeAd,
    Unknown;
}
