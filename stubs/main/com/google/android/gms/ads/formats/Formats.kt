// Stand-in for Google Mobile Ads native formats (play-services-ads 19.x is not served): see ../Ads.kt.
package com.google.android.gms.ads.formats

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import com.google.android.gms.ads.VideoController

class NativeAdOptions private constructor() {
    class Builder {
        fun build() = NativeAdOptions()
    }
}

abstract class NativeAd {
    abstract class Image {
        abstract val drawable: Drawable?
    }
}

/** No ad network here gives one (every request ends in no fill), so nothing implements this. */
abstract class UnifiedNativeAd {
    abstract val headline: String?
    abstract val body: String?
    abstract val callToAction: String?
    abstract val starRating: Double?
    abstract val images: List<NativeAd.Image>
    abstract val icon: NativeAd.Image?
    abstract val videoController: VideoController
    abstract fun destroy()

    fun interface OnUnifiedNativeAdLoadedListener {
        fun onUnifiedNativeAdLoaded(ad: UnifiedNativeAd)
    }
}

/** The container of a native ad's views: it only holds what it is given. */
class UnifiedNativeAdView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    private var nativeAd: UnifiedNativeAd? = null
    private var starRatingView: View? = null
    private var callToActionView: View? = null
    var headlineView: View? = null
    var mediaView: MediaView? = null

    fun setNativeAd(ad: UnifiedNativeAd) { nativeAd = ad }
    fun setStarRatingView(view: View?) { starRatingView = view }
    fun setCallToActionView(view: View?) { callToActionView = view }
}

class MediaView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs)
