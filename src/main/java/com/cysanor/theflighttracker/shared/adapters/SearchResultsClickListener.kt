/*
 * Callbacks for search-result taps on a FlightGroup: open details, or track it.
 */
package com.cysanor.theflighttracker.shared.adapters

import com.cysanor.theflighttracker.bll.flights.flightsapiv2.FlightGroup

interface SearchResultsClickListener {
    fun clickedDetails(flight: FlightGroup)
    fun clickedTrack(flight: FlightGroup): Boolean
}
