// Stand-in for Google Mobile Ads native formats (play-services-ads 19.x is not served): see ../Ads.kt.
package com.google.android.gms.ads.formats

class NativeAdOptions private constructor() {
    class Builder {
        fun build() = NativeAdOptions()
    }
}

abstract class UnifiedNativeAd {
    fun interface OnUnifiedNativeAdLoadedListener {
        fun onUnifiedNativeAdLoaded(ad: UnifiedNativeAd)
    }
}
