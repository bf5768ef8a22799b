/*
 * Holds the flight-search reply, mapping JSON key "s" to flightList and ignoring any unknown keys.
 */
package com.cysanor.theflighttracker.bll.flights.flightsapiv2

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

@JsonIgnoreProperties(ignoreUnknown = true)
data class SearchResults(
    @JsonProperty("s") val flightList: List<FlightGroup>? = null,
)
