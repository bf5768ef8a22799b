/*
 * Keeps the current search model and its flight results as LiveData. The model is either set
 * directly or loaded by id through RecentSearchRepository. updateFlights then fetches results for
 * whatever model is current into flights.
 */
package com.cysanor.theflighttracker.features.searchresults

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.cysanor.theflighttracker.bll.flights.flightsapiv2.FlightGroup
import com.cysanor.theflighttracker.bll.flights.flightsapiv2.SearchFlightsCompanion
import com.cysanor.theflighttracker.bll.flights.flightsapiv2.SearchV2Model
import com.cysanor.theflighttracker.features.search.RecentSearchRepository

class SearchResultsViewModel: ViewModel() {
    val recentSearchModel = MutableLiveData<SearchV2Model>()
    val flights = MutableLiveData<List<FlightGroup>>()

    fun updateRecentSearchModelWithId(id: Long){
        RecentSearchRepository.getRecentSearchModelById(id, recentSearchModel)
    }

    fun updateRecentSearchModel(model: SearchV2Model){
        recentSearchModel.postValue(model)
    }

    fun updateFlights(){
        // This needs recentSearchModel to already hold a value, or the !! throws. postValue
        // applies its value later on the main thread, so the model may not be set yet right after
        // updateRecentSearchModel.
        SearchFlightsCompanion.getFlightSearchResults(recentSearchModel.value!!, flights)
    }
}
