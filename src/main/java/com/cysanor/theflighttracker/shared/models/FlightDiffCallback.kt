/*
 * Compares two flight lists for DiffUtil, where a null entry acts as a marker that is judged by
 * the flight right after it. A null list counts as size zero.
 */
package com.cysanor.theflighttracker.shared.models

import androidx.recyclerview.widget.DiffUtil

class FlightDiffCallback(private val oldFlights:List<Flight>?, private val newFlights:List<Flight>?) : DiffUtil.Callback() {
    override fun getOldListSize(): Int {
        return oldFlights?.size ?: 0
    }

    override fun getNewListSize(): Int {
        return newFlights?.size ?: 0
    }

    /**
     * Two null markers match when the flights that follow them have equal departure dates; two
     * flights match by flightId, ignoring case; a marker paired with a flight never matches.
     */
    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        return if (oldFlights!![oldItemPosition] == null && newFlights!![newItemPosition] == null)
            (oldFlights!![oldItemPosition + 1].departureInfo.date!!.compareTo(newFlights!![newItemPosition + 1].departureInfo.date) == 0)
            else (     oldFlights!![oldItemPosition] != null && newFlights!![newItemPosition] != null &&
                oldFlights!![oldItemPosition].flightId.equals(newFlights!![newItemPosition].flightId, true))
    }

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        // Only two markers whose following flights share a departure date count as unchanged; any
        // pair of real flights is reported as changed and gets rebound.
        return (oldFlights!![oldItemPosition] == null && newFlights!![newItemPosition] == null) && (oldFlights!![oldItemPosition + 1].departureInfo.date!!.compareTo(newFlights!![newItemPosition + 1].departureInfo.date) == 0)
    }

    override fun getChangePayload(oldItemPosition: Int, newItemPosition: Int): Any? {
        val oldContents = oldFlights!![oldItemPosition]
        val newContents = newFlights!![newItemPosition]

        return super.getChangePayload(oldItemPosition, newItemPosition)
    }
}
