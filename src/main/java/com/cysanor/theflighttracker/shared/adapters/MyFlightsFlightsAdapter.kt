/*
 * Feeds a RecyclerView from one mixed list. FlightV2 entries become flight cards, LayoverConnector
 * entries become layover badges, and Int entries are layout resource ids that stand for headers,
 * the nested trips list or the empty state. getItemViewType maps each entry to a layout id,
 * onCreateViewHolder inflates that id and picks the holder, and onBindViewHolder fills the holder
 * by type. Edit mode and the selected-flights list are shared state: toggling a card's checkbox
 * updates the selection and sends the whole list to the listener. setModels and setEditMode also
 * pass a full refresh on to the optional itemUpdateReceiver.
 */
package com.cysanor.theflighttracker.shared.adapters

import android.content.res.ColorStateList
import android.graphics.Color
import android.text.format.DateFormat
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CompoundButton
import android.widget.TextView

import androidx.annotation.LayoutRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.graphics.drawable.DrawableCompat
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView

import com.cysanor.advertfwk.AdapterOperation
import com.cysanor.advertfwk.ItemUpdateReceiver
import com.cysanor.theflighttracker.R
import com.cysanor.theflighttracker.bll.flights.flightsapiv2.FlightV2
import com.cysanor.theflighttracker.features.myflights.EmptyListViewHolder
import com.cysanor.theflighttracker.features.myflights.LayoverConnectorViewHolder
import com.cysanor.theflighttracker.features.myflights.ListHeaderViewHolder
import com.cysanor.theflighttracker.features.myflights.ListListViewHolder
import com.cysanor.theflighttracker.features.myflights.MyFlightsAdapterListener
import com.cysanor.theflighttracker.features.trips.MyTripsTripAdapter
import com.cysanor.theflighttracker.shared.models.LayoverConnector
import com.cysanor.theflighttracker.shared.models.Trip
import com.cysanor.theflighttracker.util.DateUtils


/**
 * myFlightsAdapterListener receives every tap and selection change, and is also handed to the
 * nested trips adapter.
 */
