/*
 * A serializable trip holding an id, a name and an ordered list of flight ids. Flights are added
 * and removed by their id, and equality and hashing both cover all three fields.
 */
package com.cysanor.theflighttracker.shared.models

import com.cysanor.theflighttracker.bll.flights.flightsapiv2.FlightV2
import java.io.Serializable
import java.util.Objects

class Trip : Serializable {
    var id: Int = 0
    var flightIds = mutableListOf<String>()
    var tripName = ""

    constructor() {
    }

    constructor(title: String) {
        this.tripName = title
    }

    fun addFlight(flight: FlightV2): Boolean {
        // A flight id already in the list is rejected with false, so addFlight never adds the same
        // id twice.
        return if (!flightIds.contains(flight.flightId)) {
            flightIds.add(flight.flightId)
        } else false
    }

    fun removeFlight(flight: Flight): Boolean {
        return flightIds.remove(flight.flightId)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || javaClass != other.javaClass) return false
        val trip = other as Trip
        // List equality depends on order, so a trip with flights [a, b] is not equal to one with
        // [b, a].
        return if (id != trip.id) false else if (tripName != trip.tripName) false else flightIds == trip.flightIds
    }

    override fun hashCode(): Int {
        // Hashes the same three fields that equals compares, which keeps the two consistent.
        return Objects.hash(id, tripName, flightIds)
    }
}
