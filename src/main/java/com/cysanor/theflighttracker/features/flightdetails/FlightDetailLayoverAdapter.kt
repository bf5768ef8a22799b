/*
 * Lists flights with a layover row between each neighbouring pair. Even positions hold flights and
 * odd positions hold layover rows. getItemViewType picks the row kind as a layout id,
 * onCreateViewHolder inflates it, and onBindViewHolder maps the position back to list indexes.
 */
package com.cysanor.theflighttracker.features.flightdetails

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.cysanor.theflighttracker.R
import com.cysanor.theflighttracker.bll.flights.flightsapiv2.FlightV2
import com.cysanor.theflighttracker.shared.adapters.MyFlightViewHolder
import com.cysanor.theflighttracker.util.DateUtils

class FlightDetailLayoverAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Replaced whole by setFlights; position p shows flight p/2.
     */
    private var flights : List<FlightV2> = ArrayList()

    inner class HeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(
        itemView) {
        var layoverDuration : TextView = itemView.findViewById(R.id.myflight_header_count)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        // The view type is itself a layout resource id, so it is inflated directly.
        val view = inflater.inflate(viewType, parent, false)
        return when (viewType){
            R.layout.flight_layover_item_header_layoverscreen -> HeaderViewHolder(
                view)
            R.layout.list_item_myflight_new -> MyFlightViewHolder(view)
            else -> HeaderViewHolder(view)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (getItemViewType(position)){

            R.layout.flight_layover_item_header_layoverscreen -> {
                (holder as HeaderViewHolder).run(){
                    // A layover at position 3 sits between flights 1 and 2.
                    val fromflight = flights[(position-1)/2]
                    val toFlight = flights[(position+1)/2]
                    // Seconds from the earlier flight's arrival to the next departure; both times
                    // must be non-null.
                    val timeDiff = (toFlight.departureInfo.mostAccurateTime!!.toEpochSecond() - fromflight.arrivalInfo.mostAccurateTime!!.toEpochSecond()).toInt()
                    layoverDuration.text = DateUtils.getTimeString(holder.itemView.context, timeDiff)
                }
             }
             R.layout.list_item_myflight_new -> {
                 (holder as MyFlightViewHolder).bindViewHolder( flights[position/2])
             }
        }
    }

    override fun getItemId(position: Int): Long {
        return super.getItemId(position)
    }

    override fun getItemCount(): Int {
        // Three flights give 5 rows; an empty list gives -1, raised to 0.
        return (flights.size*2-1).coerceAtLeast(0)
    }

    override fun getItemViewType(position: Int): Int {
        // Position 0 gives 1 (flight) and position 1 gives 0 (layover); else is unreachable for
        // non-negative positions.
        return when((position+1) % 2){
            0 -> R.layout.flight_layover_item_header_layoverscreen
            1 -> R.layout.list_item_myflight_new
            else -> -1
        }
    }

    fun setFlights(flights: List<FlightV2>){
        this.flights = flights
        // Every row is rebound, since the whole list may differ.
        notifyDataSetChanged()
    }
    /**
     * On a layover position, p/2 rounds down to the flight before it.
     */
    fun getFlightAtPosition(position: Int):FlightV2{
        return flights[position/2]
    }
}
