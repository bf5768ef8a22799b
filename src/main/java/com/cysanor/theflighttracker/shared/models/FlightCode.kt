/*
 * Holds an airline id and flight number, mapped by Jackson from keys a and n, or read from an
 * org.json object's AIRID and FNR, where optString gives a default instead of throwing.
 */
package com.cysanor.theflighttracker.shared.models

import com.fasterxml.jackson.annotation.JsonProperty
import java.io.Serializable
import org.json.JSONObject

class FlightCode(
    @field:JsonProperty("a") var airlineId: String,
    @field:JsonProperty("n") var flightNumber: String
) : Serializable {

    var airlineDisplayCode: String? = null
    var airlineName: String? = null

    constructor(flightCodeJSON: JSONObject) : this(
        flightCodeJSON.optString("AIRID"),
        flightCodeJSON.optString("FNR")
    )

    /**
     * Needs airlineDisplayCode set first: LH and 400 give LH 400, but an unset code prints null
     * before the number.
     */
    override fun toString(): String {
        return "$airlineDisplayCode $flightNumber"
    }
}
