/*
 * Decides whether GDPR applies from the device alone. The configured locale's country is matched
 * against a fixed set of country codes, and the default time zone against Europe/ IDs plus four
 * Atlantic zones. Either match is enough.
 */
package com.cysanor.privacy.filters

import android.content.Context

import com.cysanor.privacy.Regulation

import java.util.Locale
import java.util.TimeZone

/**
 * GDPR applies when the device's locale or default time zone is European (EU, EEA, UK, Switzerland).
 */
object GDPRFilter : PrivacyFilter {
    private val countries = setOf(
        "AT", "BE", "BG", "HR", "CY", "CZ", "DK", "EE", "FI", "FR", "DE", "GR", "HU", "IE", "IT", "LV", "LT", "LU",
        "MT", "NL", "PL", "PT", "RO", "SK", "SI", "ES", "SE", "IS", "LI", "NO", "GB", "CH"
    )

    override val regulation: Regulation
        get() = Regulation.GDPR

    override fun doesFilterApply(context: Context): Boolean {
        return isLocaleEuropean(context.resources.configuration.locale) || isTimeZoneEuropean(TimeZone.getDefault())
    }

    /**
     * uppercase() lets a lower-case country code such as "de" match.
     */
    fun isLocaleEuropean(locale: Locale): Boolean = locale.country.uppercase() in countries

    fun isTimeZoneEuropean(timeZone: TimeZone): Boolean =
        timeZone.id.startsWith("Europe/") || timeZone.id in setOf("Atlantic/Canary", "Atlantic/Madeira", "Atlantic/Azores", "Atlantic/Reykjavik")
}
