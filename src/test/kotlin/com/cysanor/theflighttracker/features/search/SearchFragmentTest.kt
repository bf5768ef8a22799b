/*
 * Drives the search tab of a freshly built MainActivity through real clicks and typed text, then
 * checks both what the results screen receives and what the database keeps. start resets two
 * preferences, builds the activity and waits until the search fragment is the shown screen. pick
 * and choose then fill a field through its picker dialog. results waits for the child "Results"
 * fragment, checks its rows against its "flights" argument and returns the flattened flights.
 * Every test follows the same order: start, fill fields or a code, press search, read results.
 * Database reads go through offMain.
 */
package com.cysanor.theflighttracker.features.search

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.RecyclerView
import com.cysanor.theflighttracker.R
import com.cysanor.theflighttracker.activities.MainActivity
import com.cysanor.theflighttracker.bll.flights.flightsapiv2.FlightGroup
import com.cysanor.theflighttracker.bll.flights.flightsapiv2.FlightV2
import com.cysanor.theflighttracker.database.MyFlightsDatabase
import com.cysanor.theflighttracker.features.flightdetails.FlightDetailLayoverFragment
import com.cysanor.theflighttracker.features.myflights.Lists
import com.cysanor.theflighttracker.features.myflights.MyFlightsListFragment
import com.cysanor.theflighttracker.features.searchresults.SearchResultsFragment
import com.cysanor.theflighttracker.offMain
import com.cysanor.theflighttracker.screen
import com.cysanor.theflighttracker.util.DateUtils
import com.cysanor.theflighttracker.waitFor
import com.cysanor.theflighttracker.waitForScreen
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.tabs.TabLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import com.cysanor.theflighttracker.HostRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

/** The search tab from the app's start, against the flight server stand-in (stubs/test/flightserver). */
@RunWith(HostRunner::class)
@Config(qualifiers = "h1280dp") // tall enough to lay out every result row
class SearchFragmentTest {

    private fun start(tutorialShown: Boolean = false): SearchFragment {
        // The preferences are committed synchronously before the activity is built, so its setup
        // already sees them. With the default tutorialShown = false, "FIRST_TIME_TUTORIAL_SHOWN"
        // is stored as false.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
            .putBoolean("TRIGGER_SEARCH_BOARDINGPASS_01", false)
            .putBoolean("FIRST_TIME_TUTORIAL_SHOWN", tutorialShown).commit()
        // setup() moves the activity to resumed, but the search tab can appear later, so the next
        // line polls for it.
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        lateinit var search: SearchFragment
        // The also block assigns search while the condition is evaluated, so the lateinit is set
        // by the time waitFor returns and search is read.
        waitFor("search tab") { (activity.screen() as? SearchFragment)?.also { search = it } != null }
        return search
    }

    /**
     * The view type is chosen by the caller's type argument. requireView throws if the fragment
     * has no view yet.
     */
    private fun <V : View> SearchFragment.find(id: Int): V = requireView().findViewById(id)

    /** Opens a picker from [field] and chooses the airport or airline that [filter] finds. */
    private fun pick(search: SearchFragment, field: Int, tag: String, filter: String) {
        // The picker is a DialogFragment shown in the parent fragment manager under tag. The wait
        // requires its view and not only the fragment, because choose reads views from it. The
        // final wait makes the next step run only after the picker is gone.
        search.find<View>(field).performClick()
        lateinit var picker: DialogFragment
        waitFor("$tag open") { (search.parentFragmentManager.findFragmentByTag(tag) as? DialogFragment)?.also { picker = it }?.view != null }
        choose(picker, filter)
        waitFor("$tag closed") { search.parentFragmentManager.findFragmentByTag(tag) == null }
    }

    /** Types [filter] into the picker and taps the first row under the "All" header. */
    private fun choose(picker: Fragment, filter: String) {
        val list = picker.requireView().findViewById<RecyclerView>(R.id.list_picker_recyclerview)
        // The filter is typed only after the progress bar is GONE, taken here as the picker's list
        // having loaded.
        waitFor("picker loaded") { picker.requireView().findViewById<View>(R.id.progressbar).visibility == View.GONE }
        picker.requireView().findViewById<EditText>(R.id.adapter_filter_edittext).setText(filter)
        // Exactly two items are expected: the header at position 0 and a single match at position
        // 1. A filter that matches several entries never satisfies this wait. The row also needs a
        // laid-out view holder before it can be clicked.
        waitFor("picker filtered") { list.adapter!!.itemCount == 2 && list.findViewHolderForAdapterPosition(1) != null }
        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
    }

