/*
 * Drives the Airports tab of a fully set-up MainActivity and checks the airport details screen
 * that it leads to: the header texts, the weather, the website and info buttons, the departure and
 * arrival boards, favouriting and terminal maps. openDetails switches to the tab and hands off to
 * pick, which types a code into the picker's filter and taps the matching row. board then moves
 * the details ViewPager to a page and waits until that page's fragment exists and its view model
 * holds flights. The WeatherStandIn in the companion object is started once before the first test
 * and stopped after the last, so every test shares it.
 */
package com.cysanor.theflighttracker.features.airportdetails

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.cysanor.theflighttracker.HostRunner
import com.cysanor.theflighttracker.R
import com.cysanor.theflighttracker.activities.MainActivity
import com.cysanor.theflighttracker.database.MyFlightsDatabase
import com.cysanor.theflighttracker.features.flightdetails.FlightDetailsV2Fragment
import com.cysanor.theflighttracker.features.search.ListPickerAirportFragment
import com.cysanor.theflighttracker.offMain
import com.cysanor.theflighttracker.openTab
import com.cysanor.theflighttracker.tapRowShowing
import com.cysanor.theflighttracker.texts
import com.cysanor.theflighttracker.waitFor
import com.cysanor.theflighttracker.waitForScreen
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import weather.WeatherStandIn

@RunWith(HostRunner::class)
class AirportDetailsTest {

    companion object {
        /**
         * Shared by all tests of the class. It is assigned in startWeather before any test runs,
         * and stopWeather uses it after the last test.
         */
        private lateinit var weather: WeatherStandIn

        @BeforeClass @JvmStatic fun startWeather() { weather = WeatherStandIn.start() }
        @AfterClass @JvmStatic fun stopWeather() = weather.stop()
    }

    /**
     * setup() takes the activity through create, start and resume. JUnit makes a new instance for
     * each test method, so each test gets its own activity.
     */
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    /** The Airports tab; the picker's filter typed in, the tapped airport's details open. */
    private fun openDetails(code: String): AirportDetailsFragment {
        // Only openDetails switches tabs. pick alone is used when the picker is already on screen,
        // as it is after the back arrow in the terminal-maps test.
        activity.openTab<ListPickerAirportFragment>(R.id.listPickerAirportFragment)
        return pick(code)
    }

    private fun pick(code: String): AirportDetailsFragment {
        val picker = activity.waitForScreen<ListPickerAirportFragment>()
        picker.requireView().findViewById<EditText>(R.id.adapter_filter_edittext).setText(code)
        // The row is found by the text "<code> - ", so for AMS that is "AMS - ".
        picker.requireView().findViewById<RecyclerView>(R.id.list_picker_recyclerview).tapRowShowing("$code - ")
        return activity.waitForScreen()
    }

    private fun board(details: AirportDetailsFragment, tab: Int): AirportDetailsFlightboardFragment {
        // Setting currentItem lets the adapter create that page. As the board test shows, page 0
        // is the departures board and page 1 is the arrivals board.
        details.requireView().findViewById<ViewPager>(R.id.airportflightboard).currentItem = tab
        // Right after the switch, storedFragments may not yet hold the wanted page. The lookup on
        // the next line runs only once it does, because first would otherwise throw.
        waitFor("board $tab") { details.airportViewPagerAdapter!!.storedFragments.any { (it as AirportDetailsFlightboardFragment).departureOrArrival == tab } }
        val board = details.airportViewPagerAdapter!!.storedFragments.map { it as AirportDetailsFlightboardFragment }.first { it.departureOrArrival == tab }
        // The board is returned only once its LiveData holds a non-empty list. Callers can then
        // use value!! and index flights[0] without a null or empty case.
        waitFor("flights of board $tab") { !board.flightBoardViewModel!!.mutableLiveData.value.isNullOrEmpty() }
        return board
    }

    @Test
    fun headerShowsNameLocalTimeWeatherAndInfo() {
        val details = openDetails("AMS")
        val view = details.requireView()
        assertEquals("Amsterdam Airport Schiphol", view.findViewById<TextView>(R.id.textView27).text.toString())
        // The pattern is three word characters, a space, then two-digit hours and minutes, with an
        // optional AM/PM suffix. Both "Mon 14:05" and "Mon 02:05 PM" match, so the check holds
        // under either clock format.
        assertTrue(view.findViewById<TextView>(R.id.textView11).text.matches(Regex("\\w{3} \\d{2}:\\d{2}( [AP]M)?")))
        // The temperature is read only after the progress bar is gone, which is when the weather
        // answer has been put on screen.
        waitFor("weather") { view.findViewById<View>(R.id.progressbar).visibility == View.GONE }
        assertEquals("54" + details.getString(R.string.fahrenheit), view.findViewById<TextView>(R.id.weathertemp).text.toString())
        // no app takes the navigation intent here, so its button stays hidden; the website opens in a browser
        assertEquals(View.GONE, view.findViewById<View>(R.id.details_direction_button).visibility)
        view.findViewById<View>(R.id.details_website_button).performClick()
        // nextStartedActivity is the intent that the website click started, and its data must be
        // the address asserted here.
        assertEquals("https://www.schiphol.nl", shadowOf(activity).nextStartedActivity.dataString)

        view.findViewById<View>(R.id.details_info_button).performClick()
        // getLatestDialog can be null until the popup is created, hence the null-safe call in the
        // condition.
        waitFor("info popup") { ShadowDialog.getLatestDialog()?.isShowing == true }
        assertTrue(ShadowDialog.getLatestDialog().window!!.decorView.texts().any { it.startsWith("The main international airport of the Netherlands") })
    }

