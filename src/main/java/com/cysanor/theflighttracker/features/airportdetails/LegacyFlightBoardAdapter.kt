/*
 * Displays a list of flights in a RecyclerView in one of three modes. getItemViewType turns the
 * mode into a layout resource id that also serves as the view type. onCreateViewHolder inflates
 * that layout and wraps it in the matching holder, and onBindViewHolder fills the holder from the
 * flight at that position. The flight list is either replaced wholesale with setModels or changed
 * through a computed diff with updateList. Marquee animations are set up each time a row is
 * attached, and row backgrounds alternate by position.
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
import com.cysanor.theflighttracker.shared.models.Flight
import com.cysanor.theflighttracker.shared.models.FlightDiffCallback
import com.cysanor.theflighttracker.shared.view.VerticalMarqueeTextView
import com.cysanor.theflighttracker.util.DateUtils
import org.threeten.bp.format.DateTimeFormatter
import java.util.Locale

/**
 * Adapter class used to display departures and arrivals
 */
class LegacyFlightBoardAdapter(var mode: Mode) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Mode picks the row layout. ArrivalDeparture uses the wide row showing both ends of the
     * flight, and the other two modes use the compact row.
     */
    enum class Mode { Arrival, Departure, ArrivalDeparture }

    companion object {
        private val simpleDateFormat = DateTimeFormatter.ofPattern("HH:mm", Locale.US)
        private val date12hFormat = DateTimeFormatter.ofPattern("h:mm a", Locale.US)
    }

    /**
     * Starts empty, so getItemCount returns 0 before any list is supplied. setModels and
     * updateList only ever assign non-null lists, which is what the !! accesses below rely on.
     */
    private var models: List<Flight>? = ArrayList()

    /**
     * setupAnimations runs on every attach rather than once at creation, so it runs again each
     * time a recycled holder comes back on screen.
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

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // The view type is itself a layout id, so it is inflated directly. The when then pairs
        // that layout with its holder class, and any other id throws.
        val view = LayoutInflater.from(parent.context).inflate(viewType, parent, false)
        return when (viewType) {
            R.layout.flightboard_item_airline -> BigItemViewHolder(view)
            R.layout.flightboard_item_airport -> ItemViewHolder(view)
            else -> throw IllegalArgumentException("Invalid Viewtype Requested")
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // This branches on the same view type that chose the holder, which keeps each cast below
        // consistent with the holder created for that layout.
        when (getItemViewType(position)) {
            R.layout.flightboard_item_airline -> {
                val flight = models!![position]
                val viewHolder = holder as BigItemViewHolder
                viewHolder.departure.text = "${flight.departureInfo.city}, ${flight.departureInfo.airportId}"
                viewHolder.arrival.text = "${flight.arrivalInfo.city}, ${flight.arrivalInfo.airportId}"
                viewHolder.flightStatus.setText(flight.flightStatusOnServer.resId)
                // The flag passed in is the negation of the device's 24-hour setting, read from
                // the row's context on every bind.
                viewHolder.timeDeparture.text = Flight.timeTexts(
                    holder.itemView.context,
                    flight.departureInfo,
                    !DateUtils.is24HourFormat(holder.itemView.context)
                )
                viewHolder.timeArrival.text = Flight.timeTexts(
                    holder.itemView.context,
                    flight.arrivalInfo,
                    !DateUtils.is24HourFormat(holder.itemView.context)
                )
                viewHolder.flightCode.setTextFromCodeShares(flight.codeShares)
                viewHolder.outOfDateIcon.visibility = if(flight.isOutOfDateForTimeInterval(3600000)) View.VISIBLE else View.GONE
            }
            R.layout.flightboard_item_airport -> {
                val flight = models!![position]
                val viewHolder = holder as ItemViewHolder
                val resources = viewHolder.itemView.resources
                // In Departure mode the row shows the departure time and, further down, the
                // arrival airport. In Arrival mode the two swap, so the row shows its own time and
                // names the other end of the flight.
                viewHolder.time.text = Flight.timeTexts(
                    holder.itemView.context,
                    if (mode == Mode.Departure) flight.departureInfo else flight.arrivalInfo,
                    !DateUtils.is24HourFormat(holder.itemView.context)
                )
                viewHolder.flightStatus.setText(flight.flightStatusOnServer.resId)
                val destination = if (mode == Mode.Departure) flight.arrivalInfo else flight.departureInfo
                viewHolder.destination.text = "${destination.city}, ${destination.airportId}"
                viewHolder.flightCode.setTextFromCodeShares(flight.codeShares)
                viewHolder.outOfDateIcon.visibility = if(flight.isOutOfDateForTimeInterval(3600000)) View.VISIBLE else View.GONE
            }
        }

        // Even positions get BackgroundTwo and odd positions get BackgroundOne. For example,
        // position 0 uses BackgroundTwo and position 3 uses BackgroundOne.
        val backgroundColor =
            if (position % 2 == 0) R.color.Attribute_BackgroundTwo else R.color.Attribute_BackgroundOne
        holder.itemView.setBackgroundColor(
            ContextCompat.getColor(
                holder.itemView.context,
                backgroundColor
            )
        )
    }

    /**
     * The id is the hash of flightId widened to Long, so different flightIds with equal hashes
     * share an id. It only matters when stable ids are enabled on the adapter.
     */
    override fun getItemId(position: Int): Long = models!![position].flightId.hashCode().toLong()

    fun getFlightAtPosition(position: Int): Flight = models!![position]

    override fun getItemCount(): Int = models!!.size

    /**
     * Every position gets the same type for a given mode.
     */
    override fun getItemViewType(position: Int): Int =
        if (mode == Mode.ArrivalDeparture) R.layout.flightboard_item_airline else R.layout.flightboard_item_airport

    /**
     * Copies the list so that later changes to the caller's list do not alter the adapter's data.
     * It then rebinds all rows with no item animations.
     */
    fun setModels(models: List<Flight>) {
        this.models = ArrayList(models)
        notifyDataSetChanged()
    }

    /**
     * Diffs the old list against the new one with move detection off, then swaps in the new list
     * before dispatching. This way the adapter already reports the new size when RecyclerView
     * applies the updates. Unlike setModels, this keeps the caller's list without copying it.
     */
    fun updateList(models: List<Flight>) {
        val diffResult = DiffUtil.calculateDiff(FlightDiffCallback(this.models, models), false)
        this.models = models
        diffResult.dispatchUpdatesTo(this)
    }

    /**
     * Holder for the compact row used in Arrival and Departure modes. Its views are looked up once
     * when the holder is created.
     */
    inner class ItemViewHolder internal constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {
        internal val time: VerticalMarqueeTextView = itemView.findViewById(R.id.flightboard_item_time)
        internal val destination: TextView =
            itemView.findViewById(R.id.flightboard_item_destination)
        internal val flightStatus: TextView =
            itemView.findViewById(R.id.flightboard_item_flightstatus)
        internal val flightCode: VerticalMarqueeTextView =
            itemView.findViewById(R.id.flightboard_item_flightcode)
        internal val outOfDateIcon: ImageView =
            itemView.findViewById(com.flistholding.flightpluspremium.R.id.outofdate_image)
    }

    /**
     * Holder for the wide ArrivalDeparture row, which has separate departure and arrival times and
     * airports. The departure airport reuses the destination view id.
     */
    inner class BigItemViewHolder internal constructor(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        internal val timeDeparture: VerticalMarqueeTextView =
            itemView.findViewById(R.id.flightboard_item_time_departure)
        internal val timeArrival: VerticalMarqueeTextView =
            itemView.findViewById(R.id.flightboard_item_time_arrival)
        internal val departure: TextView = itemView.findViewById(R.id.flightboard_item_destination)
        internal val arrival: TextView = itemView.findViewById(R.id.flightboard_item_arrival)
        internal val flightStatus: TextView =
            itemView.findViewById(R.id.flightboard_item_flightstatus)
        internal val flightCode: VerticalMarqueeTextView =
            itemView.findViewById(R.id.flightboard_item_flightcode)
        internal val outOfDateIcon: ImageView =
            itemView.findViewById(com.flistholding.flightpluspremium.R.id.outofdate_image)
    }
}
