package com.cysanor.theflighttracker.util.migration

import com.cysanor.theflighttracker.bll.flights.SearchFlightsRepository as FlightBll

import java.io.Serializable
import java.util.Date

/**
 * A flight as the 1.x app stored it in its central cache, under "Flight_<flightId>".
 * MigrationHelper turns it into a FlightV2. Time zone offsets are in hours; codeShares hold the
 * old app's "<airlineId> <number>" texts, each with one trailing character.
 */
class Flight(
    var flightId: String,
    var airlineId: String,
    var flightNumber: String,
    var codeShares: ArrayList<String>,
    var departureAirportId: String,
    var departureDate: Date,
    var actualDepartureDate: Date,
    var departureTimeZoneOffset: Float,
    var departureTerminal: String?,
    var departureGate: String?,
    var arrivalAirportId: String,
    var arrivalDate: Date,
    var actualArrivalDate: Date,
    var arrivalTimeZoneOffset: Float,
    var arrivalTerminal: String?,
    var arrivalGate: String?,
    var flightStatusOnServer: FlightBll.FlightStatus?,
    var aircraftId: String?,
    var actualAircraftId: String?
) : Serializable
