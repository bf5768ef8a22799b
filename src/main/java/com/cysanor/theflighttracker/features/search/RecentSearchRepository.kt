/*
 * Loads saved recent searches from the local database and delivers them through LiveData. The
 * one-argument forms create a new MutableLiveData, start the load and return at once, so the
 * result stays empty until the query posts; the other forms fill a LiveData the caller owns, so
 * one observable can serve every reload.
 */
package com.cysanor.theflighttracker.features.search

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.cysanor.framework.core.async.AsyncHelper
import com.cysanor.theflighttracker.bll.flights.flightsapiv2.SearchV2Model
import com.cysanor.theflighttracker.database.MyFlightsDatabase

object RecentSearchRepository {

    fun getRecentSearchModels(): LiveData<List<SearchV2Model>> {
        val mutableLiveData = MutableLiveData<List<SearchV2Model>>()
        getRecentSearchModels(mutableLiveData)
        return mutableLiveData
    }

    fun getRecentSearchModels(recentSearchModelLiveData: MutableLiveData<List<SearchV2Model>>) {
        AsyncHelper.run(Runnable {

            val recentSearchV2Models = MyFlightsDatabase.getDatabase().recentSearchesDao.recentSearchesSortedByDateDescending()

            for( m in recentSearchV2Models) {

            }

            // postValue is used because this runs inside the AsyncHelper runnable, not on the
            // caller's thread.
            recentSearchModelLiveData.postValue(recentSearchV2Models)
        })
    }

    fun getRecentSearchModelById(id: Long): LiveData<SearchV2Model> {
        val mutableLiveData = MutableLiveData<SearchV2Model>()
        getRecentSearchModelById(id, mutableLiveData)
        return mutableLiveData
    }

    fun getRecentSearchModelById(id: Long, modelMutableLiveData: MutableLiveData<SearchV2Model>) {
        AsyncHelper.run(Runnable {
            val model = MyFlightsDatabase.getDatabase().recentSearchesDao.getRecentSearchById(id)
            modelMutableLiveData.postValue(model)
        })
    }

}
