/*
 * Indexes a JSON array of delay records by their ID string and answers lookups per airport,
 * keeping the raw array text for getJSON. Entries that are not objects or lack an ID are skipped,
 * and a repeated ID keeps the later record. A null array gives an empty index and a null JSON
 * string.
 */
package com.cysanor.theflighttracker.shared.models

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class AirportDelays {
    private val airportDelays = HashMap<String, JSONObject>()
    private val json:String?

    constructor(detailsInJson: JSONArray?) {
        json = detailsInJson?.toString()

        if(detailsInJson != null) {
            for(i in 0 until detailsInJson.length()) {
                try {
                    val details = detailsInJson.getJSONObject(i)

                    val id = details.getString("ID")

                    airportDelays[id] = details
                } catch(ex: JSONException) {
                    continue
                }
            }
        }
    }

    fun getSize() : Int {
        return airportDelays.size
    }

    fun hasAirportDelayFor(airportId:String) : Boolean {
        // The argument is upper-cased while stored keys keep the JSON's case, so a record is found
        // only when its ID is upper case.
        return airportDelays[airportId.uppercase()] != null
    }

    fun getAirportDelayFor(airportId:String) : Double? {
        val airportDelayDetails = airportDelays[airportId.uppercase()]

        try {
            // Gives 0.0, never null, when the airport has no record or its INDEX is missing or not
            // numeric.
            return airportDelayDetails?.getDouble("INDEX") ?: 0.0
        } catch(ex:JSONException) {}

        return 0.0
    }

    fun getJSON() : String? {
        return json
    }
}
