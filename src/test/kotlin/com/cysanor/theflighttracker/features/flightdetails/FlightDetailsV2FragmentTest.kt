/*
 * Opens flight details for tomorrow's flight and checks the cards, tracking, trips, notes, the
 * locked seat map, and deleting a pass with undo. open fetches the flight off the main thread and
 * navigates to the details destination with the id, the flight and a previous-screen name. It then
 * waits until the fragment is the nav host's primary navigation fragment and its adapter has
 * cards. card scrolls to one card by its layout id and returns the bound view, so tests read texts
 * from real card views. The WeatherStandIn in the companion object runs for the whole class.
 */
package com.cysanor.theflighttracker.features.flightdetails

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.navigation.findNavController
import androidx.recyclerview.widget.RecyclerView
import com.cysanor.theflighttracker.R
import com.cysanor.theflighttracker.activities.MainActivity
import com.cysanor.theflighttracker.bll.flights.flightsapiv2.SearchFlightsCompanion
import com.cysanor.theflighttracker.database.MyFlightsDatabase
import com.cysanor.theflighttracker.features.boardingpass.FlightBoardingPass
import com.cysanor.theflighttracker.features.boardingpass.Parser
import com.cysanor.theflighttracker.offMain
import com.cysanor.theflighttracker.waitFor
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import com.cysanor.theflighttracker.HostRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import weather.WeatherStandIn
import java.time.LocalDate
import java.time.format.DateTimeFormatter

@RunWith(HostRunner::class)
class FlightDetailsV2FragmentTest {

    companion object {
        private lateinit var weather: WeatherStandIn

        @BeforeClass @JvmStatic fun startWeather() { weather = WeatherStandIn.start() }
        @AfterClass @JvmStatic fun stopWeather() = weather.stop()
    }

    /** KL 1001 AMS-LHR tomorrow: the stand-in's gate D4 / 12, a B738 with a seat map. */
    private val flightId = LocalDate.now().plusDays(1).format(DateTimeFormatter.BASIC_ISO_DATE) + "_KL_1001_AMS_LHR"

    /** The app reads its databases and the server off the main thread; so does the test. */

    private fun open(activity: MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get()): FlightDetailsV2Fragment {
        // The !! makes the test fail at once if the server returns no such flight.
        val flight = offMain { SearchFlightsCompanion.getUpdatedFlightSynchronous(flightId) }!!
        activity.findNavController(com.flistholding.flightpluspremium.R.id.fragment_container).navigate(
            R.id.action_global_flightDetailsV2Fragment,
            Bundle().apply { putString("flightId", flightId); putSerializable("flight", flight); putString("previous_screen", "Search Results") })
        lateinit var fragment: FlightDetailsV2Fragment
        waitFor("details") {
            // The nav host's primaryNavigationFragment is the destination being shown. It is
            // captured as soon as it is a FlightDetailsV2Fragment.
            val host = activity.supportFragmentManager.findFragmentById(com.flistholding.flightpluspremium.R.id.fragment_container)
            (host?.childFragmentManager?.primaryNavigationFragment as? FlightDetailsV2Fragment)?.also { fragment = it } != null
        }
        // The adapter may not be set yet, hence the default of 0 until it exists and has cards.
        waitFor("cards") { (fragment.adapter?.itemCount ?: 0) > 0 }
        return fragment
    }

