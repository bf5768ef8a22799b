/*
 * Shows a consent dialog only when the device's locale or default time zone counts as European. It
 * then finds registered bundles whose consentKey has no stored preference and shows the first of
 * them under the tag "gdpr_popup". Each answer is read back as a boolean under that key, and a
 * missing key means Unknown. Bundles must be put in consentBundles before handleConsentIfNeeded
 * runs, or nothing is shown.
 */
package com.cysanor.gdpr

import android.content.Context
import android.preference.PreferenceManager
import androidx.fragment.app.FragmentManager
import com.cysanor.impalaanalyticsframework.AnalyticsManager
import com.cysanor.privacy.filters.GDPRFilter
import java.util.TimeZone

object GDPRConsentManager {
    enum class Regulation {
        GDPR,
        None
    }
    enum class ConsentStatus {
        Accepted,
        Rejected,
        Unknown
    }

    /**
     * mutableMapOf keeps insertion order, so the earliest registered unanswered bundle is the one
     * shown first.
     */
    var consentBundles : MutableMap<String, GDPRConsentBundle> = mutableMapOf()

    var consentListener: MutableList<GDPRConsentListener> = mutableListOf()

    fun handleConsentIfNeeded(fragmentManager: FragmentManager, context: Context) {
        val regulation = getRegulation(context)
        if(regulation == Regulation.None)
            return
        //GDPR is required to be handled
        val needConsent = getItemsLackingConsent(context)
        if(needConsent.isEmpty()) return
        // Only one dialog per call, so the remaining unanswered items need later calls.
        showConsentPopupForKey(fragmentManager, needConsent[0])
    }

    @Deprecated("")
    public fun handleConsentIfNeeded(fragmentManager: android.app.FragmentManager, context: Context) {
        val regulation = getRegulation(context)
        if(regulation == Regulation.None)
            return
        //GDPR is required to be handled
        val needConsent = getItemsLackingConsent(context)
        if(needConsent.isEmpty()) return
        showConsentPopupForKey(fragmentManager, needConsent[0])
    }

    //add event for when consent changes for a specific item
    fun getConsentStatusForKey(context: Context, key: String) : ConsentStatus {
        val prefs = PreferenceManager.getDefaultSharedPreferences(context)
        // Checking contains first keeps "never answered" apart from "rejected", since getBoolean's
        // default of false would read a missing key as a rejection.
        if(!prefs.contains(key)) {
            return ConsentStatus.Unknown
        }
        return if(prefs.getBoolean(key, false)) ConsentStatus.Accepted else ConsentStatus.Rejected
    }

    fun getRegulation(context: Context) : Regulation {
        val locale = context.resources.configuration.locale
        val tz = TimeZone.getDefault()
        // Either match is enough; for example, a non-European locale with a European time zone
        // still yields GDPR.
        if(GDPRFilter.isLocaleEuropean(locale) || GDPRFilter.isTimeZoneEuropean(tz)) {
            //consider user to be a resident of an area that restricts digital privacy
            return Regulation.GDPR
        }
        return Regulation.None
    }

    fun getItemsLackingConsent(context: Context) : List<GDPRConsentBundle> {
        val items = mutableListOf<GDPRConsentBundle>()
        val prefs = PreferenceManager.getDefaultSharedPreferences(context)
        for(key in consentBundles.keys) {
            // Presence is tested under the bundle's own consentKey, not under the map key.
            if(!prefs.contains(consentBundles.getValue(key).consentKey)) {
                items.add(consentBundles.getValue(key))
            }
        }
        return items
    }

    fun showConsentPopupForKey(fragmentManager: FragmentManager, consentBundle: GDPRConsentBundle) {
        val gdprPopup = GDPRDialogFragment.createInstance(consentBundle)
        // The tag check stops a second dialog from stacking, and the analytics event is logged
        // only when a dialog is really shown, skipped if firebaseInstance is null.
        if(fragmentManager.findFragmentByTag("gdpr_popup") == null) {
            AnalyticsManager.firebaseInstance?.logEvent("GDPR_flow_started", null)
            gdprPopup.show(fragmentManager, "gdpr_popup")
        }
    }

    @Deprecated("")
    fun showConsentPopupForKey(fragmentManager: android.app.FragmentManager, consentBundle: GDPRConsentBundle) {
        val gdprPopup = GDPRDialogLegacyFragment.createInstance(consentBundle)
        if(fragmentManager.findFragmentByTag("gdpr_popup") == null) {
            AnalyticsManager.firebaseInstance?.logEvent("GDPR_flow_started", null)
            gdprPopup.show(fragmentManager, "gdpr_popup")
        }
    }

    fun isGDPRDismissAllowed(context: Context) : Boolean {
        val prefs = PreferenceManager.getDefaultSharedPreferences(context)
        // A missing key gives false, while a stored 0 still allows dismissal; only negative values
        // block it.
        return prefs.contains("gdpr_dismiss_count_remaining") && prefs.getInt("gdpr_dismiss_count_remaining", 0) >= 0
    }

    fun setGDPRDismissCount(context: Context, count: Int) {
        val prefs = PreferenceManager.getDefaultSharedPreferences(context)
        // Only the first call stores a count, and later calls leave it unchanged.
        if(prefs.contains("gdpr_dismiss_count_remaining")) return
        prefs.edit().putInt("gdpr_dismiss_count_remaining", count).commit()
    }
}
