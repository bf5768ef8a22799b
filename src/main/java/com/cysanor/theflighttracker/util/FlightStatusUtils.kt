/*
 * Maps a flight status to a drawable resource id, with one mapping for flight_item drawables and
 * one for flight_details_v2 header backgrounds. Both when expressions have no else branch, so
 * adding a status to the enum stops compilation until both are updated.
 */
package com.cysanor.theflighttracker.util

import com.cysanor.theflighttracker.R
import com.cysanor.theflighttracker.bll.flights.SearchFlightsRepository

object FlightStatusUtils {

    /**
     * Returns the flight_item_* drawable; for example, Active maps to the enroute variant.
     */
    fun getHeaderResourceForFlightStatus(status: SearchFlightsRepository.FlightStatus): Int {

        return when (status){

            SearchFlightsRepository.FlightStatus.Active ->  R.drawable.flight_item_enroute
            SearchFlightsRepository.FlightStatus.Scheduled ->  R.drawable.flight_item_scheduled
            SearchFlightsRepository.FlightStatus.Landed ->  R.drawable.flight_item_landed
            SearchFlightsRepository.FlightStatus.Diverted ->  R.drawable.flight_item_diverted
            SearchFlightsRepository.FlightStatus.Redirected -> R.drawable.flight_item_redirected
            // These four statuses have no drawable of their own and all fall back to the cancelled
            // look.
            SearchFlightsRepository.FlightStatus.Unknown,
            SearchFlightsRepository.FlightStatus.Cancelled,
            SearchFlightsRepository.FlightStatus.DataNeeded,
            SearchFlightsRepository.FlightStatus.NotOperational -> R.drawable.flight_item_cancelled
        }
    }

    /**
     * Mirrors the previous mapping status for status, but with
     * flight_details_v2_header_background_* drawables.
     */
    fun getPillResourceForFlightStatus(status: SearchFlightsRepository.FlightStatus): Int {

        return when (status){

            SearchFlightsRepository.FlightStatus.Active -> R.drawable.flight_details_v2_header_background_enroute
            SearchFlightsRepository.FlightStatus.Scheduled -> R.drawable.flight_details_v2_header_background_scheduled
            SearchFlightsRepository.FlightStatus.Landed -> R.drawable.flight_details_v2_header_background_landed
            SearchFlightsRepository.FlightStatus.Diverted -> R.drawable.flight_details_v2_header_background_diverted
            SearchFlightsRepository.FlightStatus.Redirected -> R.drawable.flight_details_v2_header_background_redirected
            // Uses the same four-status fallback as above, so keep the two groupings in step.
            SearchFlightsRepository.FlightStatus.Unknown,
            SearchFlightsRepository.FlightStatus.Cancelled,
            SearchFlightsRepository.FlightStatus.DataNeeded,
            SearchFlightsRepository.FlightStatus.NotOperational -> R.drawable.flight_details_v2_header_background_cancelled
        }
    }
}
