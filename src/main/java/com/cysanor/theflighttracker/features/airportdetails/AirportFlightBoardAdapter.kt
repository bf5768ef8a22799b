/*
 * Feeds a RecyclerView flight board from a list of FlightV2 records and picks one of two row
 * layouts based on the current mode. The layout resource id doubles as the view type:
 * getItemViewType returns it, onCreateViewHolder inflates it and picks the holder, and
 * onBindViewHolder switches on it to fill the fields. The list is replaced whole, either by
 * setModels, which redraws every row, or by updateList, which diffs the old list against the new
 * one and sends only the changes. Marquee animations are set up each time a row is attached to the
 * window.
 */
package com.cysanor.theflighttracker.features.airportdetails

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

import com.cysanor.theflighttracker.R
import com.cysanor.theflighttracker.bll.flights.flightsapiv2.FlightStatus
import com.cysanor.theflighttracker.bll.flights.flightsapiv2.FlightV2
import com.cysanor.theflighttracker.shared.models.Flight
import com.cysanor.theflighttracker.shared.models.FlightDiffCallbackV2
import com.cysanor.theflighttracker.shared.view.VerticalMarqueeTextView
import com.cysanor.theflighttracker.util.DateUtils

import java.util.Locale

import org.threeten.bp.format.DateTimeFormatter

/**
 * mode is public and mutable, and getItemViewType reads it on every call, so a change affects only
 * rows that are created or bound afterwards.
 */
