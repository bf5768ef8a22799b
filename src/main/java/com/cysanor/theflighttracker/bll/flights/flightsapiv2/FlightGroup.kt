/*
 * Wraps a list of FlightV2 legs read from the JSON key "l". When it is built off the main thread,
 * it checks the flights database to decide whether every leg is already tracked. The departure and
 * arrival airports come from the first and last legs.
 */
package com.cysanor.theflighttracker.bll.flights.flightsapiv2

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import com.cysanor.theflighttracker.database.MyFlightsDatabase
import com.cysanor.theflighttracker.util.ThreadUtils

import java.io.Serializable

@JsonIgnoreProperties(ignoreUnknown = true)
data class FlightGroup(@JsonProperty("l") val flights: List<FlightV2>): Serializable {

    var isBeingTracked: Boolean = false

    val departureAirport: String?
        get() {
            return flights.firstOrNull()?.departureInfo?.airportId
        }

    val arrivalAirport: String?
        get() {
            return flights.lastOrNull()?.arrivalInfo?.airportId
        }

    init {
        // The database is only queried off the main thread
        if (!ThreadUtils.isMainThread()) {
            val flightIds = flights.map { it.flightId }
            val matches = MyFlightsDatabase.getDatabase().getFlightDao().hasFlights(flightIds)
            // A group counts as tracked only when the matches reach the leg count: 3 legs with 2
            // matches gives false, and an empty list gives true.
            isBeingTracked = matches >= flights.size
        }
    }
}
