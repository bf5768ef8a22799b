/*
 * Runs DeleteOldFlightsWorker with the auto-delete preference set and checks which tracked flights
 * remain. Flights that landed in the past go unless they belong to a trip, while upcoming flights
 * and a flight with no arrival time stay. Each test starts from empty tables and compares the
 * remaining ids as a set, so their order does not matter. deleteOldFlights writes the preference,
 * enqueues the worker and waits for it to finish.
 */
package com.cysanor.theflighttracker.jobs

import androidx.preference.PreferenceManager
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import com.cysanor.theflighttracker.HostRunner
import com.cysanor.theflighttracker.database.FlightTrackUtils
import com.cysanor.theflighttracker.database.MyFlightsDatabase
import com.cysanor.theflighttracker.findFlight
import com.cysanor.theflighttracker.offMain
import com.cysanor.theflighttracker.shared.models.Trip
import com.cysanor.theflighttracker.waitFor
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment

@RunWith(HostRunner::class)
class DeleteOldFlightsWorkerTest {

    @Before
    fun clear() = offMain { MyFlightsDatabase.database.clearAllTables() }

    @Test
    fun flightsPastTheAutoDeleteTimeGoUnlessInATrip() {
        // The two landed flights are looked up with days = -3; coming uses the default.
        val landed = findFlight("AMS", "LHR", "KL", 1001, days = -3)
        val landedInTrip = findFlight("LHR", "JFK", "BA", 117, days = -3)
        val coming = findFlight("AMS", "FRA", "KL", 1765)
        offMain {
            FlightTrackUtils.trackFlights(listOf(landed, landedInTrip, coming))
            // Membership in this trip is what keeps landedInTrip from being deleted.
            MyFlightsDatabase.database.tripDao.insertTrip(Trip("New York").apply { addFlight(landedInTrip) })
        }
        deleteOldFlights()

        assertEquals(setOf(landedInTrip.flightId, coming.flightId), offMain { MyFlightsDatabase.database.flightDao.myFlightIds() }.toSet())
    }

    @Test
    fun aFlightWithoutTimesStaysWhileOldFlightsGo() {
        val landed = findFlight("AMS", "LHR", "KL", 1001, days = -3)
        val found = findFlight("LHR", "AMS", "BA", 431)
        // No arrival time known; KL 1765 leaves from its arrival airport.
        val untimed = offMain { found.copy(arrivalInfo = found.arrivalInfo.copy(scheduledTime = null, estimatedTime = null, actualTime = null)) }
        val coming = findFlight("AMS", "FRA", "KL", 1765)
        offMain { FlightTrackUtils.trackFlights(listOf(landed, untimed, coming)) }
        deleteOldFlights()

        assertEquals(setOf(untimed.flightId, coming.flightId), offMain { MyFlightsDatabase.database.flightDao.myFlightIds() }.toSet())
    }

    private fun deleteOldFlights() {
        // The preference is stored as a string and written with commit() before the work is
        // enqueued, so the worker reads it.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("pref_application_auto_delete_flights", "86400000").commit()

        // As at the app's start.
        val delete = OneTimeWorkRequest.Builder(DeleteOldFlightsWorker::class.java).build()
        // REPLACE cancels any queued work under this name, so the request waited on below is the
        // one that runs.
        WorkManager.getInstance().enqueueUniqueWork("DeleteOldFlights", ExistingWorkPolicy.REPLACE, delete)
        // A failed run also counts as finished; the assertion on the remaining ids then catches
        // it.
        waitFor("work finished", 20) { WorkManager.getInstance().getWorkInfoById(delete.id).get()?.state?.isFinished == true }
    }
}
