/*
 * Binds a list of FlightV2 records into rows of a RecyclerView used for widget configuration.
 * setModels swaps in a new list and triggers a full rebind. onCreateViewHolder inflates one row
 * layout, and ItemView looks up its child views once per row. onBindViewHolder then fills those
 * views from the departure and arrival info of the flight at that position, deriving early/late
 * badges, terminal and gate fallbacks, the progress bar, the header background and the status
 * text. getFlightForPosition lets callers map a row back to the list entry it was bound from.
 */
package com.cysanor.theflighttracker.features.widget

import android.content.Context
import android.text.format.DateFormat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.cysanor.theflighttracker.R
import com.cysanor.theflighttracker.bll.flights.flightsapiv2.FlightStatus
import com.cysanor.theflighttracker.bll.flights.flightsapiv2.FlightV2
import com.cysanor.theflighttracker.bll.flights.flightsapiv2.LegacyFlightStatus
import com.cysanor.theflighttracker.util.ViewHelper

/**
 * The context is used for the 24-hour setting and for string lookups during binding.
 */
class WidgetConfigAdapter(private val context: Context) :
    RecyclerView.Adapter<WidgetConfigAdapter.ItemView>() {
    /**
     * Starts as an empty list so getItemCount returns 0 before setModels is called. Binding and
     * getFlightForPosition dereference it with !!, so it must be non-null while rows are shown.
     */
    var flights: List<FlightV2>? = listOf<FlightV2>()

    /**
     * Every row uses the same layout regardless of viewType. attachToRoot is false because
     * RecyclerView attaches the view itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemView {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.widget_config_adapter_layout_3, parent, false)
        return ItemView(view)
    }
    /**
     * Both ends' mostAccurateTime and scheduledTime.date must be non-null, since each is forced
     * with !! and a null there throws NullPointerException.
     */
    override fun onBindViewHolder(holder: ItemView, position: Int) {
        val v = flights!![position]
        val porovnajDep = v.departureInfo
        val porovnajArr = v.arrivalInfo
        val code = porovnajDep.airportId
        val codedest = porovnajArr.airportId
        // Read on each bind so the times follow the device's current 12/24-hour setting.
        val use24 = DateFormat.is24HourFormat(context)
        val time = porovnajDep.mostAccurateTime!!
        val timeStr = ViewHelper.getTimeTextView(time, use24)
        val timedest = porovnajArr.mostAccurateTime!!
        val timedestStr = ViewHelper.getTimeTextView(timedest, use24)
        // Both badges are made visible first because a recycled holder may still be INVISIBLE from
        // a previous flight. The branches below hide a badge again only when its times are equal.
        holder.departureTimeStatus.visibility = View.VISIBLE
        holder.arrivalTimeStatus.visibility = View.VISIBLE
        // Scheduled later than the best known time means early, earlier means late
        if (porovnajDep.scheduledTime?.date!!.isAfter(porovnajDep.mostAccurateTime)) {
            holder.departureTimeStatus.text = context.getString(R.string.dictionary_early)
            holder.departureTimeStatus.setBackgroundResource(R.drawable.rounded_corners_green)
        } else {
            // Example: scheduled 10:00 and best time 10:15 fails isAfter and passes isBefore,
            // giving a red late badge. Equal times fall through to the else and hide the badge.
            if (porovnajDep.scheduledTime?.date!!.isBefore(porovnajDep.mostAccurateTime)) {
                holder.departureTimeStatus.text = context.getString(R.string.dictionary_late)
                holder.departureTimeStatus.setBackgroundResource(R.drawable.rounded_corners_red)
            } else {
                holder.departureTimeStatus.visibility = View.INVISIBLE
            }
        }
        // Arrival uses the same three-way comparison as departure, on its own scheduled and best
        // times.
        if (porovnajArr.scheduledTime?.date!!.isAfter(porovnajArr.mostAccurateTime)) {
            holder.arrivalTimeStatus.text = context.getString(R.string.dictionary_early)
            holder.arrivalTimeStatus.setBackgroundResource(R.drawable.rounded_corners_green)
        } else {
            if (porovnajArr.scheduledTime?.date!!.isBefore(porovnajArr.mostAccurateTime)) {
                holder.arrivalTimeStatus.text = context.getString(R.string.dictionary_late)
                holder.arrivalTimeStatus.setBackgroundResource(R.drawable.rounded_corners_red)
            } else {
                holder.arrivalTimeStatus.visibility = View.INVISIBLE
            }
        }
        holder.departureCode.text = code
        holder.departureTime.text = timeStr

        // A missing terminal or gate shows a dash instead of keeping the text bound for an earlier
        // flight.
        holder.departureTerminal.text =
            if (porovnajDep.mostAccurateTerminal != null) porovnajDep.mostAccurateTerminal else "-"
        holder.departureGate.text =
            if (porovnajDep.mostAccurateGate != null) porovnajDep.mostAccurateGate else "-"
        holder.arrivalCode.text = codedest
        holder.arrivalTime.text = timedestStr
        holder.arrivalTerminal.text =
            if (porovnajArr.mostAccurateTerminal != null) porovnajArr.mostAccurateTerminal else "-"
        holder.arrivalGate.text =
            if (porovnajArr.mostAccurateGate != null) porovnajArr.mostAccurateGate else "-"
        val progress = v.progress
        // Progress is on a 0–100 scale, and v.progress is converted with toInt before being set.
        holder.progressBar.max = 100
        // Active shows the flight's progress in the primary bar. Landed fills the secondary layer
        // to 100 with the primary at 0. Scheduled and Cancelled clear both. Any other legacy
        // status changes neither the bar nor the header.
        when (FlightStatus.getLegacyStatus(v.flightStatus)) {
            LegacyFlightStatus.Active -> {
                holder.progressBar.secondaryProgress = 0
                holder.progressBar.progress = progress.toInt()
                holder.header.setBackgroundResource(R.drawable.widget_rounded_corner_top_progress)
            }

            LegacyFlightStatus.Scheduled -> {
                holder.header.setBackgroundResource(R.drawable.widget_rounded_corner_top_scheduled)
                holder.progressBar.secondaryProgress = 0
                holder.progressBar.progress = 0
            }

            LegacyFlightStatus.Cancelled -> {
                holder.progressBar.secondaryProgress = 0
                holder.progressBar.progress = 0
                holder.header.setBackgroundResource(R.drawable.widget_rounded_corner_top_canceled)
            }

            LegacyFlightStatus.Landed -> {
                holder.progressBar.secondaryProgress = 100
                holder.progressBar.progress = 0
                holder.header.setBackgroundResource(R.drawable.widget_rounded_corner_top_landed)
            }

            else -> {
            }
        }
        // The date line uses the departure's best known time in the locale's LONG date style, so
        // its wording follows the device language.
        holder.date.text = org.threeten.bp.format.DateTimeFormatter
            .ofLocalizedDate(org.threeten.bp.format.FormatStyle.LONG).format(
                porovnajDep.mostAccurateTime!!
            )

        // The status label text comes from the resource id carried by the legacy status.
        holder.flightStatus.text = context.getString(FlightStatus.getLegacyStatus(v.flightStatus).resId)
    }

    /**
     * Returns the same list entry the row at that position was bound from. An index outside the
     * list throws.
     */
    fun getFlightForPosition(position: Int): FlightV2 {
        return flights!![position]
    }

    /**
     * A null list counts as no rows.
     */
    override fun getItemCount(): Int {
        return flights?.size ?: 0
    }

    /**
     * Replaces the list reference and rebinds every row, since no finer-grained change
     * notification is sent.
     */
    fun setModels(models: List<FlightV2>) {
        flights = models
        notifyDataSetChanged()
    }

    /**
     * Looks up each child view once when the row is inflated, so binding only assigns values.
     * Being inner, it keeps access to the adapter instance.
     */
    inner class ItemView(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var departureCode: TextView
        var departureCity: TextView
        var departureTime: TextView
        var departureTimeStatus: TextView
        var departureTerminal: TextView
        var departureGate: TextView
        var arrivalCode: TextView
        var arrivalCity: TextView
        var arrivalTime: TextView
        var arrivalTimeStatus: TextView

        var arrivalTerminal: TextView
        var arrivalGate: TextView
                var progressBar: ProgressBar
        var date: TextView
        var flightStatus: TextView
        var header: FrameLayout

        init {
            departureCode = itemView.findViewById(R.id.departureAirport)
            departureCity = itemView.findViewById(R.id.departureAirportFullName)
            departureTime = itemView.findViewById(R.id.departureTime)
            departureTimeStatus = itemView.findViewById(R.id.departureTimeStatus)
           departureTerminal = itemView.findViewById(com.flistholding.flightpluspremium.R.id.departureTerminalNumber)
            departureGate = itemView.findViewById(com.flistholding.flightpluspremium.R.id.departureGateNumber)
            arrivalCode = itemView.findViewById(R.id.arrivalAirport)
            arrivalCity = itemView.findViewById(R.id.arrivalAirportFullName)
            arrivalTime = itemView.findViewById(R.id.arrivalTime)
            arrivalTimeStatus = itemView.findViewById(R.id.arrivalTimeStatus)
            arrivalTerminal = itemView.findViewById(com.flistholding.flightpluspremium.R.id.arrivalTerminalNumber)
            arrivalGate = itemView.findViewById(com.flistholding.flightpluspremium.R.id.arrivalGateNumber)
            progressBar = itemView.findViewById(com.flistholding.flightpluspremium.R.id.progressBar)
            date = itemView.findViewById(com.flistholding.flightpluspremium.R.id.date)
            flightStatus = itemView.findViewById(R.id.flightStatus)
            header = itemView.findViewById(R.id.header)
        }
    }
}
