/*
 * Exercises TripItController's OAuth login, logout and flight import against a TripIt server
 * reached over HTTP, checking shared preferences and the flight database afterwards. Login runs in
 * three steps. authorize starts a browser intent carrying the authorize URL. approve requests that
 * URL without following redirects and turns its Location header into the callback intent.
 * onNewIntent and finishTokenExchange then complete the token exchange on AsyncTask's serial
 * executor. TripItController.instance is one object shared by every test, so tests that need a
 * session call logIn first. Listed flights come from getLoadTripItAsyncRequestTask, and tracked
 * ones are read from MyFlightsDatabase through offMain.
 */
package com.cysanor.theflighttracker.features.tripit

import android.content.Intent
import android.net.Uri
import android.os.AsyncTask
import android.os.Looper
import android.widget.Button
import androidx.lifecycle.Observer
import androidx.preference.Preference
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.RecyclerView
import com.cysanor.theflighttracker.R
import com.cysanor.theflighttracker.activities.MainActivity
import com.cysanor.theflighttracker.bll.flights.flightsapiv2.FlightV2
import com.cysanor.theflighttracker.database.MyFlightsDatabase
import com.cysanor.theflighttracker.features.settings.SettingsPreferenceFragment
import com.cysanor.theflighttracker.offMain
import com.cysanor.theflighttracker.openTab
import com.cysanor.theflighttracker.screen
import com.cysanor.theflighttracker.waitFor
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import com.cysanor.theflighttracker.HostRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * TripIt against its stand-in (stubs/test/tripit, trips.json) and the flight server stand-in. The
 * browser step of the login (open TripIt's authorize page, follow its redirect) is the host's part.
 */
@RunWith(HostRunner::class)
class TripItTest {

    /**
     * Read once per test instance; JUnit builds a new instance for each test method.
     */
    private val app = RuntimeEnvironment.getApplication()
    /**
     * The !! fails at once if the app has not created the controller.
     */
    private val controller get() = TripItController.instance!!
    private val prefs get() = PreferenceManager.getDefaultSharedPreferences(app)

    // The trips' flights as the flight server names them (day_airline_number_from_to).
    private val yourFlights = listOf("20270312_KL_641_AMS_JFK", "20270312_LH_987_FRA_AMS", "20270319_DL_47_JFK_AMS")
    private val friendsFlights = listOf("20270314_BA_117_LHR_JFK")

    /** Lets the access-token exchange (AsyncTask's serial executor) finish and report. */
    private fun finishTokenExchange() {
        // This task is queued behind any pending exchange on the serial executor, so it runs only
        // after they finish; await gives up after 30 seconds without failing, which leaves the
        // later assertions to catch a stuck exchange.
        val done = CountDownLatch(1)
        AsyncTask.SERIAL_EXECUTOR.execute { done.countDown() }
        done.await(30, TimeUnit.SECONDS)
        // The exchange's result is delivered on the main looper, so it is drained next.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The browser (host's part): the user approves on the authorize page, TripIt redirects to the app. */
    private fun approve(authorizeUrl: Uri): Intent {
        val connection = URL(authorizeUrl.toString()).openConnection() as HttpURLConnection
        // Redirects are not followed, so the callback URI in the Location header can be read
        // instead of being fetched.
        connection.instanceFollowRedirects = false
        // Without a Location header, getHeaderField returns null and Uri.parse throws.
        return Intent(Intent.ACTION_VIEW, Uri.parse(connection.getHeaderField("Location")))
    }

    private fun authorizeUrl(): Uri {
        // authorize starts its activity only after a network step, so the application's shadow is
        // polled for it.
        controller.authorize(app)
        waitFor("TripIt", 30) { shadowOf(app).peekNextStartedActivity() != null }
        // nextStartedActivity removes the intent from the queue, so a later peek sees only newer
        // starts.
        return shadowOf(app).nextStartedActivity.data!!
    }

    private fun logIn() {
        // The observer is a no-op; success is checked through hasAccessToken.
        controller.onNewIntent(app, approve(authorizeUrl()).data, Observer { })
        finishTokenExchange()
        assertTrue(controller.hasAccessToken(app))
    }

    private fun settingsOf(activity: MainActivity): SettingsPreferenceFragment = activity.openTab(R.id.settingsPreferenceFragment)

    /**
     * Sorted so the result compares directly with yourFlights and friendsFlights.
     */
    private fun trackedFlightIds() = offMain { MyFlightsDatabase.getDatabase().getFlightDao().myFlightIds().sorted() }

    private fun listedFlightIds(): List<String> {
        // Stays null until the observer is called, which waitFor polls for.
        var flights: List<FlightV2>? = null
        controller.getLoadTripItAsyncRequestTask(app, Observer { flights = it })
        waitFor("TripIt", 30) { flights != null }
        return flights!!.map { it.flightId }.sorted()
    }

    @Test
    fun logInFromSettingsCompletesThroughTheCallbackAndStoresTheToken() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        settingsOf(activity).findPreference<Preference>("pref_key_login_tripit")!!.performClick()
        // The login preference starts the browser from the activity, so the activity's shadow is
        // polled, not the application's.
        waitFor("TripIt", 30) { shadowOf(activity).peekNextStartedActivity() != null }
        val callback = approve(shadowOf(activity).nextStartedActivity.data!!)

        // The browser hands the callback to the app, which starts MainActivity with it.
        val started = Robolectric.buildActivity(MainActivity::class.java, callback).setup().get()
        // MainActivity started with the callback data begins the exchange; once the token is set,
        // the serial executor is drained so the result reaches the settings screen.
        waitFor("TripIt", 30) { controller.hasAccessToken(app) }
        finishTokenExchange()
        assertTrue(prefs.getString("tripIt_oauth_token", "")!!.isNotEmpty())
        val settings = started.screen() as SettingsPreferenceFragment
        // Import becomes enabled only once a token is stored.
        assertTrue(settings.findPreference<Preference>("pref_key_import_flights")!!.isEnabled)
    }

    @Test
    fun importTracksTheSelectedFlights() {
        logIn()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        settingsOf(activity).findPreference<Preference>("pref_key_import_flights")!!.performClick()
        // The import preference navigates to TripItFragment.
        waitFor("TripIt", 30) { activity.screen() is TripItFragment }
        val list = activity.findViewById<RecyclerView>(com.flistholding.flightpluspremium.R.id.list_container)
        // Waits for three flights in the adapter and at least two laid-out rows, so holders exist
        // for positions 0 and 1.
        waitFor("TripIt", 30) { list.adapter!!.itemCount == 3 && list.childCount >= 2 }

        // The rows keep the trips' order: LH 987, KL 641, DL 47; the first two are picked.
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        activity.findViewById<Button>(com.flistholding.flightpluspremium.R.id.tripit_import_button).performClick()

        // Tracking is asynchronous; LH 987 and KL 641 sort to KL first, matching
        // yourFlights.take(2).
        waitFor("TripIt", 30) { trackedFlightIds().size == 2 }
        assertEquals(yourFlights.take(2), trackedFlightIds())
    }

    @Test
    fun logOutInSettingsClearsTheStoredToken() {
        logIn()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val settings = settingsOf(activity)
        // With a token stored, the same login preference logs out, and does so without waiting.
        settings.findPreference<Preference>("pref_key_login_tripit")!!.performClick()

        assertFalse(controller.hasAccessToken(app))
        // Logout stores empty strings rather than removing the keys; a removed key would return
        // the null default here.
        assertEquals("", prefs.getString("tripIt_oauth_token", null))
        assertEquals("", prefs.getString("tripIt_oauth_token_secret", null))
        assertFalse(settings.findPreference<Preference>("pref_key_import_flights")!!.isEnabled)
    }

    @Test
    fun loginWithoutTheUsersApprovalStoresNoToken() {
        // Builds the callback from the request token alone and skips the approval redirect, so
        // this token was never approved.
        val unapproved = Uri.parse("${controller.callback}?oauth_token=${authorizeUrl().getQueryParameter("oauth_token")}")
        var told = false
        controller.onNewIntent(app, unapproved, Observer { told = true })
        finishTokenExchange()

        // A failed exchange neither calls the observer nor stores a token.
        assertFalse(told)
        assertFalse(controller.hasAccessToken(app))
    }

    @Test
    fun theFlightsToImportPreferenceChoosesWhoseTripsAreListed() {
        logIn()
        assertEquals(yourFlights, listedFlightIds())
        // The preference holds one of TripItController.ImportListValues; left unset, the user's
        // own trips are listed.
        prefs.edit().putString("pref_key_flights_to_import", TripItController.ImportListValues.FRIENDS_FLIGHTS).commit()
        assertEquals(friendsFlights, listedFlightIds())
        prefs.edit().putString("pref_key_flights_to_import", TripItController.ImportListValues.ALL).commit()
        // ALL lists the union of both sets, sorted to match listedFlightIds.
        assertEquals((yourFlights + friendsFlights).sorted(), listedFlightIds())
    }

    @Test
    fun autoImportNeedsItsPreferenceOn() {
        logIn()
        // With the auto-import preference unset this call must do nothing; a negative cannot be
        // waited for, so the loop checks for two seconds (20 × 100 ms) that no flight appears.
        controller.autoImportTripItFlights(app)
        repeat(20) {
            Thread.sleep(100)
            assertEquals(emptyList<String>(), trackedFlightIds())
        }

        // Once the preference is on, the same call tracks all three of the user's flights.
        prefs.edit().putBoolean("pref_key_auto_import_flights", true).commit()
        controller.autoImportTripItFlights(app)
        waitFor("TripIt", 30) { trackedFlightIds().size == 3 }
        assertEquals(yourFlights, trackedFlightIds())
    }
}
