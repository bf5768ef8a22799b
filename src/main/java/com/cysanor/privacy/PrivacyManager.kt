/*
 * Decides which privacy regulations apply to the device and drives the matching consent flow. Each
 * filter in a fixed list is asked whether it applies, and the matching regulations are handled in
 * list order: GDPR through its own consent manager, CCPA through a single tagged dialog. Stored
 * answers are read as booleans from default shared preferences, where a missing key means the user
 * was never asked.
 */
package com.cysanor.privacy

import android.content.Context
import android.content.SharedPreferences
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.preference.PreferenceManager
import com.cysanor.ccpa.CCPADialogFragment
import com.cysanor.gdpr.GDPRConsentManager
import com.cysanor.gdpr.GDPRDialogFragment
import com.cysanor.impalaanalyticsframework.AnalyticsManager
import com.cysanor.impalaanalyticsframework.ImpalaConsentAnalyticsInterface
import com.cysanor.privacy.filters.CCPAFilter
import com.cysanor.privacy.filters.GDPRFilter
import com.cysanor.privacy.filters.PrivacyFilter

object PrivacyManager {

    /**
     * Set by init and null until then.
     */
    var consentAnalytics: ImpalaConsentAnalyticsInterface? = null

    fun init(consentAnalytics: ImpalaConsentAnalyticsInterface) {
        this.consentAnalytics = consentAnalytics
    }

    /**
     * objectInstance is non-null only for Kotlin object declarations, so each filter must be an
     * object or loading PrivacyManager throws.
     */
    val filters: MutableList<PrivacyFilter> = mutableListOf(
        CCPAFilter::class.objectInstance!!,
        GDPRFilter::class.objectInstance!!
    )

    /**
     * The order follows filters, so when both apply the result is [CCPA, GDPR]. An empty list
     * means none apply.
     */
    fun getRegulation(context: Context): List<Regulation> {
        return filters.filter { it.doesFilterApply(context) }.map { it.regulation }
    }

    fun getRegulationDialogName(regulation: Regulation): String? {
       return when(regulation) {
           Regulation.None -> null
           Regulation.GDPR -> GDPRDialogFragment::class.java.name
           Regulation.CCPA -> CCPADialogFragment::class.java.name
        }
    }

    /**
     * A missing key reads as false, so both never asked and rejected give false here.
     */
    fun hasConsentedTo(context: Context, key: String): Boolean {
        val sharedPreferences: SharedPreferences =  PreferenceManager.getDefaultSharedPreferences(context)
        return sharedPreferences.getBoolean(key, false)
    }

    /**
     * Example: no stored key gives Unknown, stored true gives Accepted, and stored false gives
     * Rejected.
     */
    fun getConsentStatusForKey(context: Context, key: String): ConsentStatus {
        val sharedPreferences: SharedPreferences =  PreferenceManager.getDefaultSharedPreferences(context)
        return if (!sharedPreferences.contains(key)) {
            ConsentStatus.Unknown
        } else {
            val status = sharedPreferences.getBoolean(key, false)
            if (status)
                ConsentStatus.Accepted
            else
                ConsentStatus.Rejected
        }
    }

    class PrivacyConsentBundle()

    fun handleConsentIfNeeded(fragmentManager: FragmentManager, context: Context) {
        getRegulation(context).forEach {
            when(it) {
                Regulation.GDPR ->  GDPRConsentManager.handleConsentIfNeeded(fragmentManager, context)
                Regulation.CCPA ->  {
                    // CCPA shows the same dialog with no bundle, whatever answer was stored
                    // before.
                    showConsentPopupForKey(fragmentManager, null)

                }
                else -> {}
            }
        }

    }

    fun showConsentPopupForKey(fragmentManager: FragmentManager, consentBundle: PrivacyConsentBundle?) {

        val fragmentFactory = FragFactory()
        val fragment: DialogFragment =
            fragmentFactory.instantiate(
                javaClass.classLoader!!,
                CCPADialogFragment::class.java.name)

        //to avoid duplicate fragments

        if (fragmentManager.findFragmentByTag("privacy_popup") != null) {
            // Returning before logging means a repeated call neither logs the flow event again nor
            // shows a second dialog.
            return
        }

        AnalyticsManager.firebaseInstance?.logEvent("privacy_flow_started", null)
        fragment.show(fragmentManager, "privacy_popup")
        fragmentManager.beginTransaction().add(fragment, "privacy_popup")

    }
}
