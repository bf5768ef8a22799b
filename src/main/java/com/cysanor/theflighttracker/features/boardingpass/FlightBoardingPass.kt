/*
 * Pairs a flight identifier with its parsed boarding pass and is Serializable.
 */
package com.cysanor.theflighttracker.features.boardingpass

import java.io.Serializable

data class FlightBoardingPass(
    val id: Long = 0,
    var flightId: String,
    var boardingPass: MapBoardingPassInfo
) : Serializable
