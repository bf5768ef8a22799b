package com.cysanor.theflighttracker.bll.flights.flightsapiv2

import com.fasterxml.jackson.annotation.JsonIgnore
import java.io.Serializable

/**
 * Holds the scheduled and actual aircraft IDs of a flight.
 *
 * Code can access both the [scheduledAircraftId] and
 * [actualAircraftId]. However, most of the time,
 * most developers will want to use [getMostAccurateAircraftId] which
 * prioritises the [actualAircraftId] over the [scheduledAircraftId].
 */
data class AircraftId(
        /**
         * The scheduled aircraft ID.
         */
        val scheduledAircraftId: String?,
        /**
         * The actual aircraft ID.
         */
        val actualAircraftId: String?): Serializable {

    /**
     * Returns the most accurate aircraft ID available.
     *
     * Returns [actualAircraftId] if available and
     * [scheduledAircraftId] otherwise.
     */
    @JsonIgnore
    fun getMostAccurateAircraftId(): String? {
        // This is null only when both IDs are null. An empty actual ID is not null, so it still
        // wins over the scheduled one.
        return this.actualAircraftId ?: this.scheduledAircraftId
    }

}
