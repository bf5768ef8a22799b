/*
 * Callbacks for ad events keyed by ad id, plus consent and test-device queries; every default does
 * nothing or returns false or empty.
 */
package com.cysanor.advertfwk

interface AdReceiver {

    fun onAdLoaded (ad: Any, adId: String) { }
    fun onAdFailedToLoad(adId: String) {}
    fun onAdOpened(adId: String) {}
    fun onAdClicked(adId: String) {}
    fun showPersonalizedAds(): Boolean { return false; }
    fun getTestDevices(): List<String> = emptyList()
}
