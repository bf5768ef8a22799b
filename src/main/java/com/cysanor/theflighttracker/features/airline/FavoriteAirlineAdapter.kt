/*
 * Binds a list of airlines to card rows, each showing the name over a translucent left-to-right
 * gradient and a country flag. setModels replaces the whole list and redraws it. onBindViewHolder
 * picks the gradient from the airline's stored style or, failing that, from its position. It then
 * loads the flag on a background thread and posts it back to the main thread. The image view's tag
 * holds the airline last bound to it, so a flag that arrives after the row was reused is dropped.
 */
package com.cysanor.theflighttracker.features.airline

import android.graphics.drawable.GradientDrawable
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.cysanor.framework.core.async.AsyncHelper
import com.cysanor.theflighttracker.R
import com.cysanor.theflighttracker.database.StaticFlightInfoDatabase
import com.cysanor.theflighttracker.database.models.Airline
import com.cysanor.theflighttracker.util.GradientStyles

class FavoriteAirlineAdapter : RecyclerView.Adapter<FavoriteAirlineAdapter.FavAirlineViewHolder>() {

	class FavAirlineViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView){
		var airlineName: TextView = itemView.findViewById(R.id.airline_name)
		var airlineFlag: ImageView = itemView.findViewById(R.id.airline_flag)
		var overlay: ImageView = itemView.findViewById(R.id.overlay)
	}

	private var models = listOf<Airline>()

	/**
	 * viewType is the layout resource id returned by getItemViewType, and both paths inflate that
	 * layout into the same holder type.
	 */
	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FavoriteAirlineAdapter.FavAirlineViewHolder {
		val context = parent.context
		val inflater = LayoutInflater.from(context)
		val view: View
		when(viewType){
			R.layout.airline_favorite_items -> {
				view = inflater.inflate(viewType, parent, false)
				return FavAirlineViewHolder(view)
			}
		}
		view = inflater.inflate(viewType, parent, false)
		return FavAirlineViewHolder(view)

	}

	override fun onBindViewHolder(holder: FavAirlineViewHolder, position: Int) {
		val model = getAirline(position)
		val view = holder.itemView
		val resources = view.resources

		holder.airlineName.text = model.name

		// Fall back to a gradient picked by position when the airline has none set
		var gradientIndex = model.gradientStyle
		// For example, with five styles, an airline at position 7 with no style set uses index 7 %
		// 5 = 2.
		if(gradientIndex == null || gradientIndex == -1){
			gradientIndex = (position) % GradientStyles.values().size
		}

		val backgroundGradient = GradientDrawable()
		backgroundGradient.colors = intArrayOf(resources.getColor(GradientStyles.values()[gradientIndex].gradientStartColorId),
			resources.getColor(GradientStyles.values()[gradientIndex].gradientEndColorId))
		backgroundGradient.orientation = GradientDrawable.Orientation.LEFT_RIGHT

		// 255 * 0.9 = 229.5, which toInt truncates to an alpha of 229.
		backgroundGradient.alpha = (255 * 0.9).toInt()
		holder.overlay.setImageDrawable(backgroundGradient)

		// Look up the flag of the hub airport's country off the main thread
		holder.airlineFlag.setImageDrawable(null)
		// Clearing the image first keeps a reused row from showing the previous airline's flag,
		// and the tag records which airline this row now belongs to.
		holder.airlineFlag.tag = model
		AsyncHelper.run(Runnable {
			// Builds a drawable name from the lowercased country id of the hub airport, read from
			// the static database on the worker thread.
			val flagIcon = "flag_" + StaticFlightInfoDatabase.database.airportDao().loadAirportWithId(model.hub_airport_id!!)!!.country_id?.toLowerCase()
			val resourceIdentifier = resources.getIdentifier(flagIcon,"drawable",holder.itemView.context.applicationContext.packageName)

			// getIdentifier returns 0 when no drawable has that name; the flag view then stays
			// empty.
			if(resourceIdentifier != 0){
				holder.itemView.context.mainLooper.let {
					Handler(it).post(Runnable {
						// This is an identity check. If the holder was rebound while the lookup
						// ran, the tag points to another airline and this result is ignored.
						if (holder.airlineFlag.tag === model) {
							holder.airlineFlag.setImageDrawable(ContextCompat.getDrawable(holder.itemView.context, resourceIdentifier))
						}
					})
				}
			}
		})
	}


    override fun getItemCount(): Int {
		return models.count()
    }

	/**
	 * Replaces the list wholesale, and notifyDataSetChanged rebinds every visible row.
	 */
	fun setModels(models: List<Airline>){
		this.models = models
		notifyDataSetChanged()
	}

	fun getAirline(position: Int): Airline{
		return models[position]
	}

	override fun getItemViewType(position: Int): Int {
		return R.layout.airline_favorite_items
	}
}
