/*
 * Loads native ads through the Google Mobile Ads SDK and reports the results to an AdReceiver. One
 * SDK loader is built when the object is created. Its callbacks for loaded, failed, opened and
 * clicked ads go to the receiver along with the adId the caller passed in. Each loadAd call sends
 * a new request through that same loader.
 */
package com.cysanor.advertfwk

import android.content.Context
import android.os.Bundle
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.doubleclick.PublisherAdRequest
import com.google.android.gms.ads.formats.NativeAdOptions
import com.google.android.gms.ads.formats.UnifiedNativeAd

class NativeAdLoader(private val adReceiver: AdReceiver, context: Context, adId: String) : AdLoader {
    // Falls back to the sample native ad unit when no id is given
    private val adLoader = com.google.android.gms.ads.AdLoader.Builder(context, if (adId.isEmpty()) SampleAdId.nativeAd else adId)
            .forUnifiedNativeAd { ad: UnifiedNativeAd -> adReceiver.onAdLoaded(ad, adId) }
            .withAdListener(object : AdListener() {
                // The error code is dropped, so the receiver only learns which adId failed.
                override fun onAdFailedToLoad(errorCode: Int) {
                    adReceiver.onAdFailedToLoad(adId)
                }

                override fun onAdClosed() {

                }

                override fun onAdImpression() {
                    super.onAdImpression()

                }

                override fun onAdOpened() {
                    super.onAdOpened()
                    adReceiver.onAdOpened(adId)
                }

                override fun onAdClicked() {
                    adReceiver.onAdClicked(adId)
                }
            })
            .withNativeAdOptions(NativeAdOptions.Builder().build())
            .build()


    override fun loadAd() {
        val adRequest = PublisherAdRequest.Builder()
        // The consent check runs on each call, so a change in the receiver's answer applies from
        // the next request.
        if (!this.adReceiver.showPersonalizedAds()) {
            // "npa" is the AdMob extra for non-personalized ads
            val extras = Bundle()
            extras.putString("npa", "1")
            adRequest.addNetworkExtrasBundle(AdMobAdapter::class.java, extras)
        }
        this.adLoader.loadAd(adRequest.build())
    }
}
