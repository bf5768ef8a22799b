/*
 * Tests creating, filling, renaming and deleting trips through the My Flights, All Flights and
 * trip details screens of MainActivity, checking the results in the trip table. The shared Lists
 * helper tracks flights, starts the activity, finds lists and swipes rows. The local helpers find
 * a view by type, answer the newest AlertDialog, scroll a RecyclerView until a row's holder
 * exists, open the first trip from the carousel and pick items from the popup menu window. Each UI
 * step is followed by Lists.idle or waitFor, because database writes and list updates arrive
 * asynchronously.
 */
package com.cysanor.theflighttracker.features.trips

import android.content.DialogInterface
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.cysanor.theflighttracker.HostRunner
import com.cysanor.theflighttracker.R
import com.cysanor.theflighttracker.activities.MainActivity
import com.cysanor.theflighttracker.features.myflights.AllFlightsListFragment
import com.cysanor.theflighttracker.features.myflights.Lists
import com.cysanor.theflighttracker.features.myflights.MyFlightsListFragment
import com.cysanor.theflighttracker.offMain
import com.cysanor.theflighttracker.screen
import com.cysanor.theflighttracker.shared.models.Trip
import com.cysanor.theflighttracker.waitFor
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowWindowManagerImpl
import org.threeten.bp.ZonedDateTime

@RunWith(HostRunner::class)
class TripsTest {

    /**
     * Read once per test instance, so every departure is relative to the test's start.
     */
    private val now = ZonedDateTime.now()
    /**
     * Departures fall 2 hours, 1 day and 2 days after now, so all three are upcoming and keep that
     * order in the lists.
     */
    private val first = Lists.flight("AMS", "LHR", now.plusHours(2), 75, 1001)
    private val second = Lists.flight("FRA", "CDG", now.plusDays(1), 75, 1028)
    private val third = Lists.flight("LHR", "AMS", now.plusDays(2), 70, 431)

    private fun trips() = offMain { Lists.db.tripDao.allTripsSynchronous() }

