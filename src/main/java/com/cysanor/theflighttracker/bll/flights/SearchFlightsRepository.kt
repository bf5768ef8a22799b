package com.cysanor.theflighttracker.bll.flights

import android.content.res.Resources

import com.cysanor.theflighttracker.R

/**
 * The V1 flight API's names: its status and entry-type codes, and the JSON keys of a flight's
 * departure and arrival side (the keys Flight.toJson writes).
 */
object SearchFlightsRepository {

    /**
     * value holds the short status code, e.g. "DN".
     */
    enum class FlightStatus(val value: String) {
        Active("A"),
        Scheduled("S"),
        Diverted("D"),
        Redirected("R"),
        Cancelled("C"),
        Landed("L"),
        DataNeeded("DN"),
        NotOperational("NO"),
        Unknown("U"),;

        companion object {
            /**
             * Matches the enum name case-insensitively, not value. "landed" gives Landed, but "L"
             * gives Unknown.
             */
            fun getFlightStatus(key: String): FlightStatus {
                for (e in FlightStatus.values()) {
                    if (key.equals(e.name, ignoreCase = true)) {
                        return e
                    }
                }

                return Unknown
            }

            fun getFlightStatusColor(res: Resources, flightStatus: FlightStatus): Int {
                // Every status not listed shares the cancelled color.
                return when (flightStatus) {
                    FlightStatus.Active -> res.getColor(R.color.flightstatus_active)
                    FlightStatus.Scheduled -> res.getColor(R.color.flightstatus_scheduled)
                    FlightStatus.Landed -> res.getColor(R.color.flightstatus_landed)
                    FlightStatus.Cancelled -> res.getColor(R.color.flightstatus_cancelled)
                    else -> res.getColor(R.color.flightstatus_cancelled)
                }
            }
        }
    }

    /**
     * How a V1 flight entered the app; value is the code stored in the old my_flights rows.
     */
    enum class FlightEntryType(val value: String) {
        Tracked("T"),
        Scheduled("S"),
        HasLegs("L"),
        TripIt("TI"),
        Unknown("U");

        companion object {
            /** Matches the enum name case-insensitively, as FlightStatus.getFlightStatus does. */
            fun getFlightEntryType(key: String): FlightEntryType =
                values().firstOrNull { key.equals(it.name, ignoreCase = true) } ?: Unknown
        }
    }

    val departureMap: HashMap<String, String> = hashMapOf(
        "FlightAirportId" to "DAID", "FlightScheduledDate" to "SDD", "FlightActualDate" to "ADD",
        "FlightTimeZoneOffset" to "DATZO", "FlightDelay" to "DDELAY", "FlightGate" to "DGATE",
        "FlightTerminal" to "DTERM", "BCLAIM" to "BCLAIM")

    val arrivalMap: HashMap<String, String> = hashMapOf(
        "FlightAirportId" to "AAID", "FlightScheduledDate" to "SAD", "FlightActualDate" to "AAD",
        "FlightTimeZoneOffset" to "AATZO", "FlightDelay" to "ADELAY", "FlightGate" to "AGATE",
        "FlightTerminal" to "ATERM", "BCLAIM" to "BCLAIM")
}
