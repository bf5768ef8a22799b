/*
 * Stores tracked flights the way the app does, starts MainActivity and checks the My Flights list:
 * order, the trips carousel, layover connectors, note marks, swipe to untrack with undo, and the
 * empty placeholder. Flights are built by Lists.flight with ids in the flight server's form and
 * stored with FlightTrackUtils off the main thread. The list is then read back as the adapter
 * gives it. Rows are compared by view type per position, and flights by item id, which the
 * assertions show is flightId.hashCode() as a Long. Lists.flightRow finds a flight's holder
 * through that same item id.
 */
package com.cysanor.theflighttracker.features.myflights

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.cysanor.theflighttracker.HostRunner
import com.cysanor.theflighttracker.R
import com.cysanor.theflighttracker.activities.MainActivity
import com.cysanor.theflighttracker.bll.flights.flightsapiv2.FlightCodeV2
import com.cysanor.theflighttracker.bll.flights.flightsapiv2.FlightStatus
import com.cysanor.theflighttracker.bll.flights.flightsapiv2.FlightTimeInfoV2
import com.cysanor.theflighttracker.bll.flights.flightsapiv2.FlightTimes
import com.cysanor.theflighttracker.bll.flights.flightsapiv2.FlightV2
import com.cysanor.theflighttracker.database.FlightTrackUtils
import com.cysanor.theflighttracker.database.MyFlightsDatabase
import com.cysanor.theflighttracker.database.models.FlightNote
import com.cysanor.theflighttracker.offMain
import com.cysanor.theflighttracker.screen
import com.cysanor.theflighttracker.shared.adapters.MyFlightViewHolder
import com.cysanor.theflighttracker.shared.models.Trip
import com.cysanor.theflighttracker.util.DateUtils
import com.cysanor.theflighttracker.waitFor
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.threeten.bp.ZonedDateTime
import org.threeten.bp.format.DateTimeFormatter

/** Helpers shared by the list tests: flights stored as the app stores them, the app started. */
object Lists {

    /**
     * A getter, so each use reads MyFlightsDatabase.database anew instead of keeping a copy.
     */
    val db get() = MyFlightsDatabase.database

    /**
     * The arrival time is departs plus minutes, so 08:15 plus 70 gives 09:25. The id is the
     * departure date as yyyyMMdd followed by airline, number, from and to, joined by underscores.
     */
    fun flight(from: String, to: String, departs: ZonedDateTime, minutes: Long, number: Int, airline: String = "KL"): FlightV2 {
        // Only the first FlightTimes slot holds a time. The other slots and the remaining fields
        // are null, and the offset string is "+00:00".
        fun info(airport: String, time: ZonedDateTime) =
            FlightTimeInfoV2(airport, FlightTimes(time, null, null, null, null, null, null), null, null, null, "+00:00")
        // The date is taken in the zone of departs, so the id carries the local departure day.
        val day = DateTimeFormatter.BASIC_ISO_DATE.format(departs)
        // A time info reads its airport from the static database, off the main thread.
        return offMain { FlightV2("${day}_${airline}_${number}_${from}_$to", FlightCodeV2(airline, number), listOf(FlightCodeV2(airline, number)),
            info(from, departs), info(to, departs.plusMinutes(minutes)), FlightStatus.Scheduled, null, null) }
    }

    /**
     * Tracks the flights in the order given. The tests pass them shuffled to show that the list
     * does its own ordering.
     */
    fun track(vararg flights: FlightV2) = offMain { flights.forEach { FlightTrackUtils.trackFlight(it) } }

    fun start(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    /** Lets a step that needs no answer from the database finish (a dialog, a click). */
    fun idle() = repeat(10) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20) }

    /** The list of the screen of this type once it shows. */
    inline fun <reified T : Fragment> list(activity: MainActivity): RecyclerView {
        // The shown screen may be of another type or may not have its view yet, so both are
        // checked before the cast below.
        waitFor("the list") { activity.screen() is T && activity.screen()!!.view != null }
        return (activity.screen() as T).requireView().findViewById(R.id.list_container)
    }

    /** The rows as the adapter gives them: layout ids, flights and connectors. */
    fun rows(list: RecyclerView): List<Int> = (0 until list.adapter!!.itemCount).map { list.adapter!!.getItemViewType(it) }

    fun flightRow(list: RecyclerView, flight: FlightV2): MyFlightViewHolder {
        val adapter = list.adapter!!
        // first throws if no item has this id. The lookup relies on the adapter's ids being
        // flightId.hashCode() as a Long.
        val position = (0 until adapter.itemCount).first { adapter.getItemId(it) == flight.flightId.hashCode().toLong() }
        list.scrollToPosition(position)
        // Rows off screen have no holder until the scroll lets the RecyclerView bind one.
        waitFor("the list") { list.findViewHolderForAdapterPosition(position) != null }
        return list.findViewHolderForAdapterPosition(position) as MyFlightViewHolder
    }

    /** A swipe as the list's ItemTouchHelper reports it. */
    fun swipe(list: RecyclerView, holder: RecyclerView.ViewHolder) {
        // The ItemTouchHelper is attached as an item decoration. single fails if there is none or
        // more than one.
        val helper = (0 until list.itemDecorationCount).map { list.getItemDecorationAt(it) }.filterIsInstance<ItemTouchHelper>().single()
        // The callback sits in ItemTouchHelper's mCallback field and is read by reflection, so
        // onSwiped can be called without a touch gesture.
        val callback = ItemTouchHelper::class.java.getDeclaredField("mCallback").apply { isAccessible = true }.get(helper) as ItemTouchHelper.Callback
        callback.onSwiped(holder, ItemTouchHelper.RIGHT)
    }

    fun undo(activity: MainActivity) {
        // Returns null while no snackbar is shown, so callers wait for the action button before
        // calling undo.
        val snackbar = activity.window.decorView.findViewById<View>(com.google.android.material.R.id.snackbar_action)
        snackbar.performClick()
    }
}

