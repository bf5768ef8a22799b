package com.cysanor.theflighttracker.features.myflights

import android.app.Application

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

/**
 * Builds the MyFlightViewModel of one flight list: My Flights, All flights, or a trip's flights
 * (tripId).
 */
class FlightListViewModelProvider(
    private val app: Application,
    private val type: FlightType,
    private val tripId: Int = -1
) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        if (modelClass != MyFlightViewModel::class.java) {
            throw IllegalArgumentException("Unknown ViewModel Class")
        }
        return MyFlightViewModel(app, type, tripId) as T
    }
}
