package com.cysanor.theflighttracker.features.boardingpass

/**
 * Keys of the IATA BCBP (Resolution 792) fields that Parser stores. PASSENGER_NAME is a unique
 * field and goes into MapBoardingPassInfo.map; the others repeat per leg and go into each
 * MapFlightInfo.map. Values are the raw fixed-width strings, padding included.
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
