/*
 * Compares two FlightV2 lists for DiffUtil, matching rows by flightId while ignoring case; a null
 * list reports size zero, so DiffUtil never asks for its items.
 */
package com.cysanor.theflighttracker.shared.models

import androidx.recyclerview.widget.DiffUtil
import com.cysanor.theflighttracker.bll.flights.flightsapiv2.FlightV2

class FlightDiffCallbackV2(private val oldFlights:List<FlightV2>?, private val newFlights:List<FlightV2>?) : DiffUtil.Callback() {
    override fun getOldListSize(): Int {
        return oldFlights?.size ?: 0
    }

    override fun getNewListSize(): Int {
        return newFlights?.size ?: 0
    }

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        // Matching ids make DiffUtil treat two rows as the same item, so a flight that changes
        // position is detected as a move rather than a removal and an insertion.
        return (oldFlights!![oldItemPosition].flightId.equals(newFlights!![newItemPosition].flightId, true))
    }

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        val oldContents = oldFlights!![oldItemPosition]
        val newContents = newFlights!![newItemPosition]

        return false
    }

    override fun getChangePayload(oldItemPosition: Int, newItemPosition: Int): Any? {
        val oldContents = oldFlights!![oldItemPosition]
        val newContents = newFlights!![newItemPosition]

        return super.getChangePayload(oldItemPosition, newItemPosition)
    }
}
