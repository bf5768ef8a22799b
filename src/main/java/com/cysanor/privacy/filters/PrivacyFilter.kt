package com.cysanor.privacy.filters

import android.content.Context

import com.cysanor.privacy.Regulation

/**
 * Decides whether one privacy regulation applies to the user.
 */
interface PrivacyFilter {
    val regulation: Regulation

    fun doesFilterApply(context: Context): Boolean
}
