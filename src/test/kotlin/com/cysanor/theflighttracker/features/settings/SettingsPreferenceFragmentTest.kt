/*
 * Opens the Settings tab of a freshly built MainActivity and checks what each setting changes
 * where it is stored. openSettings must run first in every test: it also sets the activity field,
 * which later steps use for permission results, started intents, the bottom navigation and tab
 * changes. click performs a preference click and idles the main looper, so work posted by the
 * click has run before the asserts. Effects are read from default SharedPreferences, WorkManager
 * tags and unique work, the Room database via offMain, RecentsListStorageHelper, PrivacyManager,
 * and Robolectric's toast, dialog and activity shadows.
 */
package com.cysanor.theflighttracker.features.settings

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.core.view.children
import androidx.fragment.app.DialogFragment
import androidx.viewpager.widget.ViewPager
import androidx.appcompat.app.AlertDialog
import androidx.preference.ListPreference
import androidx.preference.Preference
import androidx.preference.PreferenceManager
import androidx.preference.SwitchPreference
import androidx.work.WorkManager
import com.cysanor.gdpr.GDPRConsentManager
import com.cysanor.privacy.PrivacyManager
import com.cysanor.theflighttracker.App
import com.cysanor.theflighttracker.HostRunner
import com.cysanor.theflighttracker.R
import com.cysanor.theflighttracker.activities.MainActivity
import com.cysanor.theflighttracker.bll.flights.flightsapiv2.SearchV2Model
import com.cysanor.theflighttracker.bll.flights.flightsapiv2.FlightCodeV2
import com.cysanor.theflighttracker.bll.flights.flightsapiv2.FlightStatus
import com.cysanor.theflighttracker.bll.flights.flightsapiv2.FlightTimeInfoV2
import com.cysanor.theflighttracker.bll.flights.flightsapiv2.FlightTimes
import com.cysanor.theflighttracker.bll.flights.flightsapiv2.FlightV2
import com.cysanor.theflighttracker.database.MyFlightsDatabase
import com.cysanor.theflighttracker.database.StaticFlightInfoDatabase
import com.cysanor.theflighttracker.features.faq.FAQFragment
import com.cysanor.theflighttracker.features.search.ListPickerAirportFragment
import com.cysanor.theflighttracker.jobs.SetAlertsForFlightsWorker
import com.cysanor.theflighttracker.offMain
import com.cysanor.theflighttracker.openTab
import com.cysanor.theflighttracker.screen
import com.cysanor.theflighttracker.util.RecentsListStorageHelper
import com.cysanor.theflighttracker.waitFor
import com.google.android.gms.oss.licenses.OssLicensesMenuActivity
import com.google.firebase.FirebaseApp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import org.threeten.bp.LocalDate
import org.threeten.bp.ZonedDateTime
import java.util.concurrent.CountDownLatch
import kotlin.concurrent.thread

/** The Settings tab from the app's start. */
@RunWith(HostRunner::class)
class SettingsPreferenceFragmentTest {
    /**
     * Both are getters, so each access reads the current application and its default preferences.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private val prefs get() = PreferenceManager.getDefaultSharedPreferences(app)
    /**
     * Assigned only by openSettings; reading it before that throws.
     */
    private lateinit var activity: MainActivity

    /** Starts the app, lets it pick its start tab, then opens the Settings tab. */
    private fun openSettings(): SettingsPreferenceFragment {
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        return activity.openTab(R.id.settingsPreferenceFragment)
    }

    private fun SettingsPreferenceFragment.click(key: String) {
        // The !! fails the test at once if the key is missing from the preference screen.
        findPreference<Preference>(key)!!.performClick()
        ShadowLooper.idleMainLooper()
    }

    /**
     * Counts every WorkInfo tagged with the worker's class name, whatever its state. get() blocks
     * until WorkManager answers.
     */
    private fun enqueued(worker: Class<*>) = WorkManager.getInstance(app).getWorkInfosByTag(worker.name).get().size