    /** The flights a search hands to the results screen, once its rows are shown. */
    private fun results(search: SearchFragment): List<FlightV2> {
        lateinit var fragment: SearchResultsFragment
        // The results screen is added to the search fragment's child fragment manager, not its
        // parent's.
        waitFor("results") { (search.childFragmentManager.findFragmentByTag("Results") as? SearchResultsFragment)?.also { fragment = it }?.view != null }
        val list = fragment.requireView().findViewById<RecyclerView>(R.id.search_results_recyclerview)
        // With the tall h1280dp screen, every result row is laid out once any is, so the
        // comparison below covers all groups.
        waitFor("result rows") { list.childCount > 0 }
        @Suppress("UNCHECKED_CAST")
        val groups = fragment.requireArguments().getSerializable("flights") as List<FlightGroup>
        // the rows show the same flights
        val shown = (0 until list.childCount).mapNotNull { list.getChildAt(it).findViewById<TextView>(R.id.flightcode)?.text?.toString() }
        // Each group's first flight is compared with the row texts. Both sides are sorted, so row
        // order doesn't matter, and mapNotNull skips children without a flightcode view.
        assertEquals(groups.map { it.flights[0].displayedFlightCode.toString() }.sorted(), shown.sorted())
        // The returned list is flattened, so a connection yields its legs in order, for example LH
        // 987 then KL 641.
        return groups.flatMap { it.flights }
    }

    @Test
    fun routeSearchListsOnlyThatRoutesFlightsAndSwapTurnsItAround() {
        val search = start()
        pick(search, R.id.recent_search_departure_name, "AirportPicker", "AMS")
        pick(search, R.id.recent_search_arrival_name, "AirportPicker", "LHR")
        assertEquals("Amsterdam (AMS)", search.find<TextView>(R.id.recent_search_departure_name).text.toString())
        assertEquals("London (LHR)", search.find<TextView>(R.id.recent_search_arrival_name).text.toString())

        search.find<View>(R.id.recent_search_searchbutton).performClick()
        val flights = results(search)
        // AMS to LHR gives three flights in this order, and the next line checks that none of them
        // is off the route.
        assertEquals(listOf("KL 1001", "KL 1007", "BA 428"), flights.map { it.displayedFlightCode.toString() })
        assertTrue(flights.all { it.departureInfo.airportId == "AMS" && it.arrivalInfo.airportId == "LHR" })

        // Swap exchanges the two fields, so the repeated search runs LHR to AMS and finds only BA
        // 431.
        search.find<View>(R.id.recent_search_swap).performClick()
        assertEquals("London (LHR)", search.find<TextView>(R.id.recent_search_departure_name).text.toString())
        search.find<View>(R.id.recent_search_searchbutton).performClick()
        assertEquals(listOf("BA 431"), results(search).map { it.displayedFlightCode.toString() })
    }

    @Test
    fun airlinePickerNarrowsTheRouteSearchToThatAirline() {
        val search = start()
        pick(search, R.id.recent_search_departure_name, "AirportPicker", "AMS")
        pick(search, R.id.recent_search_arrival_name, "AirportPicker", "LHR")
        search.find<View>(R.id.button5).performClick()
        pick(search, R.id.recent_search_airline_text, "AirlinePicker", "British")
        // Only the "(BA)" suffix is checked, leaving the airline name's wording free.
        assertTrue(search.find<TextView>(R.id.recent_search_airline_text).text.endsWith("(BA)"))

        search.find<View>(R.id.recent_search_searchbutton).performClick()
        // Of the three AMS–LHR flights, the airline filter keeps BA 428.
        assertEquals(listOf("BA 428"), results(search).map { it.displayedFlightCode.toString() })
    }

    @Test
    fun codeSearchFindsTheFlightByAirlineAndNumber() {
        val search = start()
        // Tab 1 switches the form to flight-code search.
        search.find<TabLayout>(R.id.search_recent_tabs).getTabAt(1)!!.select()
        search.find<View>(R.id.recent_search_flightcode_text).performClick()
        lateinit var popup: Fragment
        // The code is entered in a separate popup found under the "AdvancedSearch" tag, not in the
        // search form itself.
        waitFor("code popup") { search.parentFragmentManager.findFragmentByTag("AdvancedSearch")?.also { popup = it }?.view != null }
        popup.requireView().findViewById<EditText>(R.id.advanced_popup_airline_text).setText("KL")
        popup.requireView().findViewById<EditText>(R.id.advanced_popup_flightcode_text).setText("641")
        popup.requireView().findViewById<View>(R.id.confirmButton).performClick()
        // After confirm, the field shows airline and number joined by a space, "KL" and "641"
        // becoming "KL 641".
        waitFor("code filled in") { search.find<TextView>(R.id.recent_search_flightcode_text).text.toString() == "KL 641" }

        search.find<View>(R.id.recent_search_searchbutton).performClick()
        val flights = results(search)
        assertEquals(listOf("KL 641"), flights.map { it.displayedFlightCode.toString() })
        assertEquals("JFK", flights[0].arrivalInfo.airportId)
    }

