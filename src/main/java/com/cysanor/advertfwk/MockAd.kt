/*
 * Supplies a UnifiedNativeAd that holds no content and takes no action. Every getter returns null,
 * the two boolean queries return false, and every action or listener setter does nothing. Code
 * that needs a native ad object can receive one without any request or asset behind it. Any caller
 * reading the headline, images, icon or video controller must handle null.
 */
package com.cysanor.advertfwk

import android.os.Bundle
import com.google.android.gms.ads.MuteThisAdListener
import com.google.android.gms.ads.MuteThisAdReason
import com.google.android.gms.ads.VideoController
import com.google.android.gms.ads.formats.NativeAd
import com.google.android.gms.ads.formats.UnifiedNativeAd

class MockAd : UnifiedNativeAd() {

    override fun getImages(): MutableList<NativeAd.Image>? {
        return null
    }

    override fun getBody(): String? {
        return null
    }

    override fun getPrice(): String? {
        return null
    }

    override fun getStarRating(): Double? {
        return null
    }

    override fun getStore(): String? {
        return null
    }

    override fun getAdvertiser(): String? {
        return null
    }

    override fun performClick(bundle: Bundle) {

    }

    override fun getHeadline(): String? {
        return null
    }

    override fun destroy() {

    }

    override fun getMediationAdapterClassName(): String? {
        return null
    }

    override fun getCallToAction(): String? {
        return null
    }

    override fun getVideoController(): VideoController? {
        return null
    }

    override fun getIcon(): NativeAd.Image? {
        return null
    }

    /**
     * Reports false, so a caller that checks this never goes down the custom mute path.
     */
    override fun isCustomMuteThisAdEnabled(): Boolean {
        return false
    }

    /**
     * The listener is dropped and is never called back.
     */
    override fun setMuteThisAdListener(muteThisAdListener: MuteThisAdListener) {

    }

    override fun getExtras(): Bundle? {
        return null
    }

    override fun zzkv(): Any? {
        return null
    }

    /**
     * Returns false, so a caller that checks the result sees the impression as not recorded.
     */
    override fun recordImpression(bundle: Bundle): Boolean {
        return false
    }

    override fun getAdChoicesInfo(): NativeAd.AdChoicesInfo? {
        return null
    }

    override fun cancelUnconfirmedClick() {

    }

    override fun reportTouchEvent(bundle: Bundle) {

    }

    override fun enableCustomClickGesture() {

    }

    override fun zzkq(): Any? {
        return null
    }

    override fun recordCustomClickGesture() {

    }

    override fun getMuteThisAdReasons(): MutableList<MuteThisAdReason>? {
        return null
    }

    /**
     * The listener is not kept, so no unconfirmed-click event ever reaches it.
     */
    override fun setUnconfirmedClickListener(unconfirmedClickListener: UnifiedNativeAd.UnconfirmedClickListener) {

    }

    override fun muteThisAd(muteThisAdReason: MuteThisAdReason) {

    }
}