    @Test
    fun alertChangeIsStoredAndReschedulesTheAlertsDefaultsRestoreThem() {
        val settings = openSettings()
        // The alert status switch starts checked, so this click turns it off; the next line
        // changes the reminder in code instead of through the dialog.
        settings.click("pref_alert_status")
        settings.findPreference<ListPreference>("pref_alert_departure_reminder")!!.value = "30"
        assertFalse(prefs.getBoolean("pref_alert_status", true))
        assertEquals("30", prefs.getString("pref_alert_departure_reminder", null))
        // After the switch and the reminder change, two alert-scheduling works are tagged.
        assertEquals(2, enqueued(SetAlertsForFlightsWorker::class.java))

        settings.click("pref_key_default_alerts")
        assertTrue(settings.findPreference<SwitchPreference>("pref_alert_status")!!.isChecked)
        assertTrue(prefs.getBoolean("pref_alert_status", false))
        assertEquals("120", prefs.getString("pref_alert_departure_reminder", null))
        // Restoring the defaults raises the tagged work to 4. It also brings back the switch and
        // the "120" reminder, both read back above.
        assertEquals(4, enqueued(SetAlertsForFlightsWorker::class.java))
        assertEquals(app.getString(R.string.settings_alert_use_default_confirm_toast), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun clearRecentSearchesEmptiesTheLists() {
        val settings = openSettings()
        val dao = MyFlightsDatabase.database.recentSearchesDao
        // One recent search, one recent airport and one recent airline are seeded, so clearing has
        // something in each store.
        offMain { dao.insertRecentSearch(SearchV2Model(departureId = "AMS", arrivalId = "LHR", date = LocalDate.now())) }
        RecentsListStorageHelper.insertRecentAirport(app, "AMS")
        RecentsListStorageHelper.insertRecentAirline(app, "KL")

        settings.click("pref_application_clear_recent_searches")
        // Clearing happens off the click's own path, so both stores are polled rather than read
        // once.
        waitFor("recent searches cleared") { offMain { dao.recentSearches() }.isEmpty() }
        waitFor("recent ids cleared") {
            (RecentsListStorageHelper.getRecentAirports(app) + RecentsListStorageHelper.getRecentAirlines(app)).all { it.isNullOrEmpty() }
        }
        assertEquals(app.getString(R.string.recent_searches_cleared), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun clearRecentSearchesStillClearsWhenTheScreenIsLeftFirst() {
        val settings = openSettings()
        RecentsListStorageHelper.insertRecentAirport(app, "AMS")
        // The database is held, so the clearing waits until the user has gone to another tab.
        val held = CountDownLatch(1)
        val release = CountDownLatch(1)
        // The holder thread opens a database transaction, signals held, then blocks until release.
        // The await on held makes the click happen while the transaction is open.
        val holder = thread { MyFlightsDatabase.database.runInTransaction { held.countDown(); release.await() } }
        held.await()
        settings.click("pref_application_clear_recent_searches")
        // The tab is changed before the transaction is released, so the clearing has to complete
        // after the settings screen is gone. join waits for the transaction to end before polling.
        activity.openTab<ListPickerAirportFragment>(R.id.listPickerAirportFragment)
        release.countDown()
        holder.join()
        waitFor("recent airports cleared") { RecentsListStorageHelper.getRecentAirports(app).all { it.isNullOrEmpty() } }
    }

    /** Clicks a button of the consent dialog's page that has this title. */
    private fun answer(dialog: DialogFragment, title: Int, button: Int) {
        (dialog.requireView() as ViewPager).children
            .first { it.findViewById<TextView>(R.id.gdpr_dialog_title).text.toString() == app.getString(title) }
            .findViewById<Button>(button).performClick()
        // Idling lets the dialog move to its next page or close before the next answer.
        ShadowLooper.idleMainLooper()
    }

    @Test
    @Config(qualifiers = "de-rDE")
    fun consentIsAskedAtStartAndTheAdsSwitchAsksAgain() {
        // App's ad manager registered its consent question when it was made (an earlier test may have cleared it).
        GDPRConsentManager.consentBundles["gdpr_consent_ads"] = App.advertisementManager.consentBundle
        val settings = openSettings()
        // At startup the consent popup is in the activity's fragment manager under "gdpr_popup".
        // The cast fails the test if it isn't shown.
        val atStart = activity.supportFragmentManager.findFragmentByTag("gdpr_popup") as DialogFragment
        answer(atStart, R.string.gdpr_consent_ads_title, R.id.gdpr_consent_agree)
        // Agreeing needs two answers: the ads page, then the accepted page.
        answer(atStart, R.string.gdpr_consent_ads_accepted_title, R.id.gdpr_consent_agree)
        assertTrue(PrivacyManager.hasConsentedTo(app, "gdpr_consent_ads"))
        val adsSwitch = settings.findPreference<SwitchPreference>("gdpr_consent_ads")!!
        assertTrue(adsSwitch.isVisible && adsSwitch.isChecked)

        // Clicking the ads switch opens the same popup again, this time from the settings
        // fragment's parent manager.
        settings.click("gdpr_consent_ads")
        val again = settings.parentFragmentManager.findFragmentByTag("gdpr_popup") as DialogFragment
        answer(again, R.string.gdpr_consent_ads_title, R.id.gdpr_consent_refuse)
        // Refusing leads to a second page that is agreed to. Afterwards consent is gone, the
        // switch is off, and Firebase's data collection default is disabled.
        answer(again, R.string.gdpr_anonconsent_ads_title, R.id.gdpr_consent_agree)
        assertFalse(PrivacyManager.hasConsentedTo(app, "gdpr_consent_ads"))
        assertFalse(adsSwitch.isChecked)
        assertFalse(FirebaseApp.getInstance().isDataCollectionDefaultEnabled)
    }

    @Test
    fun calendarSyncAsksForThePermissionThenOffersTheCalendars() {
        val settings = openSettings()
        settings.click("pref_application_calendar_sync")
        // The first click only requests permissions; the switch stays off until a calendar is
        // chosen.
        assertFalse(settings.findPreference<SwitchPreference>("pref_application_calendar_sync")!!.isChecked)
        val request = shadowOf(activity).lastRequestedPermission
        assertTrue(request.requestedPermissions.contains(Manifest.permission.WRITE_CALENDAR))

        shadowOf(app).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR)
        // The permission result is delivered by hand with two granted entries, matching the two
        // permissions granted just before.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            IntArray(2) { PackageManager.PERMISSION_GRANTED })
        ShadowLooper.idleMainLooper()
        // Once permission is granted, the latest dialog is expected to be the calendar picker.
        val picker = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(picker.isShowing)
        // No calendar chosen: the switch stays off.
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()
        assertFalse(prefs.getBoolean("pref_application_calendar_sync", false))
    }

    @Test
    fun importOldFlightsRequestsTheMigrationAndHides() {
        // "migratedManually3" is set to false before startup, so the import row is shown.
        prefs.edit().putBoolean("migratedManually3", false).commit()
        val settings = openSettings()
        val preference = settings.findPreference<Preference>("pref_import_oldflights")!!
        assertTrue(preference.isVisible)
        // The row's button appears only once the list has laid it out, so it is polled for.
        waitFor("import row") { settings.listView.findViewById<Button>(R.id.button7) != null }
        settings.listView.findViewById<Button>(R.id.button7).performClick()
        assertFalse(preference.isVisible)
        // After the click the row is hidden and the flag is stored as true, so the row doesn't
        // come back.
        assertTrue(prefs.getBoolean("migratedManually3", false))
        // One migration at a time: the unique work App started, or this one.
        assertTrue(WorkManager.getInstance(app).getWorkInfosForUniqueWork("MigrateFlights").get().isNotEmpty())
    }

    @Test
    fun headerCountsTheStoredFlightsAndFavourites() {
        offMain {
            val now = ZonedDateTime.now()
            // Only the first of the seven FlightTimes values is set. It gives departure now and
            // arrival one hour later.
            fun times(at: ZonedDateTime) = FlightTimes(at, null, null, null, null, null, null)
            MyFlightsDatabase.database.getFlightDao().insertFlight(FlightV2(
                "AMS_KL_1001", FlightCodeV2("KL", 1001), listOf(),
                FlightTimeInfoV2("AMS", times(now), null, null, null, "+01:00"),
                FlightTimeInfoV2("LHR", times(now.plusHours(1)), null, null, null, "+00:00"),
                FlightStatus.Scheduled, null, null))
            // The favourite is copied from the static airport database; !! fails the test if JFK
            // is absent there.
            MyFlightsDatabase.database.getFavoriteAirport()
                .insertAirport(StaticFlightInfoDatabase.database.airportDao().loadAirportWithIata("JFK")!!)
        }
        val settings = openSettings()
        // Returns a counter's text only while its view is visible, otherwise null.
        fun count(id: Int) = settings.listView.findViewById<TextView>(id)?.takeIf { it.visibility == View.VISIBLE }?.text?.toString()
        waitFor("counts") { count(R.id.textView12) != null }
        // One stored flight is expected, then 1 and 0 for the other two counters.
        assertEquals(listOf("1", "1", "0"), listOf(R.id.flightsstored, R.id.textView11, R.id.textView12).map { count(it) })
    }

    @Test
    fun supportOpensTheFaqLicencesAndFeedbackTheirScreens() {
        val settings = openSettings()
        activity.findViewById<View>(com.flistholding.flightpluspremium.R.id.beta_feedback).performClick()
        // nextStartedActivity removes the intent it returns, so the next call sees the licences
        // screen's intent.
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // Feedback is sent through a chooser wrapping a mailto: intent.
        assertTrue(chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.dataString!!.startsWith("mailto:"))
        settings.click("pref_application_open_source_licenses")
        assertEquals(OssLicensesMenuActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        settings.click("pref_support")
        // Support opens no activity; it navigates within MainActivity until the FAQ fragment is
        // the shown screen.
        waitFor("FAQ") { activity.screen() is FAQFragment }
    }
}
