/*
 * Declares callbacks for taps and selection changes in the flights list; each defaults to doing
 * nothing.
 */
package com.cysanor.theflighttracker.features.myflights

import com.cysanor.theflighttracker.bll.flights.flightsapiv2.FlightV2
import com.cysanor.theflighttracker.shared.models.Trip

interface MyFlightsAdapterListener {
    fun newTripTapped() {}
    fun myFlightTapped(flight: FlightV2) {}
    fun showAllFlightsTapped() {}
    fun showAllTripsTapped() {}
    fun myTripTapped(trip: Trip) {}
    fun updateSelection(list: List<FlightV2>) {}
}
