/*
 * Checks two rules of GDPRConsentManager. The first is which regulation applies, given the device
 * locale and the default time zone. The second is how a stored answer in the default shared
 * preferences moves a registered consent bundle from Unknown to answered. The JVM default zone and
 * the manager's consentBundles map are both process-wide, so every test puts them back afterwards.
 */
package com.cysanor.gdpr

import android.app.Application
import androidx.preference.PreferenceManager
import java.util.Locale
import java.util.TimeZone
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class GDPRConsentManagerTest {
    private val context get() = RuntimeEnvironment.getApplication()
    /**
     * Read when the test instance is created, before any test changes the zone, so restoreZone can
     * put it back.
     */
    private val defaultZone = TimeZone.getDefault()

    @After
    fun restoreZone() {
        TimeZone.setDefault(defaultZone)
        GDPRConsentManager.consentBundles.clear()
    }

    private fun regulationFor(locale: Locale, zone: String): GDPRConsentManager.Regulation {
        // Both inputs are set before asking. The three cases in the test show that a European
        // locale or a European zone is enough on its own.
        context.resources.configuration.setLocale(locale)
        TimeZone.setDefault(TimeZone.getTimeZone(zone))
        return GDPRConsentManager.getRegulation(context)
    }

    @Test
    fun gdprAppliesForAEuropeanLocaleOrTimeZone() {
        assertEquals(GDPRConsentManager.Regulation.None, regulationFor(Locale.US, "America/New_York"))
        assertEquals(GDPRConsentManager.Regulation.GDPR, regulationFor(Locale.GERMANY, "America/New_York"))
        assertEquals(GDPRConsentManager.Regulation.GDPR, regulationFor(Locale.US, "Europe/Paris"))
    }

    @Test
    fun aStoredAnswerEndsTheConsentRequest() {
        val bundle = GDPRConsentBundle().apply { consentKey = "gdpr_consent_ads" }
        // The map key is only a label here; the status is looked up by the bundle's consentKey.
        // With nothing stored under that key, the status is Unknown and the bundle counts as
        // lacking consent.
        GDPRConsentManager.consentBundles["ads"] = bundle
        assertEquals(GDPRConsentManager.ConsentStatus.Unknown, GDPRConsentManager.getConsentStatusForKey(context, "gdpr_consent_ads"))
        assertEquals(listOf(bundle), GDPRConsentManager.getItemsLackingConsent(context))

        // commit writes synchronously, so the next read sees false. A refusal is still an answer,
        // so the lacking list becomes empty.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("gdpr_consent_ads", false).commit()
        assertEquals(GDPRConsentManager.ConsentStatus.Rejected, GDPRConsentManager.getConsentStatusForKey(context, "gdpr_consent_ads"))
        assertEquals(emptyList<GDPRConsentBundle>(), GDPRConsentManager.getItemsLackingConsent(context))
    }
}
