/*
 * Builds a sectioned airline picker list with up to three blocks: favorites, recent picks, and all
 * airlines. Each block is shown only when its flag is on and its list is non-empty. Every
 * section-aware method rebuilds the same offsets from those flags and sizes. Favorites take two
 * rows: a header and one horizontal carousel. Recents and all airlines each take a header plus one
 * row per airline. A tap on the carousel reports the airline and its gradient style to the
 * listener.
 */
package com.cysanor.theflighttracker.features.search

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cysanor.framework.core.async.AsyncHelper
import com.cysanor.theflighttracker.R
import com.cysanor.theflighttracker.database.MyFlightsDatabase
import com.cysanor.theflighttracker.database.models.Airline
import com.cysanor.theflighttracker.features.airline.FavoriteAirlineAdapter
import com.cysanor.theflighttracker.util.ItemClickSupport
import java.util.Locale
import java.util.Objects

/**
 * The listener may be null; carousel taps are then ignored.
 */
class ListPickerAirlineAdapter(private val listener: AirlineSelectionListener?) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Assigning a new list redraws the whole picker, because the favorites block appears or
     * disappears depending on whether the list is empty.
     */
    var favorites: List<Airline> = mutableListOf()
        set(results) {
            field = results
            notifyDataSetChanged()
        }
    private var recents: List<Airline> = mutableListOf()
    private var models: List<Airline> = mutableListOf()
    /**
     * These flags only allow a section to show; shouldShowFavorites, shouldShowRecents and
     * shouldShowAll also require a non-empty list.
     */
    private var showRecents = true
    private var showFavorites = true
    private var showAll = true


    /**
     * The view type is itself a layout resource id, so it can be inflated directly. Any id not
     * matched below throws IllegalArgumentException.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(viewType, parent, false)

        return when (viewType) {
            R.layout.list_item_airline -> AirlineViewHolder(view)
            R.layout.search_recent_header -> HeaderViewHolder(view)
            R.layout.list_picker_recyclerview -> RecyclerViewHolder(view)
            else -> throw IllegalArgumentException("Invalid ViewType!")
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewType = getItemViewType(position)

        when (viewType) {
            R.layout.list_item_airline -> {
                val airline = getProperAirline(position)
                val viewHolder = holder as AirlineViewHolder

                // The airline code goes in the main text and the full name in the secondary text.
                viewHolder.airlineName.text = airline!!.code
                viewHolder.airlineLocation.text = airline.name

                var iata = airline.logo
                // A missing logo becomes an empty key, so the lookup below finds nothing instead
                // of failing on null.
                if (TextUtils.isEmpty(iata)) {
                    iata = ""
                }

                // getIdentifier looks in the package named in the call, not in this app's context.
                // It returns 0 when no drawable matches the built name.
                val id = viewHolder.flag.context.resources.getIdentifier("airline_logo_" + iata!!.lowercase(Locale.US) + "_300", "drawable", "com.flistholding.flightpluspremium")

                // The image is cleared when no drawable exists, so a recycled row does not keep
                // the previous airline's logo.
                if (id != 0) {
                    viewHolder.flag.setImageDrawable(viewHolder.flag.resources.getDrawable(id))
                } else {
                    viewHolder.flag.setImageDrawable(null)
                }

            }
            R.layout.search_recent_header -> {
                val headerViewHolder = holder as HeaderViewHolder
                headerViewHolder.headerText.setText(getHeaderTitleForPosition(position))
            }
            R.layout.list_picker_recyclerview -> {
                val recyclerViewHolder = holder as RecyclerViewHolder
                // A new inner adapter and click handler are attached on every bind of the carousel
                // row. The inner adapter is filled with the current favorites list.
                val airlinesAdapter = FavoriteAirlineAdapter()
                airlinesAdapter.setModels(favorites)
                recyclerViewHolder.recyclerView.adapter = airlinesAdapter
                recyclerViewHolder.recyclerView.layoutManager = LinearLayoutManager(holder.itemView.context, LinearLayoutManager.HORIZONTAL, false)
                val itemClick = ItemClickSupport.addTo(recyclerViewHolder.recyclerView)
                itemClick?.setOnItemClickListener(object : ItemClickSupport.OnItemClickListener {
                    override fun onItemClicked(recyclerView: RecyclerView, position: Int, v: View) {
                        try {
                            val airline = airlinesAdapter.getAirline(position)
                            if (listener != null && airline != null) {
                                // Default gradient style when none is stored yet
                                if (airline.gradientStyle == null) {
                                    airline.gradientStyle = 0
                                    AsyncHelper.run(Runnable {
                                        MyFlightsDatabase.getDatabase().favoriteAirline.updateAirline(airline)
                                    })
                                }
                                listener.onAirlineSelected(airline, airline.gradientStyle!!)
                            }
                        } catch (e: IndexOutOfBoundsException) {
                        }
                    }
                })
            }
        }
    }

    /**
     * Row 0 is always a header. Example with favorites and 3 recents: 0 header, 1 carousel, 2
     * recents header, 3–5 recents, 6 all header (2+4), 7 onward airlines.
     */
    override fun getItemViewType(position: Int): Int {

        val headerPositionRecent = (if (shouldShowFavorites()) 2 else 0) + 0
        val headerPositionFav = 0 + if (shouldShowRecents()) recents.size + 1 else 0

        return if (position == 0 || position == headerPositionRecent && shouldShowFavorites() ||
                position == headerPositionFav && shouldShowRecents() && !shouldShowFavorites() ||
                position == headerPositionRecent + headerPositionFav && shouldShowFavorites() && shouldShowRecents()) {
            R.layout.search_recent_header
        } else if (shouldShowFavorites() && position == 1) {
            R.layout.list_picker_recyclerview
        } else {
            R.layout.list_item_airline
        }
    }

    /**
     * Header and carousel rows, and any other row where getProperAirline throws, fall back to a
     * hash of the position. Airline rows hash their id and country name.
     */
    override fun getItemId(position: Int): Long {
        var model: Airline? = null
        try {
            model = getProperAirline(position)
        } catch (e: IndexOutOfBoundsException) {
        }

        return if (model == null) {
            Objects.hash(position.toLong()).toLong()
        } else {
            Objects.hash(model.id, model.countryname).toLong()
        }
    }

    override fun getItemCount(): Int {

        // Favorites add 2 rows, recents add size+1, and all airlines add size+1. Example:
        // favorites shown, 3 recents, 10 airlines gives 2+4+11 = 17.
        return (if (shouldShowFavorites()) 2 else 0) + (if (shouldShowRecents()) recents.size + 1 else 0) + if (shouldShowAll()) models.size + 1 else 0
    }

    /**
     * Indexes models only, after removing the header and section offsets calculated by
     * getProperPosition.
     */
    fun getAirline(position: Int): Airline {
        return models[getProperPosition(position)]
    }

    fun setShowRecents(b: Boolean) {
        showRecents = b
        notifyDataSetChanged()
    }

    fun setShowFavorites(b: Boolean) {
        showFavorites = b
        notifyDataSetChanged()
    }

    fun setShowAll(b: Boolean) {
        showAll = b
        notifyDataSetChanged()
    }

    fun shouldShowFavorites(): Boolean {
        return showFavorites && favorites.isNotEmpty()
    }

    fun shouldShowRecents(): Boolean {
        return showRecents && recents.isNotEmpty()
    }

    fun shouldShowAll(): Boolean {
        return showAll && models.isNotEmpty()
    }

    /**
     * Picks the title from which section range the position falls in. Example with both blocks and
     * 3 recents: below 2 gives favorites, below 6 gives recents, anything else gives all.
     */
    fun getHeaderTitleForPosition(position: Int): Int {
        val headerPositionRecent = if (shouldShowFavorites()) 2 else 0
        val headerPositionFav = 0
        val headerPositionAll = headerPositionFav + if (shouldShowRecents()) recents.size + 1 else 0
        return if (shouldShowFavorites() || shouldShowRecents()) {
            if (shouldShowFavorites() xor shouldShowRecents()) {
                // Only 1 of the 2 is showing
                if (shouldShowFavorites()) {
                    if (position < headerPositionRecent) R.string.dictionary_favorites else R.string.dictionary_all
                } else {
                    if (position < headerPositionAll) R.string.dictionary_recents else R.string.dictionary_all
                }
            } else {
                // Both are showing.
                if (position < headerPositionRecent) {
                    R.string.dictionary_favorites
                } else if (position < headerPositionRecent + headerPositionAll) {
                    R.string.dictionary_recents
                } else {
                    R.string.dictionary_all
                }
            }
        } else { // neither are showing.
            R.string.dictionary_all
        }
    }

    // Maps an adapter position to an index within its section's list
    private fun getProperPosition(position: Int): Int {
        val headerPositionRecent = if (shouldShowFavorites()) 2 else 0
        val headerPositionAll = if (shouldShowRecents()) recents.size + 1 else 0
        return if (!shouldShowFavorites() && !shouldShowRecents()) { // If they are both hidden.
            position - 1
        } else if (shouldShowFavorites() xor shouldShowRecents()) { // If one of the two is hidden
            if (shouldShowFavorites()) {
                position - headerPositionRecent - 1
            } else {
                position - headerPositionAll - 1
            }
        } else {
            if (position >= headerPositionRecent + headerPositionAll) position - headerPositionRecent - headerPositionAll - 1 else position - headerPositionRecent - 1
        }
    }

    /**
     * Returns null for the favorites header and carousel rows. Returns a recents or models entry
     * for airline rows. Header rows in the other sections produce index -1, and the list throws on
     * that index.
     */
    @Throws(IndexOutOfBoundsException::class)
    fun getProperAirline(position: Int): Airline? {
        val headerPositionRecent = if (shouldShowFavorites()) 2 else 0
        val headerPositionAll = if (shouldShowRecents()) recents.size + 1 else 0
        return if (!shouldShowFavorites() && !shouldShowRecents()) { // If they are both hidden.
            models[position - 1]
        } else if (shouldShowFavorites() xor shouldShowRecents()) { // If one of the two is hidden
            if (shouldShowFavorites()) {
                if (position >= headerPositionRecent) models[position - headerPositionRecent - 1] else null
            } else {
                // With only recents shown, rows 1 to recents.size come from recents. Rows after
                // the all-airlines header are read from models.
                if (position < headerPositionAll) recents[position - 1] else models[position - headerPositionAll - 1]
            }
        } else {
            if (position >= headerPositionRecent) {
                // The combined offset of 2 plus recents.size+1 marks where the all-airlines
                // section starts.
                if (position < headerPositionRecent + headerPositionAll) recents[position - headerPositionRecent - 1] else models[position - headerPositionRecent - headerPositionAll - 1]
            } else {
                null
            }
        }
    }

    /**
     * The list is stored as given, and the whole adapter is redrawn because the section offsets
     * may shift.
     */
    fun setRecents(results: List<Airline>) {
        recents = results
        notifyDataSetChanged()
    }

    fun setModels(results: List<Airline>) {
        models = results
        notifyDataSetChanged()
    }

    /**
     * Holds the logo image and the code and name texts of one airline row. The view ids are the
     * ones used by the airport row layout.
     */
    class AirlineViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        internal var flag: ImageView = itemView.findViewById(R.id.airport_item_flag)
        internal var airlineName: TextView = itemView.findViewById(R.id.airport_item_name)
        internal var airlineLocation: TextView = itemView.findViewById(R.id.airport_item_location)

    }

    class HeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        internal var headerText: TextView = itemView.findViewById(R.id.recent_search_header_text)

    }

    /**
     * Wraps the inner horizontal list that shows the favorites carousel.
     */
    class RecyclerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        internal var recyclerView: RecyclerView = itemView.findViewById(R.id.list_picker_favorites)

    }

}
