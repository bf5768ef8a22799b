/*
 * Holds one fixed ad unit id string for each ad format. NativeAdLoader uses nativeAd when it is
 * given an empty id.
 */
package com.cysanor.advertfwk

object SampleAdId {

    val banner: String = "ca-app-pub-3940256099942544/6300978111"
    val interstitial: String = "ca-app-pub-3940256099942544/1033173712"
    val interstitialVideo: String = "ca-app-pub-3940256099942544/8691691433"
    val rewardVideo: String = "ca-app-pub-3940256099942544/5224354917"
    val nativeAd: String = "ca-app-pub-3940256099942544/2247696110"
    val nativeAdVideo: String = "ca-app-pub-3940256099942544/1044960115"

}
