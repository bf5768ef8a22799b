/*
 * Exposes one flight as LiveData that updates as its database row and related records change.
 * getMyFlightFlow resolves the flight from the database row, a synchronous lookup or a fallback,
 * then combines it with the note, boarding pass and compensation claim from
 * getFlightRelationsFlow. flightLiveData starts this chain with the constructor's flightId. Each
 * resolved flight overwrites fallbackFlightData, so later emissions reuse it.
 */
package com.cysanor.theflighttracker.features.flightdetails

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.asLiveData
import com.cysanor.theflighttracker.bll.flights.flightsapiv2.FlightV2
import com.cysanor.theflighttracker.bll.flights.flightsapiv2.SearchFlightsCompanion
import com.cysanor.theflighttracker.database.MyFlightsDatabase
import com.cysanor.theflighttracker.database.models.CompensationClaim
import com.cysanor.theflighttracker.database.models.FlightNote
import com.cysanor.theflighttracker.features.boardingpass.FlightBoardingPass
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.transform

class FlightDetailsViewModel(flightId: String, var fallbackFlightData: FlightV2) : ViewModel() {

    fun getMyFlightFlow(flightId: String) : Flow<FlightV2> = flow {
        MyFlightsDatabase.database.flightDao.getMyFlightF(flightId)
            .transform { flightFromDB ->
                val isTracked = flightFromDB != null
                // Lookup order: the database row, then getUpdatedFlightSynchronous, then the last
                // resolved flight; the synchronous call only runs when the row is null.
                val updatedFlight = flightFromDB ?: SearchFlightsCompanion.getUpdatedFlightSynchronous(flightId)
                     ?: fallbackFlightData

                // a flight missing from the database is not tracked
                if(!isTracked)
                    updatedFlight.beingTracked = false
                // Keeping the result means a later failed lookup yields the most recent flight
                // instead of the constructor value.
                fallbackFlightData = updatedFlight
                emit(updatedFlight)
            }
            .combine(getFlightRelationsFlow(flightId)) { f, relations ->
                f.note = relations.first
                f.boardingPass = relations.second
                f.compensationClaim = relations.third
                f
            }
            .collect {
                emit(it)
            }
    }

    fun getFlightRelationsFlow(flightId: String) : Flow<Triple<FlightNote?, FlightBoardingPass, CompensationClaim?>> = flow {
        val noteFlow = MyFlightsDatabase.database.noteDao.noteForFlightFlow(flightId)
        val bootingPassFlow = MyFlightsDatabase.database.mapBoardingPassInfoDao.passForFlightFlow(flightId)
        val compensationFlow = flow<CompensationClaim?> { emit(null) } // placeholder, always emits null
        // Emits nothing until all three flows have each produced a first value.
        combine(noteFlow, bootingPassFlow, compensationFlow) { note, boardingPass, compensation ->
            Triple(note, boardingPass, compensation)
        }
            .collect {
                emit(it)
            }
    }

    /**
     * The flow is collected only while the LiveData is active, on Dispatchers.IO.
     */
    var flightLiveData : LiveData<FlightV2> = getMyFlightFlow(flightId).asLiveData(Dispatchers.IO)

}
