/*
 * Groups three optional delay code strings. Serializable lets instances go through Java
 * serialization.
 */
package com.cysanor.theflighttracker.bll.flights.flightsapiv2

import java.io.Serializable

data class FlightTimeDelayCodes(
        val delayStatusCode: String?,
        val delayDetailCode: String?,
        val delayCategoryId: String?
) : Serializable