    private fun card(fragment: FlightDetailsV2Fragment, layout: Int): View {
        val list = fragment.requireView().findViewById<RecyclerView>(R.id.flight_details_recyclerview)
        // availableModules lists the cards by layout id. indexOf gives -1 when a card is absent,
        // and the next line turns that into a plain failure.
        val position = fragment.adapter!!.availableModules.indexOf(layout)
        assertTrue("card shown", position >= 0)
        // Cards off screen have no holder. Scrolling makes the RecyclerView bind one for the
        // position, which the wait then picks up.
        list.scrollToPosition(position)
        waitFor("card bound") { list.findViewHolderForAdapterPosition(position) != null }
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    @Test
    fun cardsShowTheFlightsGateDistanceAndDepartureWeather() {
        val fragment = open()
        // The departure gate is expected as D4 and the arrival gate as 12, both read from the same
        // terminal-and-gate card.
        assertEquals("D4", card(fragment, R.layout.flight_details_v2_terminalgate).findViewById<TextView>(R.id.departureGateNumber).text.toString())
        assertEquals("12", card(fragment, R.layout.flight_details_v2_terminalgate).findViewById<TextView>(R.id.arrivalGateNumber).text.toString())
        // AMS-LHR great-circle distance, in miles by default
        assertEquals("230 mi", card(fragment, R.layout.flight_details_flightstatistics).findViewById<TextView>(R.id.distanceValue).text.toString())
        val departure = card(fragment, R.layout.flight_details_v2_departureairport)
        // The temperature is read only after the card's progress bar is gone, which is when the
        // weather answer is shown.
        waitFor("weather") { departure.findViewById<View>(R.id.progressbar).visibility == View.GONE }
        assertEquals("54" + fragment.getString(R.string.fahrenheit), departure.findViewById<TextView>(R.id.weathertemp).text.toString())
    }

    @Test
    fun trackFromDetailsStoresTheFlight() {
        val fragment = open()
        val track = fragment.requireView().findViewById<Button>(R.id.trackButton)
        track.performClick()
        // Right after the click, the label reads untrack and the flight is in the database.
        assertEquals(fragment.getString(R.string.flight_action_untrackflight), track.text.toString())
        assertNotNull(offMain { MyFlightsDatabase.database.flightDao.getMyFlight(flightId) })
    }

    @Test
    fun aTrackedFlightGoesIntoANewTripAndStaysTracked() {
        val fragment = open()
        // The flight is tracked first, so adding it to a trip must not store it a second time.
        fragment.requireView().findViewById<Button>(R.id.trackButton).performClick()
        fragment.requireView().findViewById<Button>(R.id.tripButton).performClick()
        // The trips dialog lists the trips. Its row 0 is the new-trip row, and clicking that row
        // opens the naming dialog.
        val trips = (ShadowDialog.getLatestDialog() as AlertDialog).findViewById<RecyclerView>(R.id.triplist)!!
        waitFor("new trip row") { trips.findViewHolderForAdapterPosition(0) != null }
        trips.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val name = ShadowDialog.getLatestDialog() as AlertDialog
        // findEditText finds the name field in the dialog's decor view without relying on the
        // dialog's layout ids.
        findEditText(name.window!!.decorView)!!.setText("Summer")
        name.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitFor("trip stored") { offMain { MyFlightsDatabase.database.tripDao.allTripsSynchronous() }.isNotEmpty() }
        assertEquals(listOf(flightId), offMain { MyFlightsDatabase.database.tripDao.allTripsSynchronous() }.single().flightIds)
        // A count of 1 shows the flight stays tracked exactly once after joining the trip.
        assertEquals(1, offMain { MyFlightsDatabase.database.flightDao.getMyFlightCountContainingFlightId(flightId) })
    }

    @Test
    fun aSavedNoteShowsAgainAfterReopening() {
        val fragment = open()
        card(fragment, R.layout.flight_details_note).findViewById<Button>(R.id.note_button).performClick()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        findEditText(dialog.window!!.decorView)!!.setText("Window seat")
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Waits until the note is stored for the flight before the details are reopened.
        waitFor("note stored") { offMain { MyFlightsDatabase.database.noteDao.noteForFlightSequential(flightId) } != null }

        // Navigates again in the same activity. The new fragment's flight.note is awaited before
        // its note card is read.
        val reopened = open(fragment.requireActivity() as MainActivity)
        waitFor("note shown") { reopened.flight.note != null }
        assertEquals("Window seat", card(reopened, R.layout.flight_details_note).findViewById<TextView>(R.id.flight_details_note).text.toString())
    }

    /**
     * Walks the view tree depth first and returns the first EditText found, or null when the tree
     * holds none.
     */
    private fun findEditText(view: View): EditText? = when (view) {
        is EditText -> view
        is android.view.ViewGroup -> (0 until view.childCount).asSequence().mapNotNull { findEditText(view.getChildAt(it)) }.firstOrNull()
        else -> null
    }

    @Test
    fun seatMapStaysLockedWhenUnpaid() {
        val fragment = open()
        card(fragment, R.layout.flight_details_seatmaps_item).findViewById<Button>(R.id.button).performClick()
        // Runs pending main-thread work, so the transaction adding the subscription offer has run
        // before the tag lookup.
        ShadowLooper.idleMainLooper()
        assertNotNull("the subscription offer instead of the map", fragment.parentFragmentManager.findFragmentByTag("Subscription"))
    }

    @Test
    fun deletingThePassCanBeUndone() {
        val dao = MyFlightsDatabase.database.mapBoardingPassInfoDao
        // The pass is stored before open, so the details load with boardingPass set.
        // julianTomorrow supplies the day of the flight.
        offMain { dao.insertPass(FlightBoardingPass(flightId = flightId, boardingPass = Parser().parse("M1DOE/JOHN            EABC123 AMSLHRKL 1001 ${julianTomorrow()}Y012A0001 100"))) }
        val fragment = open()
        waitFor("pass loaded") { fragment.flight.boardingPass != null }
        // the scan-pass item doubles as delete when the flight has a pass
        fragment.MenuCallback(fragment.requireContext()).onMenuItemSelected(
            androidx.appcompat.view.menu.MenuBuilder(fragment.requireContext()),
            androidx.appcompat.view.menu.MenuBuilder(fragment.requireContext()).add(0, R.id.flight_details_scanpass, 0, ""))
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Once the delete is confirmed, the pass row must be gone from the database.
        waitFor("pass deleted") { offMain { dao.passForFlightSequential(flightId) } == null }
        // The snackbar is not inside the fragment's own view, so its action button is looked up
        // from the root view.
        waitFor("undo offered") { fragment.requireView().rootView.findViewById<Button>(R.id.snackbar_action)?.isShown == true }
        fragment.requireView().rootView.findViewById<Button>(R.id.snackbar_action).performClick()
        // Undo must store the pass again.
        waitFor("pass back") { offMain { dao.passForFlightSequential(flightId) } != null }
    }

    /**
     * Tomorrow's day of year as three digits: day 9 gives "009", and on the last day of a year
     * tomorrow gives "001".
     */
    private fun julianTomorrow() = "%03d".format(LocalDate.now().plusDays(1).dayOfYear)
}