    @Test
    fun aRecentSearchIsStoredAndRunsAgainWhenTapped() {
        var search = start()
        pick(search, R.id.recent_search_departure_name, "AirportPicker", "FRA")
        search.find<View>(R.id.recent_search_searchbutton).performClick()
        assertEquals(listOf("LH 987", "LH 1028"), results(search).map { it.displayedFlightCode.toString() })
        // single() also requires that exactly one recent search was stored, and its departure is
        // FRA.
        assertEquals("FRA", offMain { MyFlightsDatabase.database.recentSearchesDao.recentSearches() }.single().departureId)

        // A new start lists the stored search; after clearing the field, tapping it fills the field
        // again and searching runs it again
        search = start()
        val recents = search.find<RecyclerView>(R.id.recent_search_recyclerview)
        // Position 1 is where the stored search row is expected. The wait also covers its layout
        // so it can be clicked.
        waitFor("recent search listed") { recents.findViewHolderForAdapterPosition(1) != null }
        search.find<View>(R.id.recent_search_clear_departure).performClick()
        assertEquals("", search.find<TextView>(R.id.recent_search_departure_name).text.toString())
        recents.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        // Tapping the stored search refills the cleared field with its airport.
        assertEquals("Frankfurt (FRA)", search.find<TextView>(R.id.recent_search_departure_name).text.toString())
        search.find<View>(R.id.recent_search_searchbutton).performClick()
        assertEquals(listOf("LH 987", "LH 1028"), results(search).map { it.displayedFlightCode.toString() })
    }

    @Test
    fun aRecentSearchWithAFieldClearedIsStoredAsAnotherSearch() {
        var search = start()
        pick(search, R.id.recent_search_departure_name, "AirportPicker", "FRA")
        pick(search, R.id.recent_search_arrival_name, "AirportPicker", "CDG")
        search.find<View>(R.id.recent_search_searchbutton).performClick()
        assertEquals(listOf("LH 1028"), results(search).map { it.displayedFlightCode.toString() })

        // A new start fills the fields with the stored search; without its departure it is another search.
        search = start()
        // This time the stored search fills the fields on its own, so the test waits for the
        // departure text.
        waitFor("recent search filled in") { search.find<TextView>(R.id.recent_search_departure_name).text.isNotEmpty() }
        search.find<View>(R.id.recent_search_clear_departure).performClick()
        search.find<View>(R.id.recent_search_searchbutton).performClick()
        // With only CDG as arrival, the search finds KL 1223 as well as LH 1028, and the sort
        // makes the order irrelevant.
        assertEquals(listOf("KL 1223", "LH 1028"), results(search).map { it.displayedFlightCode.toString() }.sorted())
        // Two searches are stored: the FRA to CDG one, and one whose departureId is null for the
        // cleared field. The cleared search is not merged into the earlier one.
        assertEquals(setOf("FRA", null), offMain { MyFlightsDatabase.database.recentSearchesDao.recentSearches() }.map { it.departureId }.toSet())
    }

