// Stand-in for Google Ad Manager (play-services-ads 19.x is not served): see ../Ads.kt.
package com.google.android.gms.ads.doubleclick

import android.content.Context
import android.os.Bundle
import android.widget.FrameLayout
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.answerNoFill

class PublisherAdRequest private constructor(val networkExtras: Map<Class<*>, Bundle>) {
    class Builder {
        private val extras = HashMap<Class<*>, Bundle>()

        fun addNetworkExtrasBundle(adapterClass: Class<*>, extras: Bundle) = apply { this.extras[adapterClass] = extras }

        fun build() = PublisherAdRequest(extras)
    }
}

class PublisherAdView(context: Context) : FrameLayout(context) {
    var adSizes: AdSize? = null
    var adUnitId: String? = null
    var adListener: AdListener? = null

    /**
     * The real view requests an ad; this one always answers no fill, later, on the main thread.
     */
    fun loadAd(request: PublisherAdRequest) = answerNoFill(adListener)
}

class PublisherInterstitialAd(context: Context) {
    var adUnitId: String? = null
    var adListener: AdListener? = null
    var isLoaded = false
        private set
    var isLoading = false
        private set

    fun loadAd(request: PublisherAdRequest) {
        isLoading = true
        answerNoFill(object : AdListener() {
            override fun onAdFailedToLoad(errorCode: Int) {
                isLoading = false
                adListener?.onAdFailedToLoad(errorCode)
            }
        })
    }

    /**
     * This does nothing, while the real ad shows a loaded interstitial.
     */
    fun show() {}
}
