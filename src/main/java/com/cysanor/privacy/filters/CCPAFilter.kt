/*
 * Privacy filter for CCPA whose doesFilterApply returns false for every context.
 */
package com.cysanor.privacy.filters

import android.content.Context

import com.cysanor.privacy.Regulation

object CCPAFilter : PrivacyFilter {
    override val regulation: Regulation
        get() = Regulation.CCPA

    override fun doesFilterApply(context: Context): Boolean {
        return false
    }
}
