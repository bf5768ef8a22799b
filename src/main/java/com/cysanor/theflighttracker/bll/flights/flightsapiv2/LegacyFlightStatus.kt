package com.cysanor.theflighttracker.bll.flights.flightsapiv2

import com.cysanor.theflighttracker.R

/**
 * The coarse status set of the first flight API, still used for colours, progress segments and
 * the status label. FlightStatus.getLegacyStatus maps the detailed status onto it.
 */
enum class LegacyFlightStatus(val resId: Int) {
    Unknown(R.string.flight_status_unknown),
    Scheduled(R.string.flight_status_scheduled),
    Active(R.string.flight_status_inair),
    Landed(R.string.flight_status_toucheddown),
    Cancelled(R.string.flight_status_cancelled);

    companion object {
        /**
         * Maps a status code stored by the first API ("S", "A", "L", "C") to the detailed status.
         * Any other code gives Unknown.
         */
        fun getV2FlightStatus(oldCode: String?): FlightStatus = when (oldCode) {
            "S" -> FlightStatus.Scheduled
            "A" -> FlightStatus.InAir
            "L" -> FlightStatus.ArrivatedAtGate
            "C" -> FlightStatus.Cancelled
            else -> FlightStatus.Unknown
        }
    }
}
