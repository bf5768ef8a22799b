package com.cysanor.theflighttracker.shared.adapters

import android.util.SparseBooleanArray
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.cysanor.theflighttracker.R
import com.cysanor.theflighttracker.bll.flights.flightsapiv2.FlightV2
import com.cysanor.theflighttracker.features.tripit.TapTripItFlightListener

/**
 * Lists flights and lets the user toggle a selection for each row. Selections are keyed by
 * position.
 */
class TripItFlightsAdapter(private val listener: TapTripItFlightListener) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Null until setModels is called; getItemCount reports 0 until then.
     */
    private var flights: List<FlightV2>? = null

    /**
     * A position that was never toggled reads as false.
     */
    private val selectedFlights = SparseBooleanArray();

    override fun getItemViewType(position: Int): Int {
        return R.layout.list_item_myflight_new
    }

    // Inflates the appropriate layout according to the ViewType.

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(viewType, parent, false)
        return MyFlightViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Get element from your dataset at this position and replace the
        // contents of the view with that element
        val flightView = holder as MyFlightViewHolder
        flightView.bindViewHolder(flights!![position])
        flightView.bindHeaderStatus(selectedFlights[position])
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>) {
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position)
        }
    }

    override fun getItemId(position: Int): Long {
        return flights!![position].flightId.hashCode().toLong()
    }

    // Return the size of your dataset (invoked by the layout manager)
    override fun getItemCount(): Int {
        return if (flights == null) 0 else flights!!.size
    }

    /**
     * Selections are cleared, since they are keyed by position in the previous list.
     */
    fun setModels(models: List<FlightV2>) {
        this.flights = models
        selectedFlights.clear()
        notifyDataSetChanged()
    }

    fun setSelected(position: Int) {
        // Toggles the flag, so the first tap on a position selects it.
        selectedFlights.put(position, !selectedFlights[position])
        notifyItemChanged(position)
    }

    fun getSelectedFlights(): ArrayList<FlightV2> {
        var result = ArrayList<FlightV2>()

        for (i in 0 until selectedFlights.size()) {
            // Positions toggled twice remain stored as false, hence the value check. Results come
            // out in ascending position order.
            if (selectedFlights[selectedFlights.keyAt(i)] == true) {
                result.add(flights!![selectedFlights.keyAt(i)])
            }
        }

        return result
    }
}