    /**
     * Depth-first search: returns the view itself if it has the type, otherwise the first match
     * among its children in child order; a non-matching leaf gives null.
     */
    private fun <T : View> find(type: Class<T>, view: View): T? = if (type.isInstance(view)) type.cast(view)
        else (view as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(type, g.getChildAt(it)) } }

    /** Types [text] into the dialog's field, if it has one, and presses its positive button. */
    private fun answer(text: String? = null) {
        // Always takes the most recently shown dialog, so call it right after the step that opens
        // one; the cast fails if that dialog is not an AlertDialog.
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // The !! fails if text is given but the dialog holds no EditText.
        text?.let { find(EditText::class.java, dialog.window!!.decorView)!!.setText(it) }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Lets the positive button's handler and its database work finish.
        Lists.idle()
    }

    private fun row(list: RecyclerView, position: Int): View {
        // RecyclerView keeps holders only for laid-out rows, so an off-screen position is scrolled
        // into view before its holder is looked up.
        list.scrollToPosition(position)
        waitFor("the list") { list.findViewHolderForAdapterPosition(position) != null }
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    /** Opens the trip details of the first trip in the My Flights carousel. */
    private fun openTrip(activity: MainActivity): RecyclerView {
        // Row 1 of the My Flights list holds the trips carousel, itself a RecyclerView.
        val carousel = row(Lists.list<MyFlightsListFragment>(activity), 1).findViewById<RecyclerView>(R.id.list_container)
        // Carousel position 0 starts a new trip (see the first test), so position 1 is the first
        // saved trip.
        row(carousel, 1).performClick()
        val list = Lists.list<TripDetailsFragment>(activity)
        waitFor("the list") { Lists.rows(list).count { it == R.layout.list_item_myflight_new } > 0 }
        return list
    }

    /** Picks an item of the trip details menu (the "more" button's popup). */
    private fun menu(activity: MainActivity, item: Int) {
        activity.findViewById<View>(R.id.more_dropdown).performClick()
        Lists.idle()
        // The popup opens in a window of its own, so the ListView is searched among all window
        // views and the last one found is taken as the newest.
        val popup = Shadow.extract<ShadowWindowManagerImpl>(activity.windowManager).views.mapNotNull { find(ListView::class.java, it) }.last()
        // Matches by item id rather than position, so a change in menu order does not matter;
        // first() throws if the item is missing.
        val position = (0 until popup.adapter.count).first { (popup.adapter.getItem(it) as android.view.MenuItem).itemId == item }
        popup.performItemClick(null, position, 0)
        Lists.idle()
    }

    @Test
    fun newTripTakesItsNameThenTheFlightsPickedInAllFlights() {
        Lists.track(first, second, third)
        val activity = Lists.start()
        val carousel = row(Lists.list<MyFlightsListFragment>(activity), 1).findViewById<RecyclerView>(R.id.list_container)
        // Carousel position 0 asks for the new trip's name before anything else.
        row(carousel, 0).performClick()
        answer("Summer")

        // All flights opens in add mode: the rows are checked by a tap.
        val all = Lists.list<AllFlightsListFragment>(activity)
        waitFor("the list") { Lists.rows(all).size == 3 }
        assertEquals(View.VISIBLE, row(all, 0).findViewById<View>(R.id.editView).visibility)
        row(all, 0).performClick()
        row(all, 2).performClick()
        assertEquals(activity.getString(R.string.selected_count, 2), activity.findViewById<TextView>(R.id.textView20).text.toString())
        // imageView12 confirms the picks and returns to My Flights.
        activity.findViewById<View>(R.id.imageView12).performClick()

        waitFor("the list") { activity.screen() is MyFlightsListFragment && trips().isNotEmpty() }
        assertEquals("Summer", trips().single().tripName)
        // The trip keeps the picked flights in list order: first, then third.
        assertEquals(listOf(first.flightId, third.flightId), trips().single().flightIds)
    }

    @Test
    fun allFlightsMovesTheSelectionToATripAndDeletesIt() {
        Lists.track(first, second, third)
        // The trip starts empty and exists before the activity starts, so the popup lists it.
        offMain { Lists.db.tripDao.insertTrip(Trip("Summer")) }
        val activity = Lists.start()
        // The button on row 2's header opens All Flights outside add mode, so the rows' edit views
        // are hidden.
        row(Lists.list<MyFlightsListFragment>(activity), 2).findViewById<View>(R.id.list_header_button).performClick()
        val all = Lists.list<AllFlightsListFragment>(activity)
        waitFor("the list") { Lists.rows(all).size == 3 }
        assertEquals(View.GONE, row(all, 0).findViewById<View>(R.id.editView).visibility)

        // button8 starts selecting; imageView8 then opens the trip popup for the selection.
        activity.findViewById<View>(R.id.button8).performClick()
        row(all, 1).performClick()
        row(all, 2).performClick()
        activity.findViewById<View>(R.id.imageView8).performClick()
        // The trip popup: "new trip", then Summer.
        val popup = (ShadowDialog.getLatestDialog() as AlertDialog).findViewById<RecyclerView>(R.id.triplist)!!
        waitFor("the list") { popup.adapter!!.itemCount == 2 }
        // Position 1 is Summer, and answer() confirms with no text.
        row(popup, 1).performClick()
        answer()
        waitFor("the list") { trips().single().flightIds.size == 2 }
        assertEquals(listOf(second.flightId, third.flightId), trips().single().flightIds)

        // With the same two rows still selected, imageView9 deletes them after confirmation: they
        // leave the trip and the flight table, so only first stays tracked.
        activity.findViewById<View>(R.id.imageView9).performClick()
        answer()
        waitFor("the list") { Lists.rows(all).size == 1 }
        assertEquals(emptyList<String>(), trips().single().flightIds)
        assertEquals(1, offMain { Lists.db.flightDao.myFlightCount() })
    }

    @Test
    fun tripDetailsRenamesAndDeletesTheTrip() {
        Lists.track(first)
        offMain { Lists.db.tripDao.insertTrip(Trip("Summer").apply { flightIds.add(first.flightId) }) }
        val activity = Lists.start()
        openTrip(activity)
        assertEquals("Summer", activity.findViewById<TextView>(R.id.textView16).text.toString())

        // Renaming asks for the new name, and the title view updates to it.
        menu(activity, R.id.trip_details_renametrip)
        answer("Winter")
        waitFor("the list") { activity.findViewById<TextView>(R.id.textView16).text.toString() == "Winter" }
        assertEquals("Winter", trips().single().tripName)

        // Deleting the trip returns to My Flights and empties the trip table.
        menu(activity, R.id.trip_details_deletetrip)
        answer()
        waitFor("the list") { activity.screen() is MyFlightsListFragment && trips().isEmpty() }
        assertEquals(emptyList<Trip>(), trips())
    }

    @Test
    fun swipeRemovesAFlightFromTheTripUntilUndone() {
        Lists.track(first, second)
        offMain { Lists.db.tripDao.insertTrip(Trip("Summer").apply { flightIds.addAll(listOf(first.flightId, second.flightId)) }) }
        val activity = Lists.start()
        val list = openTrip(activity)
        waitFor("the list") { Lists.rows(list).count { it == R.layout.list_item_myflight_new } == 2 }

        // A swipe removes the flight from the trip only; the count of 2 below shows both flights
        // are still tracked.
        Lists.swipe(list, Lists.flightRow(list, first))
        waitFor("the list") { Lists.rows(list).count { it == R.layout.list_item_myflight_new } == 1 }
        assertEquals(listOf(second.flightId), trips().single().flightIds)
        assertEquals(2, offMain { Lists.db.flightDao.myFlightCount() })

        // The snackbar's action exists only after the removal, so it is waited for before undoing;
        // after the undo, membership is compared as a set because its order may change.
        waitFor("the list") { activity.findViewById<View>(com.google.android.material.R.id.snackbar_action) != null }
        Lists.undo(activity)
        waitFor("the list") { Lists.rows(list).count { it == R.layout.list_item_myflight_new } == 2 }
        assertEquals(setOf(first.flightId, second.flightId), trips().single().flightIds.toSet())
    }
}
