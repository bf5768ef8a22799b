/*
 * Wraps a Google Ad Manager interstitial behind AdLoader: construction starts a load at once, and
 * closing a shown ad starts the next one. The showInterstitial flag is shared by showAd,
 * loadAd(Boolean) and the listener's onAdLoaded, and decides whether a finished load is shown
 * straight away. showAd shows a ready ad, retries later while one is loading, or else loads with
 * that flag set.
 */
package com.cysanor.advertfwk

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils

import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.doubleclick.PublisherAdRequest
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd

class DFPInterstitialLoader(
        private val adReceiver: AdReceiver,
        context: Context,
        adId: String
) : AdLoader {

    private var showInterstitial: Boolean = false
    private var publisherInterstitialAd: PublisherInterstitialAd

    init {
        publisherInterstitialAd = PublisherInterstitialAd(context)
        // An empty adId falls back to SampleAdId.interstitial.
        publisherInterstitialAd.adUnitId = if (TextUtils.isEmpty(adId)) SampleAdId.interstitial else adId
        publisherInterstitialAd.adListener = object  : AdListener() {
            override fun onAdLoaded() {
                if (showInterstitial) {
                    publisherInterstitialAd.show()
                }
                showInterstitial = !showInterstitial
            }

            override fun onAdFailedToLoad(errorCode: Int) {

            }

            // Reloading on close keeps an ad ready for the next showAd call.
            override fun onAdClosed() {
                loadAd(false)
            }
        }

        loadAd(false)
    }

    override fun showAd() {
        showInterstitial = false
        if (publisherInterstitialAd.isLoaded) {
            publisherInterstitialAd.show()
        } else if(publisherInterstitialAd.isLoading) {
            // Try again in a minute while the pending load completes
            Handler(Looper.getMainLooper()).postDelayed(object : Runnable {
                override fun run() {
                    showAd()
                }
            }, 60000)
        } else {
            // With nothing loaded or loading, this loads with show-on-load set.
            loadAd(true)
        }
    }

    override fun loadAd() {
        val builder = PublisherAdRequest.Builder()

        // The npa extra asks AdMob for non-personalized ads when the receiver declines
        // personalized ones.
        if (!adReceiver.showPersonalizedAds()) {
            val extras = Bundle()
            extras.putString("npa", "1")
            builder.addNetworkExtrasBundle(AdMobAdapter::class.java, extras)
        }

        publisherInterstitialAd.loadAd(builder.build())
    }

    override fun loadAd(showOnLoad: Boolean) {
        showInterstitial = showOnLoad
        loadAd()
    }
}
