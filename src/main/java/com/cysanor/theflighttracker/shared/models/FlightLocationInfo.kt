/*
 * Mutable, Serializable bag of airport, time and place details, all nullable except the time-zone
 * offset, which defaults to zero, so it can travel in bundles.
 */
package com.cysanor.theflighttracker.shared.models

import org.threeten.bp.ZonedDateTime
import java.io.Serializable

class FlightLocationInfo : Serializable {
    var airportId: String? = null
    var date: ZonedDateTime? = null
    var actualDate: ZonedDateTime? = null
    var delay: ZonedDateTime? = null

    var timeZoneOffset: Float = 0.0f

    var city: String? = null
    var gate: String? = null
    var terminal: String? = null
    var airportname: String? = null
}
