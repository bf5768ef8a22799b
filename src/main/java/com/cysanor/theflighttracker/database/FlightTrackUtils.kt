/*
 * Keeps tracked flights and what is derived from them in step. Each method sets beingTracked on
 * the given flights before writing them to, or removing them from, the flight DAO of
 * MyFlightsDatabase, then reschedules server alert work and recomputes layovers. Calendar events
 * are added only when the pref_application_calendar_sync preference is true, but deleted on every
 * untrack. Untracking also removes the flight ids from any trip that lists them and saves those
 * trips back.
 */
package com.cysanor.theflighttracker.database

import android.os.Bundle

import androidx.preference.PreferenceManager

import com.cysanor.impalaanalyticsframework.AnalyticsManager
import com.cysanor.theflighttracker.App
import com.cysanor.theflighttracker.bll.flights.ServerNotificationsRepository
import com.cysanor.theflighttracker.bll.flights.flightsapiv2.FlightV2
import com.cysanor.theflighttracker.database.models.LayoverCalculator
import com.cysanor.theflighttracker.shared.models.Trip
import com.cysanor.theflighttracker.util.CalendarUtils

object FlightTrackUtils {

    /**
     * Logs flight_tracked only when a bundle is passed, and returns the id insertFlight gives
     * back. Alerts are scheduled for this one flight id, while the other paths reschedule with no
     * arguments.
     */
    fun trackFlight(flight: FlightV2, analyticsBundle: Bundle? = null): Long {
        // Log the event
        analyticsBundle?.let {
            AnalyticsManager.firebaseInstance?.logEvent("flight_tracked", it)
        }

        flight.beingTracked = true
        val id = MyFlightsDatabase.getDatabase().getFlightDao().insertFlight(flight)
        ServerNotificationsRepository.scheduleAlertWork(flight.flightId, true, false)
        LayoverCalculator.calculateLayovers()
        if (PreferenceManager.getDefaultSharedPreferences(App.app).getBoolean("pref_application_calendar_sync", false)) {
            CalendarUtils.insertEvent(flight)
        }
        return id
    }
    
    /**
     * Batch form of trackFlight: one DAO write, then a single alert and layover pass for the whole
     * list.
     */
    fun trackFlights(flights: List<FlightV2>, analyticsBundle: Bundle? = null) {
        for (flight in flights) flight.beingTracked = true
        MyFlightsDatabase.getDatabase().getFlightDao().insertOrReplaceFlights(flights)
        ServerNotificationsRepository.scheduleAlertWork()
        LayoverCalculator.calculateLayovers()
        if (PreferenceManager.getDefaultSharedPreferences(App.app).getBoolean("pref_application_calendar_sync", false)) {
            for (flight in flights) CalendarUtils.insertEvent(flight)
        }
    }

    /**
     * Returns the count removeFlight reports. Every trip containing the flight has that id
     * dropped, and all of them are written back in one insertTrips call, which gets an empty list
     * when none match.
     */
    fun unTrackFlight(flight: FlightV2): Int {
        flight.beingTracked = false;
        val numRemoved = MyFlightsDatabase.getDatabase().getFlightDao().removeFlight(flight)
        ServerNotificationsRepository.scheduleAlertWork()
        LayoverCalculator.calculateLayovers()

        //get the trips that contain this flight and update them, removing the flight id
        val trips = MyFlightsDatabase.getDatabase().getTripDao().getTripsWithFlightId(flight.flightId)
        for (trip in trips) {
            trip.flightIds.remove(flight.flightId)
        }
        MyFlightsDatabase.getDatabase().getTripDao().insertTrips(trips)
        CalendarUtils.deleteEvent(flight)
        return numRemoved
    }

    fun unTrackFlights(flights: List<FlightV2>) {
        for (flight in flights) flight.beingTracked = false
        MyFlightsDatabase.getDatabase().getFlightDao().removeFlights(flights)
        ServerNotificationsRepository.scheduleAlertWork()
        LayoverCalculator.calculateLayovers()

        //Get the trip ids the flights are in and update those trips
        val trips = mutableListOf<Trip>()
        for (flight in flights) {
            // Trips found for each flight lose that flight's id and are appended to the shared
            // list, which is saved after every flight, so each save repeats the trips gathered for
            // earlier flights.
            MyFlightsDatabase.getDatabase().getTripDao().getTripsWithFlightId(flight.flightId).map { trip -> trip.flightIds.remove(flight.flightId); trips.add(trip) }
            MyFlightsDatabase.getDatabase().getTripDao().insertTrips(trips)
        }
        for (flight in flights) CalendarUtils.deleteEvent(flight)
    }

    /**
     * Performs the same steps as unTrackFlights(flights).
     */
    fun unTrackFlights(flights: List<FlightV2>, location: String) {
        for (flight in flights) flight.beingTracked = false
        MyFlightsDatabase.getDatabase().getFlightDao().removeFlights(flights)
        ServerNotificationsRepository.scheduleAlertWork()
        LayoverCalculator.calculateLayovers()

        //Get the trip ids the flights are in and update those trips
        val trips = mutableListOf<Trip>()
        for (flight in flights) {
            MyFlightsDatabase.getDatabase().getTripDao().getTripsWithFlightId(flight.flightId).map { trip -> trip.flightIds.remove(flight.flightId); trips.add(trip) }
            MyFlightsDatabase.getDatabase().getTripDao().insertTrips(trips)
        }
        for (flight in flights) CalendarUtils.deleteEvent(flight)
    }

}
