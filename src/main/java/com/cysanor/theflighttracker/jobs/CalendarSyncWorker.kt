/*
 * A WorkManager job that gives each of the user's flights a calendar event if it lacks one. It
 * removes the flights whose ids already appear in stored calendar events from the full list of the
 * user's flights, then inserts an event for each flight left.
 */
package com.cysanor.theflighttracker.jobs

import android.content.Context

import androidx.work.Worker
import androidx.work.WorkerParameters

import com.cysanor.theflighttracker.util.CalendarUtils
import com.cysanor.theflighttracker.database.MyFlightsDatabase

class CalendarSyncWorker(context: Context, workerParams: WorkerParameters) : Worker(context, workerParams) {
    companion object {
        var TAG = "CalendarSyncWorker"
            private set
    }

    override fun doWork(): Result {
        val calendarEvents = MyFlightsDatabase.getDatabase().calendarEventDao.loadAllCalendarEvents()
        val calendarEventIds = mutableListOf<String>()
        calendarEvents.forEach {
            calendarEventIds.add(it.flightId)
        }
        // This is a mutable copy, so flights that already have an event can be removed from it
        // below.
        val myAddedFlights = MyFlightsDatabase.getDatabase().flightDao.myFlights().toMutableList()
        val flightsWithEvents = MyFlightsDatabase.getDatabase().flightDao.getMyFlights(calendarEventIds)
        // Matching uses FlightV2 equality. With flights A, B and C and an event stored only for B,
        // events are inserted for A and C.
        myAddedFlights.removeAll(flightsWithEvents)
        myAddedFlights.forEach {
            CalendarUtils.insertEvent(it)
        }
        return Result.success()
    }
}
