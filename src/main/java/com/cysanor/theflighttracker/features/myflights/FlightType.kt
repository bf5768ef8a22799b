package com.cysanor.theflighttracker.features.myflights

/**
 * Which flights a MyFlightViewModel lists: the relevant ones, all tracked ones, or one trip's.
 */
enum class FlightType {
    MyFlights,
    AllFlights,
    Trips
}
