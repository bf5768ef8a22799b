package com.cysanor.theflighttracker.bll.flights.flightsapiv2

import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.annotation.JsonProperty
import com.cysanor.theflighttracker.database.StaticFlightInfoDatabase
import com.cysanor.theflighttracker.util.ThreadUtils
import java.io.Serializable

/**
 * Serializable so it can be carried inside serialized objects, such as flights put into Bundle
 * extras.
 */
data class FlightCodeV2(

        /**
         * The flight's airline ID.
         *
         * If you need to display a human-readable string, you're probably looking for the
         * [airlineDisplayCode] property.
         */
        @JsonProperty("a")
        var airlineId: String?,

        /**
         * The flight number.
         */
        @JsonProperty("n")
        var flightNumber: Int?): Serializable {

    /**
     * The airline name.
     */
    var airlineName: String? = null
    /**
     * The airline display code, taken from the airline's code.
     */
    var airlineDisplayCode: String? = null

    @JsonIgnore
    fun isComplete(): Boolean {
        // A blank airline ID counts as incomplete. A flight number of 0 is still complete.
        return !airlineId.isNullOrBlank() && this.flightNumber != null
    }

    init {
        // The airline lookup hits the database, so it is skipped on the main thread.
        if (!ThreadUtils.isMainThread())  {
            (this.airlineId)?.let {
                // An unknown airline ID leaves airlineName and airlineDisplayCode null.
                StaticFlightInfoDatabase.getDatabase().airlineDao()
                        .loadAirlineWithId(it)
            }?.let { airline ->
                this.airlineName = airline.name
                this.airlineDisplayCode = airline.code
            }
        }
    }

    override fun toString(): String {
        // Display code "AB" and number 12 give "AB 12". If the lookup did not run, this gives
        // "null 12".
        return "$airlineDisplayCode $flightNumber"
    }
}