class MyFlightsFlightsAdapter (private val myFlightsAdapterListener: MyFlightsAdapterListener) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Optional outer receiver told of full refreshes by setModels and setEditMode; when null, only
     * this adapter is notified.
     */
    var itemUpdateReceiver: ItemUpdateReceiver? = null
    /**
     * Mixed entries of FlightV2, LayoverConnector or Int layout ids, replaced as a whole by
     * setModels.
     */
    private var flights = mutableListOf<Any>()
    /**
     * Flights checked in edit mode, matched through contains and remove; kept across rebinds so
     * checkboxes get their state back.
     */
    private var selectedFlights = mutableListOf<FlightV2>()
    /**
     * One nested adapter instance shared by every trips-list row and fed through setTripModels.
     */
    private val tripsAdapter = MyTripsTripAdapter(myFlightsAdapterListener)
    private var showMyFlightCount = false
    /**
     * Both flags are read only while binding the flights header, so changes show on the next bind.
     */
    private var showHeaderButtons = true

    init{
        // Stable ids let the nested list match trip rows across updates by id rather than by
        // position.
        tripsAdapter.setHasStableIds(true)
    }

    /**
     * viewType is itself a layout id from getItemViewType, so it is inflated directly and then
     * matched to a holder; both header layouts share ListHeaderViewHolder, and any other id,
     * including 0, throws.
     */
    override fun onCreateViewHolder(parent: ViewGroup, @LayoutRes viewType: Int): RecyclerView.ViewHolder {
        val itemView = LayoutInflater.from(parent.context)
                .inflate(viewType, parent, false)

        return when (viewType) {

            R.layout.myflights_header -> ListHeaderViewHolder(itemView)

            R.layout.trips_header -> ListHeaderViewHolder(itemView)

            R.layout.list_item_myflight_new -> MyFlightViewHolder(itemView)

            R.layout.list_trips_myflights_fragment -> ListListViewHolder(itemView)

            R.layout.layover_info_decoration -> LayoverConnectorViewHolder(itemView)

            R.layout.empty_list -> EmptyListViewHolder(itemView)

            else -> throw IllegalArgumentException("Other viewtypes are not allowed!")
        }
    }

    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        super.onViewAttachedToWindow(holder)
        // Only flight cards have animated time fields.
        if (holder !is MyFlightViewHolder) return

        holder.flightContainer.departure.time.setupAnimations()
        holder.flightContainer.arrival.time.setupAnimations()
        // In 24-hour format the AM/PM views get no animations.
        if (DateFormat.is24HourFormat(holder.itemView.context)) return

        holder.flightContainer.departure.amPm.setupAnimations()
        holder.flightContainer.arrival.amPm.setupAnimations()
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (getItemViewType(position)) {

            R.layout.list_trips_myflights_fragment -> {
                holder as ListListViewHolder
                val listContainer = holder.containerView.findViewById<RecyclerView>(R.id.list_container)
                listContainer.setHasFixedSize(true)
                // Assigning the adapter again would make the nested list drop and rebind its rows,
                // so it is set only when the row holds a different one.
                if(listContainer.adapter != tripsAdapter) {
                    listContainer.adapter = tripsAdapter
                }
            }

            R.layout.myflights_header -> {
                holder as ListHeaderViewHolder
                val listHeaderButton = holder.containerView.findViewById<View>(R.id.list_header_button)
                // The count covers every FlightV2 in the whole list; for example, three flights
                // and two layovers give 3 and the plural form for 3.
                if (showMyFlightCount) {
                    val flightCount = getFlightCount(position + 1)
                    holder.containerView.findViewById<TextView>(R.id.list_header_text).text = holder.itemView.resources.getQuantityString(R.plurals.trip_flightcount_text, flightCount, flightCount)
                }
                listHeaderButton.visibility = when {
                    showHeaderButtons -> View.VISIBLE
                    else -> View.GONE
                }
                listHeaderButton.setOnClickListener {
                    myFlightsAdapterListener.showAllFlightsTapped()
                }
            }

            R.layout.trips_header -> {
                holder as ListHeaderViewHolder
                holder.containerView.findViewById<View>(R.id.list_header_button).setOnClickListener {
                    myFlightsAdapterListener.showAllTripsTapped()
                }
            }

            R.layout.list_item_myflight_new -> {
                val flight = flights[position] as FlightV2

                holder as MyFlightViewHolder
                holder.editView.visibility = when (editMode) {
                    true -> View.VISIBLE
                    false -> View.GONE
                }

                // The listener is set before the isChecked assignment below, so that on a recycled
                // holder, restoring the check state updates this flight and not the one bound
                // before; a state change there also re-tints and reports the selection.
                holder.checkBox.setOnCheckedChangeListener { _, isChecked ->
                    if (isChecked) {
                        DrawableCompat.setTint(holder.editView.background.mutate(), Color.parseColor("#347cff"))
                        // The contains checks keep each flight in the list at most once, even if
                        // the listener fires repeatedly.
                        if (!selectedFlights.contains(flight)) selectedFlights.add(flight)
                    }
                    else {
                        DrawableCompat.setTint(holder.editView.background.mutate(), Color.parseColor("#FFFFFF"))
                        if (selectedFlights.contains(flight)) selectedFlights.remove(flight)
                    }
                    // The full selection is sent on every change, not just the toggled flight.
                    myFlightsAdapterListener.updateSelection(selectedFlights)
                }

                if (editMode) {
                    // In edit mode, tapping the card toggles the checkbox, so selection still goes
                    // through the listener above.
                    holder.itemView.setOnClickListener {
                        holder.checkBox.isChecked = !holder.checkBox.isChecked
                    }
                    holder.checkBox.isChecked = selectedFlights.contains(flight)
                } else {
                    holder.itemView.setOnClickListener {
                        myFlightsAdapterListener.myFlightTapped(flight)
                    }
                }
                holder.bindViewHolder(flight)

                // Apply margins
                val viewMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8F, holder.itemView.resources.displayMetrics)
                // 8dp in pixels, halved between neighbouring cards; at density 2.0 viewMargin is
                // 16px and vmHalf is 8px.
                val vmHalf = (viewMargin * 0.5).toInt()
                val margins = intArrayOf(0,0)

                // Apply margin 1 SLOT
                if (position == 0) {
                    margins[0] = vmHalf
                }
                else if (position != 0 && getItemViewType(position - 1) == R.layout.list_item_myflight_new) {
                    margins[0] = vmHalf
                }

                // Apply margins 2 SLOT
                if (getItemViewType(position + 1) == R.layout.list_item_myflight_new) {
                    margins[1] = vmHalf
                }

                // getItemViewType returns 0 past the end, so the last entry gets the full bottom
                // margin, for example 16px at density 2.0.
                if (getItemViewType(position + 1) == 0) {
                    margins[1] = viewMargin.toInt()
                }

                // Apply margins params
                val params = holder.itemView.layoutParams as RecyclerView.LayoutParams
                params.topMargin = margins[0]
                params.bottomMargin = margins[1]
                // Reassigning the params makes the view request a layout with the new margins.
                holder.itemView.layoutParams = params
            }

            R.layout.layover_info_decoration -> {
                holder as LayoverConnectorViewHolder

                val layover = flights[position] as LayoverConnector
                // Layover length in seconds is arrFlight's departure minus depFlight's arrival;
                // for example, 10:00 arrival and 11:30 departure give 5400. Both times must be
                // non-null, or !! throws.
                val layoverTime = (layover.arrFlight.departureInfo.mostAccurateTime!!.toEpochSecond() - layover.depFlight.arrivalInfo.mostAccurateTime!!.toEpochSecond()).toInt()

                // Zero or negative means departure at or before arrival, which picks the second
                // color and the not-possible text.
                val color = when {
                    layoverTime > 0 -> "#4a6d93"
                    else -> "#c7433c"
                }

                val text = when {
                    layoverTime > 0 -> DateUtils.getTimeString(holder.itemView.context, layoverTime)
                    else -> holder.itemView.context.getString(R.string.layover_not_possible)
                }

                holder.containerView.findViewById<TextView>(R.id.connect_layover_text).text = text
                ViewCompat.setBackgroundTintList(holder.containerView.findViewById(R.id.layover_connect_button_root), ColorStateList.valueOf(Color.parseColor(color)))
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>) {
        when {
            // Only an empty payload list leads to a full bind; with payloads, the view is left as
            // it is.
            payloads.isEmpty() -> onBindViewHolder(holder, position)
            else -> { } // Not implemented
        }
    }

    override fun getItemId(position: Int): Long {
        // Flight ids come from flightId, so a flight keeps its id across setModels; Int entries
        // use their own value, since Int.hashCode returns it; anything else gets 0.
        return when (val item = flights[position]) {
            is FlightV2 -> item.flightId.hashCode().toLong()
            is LayoverConnector -> item.hashCode().toLong()
            is Int -> item.hashCode().toLong()
            else -> 0
        }
    }

    override fun getItemCount(): Int = flights.size

    /**
     * Counts every FlightV2 in flights; position is not read, so the result is the same for any
     * argument.
     */
    fun getFlightCount(position: Int): Int {
        var count = 0
        for (item in flights) {
            when (item) {
                is FlightV2 -> count += 1
            }
        }
        return count
    }

    override fun getItemViewType(position: Int): Int {
        // Layout ids double as view types; 0 means there is no entry at that position.
        var viewType = 0
        when {

            // Positions past the end of the list (e.g. position + 1 of the last item) map to 0
            position > flights.lastIndex -> viewType = 0

            flights[position] is FlightV2 -> viewType = R.layout.list_item_myflight_new

            flights[position] is LayoverConnector -> viewType = R.layout.layover_info_decoration

            // Int entries are returned unchanged, so they must be layout ids that
            // onCreateViewHolder handles.
            flights[position] is Int -> viewType = flights[position] as Int
        }
        return viewType
    }



    /**
     * Throws ClassCastException if the entry is not a FlightV2.
     */
    fun getFlightAtPosition(position: Int) : FlightV2 {
        return flights[position] as FlightV2
    }

    /**
     * Returns the live selection list; once setSelectedModels or clearSelectedModels replaces it,
     * a list returned earlier no longer changes.
     */
    fun getSelectedModels() : List<FlightV2> = selectedFlights

    fun setModels(models: List<Any>) {
        // Copied so later changes to the caller's list do not reach the adapter.
        flights = models.toMutableList()
        notifyDataSetChanged()
        itemUpdateReceiver?.childNotifyItemChanged(AdapterOperation.DataSet, 0)
    }

    fun setTripModels(models: List<Trip>) {
        tripsAdapter.setList(models)
    }

    /**
     * Takes effect on the next bind; nothing is notified here.
     */
    fun showMyFlightCount(show: Boolean) {
        showMyFlightCount = show
    }

    fun showHeaderButtons(show: Boolean) {
        showHeaderButtons = show
    }

    /**
     * Read by every card bind to show the edit view and to choose the tap behaviour.
     */
    private var editMode = false
    fun setEditMode(enabled:Boolean){
        editMode = enabled
        notifyDataSetChanged()
        itemUpdateReceiver?.childNotifyItemChanged(AdapterOperation.DataSet, 0)
    }

    fun setSelectedModels(models: List<FlightV2>) {
        // Copied, then fully rebound so checkboxes reflect it; unlike setModels,
        // itemUpdateReceiver is not told.
        selectedFlights = models.toMutableList()
        notifyDataSetChanged()
    }

    fun clearSelectedModels() {
        selectedFlights = ArrayList()
        notifyDataSetChanged()
    }
}