@RunWith(HostRunner::class)
class MyFlightsListTest {

    @Test
    fun listsTheRecentFlightsInOrderWithTheirLayoverAndMarks() {
        val now = ZonedDateTime.now()
        // This flight departed three days ago. It is tracked, yet the seven expected rows leave no
        // place for it, so it is not listed.
        val old = Lists.flight("JFK", "AMS", now.minusDays(3), 430, 47)
        val first = Lists.flight("AMS", "LHR", now.plusHours(2), 75, 1001)
        val second = Lists.flight("LHR", "JFK", now.plusHours(5), 480, 117)
        val later = Lists.flight("FRA", "CDG", now.plusDays(5), 75, 1028)
        // Tracked out of departure order, so the list's order cannot come from the order of
        // insertion.
        Lists.track(later, second, old, first)
        offMain {
            Lists.db.noteDao.insertNote(FlightNote(flightId = second.flightId, note = "seat 3A"))
            Lists.db.tripDao.insertTrip(Trip("Summer").apply { flightIds.add(first.flightId) })
        }

        // With a recent flight stored, the app starts on My Flights.
        val activity = Lists.start()
        val list = Lists.list<MyFlightsListFragment>(activity)
        // Seven rows: the trips header, the trips carousel, the flights header, first, the
        // connector, second and later.
        waitFor("the list") { Lists.rows(list).size == 7 }
        val flight = R.layout.list_item_myflight_new
        assertEquals(listOf(R.layout.trips_header, R.layout.list_trips_myflights_fragment, R.layout.myflights_header,
            flight, R.layout.layover_info_decoration, flight, flight), Lists.rows(list))
        // Positions 3, 5 and 6 skip the connector at 4 and must hold first, second and later in
        // departure order.
        assertEquals(listOf(first, second, later).map { it.flightId.hashCode().toLong() }, listOf(3, 5, 6).map { list.adapter!!.getItemId(it) })

        // The trips carousel: "new trip", then the trip.
        val trips = list.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<RecyclerView>(R.id.list_container)
        // Position 0 of the carousel is the new-trip entry, so the stored trip is at position 1.
        waitFor("the list") { trips.findViewHolderForAdapterPosition(1) != null }
        assertEquals("Summer", trips.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<TextView>(R.id.trip_name).text.toString())

        // The connector tells the time between landing and the next departure (1 h 45 min).
        list.scrollToPosition(4)
        waitFor("the list") { list.findViewHolderForAdapterPosition(4) != null }
        val connector = list.findViewHolderForAdapterPosition(4)!!.itemView.findViewById<TextView>(R.id.connect_layover_text)
        // first leaves at now plus 2 h and lands 75 min later, at now plus 3 h 15. second leaves
        // at now plus 5 h, so the wait is 105 min, passed as 105 * 60 = 6300.
        assertEquals(DateUtils.getTimeString(activity, 105 * 60), connector.text.toString())

        assertEquals(View.GONE, Lists.flightRow(list, first).itemView.findViewById<View>(R.id.layover_header_note).visibility)
        // Only second has a note, so only its row shows the note mark.
        assertEquals(View.VISIBLE, Lists.flightRow(list, second).itemView.findViewById<View>(R.id.layover_header_note).visibility)
    }

