package com.cysanor.theflighttracker.features.search

import com.cysanor.theflighttracker.database.models.Airport

/**
 * Listener to respond when an
 * airport gets selected
 */
interface AirportSelectionListener {

    /**
     * Fired when the airport object is selected
     * @param airport - selected airport
     * @param departureOrArrival - "departure" or "arrival" for the search field it fills, null otherwise
     * @param gradientStyle - Index of the gradient to be rendered
     */
    fun onAirportSelected(airport: Airport, departureOrArrival: String?, gradientStyle: Int)
}
