/*
 * Shows an airport's terminal maps, each row as a thumbnail with a description. setModels stores
 * the given list by reference and does not notify, so a caller that needs a refresh must notify
 * the adapter itself. Each bind builds the thumbnail address from the map's IATA code and level,
 * then hands it to CrGraphicsManager along with the row's image view.
 */
package com.cysanor.theflighttracker.features.airportdetails

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.cysanor.framework.core.graphics.CrGraphicsManager
import com.cysanor.theflighttracker.R
import com.cysanor.theflighttracker.database.models.TerminalMap

class TerminalMapsAdapter : RecyclerView.Adapter<TerminalMapsAdapter.TerminalMapViewHolder>() {

    /**
     * Null until setModels is called. getItemCount treats null as zero, so onBindViewHolder's !!
     * is only reached after a list is set.
     */
    private var models: ArrayList<TerminalMap>? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TerminalMapViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.airport_details_terminal_map_item, parent, false)
        return TerminalMapViewHolder(view)
    }

    override fun onBindViewHolder(holder: TerminalMapViewHolder, position: Int) {
        val model = models!![position]
        // Destructuring is positional: the second component is iataCode, the fourth description
        // and the fifth level. iataCode and level must be non-null or the !! throws. For example,
        // iataCode "ABC" and level "L1" give the path segment "abc/thumbnails/abc_l1_200x200.png",
        // lowercased using the default locale.
        val (_, iataCode, _, description, level) = model
        CrGraphicsManager.loadBitmap(
            "http://flightassets.example/assets/v0/metadata/terminalmaps/${iataCode!!.toLowerCase()}/thumbnails/${iataCode.toLowerCase()}_${level!!.toLowerCase()}_200x200.png",
            holder.imageView
        )
        holder.textView.text = description
    }

    override fun getItemCount(): Int = models?.size ?: 0

    fun setModels(models: ArrayList<TerminalMap>) {
        this.models = models
    }

    class TerminalMapViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var imageView: ImageView = itemView.findViewById(R.id.terminalmaps_imageview)
        var textView: TextView = itemView.findViewById(R.id.terminalmaps_textview)
    }
}
