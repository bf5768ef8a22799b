/*
 * Optional pre- and post-bind hooks on a NativeAdAdapter.NativeAdViewHolder; both default to doing
 * nothing.
 */
package com.cysanor.advertfwk

interface BindListener {

    fun onPreBind(holder: NativeAdAdapter.NativeAdViewHolder) {}
    fun onPostBind(holder: NativeAdAdapter.NativeAdViewHolder) {}
}
