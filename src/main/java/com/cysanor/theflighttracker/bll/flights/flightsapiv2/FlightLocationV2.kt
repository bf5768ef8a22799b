/*
 * Holds an airport id with a gate and a terminal, all mutable and nullable.
 */
package com.cysanor.theflighttracker.bll.flights.flightsapiv2

data class FlightLocationV2(var airportId: String?, var gate: String?, var terminal: String?)
