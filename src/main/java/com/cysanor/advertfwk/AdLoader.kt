/*
 * Contract for a loader of one ad id; both loadAd variants and showAd throw
 * UnsupportedOperationException unless an implementer overrides them.
 */
package com.cysanor.advertfwk

import android.content.Context

interface AdLoader {

    fun getType(): AdType { return AdType.Unknown; }
    fun init(context: Context, adId: String) { }
    fun loadAd() { throw UnsupportedOperationException("Not implemented yet."); }
    fun loadAd(showOnLoad: Boolean)  { throw UnsupportedOperationException("Not implemented yet."); }
    fun showAd() { throw UnsupportedOperationException("Not implemented yet."); }
}
