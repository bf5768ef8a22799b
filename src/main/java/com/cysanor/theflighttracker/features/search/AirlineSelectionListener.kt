package com.cysanor.theflighttracker.features.search

import com.cysanor.theflighttracker.database.models.Airline

/**
 * Listener to respond when our
 * airline gets selected
 */
interface AirlineSelectionListener {

    /**
     * Fired when the airline object is selected
     * @param airline - selected airline
     * @param newGradientIndex - Index of the new gradient to be rendered
     */
    fun onAirlineSelected(airline: Airline, newGradientIndex: Int)
}
