/*
 * Reads the prefilled static database. It looks up an airport by IATA code, then that airport's
 * time zone by timezone_id, and expects null for a code with no row.
 */
package com.cysanor.theflighttracker.database

import com.cysanor.theflighttracker.HostRunner
import com.cysanor.theflighttracker.offMain
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(HostRunner::class)
class StaticFlightInfoDatabaseTest {

    @Test
    fun answersAnAirportByIataCodeFromTheDump() {
        val airport = offMain { StaticFlightInfoDatabase.database.airportDao().loadAirportWithIata("JFK") }
        assertEquals("John F. Kennedy International Airport", airport?.name)
        // The airport and time-zone tables are linked only through timezone_id, so the airport
        // must be found first.
        val timezone = offMain { StaticFlightInfoDatabase.database.timezoneDao().loadTimezoneStringWithId(airport!!.timezone_id!!) }
        assertEquals("America/New_York", timezone.name)
        assertNull(offMain { StaticFlightInfoDatabase.database.airportDao().loadAirportWithIata("XXX") })
    }
}
