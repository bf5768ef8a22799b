/*
 * Treats an ordered flight list as one journey: departure comes from the first flight and arrival
 * from the last.
 */
package com.cysanor.theflighttracker.shared.models

/**
 * Represents a group of flights
 */
class FlightGroup {

    val flights: MutableList<Flight> = ArrayList()

    /**
     * Returns null when flights is empty.
     */
    fun getDepartureLocationInfo(): FlightLocationInfo? {

        return flights.firstOrNull()?.departureInfo
    }

    fun getArrivalLocationInfo(): FlightLocationInfo? {

        return flights.lastOrNull()?.arrivalInfo
    }
}
