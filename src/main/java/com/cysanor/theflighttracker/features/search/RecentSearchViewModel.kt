/*
 * Keeps search screen state across configuration changes: the model being edited and the recent
 * searches list, which loadLatestModels refreshes in place.
 */
package com.cysanor.theflighttracker.features.search

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.cysanor.theflighttracker.bll.flights.flightsapiv2.SearchV2Model

import org.threeten.bp.LocalDate

class RecentSearchViewModel : ViewModel() {
    var modelTouched: Boolean = false
    /**
     * Starts as a new search dated today, as of when the ViewModel is created.
     */
    var currentModel: SearchV2Model = SearchV2Model(date = LocalDate.now())
    val recentSearchModelLiveData: MutableLiveData<List<SearchV2Model>> = MutableLiveData()

    /////////////////////////////////////////////////////////////////////////////////////////////////
    // Load latest Recent Search Models
    /////////////////////////////////////////////////////////////////////////////////////////////////
    fun loadLatestModels() {
        // Fills this same LiveData so existing observers receive each reload.
        RecentSearchRepository.getRecentSearchModels(recentSearchModelLiveData)
    }
}
