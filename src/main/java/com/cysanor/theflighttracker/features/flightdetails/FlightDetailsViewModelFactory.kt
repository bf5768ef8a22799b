/*
 * Hands the flight id and flight data it holds to a new flight-details view model whenever the
 * framework asks this factory for one.
 */
package com.cysanor.theflighttracker.features.flightdetails

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.cysanor.theflighttracker.bll.flights.flightsapiv2.FlightV2

class FlightDetailsViewModelFactory(private val flightId: String, private val flightData: FlightV2) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Any other requested class is rejected with IllegalArgumentException.
        if (modelClass.isAssignableFrom(FlightDetailsViewModel::class.java)) {
            return FlightDetailsViewModel(flightId, flightData) as T
        } else {
            throw IllegalArgumentException("Unknown Viewmodel Class")
        }
    }
}
