/*
 * Exposes MyFlightRepository.myFlights unchanged, so every observer sees the repository's updates;
 * the model keeps no state itself.
 */
package com.cysanor.theflighttracker.shared.models

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import com.cysanor.theflighttracker.bll.flights.flightsapiv2.FlightV2
import com.cysanor.theflighttracker.features.myflights.MyFlightRepository

class FlightViewModel : ViewModel() {
    val flights:LiveData<List<FlightV2>?> = MyFlightRepository.myFlights
}
