/*
 * Goes through the airline screens the way a user would. It opens the Airlines tab, taps an
 * airline row, and checks the details screen's name, its flights from the view model and the list,
 * and the tweets list that screen opens. Data arrive from other threads after each screen shows,
 * so every check first polls with waitFor.
 */
package com.cysanor.theflighttracker.features.airlinedetails

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.cysanor.theflighttracker.HostRunner
import com.cysanor.theflighttracker.R
import com.cysanor.theflighttracker.activities.MainActivity
import com.cysanor.theflighttracker.openTab
import com.cysanor.theflighttracker.tapRowShowing
import com.cysanor.theflighttracker.texts
import com.cysanor.theflighttracker.waitFor
import com.cysanor.theflighttracker.waitForScreen
import com.cysanor.theflighttracker.features.flightdetails.FlightDetailsV2Fragment
import com.cysanor.theflighttracker.features.search.ListPickerAirlineFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric

@RunWith(HostRunner::class)
class AirlineDetailsTest {

    /**
     * JUnit creates a new test instance per test method, so each test gets its own activity.
     */
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    /** The Airlines tab (the picker with no listener of its own): the tapped airline goes to MainActivity. */
    private fun openDetails(code: String): AirlineDetailsFragment {
        val picker = activity.openTab<ListPickerAirlineFragment>(R.id.listPickerAirlineFragment)
        picker.requireView().findViewById<RecyclerView>(R.id.list_picker_recyclerview).tapRowShowing(code)
        // The screen type comes from the return type: this waits until the nav host shows an
        // AirlineDetailsFragment with a view.
        return activity.waitForScreen()
    }

    @Test
    fun detailsListTheAirlinesCurrentFlightsATapOpensOne() {
        val details = openDetails("KL")
        assertEquals("KLM Royal Dutch Airlines", details.requireView().findViewById<TextView>(R.id.textView27).text.toString())
        // The airline's flights load after the screen is shown, so the view model's LiveData is
        // polled until it is non-empty.
        waitFor("flights") { !details.airlineDetailsViewModel!!.airlineFlights.value.isNullOrEmpty() }
        val flights = details.airlineDetailsViewModel!!.airlineFlights.value!!
        assertTrue(flights.all { it.flightCodes[0].airlineId == "KL" })
        val rows = details.requireView().findViewById<RecyclerView>(R.id.airlineRecyclerview)
        waitFor("rows") { rows.childCount > 0 }
        // The first row shows the first flight's departure city and airport code, which requires
        // the list and the view model to share the same order.
        assertEquals("${flights[0].departureInfo.city}, ${flights[0].departureInfo.airportId}",
            rows.getChildAt(0).findViewById<TextView>(R.id.flightboard_item_destination).text.toString())

        // Tapping a row opens the flight details for that same flight, matched by flightId.
        rows.getChildAt(0).performClick()
        assertEquals(flights[0].flightId, activity.waitForScreen<FlightDetailsV2Fragment>().flight.flightId)
    }

    @Test
    fun tweetsListTheAirlinesStatusesNewestFirst() {
        val details = openDetails("KL")
        details.requireView().findViewById<View>(R.id.details_twitter_button).performClick()
        lateinit var tweets: AirlineTwitterFragment
        // The Twitter fragment is found by tag in the details screen's parent manager. also keeps
        // it for the lines below once its view exists.
        waitFor("tweets") { (details.parentFragmentManager.findFragmentByTag("TwitterFragment") as? AirlineTwitterFragment)?.also { tweets = it }?.view != null }
        val list = tweets.requireView().findViewById<RecyclerView>(R.id.recyclerView)
        // The server supplies exactly three statuses. Once they are bound, the progress bar must
        // be hidden.
        waitFor("statuses") { list.childCount == 3 }
        assertEquals(View.GONE, tweets.requireView().findViewById<View>(R.id.progressbar).visibility)
        // Row 0 is expected to hold the newest status and row 2 the oldest. texts() collects the
        // text of every TextView under a row.
        val newest = list.getChildAt(0)
        assertEquals("@KLM", newest.findViewById<TextView>(R.id.tweet_twitterhandle).text.toString())
        assertEquals("Travelling this week? Check in online from 30 hours before departure.", newest.findViewById<TextView>(R.id.tweet_description).text.toString())
        assertTrue(list.getChildAt(2).texts().contains("Bring your boarding pass on your phone: it saves paper and time at the gate."))
    }
}