    @Test
    fun trackingFromResultsStoresTheFlightAndBadgesMyFlights() {
        // Here "FIRST_TIME_TUTORIAL_SHOWN" is stored as true before startup.
        val search = start(tutorialShown = true)
        search.find<TabLayout>(R.id.search_recent_tabs).getTabAt(1)!!.select()
        // The code is submitted by calling the dialog callback directly, skipping the popup that
        // the code-search test drives.
        search.onDialogSubmitted("LH", "987")
        waitFor("code filled in") { search.find<TextView>(R.id.recent_search_flightcode_text).text.isNotEmpty() }
        search.find<View>(R.id.recent_search_searchbutton).performClick()
        val flight = results(search).single()

        val list = search.childFragmentManager.findFragmentByTag("Results")!!.requireView().findViewById<RecyclerView>(R.id.search_results_recyclerview)
        val row = list.getChildAt(0)
        // Clicking the row must reveal its action buttons; the details button's visibility
        // confirms that.
        row.performClick()
        val track = row.findViewById<TextView>(R.id.track_flight_button)
        assertEquals(View.VISIBLE, row.findViewById<View>(R.id.flight_details_button).visibility)
        track.performClick()

        assertEquals(search.getString(R.string.flight_action_untrackflight), track.text.toString())
        // hasFlights returns how many of the given ids are stored: 1 for the one tracked flight.
        assertEquals(1, offMain { MyFlightsDatabase.database.flightDao.hasFlights(listOf(flight.flightId)) })
        val navigation = search.requireActivity().findViewById<BottomNavigationView>(com.flistholding.flightpluspremium.R.id.navigation)
        assertTrue(navigation.getBadge(R.id.nav_myflights)!!.isVisible)
        assertEquals(search.getString(R.string.flight_toast_tracked), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun routeSearchFindsTheConnectionAndItsLegsAreTrackedFromTheLayoverOverview() {
        val search = start()
        pick(search, R.id.recent_search_departure_name, "AirportPicker", "FRA")
        pick(search, R.id.recent_search_arrival_name, "AirportPicker", "JFK")
        search.find<View>(R.id.recent_search_searchbutton).performClick()
        val legs = results(search)
        // FRA to JFK is a single result row whose group holds two legs, flattened in flight order.
        assertEquals(listOf("LH 987", "KL 641"), legs.map { it.displayedFlightCode.toString() })
        val row = search.childFragmentManager.findFragmentByTag("Results")!!.requireView()
            .findViewById<RecyclerView>(R.id.search_results_recyclerview).getChildAt(0)
        assertEquals("1 layover", row.findViewById<TextView>(R.id.layover_footer_text).text.toString())

        // Details opens the layover overview: both legs with the 45 minutes between them
        row.performClick()
        row.findViewById<View>(R.id.flight_details_button).performClick()
        val activity = search.requireActivity() as MainActivity
        val overview = activity.waitForScreen<FlightDetailLayoverFragment>().requireView()
        val rows = overview.findViewById<RecyclerView>(R.id.layover_recyclerview)
        // Three rows are expected: the first leg, a row for the time between the legs, and the
        // second leg.
        waitFor("both legs") { rows.childCount == 3 }
        // 45 * 60 gives 2700 for the 45 minutes, formatted by the same helper the app uses, so the
        // text matches whatever locale format applies.
        val connection = DateUtils.getTimeString(activity, 45 * 60)
        assertEquals(listOf("LH 987", "KL 641"), listOf(0, 2).map { rows.getChildAt(it).findViewById<TextView>(R.id.flightcode).text.toString() })
        assertEquals(connection, rows.getChildAt(1).findViewById<TextView>(R.id.myflight_header_count).text.toString())

        // Track all stores both; My Flights lists them joined by the connector
        overview.findViewById<View>(R.id.trackButton).performClick()
        // Both leg ids are counted as stored, giving 2.
        assertEquals(2, offMain { MyFlightsDatabase.database.flightDao.hasFlights(legs.map { it.flightId }) })
        activity.selectTab(R.id.myFlightsListFragment)
        val list = Lists.list<MyFlightsListFragment>(activity)
        // The My Flights list's item ids are the flight ids' hashCode widened to Long, and the two
        // legs are destructured in order.
        val (first, second) = legs.map { it.flightId.hashCode().toLong() }
        // ids re-reads the adapter on each call, so every check sees the list's current contents.
        val ids = { (0 until list.adapter!!.itemCount).map { list.adapter!!.getItemId(it) } }
        waitFor("the legs listed") { first in ids() }
        // Rows expected from at: first leg, connector at at + 1, second leg at at + 2.
        val at = ids().indexOf(first)
        // each leg once: the first, the connector, the second
        assertEquals(listOf(first, second), listOf(ids()[at], ids()[at + 2]))
        // The second leg appears only as part of the connection, with no extra row of its own.
        assertEquals(1, ids().count { it == second })
        // The connector row may be off screen, so it is scrolled into view before its view holder
        // is read.
        list.scrollToPosition(at + 1)
        waitFor("the connector") { list.findViewHolderForAdapterPosition(at + 1) != null }
        assertEquals(connection, list.findViewHolderForAdapterPosition(at + 1)!!.itemView.findViewById<TextView>(R.id.connect_layover_text).text.toString())
    }

    @Test
    fun emptyFieldsRefuseTheSearch() {
        val search = start()
        pick(search, R.id.recent_search_departure_name, "AirportPicker", "AMS")
        search.find<View>(R.id.recent_search_clear_departure).performClick()
        assertEquals("", search.find<TextView>(R.id.recent_search_departure_name).text.toString())

        search.find<View>(R.id.recent_search_searchbutton).performClick()
        // With no departure, and no arrival picked, the route search is refused with this toast.
        assertEquals(search.getString(R.string.search_flight_error_noairportsselected), ShadowToast.getTextOfLatestToast())

        search.find<TabLayout>(R.id.search_recent_tabs).getTabAt(1)!!.select()
        search.find<View>(R.id.recent_search_searchbutton).performClick()
        assertEquals(search.getString(R.string.search_flight_error_nocompleteflightcode), ShadowToast.getTextOfLatestToast())
        // Posted work is drained before checking that no search is running and no results screen
        // was added.
        ShadowLooper.idleMainLooper()
        assertFalse(search.searching)
        assertTrue(search.childFragmentManager.findFragmentByTag("Results") == null)
    }
}
