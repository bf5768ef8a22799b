/*
 * Lists the flight phases, each with the string resource shown for it, and maps them onto the
 * older LegacyFlightStatus scale.
 */
package com.cysanor.theflighttracker.bll.flights.flightsapiv2

import com.cysanor.theflighttracker.R

enum class FlightStatus(val resId: Int) {
    Unknown(R.string.flight_status_unknown),
    Scheduled(R.string.flight_status_scheduled),
    DepartedGate(R.string.flight_status_departedgate),
    InAir(R.string.flight_status_inair),
    TouchedDown(R.string.flight_status_toucheddown),
    ArrivatedAtGate(R.string.flight_status_arrivedatgate),
    Cancelled(R.string.flight_status_cancelled);

    companion object {
        /**
         * Folds the seven phases into five legacy values: both departure phases become Active and
         * both arrival phases become Landed, so InAir gives Active. The when has no else branch,
         * so a new constant will not compile until it is mapped here.
         */
        fun getLegacyStatus(flightStatus: FlightStatus) : LegacyFlightStatus {
            return when (flightStatus) {
                FlightStatus.Scheduled -> LegacyFlightStatus.Scheduled
                FlightStatus.Cancelled -> LegacyFlightStatus.Cancelled
                FlightStatus.DepartedGate, FlightStatus.InAir -> LegacyFlightStatus.Active
                FlightStatus.TouchedDown, FlightStatus.ArrivatedAtGate -> LegacyFlightStatus.Landed
                FlightStatus.Unknown -> LegacyFlightStatus.Unknown
            }
        }
    }
}
