/*
 * Binds a list of favourite Airport records to rows of one layout, each showing the airport name,
 * a gradient overlay, a background photo and a country flag. setModels replaces the whole list and
 * redraws every row, and getItemCount and getAirport read that same list. getItemViewType returns
 * the layout id itself, and onCreateViewHolder inflates that id directly, so the two must agree.
 */
package com.cysanor.theflighttracker.features.airport

import android.graphics.drawable.GradientDrawable
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.cysanor.framework.core.graphics.CrGraphicsManager
import com.cysanor.theflighttracker.R
import com.cysanor.theflighttracker.database.models.Airport
import com.cysanor.theflighttracker.util.GradientStyles

class FavoriteAirportAdapter : RecyclerView.Adapter<FavoriteAirportAdapter.FavAirportViewHolder>() {
    private var models: List<Airport> = ArrayList()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FavAirportViewHolder {

        val layoutInflater = LayoutInflater.from(parent.context)

        // viewType is a layout resource id here, so it goes straight to inflate, and both branches
        // below build the same holder type.
        val view = layoutInflater.inflate(viewType, parent, false)

        return when (viewType) {
            R.layout.airport_favorite_items -> {
                FavAirportViewHolder(view)
            }
            else -> {
                FavAirportViewHolder(view)
            }
        }

    }

    override fun onBindViewHolder(holder: FavAirportViewHolder, position: Int) {
        val item = models[position]
        // Despite its name, this holds Resources, used for colors and for looking up drawables by
        // name.
        val context = holder.itemView.resources

        holder.airportName.text = item.name

        // Without a stored style, pick one by position.
        val gradient = if (item.gradientStyle == null || item.gradientStyle == -1) {
            // The modulo keeps the index in range and cycles through the styles down the list, so
            // with four styles position 6 would use style 2.
            position % GradientStyles.values().size
        } else {
            item.gradientStyle
        }

        // Overlay is a Gradient from the given color.
        val gradient1 = GradientDrawable()
        // A stored gradientStyle is used as an index as it is, so it must lie within the
        // GradientStyles range.
        gradient1.colors = intArrayOf(
            context.getColor(GradientStyles.values()[gradient!!]
            .gradientStartColorId),
            context.getColor(GradientStyles.values()[gradient].gradientEndColorId))
        gradient1.orientation = GradientDrawable.Orientation.LEFT_RIGHT
        // 255 * 0.9 is 229.5, truncated to an alpha of 229, so the overlay is slightly
        // translucent.
        gradient1.alpha = (255 * 0.9).toInt()
        holder.overlay.setImageDrawable(gradient1)

        // Airports with classification up to 2 have their own photo, the rest get a generic one.
        if (item.classification!! <= 2) {
            // Airport does have its own.
            val url = "http://images.example/metadata/airport/ipad/${item.id}_1.jpg"
            // classification must be non-null, since the !! above throws otherwise.
            CrGraphicsManager.loadBitmap(url, holder.airportLogo)
        } else {
            val unknownLink: String = "http://images.example/metadata/airport/ipad/unknown_2.jpg"
            CrGraphicsManager.loadBitmap(unknownLink, holder.airportLogo)
        }

        // Format is flag_za flag_gb flag_jk etc
        holder.airportFlag.setImageDrawable(null)
        // The flag is cleared first so a recycled row does not keep the previous airport's flag
        // when this one has no country or no matching drawable.
        if (!TextUtils.isEmpty(item.country_id)) {
            // Drawable names are lowercase, so a country_id of ZA looks up flag_za.
            val flagResourceName = "flag_${item.country_id?.toLowerCase()}"
            val resId = context.getIdentifier(flagResourceName, "drawable",
                holder.itemView.context.applicationContext.packageName
            )
            // getIdentifier returns 0 when no drawable has that name, and then the flag view is
            // left empty.
            if (resId != 0) {
                holder.airportFlag.setImageDrawable(ContextCompat.getDrawable(holder.itemView.context, resId))
            }
        }
    }


    override fun getItemCount(): Int {
        return models.size
    }

    fun setModels(models: List<Airport>) {
        this.models = models
        // No diff is computed, so every row is rebound.
        notifyDataSetChanged()
    }

    fun getAirport(position: Int): Airport {
        return models[position]
    }

    override fun getItemViewType(position: Int): Int {
        return R.layout.airport_favorite_items
    }

    class FavAirportViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        var airportLogo: ImageView
        var airportName: TextView
        var airportFlag: ImageView
        /**
         * overlay is looked up during property initialisation and the other three views in init,
         * and all four ids must exist in the inflated layout.
         */
        var  overlay: ImageView = itemView.findViewById(com.flistholding.flightpluspremium.R.id.overlay)

        init {

            this.airportLogo = itemView.findViewById<ImageView>(R.id.airport_background)
            this.airportName = itemView.findViewById<TextView>(R.id.airport_name)

            this.airportFlag = itemView.findViewById(R.id.airport_flag)
        }
    }
}
