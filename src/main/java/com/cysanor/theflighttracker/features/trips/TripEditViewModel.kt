/*
 * Exposes the user's trips from MyFlightRepository as observable LiveData.
 */
package com.cysanor.theflighttracker.features.trips

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel

import com.cysanor.theflighttracker.features.myflights.MyFlightRepository
import com.cysanor.theflighttracker.shared.models.Trip

class TripEditViewModel: ViewModel() {

    /**
     * Fetched once at construction; every observer shares this instance.
     */
    val tripLiveData: LiveData<List<Trip>> = MyFlightRepository.getMyTrips()
}
