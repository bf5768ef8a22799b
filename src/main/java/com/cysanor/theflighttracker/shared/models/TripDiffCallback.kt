/*
 * Tells DiffUtil how two mixed lists of Date, Flight and Trip items relate, so a RecyclerView
 * adapter can update only the rows that changed.
 */
package com.cysanor.theflighttracker.shared.models

import androidx.recyclerview.widget.DiffUtil
import java.util.Date

class TripDiffCallback(
    private val oldTripList: List<Any>,
    private val newTripList: List<Any>
) : DiffUtil.Callback() {
    override fun getOldListSize(): Int {
        return oldTripList.size
    }

    override fun getNewListSize(): Int {
        return newTripList.size
    }

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        val oldTrip = oldTripList[oldItemPosition]
        val newTrip = newTripList[newItemPosition]
        // Items of different classes never match, which makes the casts to the shared class below
        // valid.
        if (oldTrip.javaClass != newTrip.javaClass) return false
        // Two dates match when they stand for the same instant.
        if (oldTrip is Date) return (oldTrip as Date).compareTo(newTrip as Date) == 0
        // Flights with an id are matched by id; anything else falls through to the trip check
        (oldTrip as? Flight)?.flightId?.let { return it.equals((newTrip as Flight).flightId, true) }
        // This is reached by trips and by flights whose flightId is null; such a flight is never
        // the same item, because the is Trip test fails.
        val isTrip = oldTrip is Trip && oldTrip.id == (newTrip as Trip).id

        return isTrip
    }

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        val oldTrip = oldTripList[oldItemPosition]
        val newTrip = newTripList[newItemPosition]
        if (oldTrip.javaClass != newTrip.javaClass) return false
        if (oldTrip is Date) return (oldTrip as Date).compareTo(newTrip as Date) == 0
        // Flight ids are compared ignoring case, while trips compare only tripName, so a change to
        // flightIds alone is not reported as changed content.
        return ((oldTrip as? Flight)?.flightId?.equals((newTrip as Flight).flightId, true)
            ?: ((oldTrip as Trip).tripName == (newTrip as Trip).tripName))
    }

    override fun getChangePayload(oldItemPosition: Int, newItemPosition: Int): Any? {
        // Returns the default payload, null, so a changed row is rebound in full.
        return super.getChangePayload(oldItemPosition, newItemPosition)
    }

}