    @Test
    fun departuresListOnlyFlightsLeavingTheAirportArrivalsOnlyThoseLandingThereATapOpensOne() {
        val details = openDetails("AMS")
        val departures = board(details, 0)
        val flights = departures.flightBoardViewModel!!.mutableLiveData.value!!
        // Every departure must leave from AMS. The arrivals board is checked the same way against
        // arrivalInfo further down.
        assertTrue(flights.all { it.departureInfo.airportId == "AMS" })
        val rows = departures.requireView().findViewById<RecyclerView>(R.id.flightboard_recyclerview)
        // Rows are laid out only after the data has arrived, so childCount is awaited before the
        // first row is read.
        waitFor("rows") { rows.childCount > 0 }
        // a departure shows where it goes
        assertEquals("${flights[0].arrivalInfo.city}, ${flights[0].arrivalInfo.airportId}",
            rows.getChildAt(0).findViewById<TextView>(R.id.flightboard_item_destination).text.toString())

        val arrivals = board(details, 1).flightBoardViewModel!!.mutableLiveData.value!!
        assertTrue(arrivals.all { it.arrivalInfo.airportId == "AMS" })

        // Clicking that same first departure row must open flight details for flights[0], matched
        // by flightId.
        rows.getChildAt(0).performClick()
        assertEquals(flights[0].flightId, activity.waitForScreen<FlightDetailsV2Fragment>().flight.flightId)
    }

    @Test
    fun favouriteAirportIsShownAmongThePickersFavourites() {
        val details = openDetails("LHR")
        details.requireView().findViewById<View>(R.id.favorite_button).performClick()
        // The favourite lookup runs through offMain on every check. The condition holds once a
        // favourite row for LHR is stored.
        waitFor("favourite stored") { offMain { MyFlightsDatabase.database.favoriteAirport.getAirportWithId("LHR") } != null }

        details.requireView().findViewById<View>(R.id.back_arrow).performClick()
        val picker = activity.waitForScreen<ListPickerAirportFragment>()
        // the filter still holds "LHR"; favourites show once it is cleared
        picker.requireView().findViewById<View>(R.id.clear_search).performClick()
        val list = picker.requireView().findViewById<RecyclerView>(R.id.list_picker_recyclerview)
        // The favourites carousel is a RecyclerView nested in the picker list and may not be bound
        // yet, hence the null-safe find. Exactly one child is expected because this test
        // favourites only LHR.
        waitFor("favourites carousel") { list.findViewById<RecyclerView>(R.id.list_picker_favorites)?.childCount == 1 }
        val favourite = list.findViewById<RecyclerView>(R.id.list_picker_favorites).getChildAt(0)
        assertEquals("London Heathrow Airport", favourite.findViewById<TextView>(R.id.airport_name).text.toString())
    }

    @Test
    fun terminalMapsButtonListsTheAirportsMapsAndIsHiddenWithoutMaps() {
        val heathrow = openDetails("LHR")
        // The terminal-maps button must be hidden for LHR. AMS, picked next, has maps, so there
        // the button shows and can be clicked.
        assertEquals(View.GONE, heathrow.requireView().findViewById<View>(R.id.button2).visibility)
        heathrow.requireView().findViewById<View>(R.id.back_arrow).performClick()
        // After the back arrow the picker is already on screen, so pick is called without
        // reopening the tab.
        val schiphol = pick("AMS")
        schiphol.requireView().findViewById<View>(R.id.button2).performClick()
        val maps = activity.waitForScreen<TerminalMapsFragment>()
        val grid = maps.requireView().findViewById<RecyclerView>(R.id.airport_terminalmaps_recyclerview)
        // AMS has two maps. Their labels are compared in grid order on the next line.
        waitFor("maps") { grid.childCount == 2 }
        assertEquals(listOf("Terminal", "Lounges"), (0 until 2).map { grid.getChildAt(it).findViewById<TextView>(R.id.terminalmaps_textview).text.toString() })
        grid.getChildAt(0).performClick()
        // Tapping the first map must start an ACTION_VIEW intent whose data is the PDF address
        // asserted below.
        val pdf = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, pdf.action)
        assertEquals("http://flightassets.example/assets/v0/metadata/terminalmaps/ams/pdf/ams_terminal.pdf", pdf.dataString)
    }
}
