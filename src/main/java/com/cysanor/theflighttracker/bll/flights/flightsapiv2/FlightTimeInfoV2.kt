package com.cysanor.theflighttracker.bll.flights.flightsapiv2

import com.cysanor.theflighttracker.database.StaticFlightInfoDatabase
import java.io.Serializable
import org.threeten.bp.ZonedDateTime

data class FlightTimeInfoV2(
    var airportId: String,

    val scheduledTime: FlightTimes?,

    val estimatedTime: FlightTimes?,

    val actualTime: FlightTimes?,

    val flightTimeDelayCodes: FlightTimeDelayCodes?,

    var timeZoneOffset: String,

    // The airport that this plane diverted to. If the plane was not diverted, then this value is null
    var divertedAirportId: String? = null

): Serializable {
    // Load the airport info to get the display code and city
    val displayCode: String?
    val city: String?

    init {
        // Queried on every construction, including copy(). Reassigning airportId later leaves
        // displayCode and city unchanged; both are null when no airport matches.
        val airport = StaticFlightInfoDatabase.getDatabase().airportDao().loadAirportWithId(airportId)
        displayCode = airport?.code
        city = airport?.city
    }

    val mostAccurateTime: ZonedDateTime? get() {
        // Actual, then estimated, then scheduled; a source with a null date falls through to the
        // next.
        return actualTime?.date ?: estimatedTime?.date ?: scheduledTime?.date
    }

    val mostAccurateTerminal: String? get() {
        // Resolved separately from gate and date, so these values may come from different sources.
        return actualTime?.terminal ?: estimatedTime?.terminal ?: scheduledTime?.terminal
    }

    val mostAccurateGate: String? get() {
        return actualTime?.gate ?: estimatedTime?.gate ?: scheduledTime?.gate
    }

    val mostAccurateBaggageClaim: String? get() {
        return actualTime?.baggageClaim ?: estimatedTime?.baggageClaim ?: scheduledTime?.baggageClaim
    }
}
