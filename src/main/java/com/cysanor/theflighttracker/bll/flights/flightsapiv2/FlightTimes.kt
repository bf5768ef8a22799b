/*
 * Holds one set of flight times plus terminal, gate and baggage claim; every field is nullable, so
 * any may be absent.
 */
package com.cysanor.theflighttracker.bll.flights.flightsapiv2

import java.io.Serializable
import org.threeten.bp.ZonedDateTime

/**
 * Must be Serializable because FlightTimeInfoV2, which is Serializable, keeps instances in its
 * fields.
 */
data class FlightTimes(
    val date: ZonedDateTime?,

    val blockDate: ZonedDateTime?,

    val eventDate: ZonedDateTime?,

    val terminal: String?,

    val gate: String?,

    val baggageClaim: String?,

    val delay: Long?
): Serializable
