/*
 * Checks a route search against the flight server started for the test run. For AMS to LHR three
 * days out, the flattened result groups must hold exactly three flight codes. Every flight must
 * have that route and depart on that date.
 */
package com.cysanor.theflighttracker.bll.flights.flightsapiv2

import com.cysanor.theflighttracker.HostRunner
import com.cysanor.theflighttracker.offMain
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.threeten.bp.LocalDate

// The flight API is the stand-in server that the test run's FlightServerListener started.
@RunWith(HostRunner::class)
class SearchFlightsCompanionTest {

    @Test
    fun routeSearchReturnsOnlyTheFlightsOfThatRouteAndDay() {
        val day = LocalDate.now().plusDays(3)
        // The synchronous search runs on a worker thread through offMain, and the test thread
        // blocks until its result arrives.
        val groups = offMain { SearchFlightsCompanion.getFlightSearchResultsSynchronous(SearchV2Model(departureId = "AMS", arrivalId = "LHR", date = day)) }
        val flights = groups!!.flatMap { it.flights }
        assertEquals(setOf("KL 1001", "KL 1007", "BA 428"), flights.map { it.displayedFlightCode.toString() }.toSet())
        flights.forEach {
            assertEquals("AMS" to "LHR", it.departureInfo.airportId to it.arrivalInfo.airportId)
            assertEquals(day, it.departureInfo.scheduledTime!!.date!!.toLocalDate())
        }
    }
}
