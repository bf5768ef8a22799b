/*
 * Feeds a RecyclerView with up to three airport sections for picking one. The favorites section is
 * a header plus one horizontal nested list. The recents section is a header plus one row per
 * recent airport, and the all section is a header plus one row per model. A section appears only
 * when its show flag is set and its list is non-empty, and each setter calls notifyDataSetChanged
 * so every position is recomputed. getItemCount, getItemViewType, getProperAirport and
 * getHeaderTitleForPosition each rebuild the same offsets from these flags and lists, so a change
 * to the section layout must be made in all of them together.
 */
package com.cysanor.theflighttracker.features.search

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cysanor.framework.core.async.AsyncHelper
import com.cysanor.theflighttracker.R
import com.cysanor.theflighttracker.database.MyFlightsDatabase
import com.cysanor.theflighttracker.database.models.Airport
import com.cysanor.theflighttracker.features.airport.FavoriteAirportAdapter
import com.cysanor.theflighttracker.util.ItemClickSupport
import com.cysanor.theflighttracker.util.StringUtils
import java.util.ArrayList
import java.util.Objects

/**
 * listener may be null, in which case clicks on the favorites strip are ignored;
 * departureOrArrival is handed to the listener unchanged.
 */
class ListPickerAirportAdapter(
    private val listener: AirportSelectionListener?,
    private val departureOrArrival: String?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Replacing favorites refreshes the whole list, because the favorites section appears or
     * disappears with the list's emptiness and shifts every later position.
     */
    var favorites: List<Airport> = ArrayList<Airport>()
        set(results) {
            field = results
            notifyDataSetChanged()
        }

    private var recents: List<Airport> = ArrayList<Airport>()

    private var models: List<Airport> = ArrayList<Airport>()

    /**
     * The three show flags only request a section; shouldShowRecents, shouldShowFavorites and
     * shouldShowAll also require the matching list to be non-empty.
     */
    private var showRecents = true

    private var showFavorites = true

    private var showAll = true

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // View types are layout resource ids, so the view type can be inflated directly; any id
        // other than the three below throws.
        val view = LayoutInflater.from(parent.context).inflate(viewType, parent, false)
        val holder: RecyclerView.ViewHolder
        when (viewType) {
            R.layout.list_item_airport -> holder = AirportViewHolder(view)
            R.layout.list_picker_recyclerview -> holder = RecyclerViewHolder(view)
            R.layout.search_recent_header -> holder = HeaderViewHolder(view)
            else -> throw IllegalArgumentException("Invalid ViewType")
        }
        return holder
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewType = getItemViewType(position)
        when (viewType) {
            R.layout.list_item_airport -> {
                // Only airport rows reach this branch, so getProperAirport returns a recents or
                // models entry and the non-null assertion holds.
                val airport = getProperAirport(position)!!
                val airportHolder = holder as AirportViewHolder
                // Shows "code - shortName", falling back to the airports_all string when
                // StringUtils.isNull reports shortName.
                airportHolder.airportName.text =
                    airport.code + " - " + (if (StringUtils.isNull(airport.shortName))
                        holder.itemView.resources.getString(
                            R.string.airports_all
                        )
                    else
                        airport.shortName)
                airportHolder.airportLocation.text = airport.city + ", " + airport.country_id

                // Flags are drawables named "flag_" followed by the lower-case country id
                val air =
                    airport
                val FLAG_PREFIX = "flag_"
                val context = airportHolder.flag.context
                // Clears the image first so a recycled holder does not keep the previous airport's
                // flag when no matching drawable exists.
                airportHolder.flag.setImageDrawable(null)
                if (!TextUtils.isEmpty(air.country_id)) {
                    // For example, a country_id of "DE" looks up the drawable flag_de.
                    val FLAG_NAME = FLAG_PREFIX + air.country_id!!.toLowerCase()
                    val resourceId = context.resources.getIdentifier(
                        FLAG_NAME, "drawable",
                        context.applicationContext.packageName
                    )

                    // getIdentifier returns 0 when no drawable has that name, so the flag stays
                    // empty.
                    if (resourceId != 0) {
                        airportHolder.flag.setImageDrawable(ContextCompat.getDrawable(context, resourceId))
                    }
                }
            }
            R.layout.list_picker_recyclerview -> {
                val rHolder = holder as RecyclerViewHolder
                // A fresh nested adapter and layout manager are attached on every bind, loaded
                // with the current favorites.
                val favoriteLocationAdapter = FavoriteAirportAdapter()
                favoriteLocationAdapter.setModels(favorites)
                rHolder.recyclerView.adapter = favoriteLocationAdapter
                rHolder.recyclerView.layoutManager =
                    LinearLayoutManager(holder.itemView.context, LinearLayoutManager.HORIZONTAL, false)
                ItemClickSupport.addTo(rHolder.recyclerView)
                    ?.setOnItemClickListener(object : ItemClickSupport.OnItemClickListener {
                        override fun onItemClicked(recyclerView: RecyclerView, pos: Int, v: View) {
                            // An IndexOutOfBoundsException from getAirport for a position outside
                            // the favorites adapter is swallowed, so that click does nothing.
                            try {
                                val airport = favoriteLocationAdapter.getAirport(pos)
                                if (listener != null && airport != null) {
                                    // A missing gradientStyle is set to 0 and saved in the
                                    // background before the callback, so the non-null assertion
                                    // below holds and the stored favorite keeps that value.
                                    if (airport.gradientStyle == null) {
                                        airport.gradientStyle = 0
                                        AsyncHelper.run(Runnable {
                                            MyFlightsDatabase.getDatabase().favoriteAirport.updateAirport(airport)
                                        })
                                    }
                                    listener.onAirportSelected(
                                        airport,
                                        departureOrArrival,
                                        airport.gradientStyle!!
                                    )
                                }
                            } catch (ignored: IndexOutOfBoundsException) {

                            }
                        }
                    })
            }
            R.layout.search_recent_header -> {
                val headerHolder = holder as HeaderViewHolder
                headerHolder.headerText.setText(getHeaderTitleForPosition(position))
            }
        }
    }

    /**
     * Airport rows hash id and country_id; headers and the favorites row fall back to hashing the
     * position, because getProperAirport returns null or throws for them.
     */
    override fun getItemId(position: Int): Long {
        var airport: Airport? = null
        try {
            airport = getProperAirport(position)
        } catch (ex: IndexOutOfBoundsException) {
        }

        return if (airport == null) Objects.hash(position.toLong()).toLong() else Objects.hash(
            airport.id,
            airport.country_id
        )
            .toLong()
    }

    /**
     * With favorites shown, 3 recents and 5 models, headers fall at 0 (favorites), 2 (recents) and
     * 6 (all), the nested favorites list at 1, recents at 3 to 5 and models at 7 to 11. Position 0
     * is always a header, since every visible section starts with one.
     */
    override fun getItemViewType(position: Int): Int {
        val favoritesOffset = if (shouldShowFavorites()) 2 else 0
        val recentsOffset = if (shouldShowRecents()) recents.size + 1 else 0
        if (position == 0 || position == favoritesOffset && shouldShowFavorites()
            || position == recentsOffset && shouldShowRecents() && !shouldShowFavorites()
            || position == favoritesOffset + recentsOffset && shouldShowFavorites() && shouldShowRecents()
        ) {
            return R.layout.search_recent_header
        }
        return if (shouldShowFavorites() && position == 1) R.layout.list_picker_recyclerview else R.layout.list_item_airport
    }

    /**
     * Favorites take 2 rows (header and nested list), while recents and all each take one header
     * plus one row per item; the example above gives 2 + 4 + 6 = 12.
     */
    override fun getItemCount(): Int {
        val favoritesCount = if (shouldShowFavorites()) 2 else 0
        val recentsCount = if (shouldShowRecents()) recents.size + 1 else 0
        val allCount = if (shouldShowAll()) models.size + 1 else 0

        return favoritesCount + recentsCount + allCount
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
        return showFavorites && favorites.size > 0
    }

    fun shouldShowRecents(): Boolean {
        return showRecents && recents.size > 0
    }

    fun shouldShowAll(): Boolean {
        return showAll && models.size > 0
    }

    /**
     * Maps an adapter position to an index within its section by subtracting the rows of earlier
     * sections and one for the section header; with both sections shown as in the example,
     * position 7 gives 7 - 2 - 4 - 1 = 0.
     */
    private fun getProperPosition(position: Int): Int {
        val recentsOffset = if (shouldShowRecents()) recents.size + 1 else 0
        val favoritesOffset = if (shouldShowFavorites()) 2 else 0

        if (!shouldShowFavorites() && !shouldShowRecents()) {
            return position - 1
        }
        return if (shouldShowFavorites() xor shouldShowRecents()) {
            (if (shouldShowFavorites()) position - favoritesOffset else position - recentsOffset) - 1
        } else {
            if (position >= favoritesOffset + recentsOffset)
                position - favoritesOffset - recentsOffset - 1
            else
                position - favoritesOffset - 1
        }
    }

    /**
     * Returns null for the favorites header and the nested list, otherwise a recents or models
     * entry. At the header of the recents or all section the computed index is -1, so the list
     * lookup throws IndexOutOfBoundsException, which getItemId catches.
     */
    @Throws(IndexOutOfBoundsException::class)
    fun getProperAirport(position: Int): Airport? {
        val recentsOffset = if (shouldShowRecents()) recents.size + 1 else 0
        val favoritesOffset = if (shouldShowFavorites()) 2 else 0

        if (!shouldShowFavorites() && !shouldShowRecents()) {
            return models[position - 1]
        }
        return if (shouldShowFavorites() xor shouldShowRecents()) {
            if (shouldShowFavorites())
                if (position >= favoritesOffset)
                    // With only favorites shown, the all header sits at 2, so position 3 maps to
                    // models[0].
                    models[position - favoritesOffset - 1]
                else
                    null
            else
                if (position >= recentsOffset)
                    // With only recents shown and 3 recents, recentsOffset is 4, so position 1
                    // maps to recents[0] and position 5 maps to models[0].
                    models[position - recentsOffset - 1]
                else
                    recents[position - 1]
        } else {
            if (position >= favoritesOffset)
                if (position >= recentsOffset + favoritesOffset)
                    // In the example, position 7 maps to models[0] here and position 3 maps to
                    // recents[0] below.
                    models[position - favoritesOffset - recentsOffset - 1]
                else
                    recents[position - favoritesOffset - 1]
            else
                null
        }
    }

    /**
     * Chooses the header string by which section range contains the position; with the example
     * offsets, 0 gives favorites, 2 gives recents and 6 gives all.
     */
    fun getHeaderTitleForPosition(position: Int): Int {
        val recentsOffset = if (shouldShowRecents()) recents.size + 1 else 0
        val favoritesOffset = if (shouldShowFavorites()) 2 else 0

        if (!shouldShowFavorites() && !shouldShowRecents()) {
            // With neither favorites nor recents shown, the only header is the all header at
            // position 0.
            return R.string.dictionary_all
        }
        return if (shouldShowFavorites() xor shouldShowRecents()) {
            if (shouldShowFavorites())
                if (position < favoritesOffset) R.string.dictionary_favorites else R.string.dictionary_all
            else
                if (position < recentsOffset) R.string.dictionary_recents else R.string.dictionary_all
        } else {
            if (position < favoritesOffset) R.string.dictionary_favorites
            else if (position < favoritesOffset + recentsOffset) R.string.dictionary_recents
            else R.string.dictionary_all
        }
    }

    /**
     * Replacing recents changes recentsOffset and moves every models row, so the whole list is
     * refreshed.
     */
    fun setRecents(results: List<Airport>) {
        recents = results
        notifyDataSetChanged()
    }

    fun setModels(results: List<Airport>) {
        models = results
        notifyDataSetChanged()
    }

    /**
     * Looks up the flag, name and location views of list_item_airport once, so binding reuses
     * them.
     */
    class AirportViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        internal var flag: ImageView
        internal var airportName: TextView
        internal var airportLocation: TextView

        init {
            flag = itemView.findViewById(R.id.airport_item_flag)
            airportName = itemView.findViewById(R.id.airport_item_name)
            airportLocation = itemView.findViewById(R.id.airport_item_location)
        }
    }

    class HeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        internal var headerText: TextView

        init {
            headerText = itemView.findViewById(R.id.recent_search_header_text)
        }
    }

    /**
     * Holds the nested favorites RecyclerView from list_picker_recyclerview.
     */
    class RecyclerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        internal var recyclerView: RecyclerView

        init {
            recyclerView = itemView.findViewById(R.id.list_picker_favorites)
        }
    }
}
