/*
 * Holds a board's flight list as LiveData inside a ViewModel, so the list outlives configuration
 * changes.
 */
package com.cysanor.theflighttracker.features.airportdetails

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.cysanor.theflighttracker.bll.flights.flightsapiv2.FlightV2

class FlightBoardViewModel : ViewModel() {
    var mutableLiveData : MutableLiveData<List<FlightV2>> = MutableLiveData<List<FlightV2>>()
}
