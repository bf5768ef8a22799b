package com.cysanor.theflighttracker.features.boardingpass

/**
 * Keys of a parsed boarding pass: the bar-coded boarding pass (IATA BCBP) fields that the app
 * reads, on the pass (PASSENGER_NAME) or on each of its flights.
 */
enum class Element {
    PASSENGER_NAME,
    FROM_CITY_AIRPORT_CODE,
    TO_CITY_AIRPORT_CODE,
    OPERATING_CARRIER_DESIGNATOR,
    FLIGHT_NUMBER,
    DATE_OF_FLIGHT,
    SEAT_NUMBER
}
