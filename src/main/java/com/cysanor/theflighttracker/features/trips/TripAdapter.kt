/*
 * Shows trips as RecyclerView rows with the trip name, its flight count and an image of the
 * arrival airport of its last flight. setTrips replaces the list and redraws every row.
 * onBindViewHolder fills the text at once and starts a background lookup for the image. Each
 * holder keeps its lookup job so a rebind can cancel the earlier one before starting another.
 * getItemViewType returns a layout resource id, which onCreateViewHolder inflates directly.
 */
package com.cysanor.theflighttracker.features.trips

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.cysanor.framework.core.graphics.CrGraphicsManager
import com.cysanor.theflighttracker.R
import com.cysanor.theflighttracker.database.MyFlightsDatabase
import com.cysanor.theflighttracker.database.StaticFlightInfoDatabase
import com.cysanor.theflighttracker.shared.models.Trip

import kotlinx.android.extensions.LayoutContainer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class TripAdapter: RecyclerView.Adapter<TripAdapter.TripViewHolder>() {

    class TripViewHolder(override val containerView: View) : RecyclerView.ViewHolder(containerView), LayoutContainer {
        /**
         * The coroutine of the last image lookup started for this holder, or null before the first
         * bind.
         */
        var imageJob: Job? = null
    }

    private var trips = mutableListOf<Trip>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TripViewHolder {
        // viewType comes from getItemViewType, so it is a layout resource id and can be inflated
        // as is.
        return TripViewHolder(LayoutInflater.from(parent.context).inflate(viewType, parent, false))
    }

    override fun getItemCount() = trips.size

    override fun onBindViewHolder(holder: TripViewHolder, position: Int) {
        val trip = trips[position]

        holder.containerView.apply {
            // Load the image of the arrival airport of the trip's last flight
            holder.imageJob?.cancel()
            // The database lookups run off the main thread, and only the view update switches to
            // Dispatchers.Main; last() needs trip.flightIds to be non-empty.
            holder.imageJob = GlobalScope.launch {
                MyFlightsDatabase.getDatabase().getFlightDao().getMyFlight(trip.flightIds.last())?.arrivalInfo?.airportId?.let { airportId ->
                    StaticFlightInfoDatabase.getDatabase().airportDao().loadAirportWithId(airportId)?.let { airport ->
                        withContext(Dispatchers.Main) {
                            val classification = airport.classification!!
                            // Airports with a classification below 3 get an image named after
                            // their id, while classification 3 and higher share one generic image;
                            // for example, 2 loads the per-airport image.
                            val imgSrc = if (classification < 3) "http://flightassets.datasavannah.com/assets/v0/metadata/airport/ipad/" + airport.id + "_1.jpg" else "http://flightassets.datasavannah.com/assets/v0/metadata/airport/ipad/unknown_2.jpg"
                            CrGraphicsManager.loadBitmap(imgSrc, findViewById<ImageView>(R.id.trip_image))
                        }
                    }
                }
            }

            findViewById<TextView>(R.id.trip_name).text = trip.tripName
            findViewById<TextView>(R.id.trip_flightcount).text = "${trip.flightIds.size}"
        }
    }

    override fun getItemId(position: Int): Long {
        // The id is derived from the trip's hashCode, so trips that hash alike get the same id.
        return this.trips[position].hashCode().toLong()
    }

    fun setTrips(trips: List<Trip>) {
        // The list is copied, so later changes to the caller's list do not reach the adapter.
        this.trips = trips.toMutableList()
        notifyDataSetChanged()
    }

    override fun getItemViewType(position: Int): Int {
        // Every row uses the same long trip layout.
        return R.layout.trip_item_long
    }
}
