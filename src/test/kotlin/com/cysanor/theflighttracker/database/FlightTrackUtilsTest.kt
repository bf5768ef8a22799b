/*
 * Tracks and untracks flights from the test run's flight server through FlightTrackUtils, then
 * reads back what MyFlightsDatabase holds. That includes the stored flight, the layover linking
 * the flight into LHR with the one out of LHR, and a trip's flight list. Every database call goes
 * through offMain, and setUp empties all tables first.
 */
package com.cysanor.theflighttracker.database

import com.cysanor.theflighttracker.HostRunner
import com.cysanor.theflighttracker.findFlight
import com.cysanor.theflighttracker.offMain
import com.cysanor.theflighttracker.shared.models.Trip
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith

// The flights come from the stand-in server that the test run's FlightServerListener started.
@RunWith(HostRunner::class)
class FlightTrackUtilsTest {

    @Before
    fun setUp() {
        // The database instance outlives the app of the previous test.
        offMain { MyFlightsDatabase.database.clearAllTables() }
    }

    @Test
    fun trackedFlightIsStoredAndPairedWithItsConnection() {
        val toLondon = findFlight("AMS", "LHR", "KL", 1001)
        val toNewYork = findFlight("LHR", "JFK", "BA", 117)

        // The third flight connects to neither; tracking it recalculates with the layover kept.
        offMain { listOf(toLondon, toNewYork, findFlight("AMS", "FRA", "KL", 1765)).forEach { FlightTrackUtils.trackFlight(it) } }

        // Times are compared as Instants, so a stored value with a different offset still matches
        // the same moment.
        val stored = offMain { MyFlightsDatabase.getDatabase().getFlightDao().getMyFlight(toLondon.flightId) }
        assertEquals(toLondon.departureInfo.mostAccurateTime!!.toInstant(), stored.departureInfo.mostAccurateTime!!.toInstant())
        assertEquals("KL 1001", stored.displayedFlightCode.toString())
        val layovers = offMain { MyFlightsDatabase.database.getLayoverDao().getAll() }
        // Only AMS–LHR followed by LHR–JFK forms a layover, and AMS–FRA adds none, so exactly one
        // pair is expected.
        assertEquals(listOf(toLondon.flightId to toNewYork.flightId), layovers.map { it.startFlight to it.endFlight })
    }

    @Test
    fun untrackingDropsTheFlightFromItsLayoverAndTrips() {
        val toLondon = findFlight("AMS", "LHR", "KL", 1001)
        val toNewYork = findFlight("LHR", "JFK", "BA", 117)
        val trip = Trip("New York").apply { addFlight(toLondon); addFlight(toNewYork) }
        val db = MyFlightsDatabase.database

        // All steps run in one worker call and in this order. Untracking the first flight removes
        // it, the layover it started and its id in the stored trip, leaving only the second
        // flight.
        offMain { FlightTrackUtils.trackFlights(listOf(toLondon, toNewYork)); db.tripDao.insertTrip(trip); FlightTrackUtils.unTrackFlight(toLondon) }

        assertEquals(listOf(toNewYork.flightId), offMain { db.flightDao.myFlightIds() })
        assertEquals(0, offMain { db.getLayoverDao().getAll().size })
        val storedTrip = offMain { db.tripDao.allTripsSynchronous().single() }
        assertEquals(listOf(toNewYork.flightId), storedTrip.flightIds)
        // await suspends until the deletion finishes, and runBlocking keeps the test thread
        // waiting for it before the count is read.
        runBlocking { TripUtils.deleteTrip(storedTrip).await() }
        assertEquals(0, offMain { db.tripDao.tripCount() })
    }
}
