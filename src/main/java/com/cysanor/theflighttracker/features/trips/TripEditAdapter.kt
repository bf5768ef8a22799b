/*
 * Lists trips for a single flight given at construction. Each row shows the trip name, a
 * pluralized flight count, and an icon whose visibility depends on whether the trip's flightIds
 * hold that flight's id. setTripList swaps in a new list and redraws it, and getTripAtPosition
 * lets callers map a row position back to its Trip.
 */
package com.cysanor.theflighttracker.features.trips

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.cysanor.theflighttracker.R
import com.cysanor.theflighttracker.shared.models.Flight
import com.cysanor.theflighttracker.shared.models.Trip

/**
 * Lists trips and marks the ones that already contain the given flight.
 */

class TripEditAdapter(private val flight: Flight): RecyclerView.Adapter<TripEditAdapter.TripViewHolder>() {

    private var tripList = listOf<Trip>()

    class TripViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        internal var tripTitle: TextView = itemView.findViewById(R.id.tripedit_item_triptitle)
        internal var flightCount: TextView = itemView.findViewById(R.id.tripedit_item_flightcount)
        internal var flightInTripIndicator: ImageView = itemView.findViewById(R.id.tripedit_item_containsflighticon)
    }

    /**
     * The view type parameter is ignored, and every row inflates tripedit_item.
     */
    override fun onCreateViewHolder(parent: ViewGroup, layout: Int): TripViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view: View = inflater.inflate(R.layout.tripedit_item, parent, false)
        return TripViewHolder(view)
    }

    override fun onBindViewHolder(holder: TripViewHolder, position: Int) {
        val trip = tripList[position]
        holder.tripTitle.text = trip.tripName
        // The count is passed twice: first to pick the plural form, then as the format argument,
        // so 1 selects the singular text.
        holder.flightCount.text = holder.itemView.resources.getQuantityString(R.plurals.trip_flightcount_text, trip.flightIds.size, trip.flightIds.size)
        // INVISIBLE keeps the icon's space in the layout, so rows with and without the flight stay
        // aligned.
        holder.flightInTripIndicator.visibility = if (!trip.flightIds.contains(flight.flightId)) View.INVISIBLE else View.VISIBLE
    }

    fun setTripList(models: List<Trip>) {
        // The given list is kept as is, not copied.
        tripList = models
        notifyDataSetChanged()
    }

    override fun getItemViewType(position: Int): Int {
        return super.getItemViewType(position)
    }

    override fun getItemCount(): Int {
        return tripList.size
    }

    /**
     * The position must be within the current list, or the lookup throws.
     */
    fun getTripAtPosition(position: Int): Trip {
        return tripList[position]
    }
}