    @Test
    fun aConnectionIsListedOnceInDepartureOrderWhateverTheAirlines() {
        // LH 987 FRA-AMS 08:15-09:25, then KL 641 AMS-JFK 10:10: a 45 min layover; KL's id sorts first.
        val morning = ZonedDateTime.now().plusDays(1).withHour(8).withMinute(15)
        val lh = Lists.flight("FRA", "AMS", morning, 70, 987, "LH")
        // 115 min after 08:15 is 10:10.
        val kl = Lists.flight("AMS", "JFK", morning.plusMinutes(115), 480, 641)
        Lists.track(lh, kl)
        val list = Lists.list<MyFlightsListFragment>(Lists.start())
        waitFor("the list") { R.layout.layover_info_decoration in Lists.rows(list) }
        val flight = R.layout.list_item_myflight_new
        assertEquals(listOf(R.layout.trips_header, R.layout.list_trips_myflights_fragment, R.layout.myflights_header,
            flight, R.layout.layover_info_decoration, flight), Lists.rows(list))
        // lh is at 3 and kl at 5, with the connector at 4 between them.
        assertEquals(listOf(lh, kl).map { it.flightId.hashCode().toLong() }, listOf(3, 5).map { list.adapter!!.getItemId(it) })
    }

    @Test
    fun aConnectionReachedFromTwoFlightsIsListedOnce() {
        // LH 987 FRA-AMS and BA 431 LHR-AMS both land in time for KL 641 AMS-JFK.
        val morning = ZonedDateTime.now().plusDays(1).withHour(6).withMinute(0)
        val lh = Lists.flight("FRA", "AMS", morning, 70, 987, "LH")
        // ba flies 06:30 to 07:30. kl leaves 210 min after 06:00, at 09:30, so both arrivals land
        // before it.
        val ba = Lists.flight("LHR", "AMS", morning.plusMinutes(30), 60, 431, "BA")
        val kl = Lists.flight("AMS", "JFK", morning.plusMinutes(210), 480, 641)
        Lists.track(lh, ba, kl)
        val list = Lists.list<MyFlightsListFragment>(Lists.start())
        waitFor("the list") { R.layout.layover_info_decoration in Lists.rows(list) }
        val flight = R.layout.list_item_myflight_new
        assertEquals(listOf(R.layout.trips_header, R.layout.list_trips_myflights_fragment, R.layout.myflights_header,
            flight, R.layout.layover_info_decoration, flight, flight), Lists.rows(list))
        // Only lh is joined to kl by the connector. ba follows at position 6 without one, so kl is
        // listed once even though ba departs before it.
        assertEquals(listOf(lh, kl, ba).map { it.flightId.hashCode().toLong() }, listOf(3, 5, 6).map { list.adapter!!.getItemId(it) })
    }

    @Test
    fun swipeUntracksAndUndoPutsTheFlightBackIntoItsTrip() {
        val now = ZonedDateTime.now()
        val flight = Lists.flight("AMS", "LHR", now.plusHours(2), 75, 1001)
        // The second flight keeps the list from emptying once the first is swiped away.
        Lists.track(flight, Lists.flight("FRA", "CDG", now.plusDays(1), 75, 1028))
        offMain { Lists.db.tripDao.insertTrip(Trip("Summer").apply { flightIds.add(flight.flightId) }) }
        val activity = Lists.start()
        val list = Lists.list<MyFlightsListFragment>(activity)
        waitFor("the list") { Lists.rows(list).count { it == R.layout.list_item_myflight_new } == 2 }

        Lists.swipe(list, Lists.flightRow(list, flight))
        waitFor("the list") { Lists.rows(list).count { it == R.layout.list_item_myflight_new } == 1 }
        assertEquals(0, offMain { Lists.db.flightDao.getMyFlightCountContainingFlightId(flight.flightId) })
        // The swipe also takes the flight out of its trip, which stays stored with an empty list
        // of flights.
        assertEquals(emptyList<String>(), offMain { Lists.db.tripDao.allTripsSynchronous().single().flightIds })

        // Lists.undo looks up the snackbar action directly, so the button is awaited first.
        waitFor("the list") { activity.window.decorView.findViewById<View>(com.google.android.material.R.id.snackbar_action) != null }
        Lists.undo(activity)
        waitFor("the list") { Lists.rows(list).count { it == R.layout.list_item_myflight_new } == 2 }
        // Undo brings back the row and also puts the flight back into the trip.
        assertEquals(listOf(flight.flightId), offMain { Lists.db.tripDao.allTripsSynchronous().single().flightIds })
    }

    @Test
    fun withoutFlightsTheListShowsItsPlaceholder() {
        val activity = Lists.start()
        waitFor("the list") { activity.screen() != null }
        // No flight is stored here, so the test selects the My Flights tab itself before reading
        // the list.
        activity.selectTab(R.id.myFlightsListFragment)
        val list = Lists.list<MyFlightsListFragment>(activity)
        waitFor("the list") { R.layout.empty_list in Lists.rows(list) }
        // The placeholder takes the place of the flight rows, after the three header rows.
        assertEquals(listOf(R.layout.trips_header, R.layout.list_trips_myflights_fragment, R.layout.myflights_header,
            R.layout.empty_list), Lists.rows(list))
    }
}
