/*
 * Deletes a trip from MyFlightsDatabase on a GlobalScope coroutine and returns a Deferred the
 * caller can await.
 */
package com.cysanor.theflighttracker.database

import com.cysanor.theflighttracker.shared.models.Trip

import kotlinx.coroutines.Deferred
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async

object TripUtils {
    fun deleteTrip(trip: Trip): Deferred<Unit> = GlobalScope.async { MyFlightsDatabase.getDatabase().getTripDao().deleteTrip(trip) }
}
