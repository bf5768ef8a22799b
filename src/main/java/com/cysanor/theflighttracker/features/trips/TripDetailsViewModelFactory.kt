/*
 * Lets ViewModelProvider build a TripDetailsViewModel bound to one trip id, which a default
 * factory cannot pass. A request for any other class, subclasses included, throws
 * IllegalArgumentException.
 */
package com.cysanor.theflighttracker.features.trips

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.cysanor.theflighttracker.App

class TripDetailsViewModelFactory(
    private val app: App,
    private val trip_id: Int
) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        if (modelClass != TripDetailsViewModel::class.java) {
            throw IllegalArgumentException("Unknown ViewModel Class")
        }
        return TripDetailsViewModel(app, trip_id) as T
    }
}
