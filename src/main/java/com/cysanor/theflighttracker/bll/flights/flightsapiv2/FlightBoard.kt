package com.cysanor.theflighttracker.bll.flights.flightsapiv2

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * Represents a flight board.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class FlightBoard(
        /**
         * The flights on this board.
         */
        @JsonProperty("f")
        val flightList: List<FlightV2>? = null)
