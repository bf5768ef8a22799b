/*
 * Maps a regulation name and a consent answer to the set of flags passed to `AnalyticsManager`.
 */
package com.cysanor.impalaanalyticsframework

object AnalyticsPrivacyUtils {

    /**
     * The match is exact and case-sensitive. Null or any other name gives an empty set, which
     * turns off both analytics collection and ad personalization.
     */
    fun getFlagsForRegulation(privacyRegulation: String?, consent: Boolean): Set<AnalyticsManager.SettingsFlags> {
        return when (privacyRegulation) {
            "GDPR" -> retrieveGDPRFlags(consent)
            "CCPA" -> retrieveCCPAFlags(consent)
            else -> emptySet()
        }
    }

    /**
     * Consent gives every flag, and no consent gives an empty set. `retrieveCCPAFlags` currently
     * gives the same results.
     */
    fun retrieveGDPRFlags(consent: Boolean = false): Set<AnalyticsManager.SettingsFlags> {
        return mutableSetOf<AnalyticsManager.SettingsFlags>().apply {
            if (consent) {
                addAll(AnalyticsManager.SettingsFlags.values())
            }
        }
    }

    fun retrieveCCPAFlags(consent: Boolean = false): Set<AnalyticsManager.SettingsFlags> {
        return mutableSetOf<AnalyticsManager.SettingsFlags>().apply {
            if (consent) {
                addAll(AnalyticsManager.SettingsFlags.values())
            }
        }
    }

}
