/*
 * Shows search results as one card per FlightGroup, all from a single layout, and lets the user
 * expand one card at a time to reveal its action row. Binding fills the header, the first flight,
 * the layover count, the tracking status and the actions. A tap toggles the card with a short
 * bounds animation and records it in expandedPosition. Through adAdapter it also rebinds the card
 * that was expanded before, and scrolls a half-hidden card into view. Both recyclerView and
 * adAdapter must be set before any card is tapped, since the click handler dereferences them with
 * !!.
 */
package com.cysanor.theflighttracker.shared.adapters

import android.text.format.DateFormat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.transition.ChangeBounds
import androidx.transition.TransitionManager

import com.cysanor.advertfwk.AdapterOperation
import com.cysanor.advertfwk.ItemUpdateReceiver
import com.cysanor.theflighttracker.R
import com.cysanor.theflighttracker.bll.flights.flightsapiv2.FlightGroup

class SearchResultsFlightsAdapter(private val resultsClickListener: SearchResultsClickListener) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Holds -1 when no card is expanded, otherwise the position whose action row is shown; every
     * bind re-applies it, so recycled holders carry no stale expansion.
     */
    private var expandedPosition = -1

    private var flights: List<FlightGroup> = emptyList()
    var adAdapter: ItemUpdateReceiver? = null
    var recyclerView: RecyclerView? = null

    // A single item type
    override fun getItemViewType(position: Int): Int {
        // The layout resource id doubles as the view type, so onCreateViewHolder inflates viewType
        // directly.
        return R.layout.list_item_flightresults_new
    }

    // Inflates the appropriate layout according to the ViewType.

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(viewType, parent, false)
        return FlightResultsViewHolder(view)
    }

    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        super.onViewAttachedToWindow(holder)
        if (holder !is FlightResultsViewHolder) {
            return
        }

        // The am/pm views only get animations when the device shows 12-hour time.
        for (i in holder.flightContainers.indices) {
            holder.flightContainers[i].departure.time.setupAnimations()
            holder.flightContainers[i].arrival.time.setupAnimations()
            if (!DateFormat.is24HourFormat(holder.itemView.context)) {
                holder.flightContainers[i].departure.amPm.setupAnimations()
                holder.flightContainers[i].arrival.amPm.setupAnimations()
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Get element from your dataset at this position and replace the
        // contents of the view with that element
        when (getItemViewType(position)) {
            R.layout.list_item_flightresults_new -> {
                val holder = holder as FlightResultsViewHolder
                val flightGroup = flights[position]

                // The header shows the first leg and is flagged when more legs follow; a group of
                // 3 flights is multi-leg and passes 2 layovers below.
                holder.bindHeader(flightGroup.flights[0], flightGroup.flights.size > 1)
                holder.bindFlight(flightGroup, 0)

                // Pass the layovers
                holder.flightLayoverFooterContainer.bindView(flightGroup.flights.size - 1)

                // Bind the status
                holder.bindHeaderStatus(flightGroup.isBeingTracked)

                holder.itemView.setOnClickListener {
                    val visibility = if (holder.actions.visibility == View.VISIBLE) View.GONE else View.VISIBLE
                    holder.actions.visibility = visibility

                    val autoTransition = ChangeBounds()
                    autoTransition.duration = 100
                    // The transition starts before the layout changes so ChangeBounds can animate
                    // the resize over 100 ms.
                    TransitionManager.beginDelayedTransition(recyclerView!!, autoTransition)

                    if (visibility != View.VISIBLE) {
                        // Collapsing clears expandedPosition only if this card was the recorded
                        // one, then stops.
                        if (expandedPosition == position)
                            expandedPosition = -1
                        return@setOnClickListener
                    }

                    if (expandedPosition != -1)
                        // The previously expanded card is refreshed through the outer adapter,
                        // whose positions are mapped from this adapter's positions.
                        adAdapter!!.childNotifyItemChanged(AdapterOperation.Change, expandedPosition)

                    expandedPosition = position

                    // Auto scroll to the expanded view if necessary.
                    val layoutManager = recyclerView!!.layoutManager
                    if (layoutManager is LinearLayoutManager) {
                        // Scrolls only when the card is the last item that is partly visible but
                        // not fully visible; for example, last visible 7 and last fully visible 6
                        // scrolls to 7.
                        if (adAdapter!!.getChildAdapterPostion(position) == layoutManager.findLastVisibleItemPosition())
                            if (adAdapter!!.getChildAdapterPostion(position) != layoutManager.findLastCompletelyVisibleItemPosition())
                                recyclerView!!.scrollToPosition(adAdapter!!.getChildAdapterPostion(position))
                    }
                }

                holder.bindAll()
                holder.bindActions(flightGroup, resultsClickListener)

                holder.actions.visibility = if (position != expandedPosition) View.GONE else View.VISIBLE
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>) {
        // Calls that carry payloads are ignored, so partial-change notifications leave the view as
        // it is.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position)
        }
    }

    override fun getItemId(position: Int): Long {
        // Equal groups give equal ids; the Int hash is widened to Long.
        return flights[position].hashCode().toLong()
    }

    // Return the size of your dataset (invoked by the layout manager)
    override fun getItemCount() = flights.size

    fun setModels(models: List<FlightGroup>) {
        // expandedPosition is kept only while the same flights sit at that index in the new list.
        if (models.getOrNull(expandedPosition)?.flights != flights.getOrNull(expandedPosition)?.flights)
            expandedPosition = -1
        this.flights = models
        // The whole list is rebound, since no per-item diff is computed.
        notifyDataSetChanged()
    }

    fun updateList(models: List<FlightGroup>) {
        setModels(models)
    }
}
