/*
 * A WorkManager job that untracks the user's flights whose arrival lies further in the past than a
 * configured number of hours. A setting of zero turns the cleanup off. Flights in a trip, and
 * flights with no arrival time, are kept. All the others are passed in one batch to
 * FlightTrackUtils.unTrackFlights.
 */
package com.cysanor.theflighttracker.jobs

import android.content.Context

import androidx.preference.PreferenceManager
import androidx.work.Worker
import androidx.work.WorkerParameters

import com.cysanor.theflighttracker.database.FlightTrackUtils
import com.cysanor.theflighttracker.database.MyFlightsDatabase
import com.cysanor.theflighttracker.database.StaticFlightInfoDatabase
import com.cysanor.theflighttracker.bll.flights.flightsapiv2.FlightV2

import java.util.concurrent.TimeUnit

import org.threeten.bp.Instant
import org.threeten.bp.temporal.ChronoUnit

class DeleteOldFlightsWorker(context: Context, workerParams: WorkerParameters) : Worker(context, workerParams) {
    override fun doWork(): Result {
        // Both databases are obtained with the context before the no-argument getDatabase() calls
        // below.
        MyFlightsDatabase.getDatabase(applicationContext)
        StaticFlightInfoDatabase.getDatabase(applicationContext)
        val preferences = PreferenceManager.getDefaultSharedPreferences(applicationContext)
        // The setting is stored as milliseconds in a string. For example, "86400000" becomes 24
        // hours, while values under one hour truncate to 0 and turn the cleanup off. The !! and
        // toLong() throw if the string is null or not a number.
        val hoursToKeep = TimeUnit.MILLISECONDS.toHours(preferences.getString("pref_application_auto_delete_flights", "0")!!.toLong())
        if (hoursToKeep == 0L) {
            return Result.success()
        }
        val myFlights = MyFlightsDatabase.getDatabase().flightDao.myFlights()
        val flightsToRemove = mutableListOf<FlightV2>()
        myFlights.forEach {
            // Flights that belong to a trip are kept
            if (MyFlightsDatabase.getDatabase().tripDao.getTripWithFlightId(it.flightId) != null)
                return@forEach
            // until() counts whole hours from arrival to now. With 24 hours kept, a flight that
            // arrived 25 hours ago is removed, but one that arrived exactly 24 hours ago stays.
            if ((it.arrivalInfo.mostAccurateTime?.toInstant()?.until(Instant.now(), ChronoUnit.HOURS) ?: return@forEach) > hoursToKeep) {
                flightsToRemove.add(it)
            }
        }
        FlightTrackUtils.unTrackFlights(flightsToRemove)
        return Result.success()
    }
}
