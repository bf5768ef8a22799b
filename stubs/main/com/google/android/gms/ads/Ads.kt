// Stand-in for Google Mobile Ads / Ad Manager (play-services-ads 19.x is not served): the members
// the app calls. There is no ad network here: every ad request ends in onAdFailedToLoad(no fill).
package com.google.android.gms.ads

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.google.android.gms.ads.doubleclick.PublisherAdRequest
import com.google.android.gms.ads.formats.NativeAdOptions
import com.google.android.gms.ads.formats.UnifiedNativeAd

object MobileAds {
    var applicationId: String? = null
        private set

    @JvmStatic
    fun initialize(context: Context, applicationId: String) {
        this.applicationId = applicationId
    }
}

class AdSize private constructor(val width: Int, val height: Int) {
    companion object {
        @JvmField
        val SMART_BANNER = AdSize(-1, -2)
    }
}

abstract class AdListener {
    open fun onAdLoaded() {}
    open fun onAdFailedToLoad(errorCode: Int) {}
    open fun onAdClosed() {}
    open fun onAdOpened() {}
    open fun onAdClicked() {}
    open fun onAdImpression() {}
    open fun onAdLeftApplication() {}
}

const val ERROR_CODE_NO_FILL = 3

/** Answers a request the way an ad network with no ad to give does: later, on the main thread. */
internal fun answerNoFill(listener: AdListener?) {
    Handler(Looper.getMainLooper()).post { listener?.onAdFailedToLoad(ERROR_CODE_NO_FILL) }
}

class AdLoader private constructor(private val adListener: AdListener?) {

    fun loadAd(request: PublisherAdRequest) = answerNoFill(adListener)

    class Builder(context: Context, adUnitId: String) {
        private var adListener: AdListener? = null

        fun forUnifiedNativeAd(listener: UnifiedNativeAd.OnUnifiedNativeAdLoadedListener) = this

        fun withAdListener(listener: AdListener) = apply { adListener = listener }

        fun withNativeAdOptions(options: NativeAdOptions) = this

        fun build() = AdLoader(adListener)
    }
}

class VideoController {
    fun hasVideoContent() = false
}
