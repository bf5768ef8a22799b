/*
 * Adds the fragment's flight to each chosen trip and saves the trips. It first tracks the flight
 * if no stored tracked flight contains its id. The database work runs in the caller's context. The
 * UI step then switches to the main dispatcher, relabels the track button as untrack and shows a
 * snackbar summing up the trips.
 */
package com.cysanor.theflighttracker.features.flightdetails

import android.os.Bundle
import android.view.View
import android.widget.Button
import com.google.android.material.snackbar.Snackbar
import com.cysanor.theflighttracker.R
import com.cysanor.theflighttracker.database.FlightTrackUtils
import com.cysanor.theflighttracker.database.MyFlightsDatabase
import com.cysanor.theflighttracker.shared.models.Trip
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ConfirmTripsLambda(private val fragment: FlightDetailsV2Fragment, private val trips: List<Trip>) : suspend () -> Unit {

    override suspend fun invoke() {

        // An empty list changes nothing, not even the tracking flag.
        if (trips.isEmpty())
            return
        fragment.tracking = true

        var trackFlightExtras = Bundle()
        trackFlightExtras.putString("origin", "A/B Startup Subscription Popup")
        trackFlightExtras.putString("previous_screen", fragment.previousScreen)
        // An already tracked flight keeps its stored row; only the trips get it.
        if (MyFlightsDatabase.database.flightDao.getMyFlightCountContainingFlightId(fragment.flight.flightId) == 0)
            FlightTrackUtils.trackFlight(fragment.flight, trackFlightExtras)

        // The contains check keeps the id from being added twice to a trip that already holds the
        // flight.
        trips.forEach {
            if (!it.flightIds.contains(fragment.flight.flightId))
                it.flightIds.add(fragment.flight.flightId)
        }

        MyFlightsDatabase.database.tripDao.insertTrips(trips)

        withContext(Dispatchers.Main) {

            // If the view is gone by now, the UI step is skipped, but the trips are already saved.
            val container: View = fragment.view ?: return@withContext
            val addButton = fragment.view?.findViewById<Button>(R.id.trackButton)

            addButton?.text = fragment.getString(R.string.flight_action_untrackflight)

            // The flight count is fixed at one. One trip named Summer uses the single-trip string
            // with that name. Three trips use the trip_count plural with quantity 3.
            val snackbarText = container.resources.getString(R.string.snackbar_flights_added_to_trip,
                    container.resources.getQuantityString(R.plurals.trip_flightcount_text, 1, 1),
                    if (trips.size == 1) container.resources.getString(R.string.trip_count_single_trip, trips.get(0).tripName) else container.resources.getQuantityString(R.plurals.trip_count, trips.size, trips.size))
            Snackbar.make(container, snackbarText, Snackbar.LENGTH_LONG).addCallback(object : Snackbar.Callback() {
                override fun onDismissed(transientBottomBar: Snackbar?, event: Int) {
                    // Offer a refresh when the flight data is older than an hour
                    if (fragment.flight != null && fragment.flight.isOutOfDateForTimeInterval(3600000L))
                        fragment.showSnackbar()
                }
            }).show()
        }
    }
}
