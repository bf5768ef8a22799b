package com.cysanor.theflighttracker.shared.enums

import android.content.res.Resources

import com.cysanor.theflighttracker.R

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
