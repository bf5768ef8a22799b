/*
 * Feeds a RecyclerView with recent searches, optionally preceded by one header row at adapter
 * position 0. getItemViewType returns layout resource ids, onCreateViewHolder inflates those ids
 * directly, and getProperPosition shifts adapter positions past the header to index the model
 * list. Binding builds styled text for route or flight-code searches and tints the icon by
 * comparing the row with selectedPosition. A click moves the selection, redraws the previous row,
 * tells the optional receiver and reports the model to the listener, while setModels replaces the
 * list and carries the selection over by model id.
 */
package com.cysanor.theflighttracker.features.search

import android.graphics.Color
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.cysanor.advertfwk.AdapterOperation
import com.cysanor.advertfwk.ItemUpdateReceiver
import com.cysanor.theflighttracker.R
import com.cysanor.theflighttracker.bll.flights.flightsapiv2.SearchV2Model
import com.cysanor.theflighttracker.features.search.SearchFragment.ToolbarState
import com.cysanor.theflighttracker.util.CustomTypefaceSpan
import com.cysanor.theflighttracker.util.Typefaces

class RecentSearchesAdapter(var listener: RecentSearchClickListener?) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * When a different row is clicked, it is told of the previously selected adapter position
     * through childNotifyItemChanged with AdapterOperation.Change.
     */
    var receiver: ItemUpdateReceiver? = null
    /**
     * Read live by getItemCount, getProperPosition, getItemViewType and getItemId; when true,
     * every model sits one position later than its list index.
     */
    var showHeader = true
    /**
     * An adapter position with the header included, or -1 for no selection; with the header shown,
     * picking the first model stores 1.
     */
    internal var selectedPosition = -1

    /**
     * Only replaced as a whole by setModels.
     */
    private var recentSearchModels: List<SearchV2Model> = mutableListOf()

    interface RecentSearchClickListener {
        fun selectedRecentSearchItem(position: Int, model: SearchV2Model)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // The view type is itself a layout id, so it is inflated as is and then matched to a
        // holder class.
        val view = LayoutInflater.from(parent.context).inflate(viewType, parent, false)
        return when (viewType) {
            R.layout.search_recent_header -> HeaderViewHolder(view)
            R.layout.search_recent_item -> RecentSearchItemViewHolder(view)
            else -> throw IllegalArgumentException("Invalid ViewType")
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // With the header shown, position 0 gets a null model; every other position maps to a list
        // index, e.g. position 3 with the header becomes index 2.
        val model: SearchV2Model?
        if (showHeader && position != 0) {
            model = recentSearchModels[getProperPosition(position)]
        } else if (showHeader && position == 0) {
            model = null
        } else {
            model = recentSearchModels[getProperPosition(position)]
        }

        // Only item rows are styled, so the header's null model never reaches the non-null
        // assertion below.
        if (getItemViewType(position) == R.layout.search_recent_item) {
            val castHolder = holder as RecentSearchItemViewHolder
            val fontBold = Typefaces.get(castHolder.itemView.context, "fonts/robotomedium.ttf")
            val fontRegular = Typefaces.get(castHolder.itemView.context, "fonts/robotoregular.ttf")

            model!!.let {
                when (it.state) {
                    ToolbarState.Route -> {
                        // A missing city is shown as the airports_all string.
                        val departureCityCode = it.departureCity ?: castHolder.itemView.resources.getString(R.string.airports_all)
                        val arrivalCityCode = it.arrivalCity ?: castHolder.itemView.resources.getString(R.string.airports_all)

                        // The choice of format is made on airlineCode, while the text inserted is
                        // airlineDisplayCode.
                        val fullString = if (it.airlineCode != null) {
                            castHolder.itemView.context.getString(R.string.recent_search_route_with_airline, departureCityCode, arrivalCityCode, it.airlineDisplayCode)
                        } else {
                            castHolder.itemView.context.getString(R.string.recent_search_flight_item, departureCityCode, arrivalCityCode)
                        }

                        // Spans are placed by searching the formatted text for each inserted
                        // value, so they land correctly whatever order the format string puts them
                        // in; indexOf returns the first match.
                        val departureIndex = fullString.indexOf(departureCityCode)
                        val arrivalIndex = fullString.indexOf(arrivalCityCode)
                        // Null when there is no display code, and then it is only used inside the
                        // matching let below.
                        val airlineIndex = it.airlineDisplayCode?.let { displayCode ->
                            fullString.indexOf(displayCode)
                        }

                        val result = SpannableStringBuilder(fullString)

                        // All of the string is in regular by default
                        result.setSpan(CustomTypefaceSpan(fontRegular!!), 0, result.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

                        // Departure is medium
                        result.setSpan(CustomTypefaceSpan(fontBold!!), departureIndex, departureIndex + departureCityCode.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

                        // Arrival is medium
                        result.setSpan(CustomTypefaceSpan(fontBold), arrivalIndex, arrivalIndex + arrivalCityCode.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

                        // If the user has set an airline filter it's medium
                        it.airlineDisplayCode?.let { displayCode ->
                            result.setSpan(CustomTypefaceSpan(fontBold), airlineIndex!!, airlineIndex + displayCode.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                        }

                        castHolder.searchDetail.text = result
                    }
                    // Builds text such as "XY 42" from display code "XY" and number 42; with both
                    // null the text is empty and the span covers 0 to 0.
                    ToolbarState.Code -> {
                        val airlineDisplayCode = it.flightCodeAirlineDisplayCode
                        val flightNumber = it.flightCodeNumber
                        val result = SpannableStringBuilder()

                        // Add airline code plus space if it exists
                        airlineDisplayCode?.let {
                            // Inside this let, it is the code itself, and the outer value is
                            // interpolated with a trailing space.
                            result.append("$airlineDisplayCode ")
                        }

                        // Add flight number if it exists
                        flightNumber?.let {
                            result.append(it.toString())
                        }

                        // Make the whole text medium
                        result.setSpan(CustomTypefaceSpan(fontBold!!), 0, result.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

                        castHolder.searchDetail.text = result
                    }
                    else -> {
                        // Unsupported
                    }
                }
            }

            (holder.icon).setColorFilter(Color.parseColor(if (position == this.selectedPosition) "#2187D5" else "#97a1ab"))

            // The listener captures the position from bind time; setModels calls
            // notifyDataSetChanged, so rows are rebound after the list changes.
            holder.itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    // The old row is only redrawn, and the receiver only told, when a different
                    // row is clicked, so that row's icon is rebound using the new selection.
                    if (this@RecentSearchesAdapter.selectedPosition != position) {
                        this@RecentSearchesAdapter.notifyItemChanged(this@RecentSearchesAdapter.selectedPosition)
                        if (receiver != null) {
                            receiver!!.childNotifyItemChanged(AdapterOperation.Change, this@RecentSearchesAdapter.selectedPosition)
                        }
                    }

                    // The new selection is stored and this row's icon tinted at once, without
                    // waiting for a rebind.
                    this@RecentSearchesAdapter.selectedPosition = position
                    holder.icon!!.setColorFilter(Color.parseColor("#2187D5"))

                    // Passes the holder's current adapter position, but looks up the model at the
                    // position captured at bind time.
                    listener?.selectedRecentSearchItem(holder.getAdapterPosition(), getRecentSearchModel(position))
                }
            })
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any?>) {
        // A bind with payloads leaves the row untouched; only a full bind redraws it.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position)
        }
    }

    override fun getItemId(position: Int): Long {
        // The header gets a fixed hash, while an item id hashes its position together with its
        // model, so the id changes when a model moves.
        return if (position == 0 && showHeader) {
            "header".hashCode().toLong()
        } else {
            java.util.Objects.hash(position, recentSearchModels[getProperPosition(position)]).toLong()
        }
    }

    override fun getItemCount(): Int {
        // For example, three models with the header give four rows.
        return recentSearchModels.size + if (showHeader) 1 else 0
    }

    private fun getProperPosition(position: Int): Int {
        // With the header, position 0 maps to -1, so callers must not pass the header position.
        return position - (if (showHeader) 1 else 0)
    }

    override fun getItemViewType(position: Int): Int {
        return if (position == 0 && showHeader) {
            R.layout.search_recent_header
        } else {
            R.layout.search_recent_item
        }
    }

    fun getRecentSearchModel(position: Int): SearchV2Model {
        return recentSearchModels[getProperPosition(position)]
    }

    fun setModels(models: List<SearchV2Model>) {
        // With the header and selectedPosition -1 this index is -2, getOrNull yields null and no
        // selection is carried over; a model selected at 3 (index 2) that now sits at index 0
        // becomes position 1.
        val selectedModel = recentSearchModels.getOrNull(getProperPosition(selectedPosition))
        this.recentSearchModels = models
        val newIndex = if (selectedModel != null) models.indexOfFirst { it.id == selectedModel.id } else -1
        selectedPosition = if (newIndex >= 0) newIndex + (if (showHeader) 1 else 0) else -1
        // The whole list is redrawn; selectedPosition follows the selected model, or is cleared if it is gone.
        notifyDataSetChanged()
    }

    fun updateList(models: List<SearchV2Model>) {
        // Same effect as setModels.
        setModels(models)
    }

    /**
     * Each findViewById is asserted non-null, so the item layout must contain all three ids or
     * construction throws.
     */
    class RecentSearchItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var icon = itemView.findViewById<ImageView>(R.id.recent_search_item_icon)!!
        var searchDetail = itemView.findViewById<TextView>(R.id.recent_search_item_detail)!!
        var background = itemView.findViewById<View>(R.id.rootview)!!
    }

    /**
     * The header row binds no data.
     */
    class HeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {}
}
