/*
 * Checks boarding-pass scanning from end to end. film renders a pass string as an Aztec image with
 * barcodeImage and stores the file path in the ImageAnalysis.IMAGE_PROPERTY system property, and
 * forgetImage clears that property after each test. start grants the camera permission and commits
 * two preferences before building MainActivity, so both are set before the activity comes up. One
 * test scans from the search tab and expects today's flight to be found, tracked and stored
 * together with its pass. The other opens the flight's details and checks that scanning from the
 * menu refuses a pass for another flight and accepts the pass for this one.
 */
package com.cysanor.theflighttracker.features.boardingpass

import android.Manifest
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.view.menu.MenuBuilder
import androidx.camera.core.ImageAnalysis
import androidx.navigation.findNavController
import androidx.preference.PreferenceManager
import com.cysanor.theflighttracker.HostRunner
import com.cysanor.theflighttracker.R
import com.cysanor.theflighttracker.activities.MainActivity
import com.cysanor.theflighttracker.bll.flights.flightsapiv2.SearchFlightsCompanion
import com.cysanor.theflighttracker.database.MyFlightsDatabase
import com.cysanor.theflighttracker.features.flightdetails.FlightDetailsV2Fragment
import com.cysanor.theflighttracker.offMain
import com.cysanor.theflighttracker.screen
import com.cysanor.theflighttracker.waitFor
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Boarding passes filmed by the camera stand-in, against the flight server stand-in (KL 1001 AMS-LHR today). */
@RunWith(HostRunner::class)
class CameraFragmentTest {

    private val today = LocalDate.now()
    /**
     * Builds the flight's id in the same form the flight server uses: the date as yyyyMMdd, then
     * carrier, number and route, joined by underscores.
     */
    private val flightId = today.format(DateTimeFormatter.BASIC_ISO_DATE) + "_KL_1001_AMS_LHR"

    /** A one-leg BCBP pass from AMS to LHR on today's Julian day. */
    private fun pass(carrier: String, number: String) =
        "M1${"TEST/PASSENGER".padEnd(20)}EABC123 AMSLHR$carrier$number${"%03d".format(today.dayOfYear)}Y012A0001 100"

    @After
    fun forgetImage() {
        // Cleared after every test, so a following test only films what it sets itself.
        System.clearProperty(ImageAnalysis.IMAGE_PROPERTY)
    }

    private fun film(pass: String) = System.setProperty(ImageAnalysis.IMAGE_PROPERTY, barcodeImage(pass).path)

    private fun start(): MainActivity {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        // commit writes the preferences synchronously, before the activity on the next line is
        // built and reads them.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
            .putBoolean("TRIGGER_SEARCH_BOARDINGPASS_01", false).putBoolean("FIRST_TIME_TUTORIAL_SHOWN", true).commit()
        return Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    private fun storedPasses() = offMain { MyFlightsDatabase.getDatabase().mapBoardingPassInfoDao.passesForFlights(listOf(flightId)) }

    private fun snackbarSays(activity: MainActivity, text: Int) =
        activity.window.decorView.findViewById<TextView>(R.id.snackbar_text)?.text == activity.getString(text)

    @Test
    fun scannedPassFindsTracksAndStoresItsFlight() {
        // The image is set before start, so the scanner finds it as soon as it opens. pass pads
        // the name to 20 characters and prints the day of year with three digits, so day 7 becomes
        // "007" and day 45 becomes "045". Carrier and number are passed already padded, as "KL "
        // and "1001 ".
        film(pass("KL ", "1001 "))
        val activity = start()
        waitFor("search tab", 30, 50) { activity.findViewById<View>(R.id.scan_by_pass) != null }

        activity.findViewById<View>(R.id.scan_by_pass).performClick()

        waitFor("flight details", 30, 50) { activity.screen() is FlightDetailsV2Fragment }
        // getMyFlight finds the flight only if the scan tracked it, and its id must equal
        // flightId.
        assertEquals(flightId, offMain { MyFlightsDatabase.getDatabase().flightDao.getMyFlight(flightId) }.flightId)
        // single() fails unless exactly one pass is stored for the flight. The flight number keeps
        // its trailing space from the scanned text.
        assertEquals("1001 ", storedPasses().single().boardingPass.flights[0].map[Element.FLIGHT_NUMBER])
    }

    @Test
    fun matchAcceptsThePassOfTheShownFlightAndRefusesAnother() {
        val activity = start()
        // The flight is fetched off the main thread and then passed to the details destination as
        // a serialized argument, together with its id.
        val flight = offMain { SearchFlightsCompanion.getUpdatedFlightSynchronous(flightId)!! }
        activity.findNavController(com.flistholding.flightpluspremium.R.id.fragment_container).navigate(
            R.id.action_global_flightDetailsV2Fragment, Bundle().apply { putString("flightId", flightId); putSerializable("flight", flight) })
        lateinit var details: FlightDetailsV2Fragment
        // The fragment is captured into details inside the wait, so scanFromMenu can later call
        // its MenuCallback.
        waitFor("flight details", 30, 50) { (activity.screen() as? FlightDetailsV2Fragment)?.also { details = it } != null }
        // A MenuBuilder inflated with the details menu supplies the real scan item without needing
        // a toolbar.
        val menu = MenuBuilder(activity).also { activity.menuInflater.inflate(R.menu.flight_details_menu, it) }
        fun scanFromMenu() {
            details.MenuCallback(activity).onMenuItemSelected(menu, menu.findItem(R.id.flight_details_scanpass))
            waitFor("scanner", 30, 50) { activity.screen() is CameraFragment }
        }

        // BA 428 flies the same route the same day
        film(pass("BA ", "0428 "))
        scanFromMenu()
        // This pass has the same route and day but another carrier and number, so the scan is
        // refused and no pass is stored.
        waitFor("refusal", 30, 50) { snackbarSays(activity, R.string.scan_boarding_pass_rejected) }
        assertTrue(storedPasses().isEmpty())

        film(pass("KL ", "1001 "))
        scanFromMenu()
        // Scanning again with the pass of the shown flight gives the confirmation and stores
        // exactly one pass.
        waitFor("confirmation", 30, 50) { snackbarSays(activity, R.string.scan_boarding_pass_confirmed) }
        assertEquals("KL ", storedPasses().single().boardingPass.flights[0].map[Element.OPERATING_CARRIER_DESIGNATOR])
    }
}
