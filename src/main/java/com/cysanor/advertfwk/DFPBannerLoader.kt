/*
 * Wraps one PublisherAdView banner for an ad id. Construction sizes the view, sets its unit id and
 * hands it to the receiver at once through onAdLoaded. A later loadAd() call sends a request whose
 * personalization follows the receiver's consent answer; the other loader methods do nothing or
 * throw.
 */
package com.cysanor.advertfwk

import android.content.Context
import android.os.Bundle
import android.text.TextUtils

import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.doubleclick.PublisherAdRequest
import com.google.android.gms.ads.doubleclick.PublisherAdView

class DFPBannerLoader(private val adReceiver: AdReceiver, context: Context, adId: String) : AdLoader {

    internal val publisherAdView: PublisherAdView = PublisherAdView(context)

    override fun getType(): AdType {
        return AdType.Unknown
    }

    override fun init(context: Context, adId: String) {
    }

    override fun loadAd(showOnLoad: Boolean) {
        throw UnsupportedOperationException("Not implemented yet.")
    }

    override fun showAd() {
        throw UnsupportedOperationException("Not implemented yet.")
    }

    override fun loadAd() {
        val publisherAdRequestBuilder = PublisherAdRequest.Builder()

        // "npa" requests non-personalized ads when there is no consent
        if(!adReceiver.showPersonalizedAds()) {
            val extras = Bundle()
            extras.putString("npa", "1")
            publisherAdRequestBuilder.addNetworkExtrasBundle(AdMobAdapter::class.java, extras)
        }

        publisherAdView.loadAd(publisherAdRequestBuilder.build())
    }

    /**
     * Runs after publisherAdView is created, because Kotlin runs property initializers and init
     * blocks in declaration order.
     */
    init {
        publisherAdView.adSizes = AdSize.SMART_BANNER
        // An empty adId falls back to the sample unit, yet onAdLoaded below still reports the
        // original id, so "" is what observers see.
        publisherAdView.adUnitId = if(TextUtils.isEmpty(adId)) SampleAdId.banner else adId

        // The view is delivered before loadAd() has been called.
        adReceiver.onAdLoaded(publisherAdView, adId)
    }
}
