/*
 * Holds a live pair of a Location and an Int that the airport details screens can observe.
 */
package com.cysanor.theflighttracker.features.airportdetails

import androidx.core.util.Pair
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.cysanor.impalalocationframework.Location

class AirportDetailsViewModel : ViewModel() {
    var locationLiveData: MutableLiveData<Pair<Location, Int>> = MutableLiveData()
}
