/*
 * Checks that CalendarSyncWorker copies a tracked flight into the chosen device calendar and that
 * untracking the flight deletes the event. setUp registers CalendarStandIn as the provider for
 * CalendarContract.AUTHORITY, so the content resolver's calendar calls reach it, and empties the
 * flight database. The test chooses the calendar through CalendarUtils, runs the worker through
 * WorkManager and waits for a finished state, then reads the event's columns back from the Events
 * table.
 */
package com.cysanor.theflighttracker.jobs

import android.content.ContentUris
import android.content.ContentValues
import android.provider.CalendarContract
import android.provider.CalendarContract.Calendars
import android.provider.CalendarContract.Events
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import calendar.CalendarStandIn
import com.cysanor.theflighttracker.HostRunner
import com.cysanor.theflighttracker.database.FlightTrackUtils
import com.cysanor.theflighttracker.database.MyFlightsDatabase
import com.cysanor.theflighttracker.findFlight
import com.cysanor.theflighttracker.offMain
import com.cysanor.theflighttracker.util.CalendarUtils
import com.cysanor.theflighttracker.waitFor
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment

@RunWith(HostRunner::class)
class CalendarSyncWorkerTest {

    /**
     * Re-read on every access, so it belongs to the current test's application.
     */
    private val resolver get() = RuntimeEnvironment.getApplication().contentResolver

    @Before
    fun setUp() {
        // Registered before any query, since each test gets a fresh application.
        Robolectric.setupContentProvider(CalendarStandIn::class.java, CalendarContract.AUTHORITY)
        // With the tables empty, the single event counted below can only come from this test's
        // flight.
        offMain { MyFlightsDatabase.database.clearAllTables() }
    }

    @Test
    fun syncWritesAnEventWithTheFlightTimesAndUntrackingDeletesIt() {
        val flight = findFlight("AMS", "FRA", "KL", 1765)
        offMain { FlightTrackUtils.trackFlight(flight) }

        // The settings: the device's calendar is chosen for the sync, which starts the worker.
        val calendar = ContentUris.parseId(resolver.insert(Calendars.CONTENT_URI, ContentValues().apply { put(Calendars.CALENDAR_DISPLAY_NAME, "Travel") })!!)
        // The calendar's id is parsed from the URI returned by the insert.
        CalendarUtils.setCalendarSyncIds(RuntimeEnvironment.getApplication(), listOf(calendar))
        val sync = OneTimeWorkRequest.Builder(CalendarSyncWorker::class.java).build()
        WorkManager.getInstance().enqueue(sync)
        // isFinished covers succeeded, failed and cancelled, so a failed run also ends the wait
        // and is caught by the checks below.
        waitFor("work finished", 20) { WorkManager.getInstance().getWorkInfoById(sync.id).get()?.state?.isFinished == true }

        // The projection order fixes the column indices 0 to 3 read below.
        resolver.query(Events.CONTENT_URI, arrayOf(Events.CALENDAR_ID, Events.DTSTART, Events.DTEND, Events.TITLE), null, null, null)!!.use {
            assertEquals(1, it.count)
            it.moveToFirst()
            assertEquals(calendar, it.getLong(0))
            // DTSTART and DTEND hold epoch milliseconds of each side's mostAccurateTime.
            assertEquals(flight.departureInfo.mostAccurateTime!!.toInstant().toEpochMilli(), it.getLong(1))
            assertEquals(flight.arrivalInfo.mostAccurateTime!!.toInstant().toEpochMilli(), it.getLong(2))
            // The title is the airline and number, then the origin and destination joined by " -
            // ".
            assertEquals("KL 1765: AMS - FRA", it.getString(3))
        }

        // Untracking alone removes the event; the worker is not run again.
        offMain { FlightTrackUtils.unTrackFlight(flight) }
        assertEquals(0, resolver.query(Events.CONTENT_URI, null, null, null, null)!!.use { it.count })
    }
}
