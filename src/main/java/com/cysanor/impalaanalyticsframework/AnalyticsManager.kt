/*
 * A single holder for the Firebase Analytics instance and the current consent flags. `init`
 * creates the instance once and applies the flags. `updateFlags` reapplies new flags, but if it is
 * called before `init`, the flags are only stored until `init` runs.
 */
package com.cysanor.impalaanalyticsframework

import android.content.Context

import com.google.firebase.analytics.FirebaseAnalytics

object AnalyticsManager {

    enum class SettingsFlags {
        AllowAnalyticsCollection,
        AllowAdPersonalization
    }

    /**
     * All flags are allowed by default, until `init` or `updateFlags` replaces them.
     */
    var settingsFlags: Set<SettingsFlags> = SettingsFlags.values().toSet()
    var firebaseInstance: FirebaseAnalytics? = null

    fun init(context: Context, flags: Set<SettingsFlags>) {
        settingsFlags = flags
        // A later `init` keeps the first instance and only changes the flags.
        if (firebaseInstance == null) {
            firebaseInstance = FirebaseAnalytics.getInstance(context)
        }
        updateSettings()
    }

    fun updateFlags(flags: Set<SettingsFlags>) {
        settingsFlags = flags
        updateSettings()
    }

    private fun updateSettings() {
        firebaseInstance?.let {
            // The property value is the string "true" or "false", not a boolean.
            it.setUserProperty("allow_personalized_ads", if (SettingsFlags.AllowAdPersonalization in settingsFlags) "true" else "false")
            it.setAnalyticsCollectionEnabled(SettingsFlags.AllowAnalyticsCollection in settingsFlags)
        }
    }

}