class AirportFlightBoardAdapter(var mode: Mode) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    enum class Mode {
        Arrival,
        Departure,
        ArrivalDeparture
    }
    /**
     * Backing list, read by position during binding, id lookup and getFlightAtPosition; both
     * setters replace the whole reference rather than editing the list in place.
     */
    private var models : MutableList<FlightV2> = mutableListOf()

    /**
     * Holder for the single-airport row: one time, the airport at the other end of the flight, the
     * status, the codes and the out-of-date icon.
     */
    inner class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        internal val time: VerticalMarqueeTextView = itemView.findViewById(R.id.flightboard_item_time)
        internal val destination: TextView = itemView.findViewById(R.id.flightboard_item_destination)
        internal val flightStatus: TextView = itemView.findViewById(R.id.flightboard_item_flightstatus)
        internal val flightCode: VerticalMarqueeTextView = itemView.findViewById(R.id.flightboard_item_flightcode)
        internal val outOfDateIcon: ImageView = itemView.findViewById(com.flistholding.flightpluspremium.R.id.outofdate_image)
    }

    /**
     * Holder for the two-airport row, which shows both ends of the flight with a time for each.
     */
    inner class BigItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        internal val timeDeparture: VerticalMarqueeTextView = itemView.findViewById(R.id.flightboard_item_time_departure)
        internal val timeArrival: VerticalMarqueeTextView = itemView.findViewById(R.id.flightboard_item_time_arrival)
        internal val departure: TextView = itemView.findViewById(R.id.flightboard_item_destination)
        internal val arrival: TextView = itemView.findViewById(R.id.flightboard_item_arrival)
        internal val flightStatus: TextView = itemView.findViewById(R.id.flightboard_item_flightstatus)
        internal val flightCode: VerticalMarqueeTextView = itemView.findViewById(R.id.flightboard_item_flightcode)
        internal val outOfDateIcon: ImageView = itemView.findViewById(com.flistholding.flightpluspremium.R.id.outofdate_image)
    }

    /**
     * Holders are recycled across rows, so the marquee views get setupAnimations again on every
     * attach; the big row has three such views and the small row has two.
     */
    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        super.onViewAttachedToWindow(holder)
        if (holder is BigItemViewHolder) {
            holder.flightCode.setupAnimations()
            holder.timeArrival.setupAnimations()
            holder.timeDeparture.setupAnimations()
        } else if (holder is ItemViewHolder) {
            holder.flightCode.setupAnimations()
            holder.time.setupAnimations()
        }
    }

    /**
     * viewType is a layout resource id from getItemViewType, so it is inflated directly; any other
     * value throws IllegalArgumentException.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(viewType, parent, false)

        return when(viewType) {
            R.layout.flightboard_item_airline -> BigItemViewHolder(view)
            R.layout.flightboard_item_airport -> ItemViewHolder(view)
            else -> throw IllegalArgumentException("Invalid Viewtype Requested")
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (getItemViewType(position)) {
            R.layout.flightboard_item_airline -> {
                val v = models[position]
                // The cast holds because onCreateViewHolder built a BigItemViewHolder for this
                // view type; a mismatch would throw ClassCastException.
                holder as BigItemViewHolder
                holder.departure.text = "${v.departureInfo.city}, ${v.departureInfo.airportId}"
                holder.arrival.text = "${v.arrivalInfo.city}, ${v.arrivalInfo.airportId}"
                holder.flightStatus.setText(FlightStatus.getLegacyStatus(v.flightStatus).resId)
                // The third argument is the negation of the 24-hour setting, read from the row's
                // context on every bind.
                holder.timeDeparture.setText(Flight.timeTexts(holder.itemView.context, v.departureInfo, !DateUtils.is24HourFormat(holder.itemView.context)))
                holder.timeArrival.setText(Flight.timeTexts(holder.itemView.context, v.arrivalInfo, !DateUtils.is24HourFormat(holder.itemView.context)))
                holder.flightCode.setTextFromCodeSharesV2(v.flightCodes)
                // Both layouts use the same 3600000L interval to decide on the out-of-date icon;
                // GONE removes the icon from the layout instead of leaving a gap.
                holder.outOfDateIcon.visibility = if (v.isOutOfDateForTimeInterval(3600000L)) View.VISIBLE else View.GONE
            }
            R.layout.flightboard_item_airport -> {
                val v = models[position]
                holder as ItemViewHolder
                val context = holder.itemView.resources
                // In Departure mode the row's time is the departure time; in any other mode it is
                // the arrival time.
                holder.time.setText(Flight.timeTexts(
                    holder.itemView.context,
                    if (mode == Mode.Departure) v.departureInfo
                    else v.arrivalInfo,
                    !DateUtils.is24HourFormat(holder.itemView.context)))
                holder.flightStatus.setText(FlightStatus.getLegacyStatus(v.flightStatus).resId)
                // The destination column shows the opposite end from the time: a Departure board
                // lists where each flight goes, and an Arrival board lists where it came from.
                val infoToShowForDestination = if (mode == Mode.Departure) v.arrivalInfo else v.departureInfo
                holder.destination.text = "${infoToShowForDestination.city}, ${infoToShowForDestination.airportId}"
                holder.flightCode.setTextFromCodeSharesV2(v.flightCodes)
                holder.outOfDateIcon.visibility = if (v.isOutOfDateForTimeInterval(3600000L)) View.VISIBLE else View.GONE
            }
        }

        // Row backgrounds alternate by bind position: position 0 gets BackgroundTwo, 1 gets
        // BackgroundOne, and 2 gets BackgroundTwo again.
        val color = if (position % 2 == 0)
            R.color.Attribute_BackgroundTwo else R.color.Attribute_BackgroundOne

        holder.itemView.setBackgroundColor(ContextCompat.getColor(holder.itemView.context, color))
    }

    /**
     * The id is derived from the hash of flightId, so it stays the same for a flight while the
     * list around it changes.
     */
    override fun getItemId(position: Int): Long {
        return models[position].flightId.hashCode().toLong()
    }

    /**
     * Reads the backing list directly, so a position outside 0 until getItemCount throws.
     */
    fun getFlightAtPosition(position: Int) : FlightV2 = models[position]

    override fun getItemCount(): Int {
        return models.size
    }

    /**
     * Depends only on mode and not on position, so every row in the list has the same layout.
     */
    override fun getItemViewType(position: Int): Int {
        return if (mode == Mode.ArrivalDeparture) R.layout.flightboard_item_airline
        else R.layout.flightboard_item_airport
    }

    /**
     * Copies the given list, so later edits to the caller's list do not reach the adapter, then
     * redraws every row without item animations.
     */
    fun setModels(models: List<FlightV2>) {
        this.models = models.toMutableList()
        notifyDataSetChanged()
    }

    /**
     * The diff is computed against the old list before it is replaced, with move detection off;
     * the new list is kept as given, not copied, so it is shared with the caller.
     */
    fun updateList(models: MutableList<FlightV2>) {
        val result = DiffUtil.calculateDiff(FlightDiffCallbackV2(this.models, models), false)
        this.models = models
        result.dispatchUpdatesTo(this)
    }

    companion object {
        private val simpleDateFormat = DateTimeFormatter.ofPattern("HH:mm", Locale.US)
        private val date12hFormat = DateTimeFormatter.ofPattern("h:mm a", Locale.US)
    }
}
