package com.cysanor.theflighttracker.features.tripit

/**
 * Told the number of TripIt flights selected after each change of the selection.
 */
interface TapTripItFlightListener {
    fun tappedFlights(size: Int)
}
