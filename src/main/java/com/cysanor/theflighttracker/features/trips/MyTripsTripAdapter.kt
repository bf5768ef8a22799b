/*
 * Feeds a RecyclerView with a new-trip card at position 0 followed by one card per trip, so trip i
 * sits at adapter position i+1 throughout. setList replaces the list, and removeTripAt removes one
 * trip and reports the shifted position. Binding a trip card sets its name, flight count and
 * margins, then loads a thumbnail. A trip with no flights gets a placeholder. Otherwise a
 * coroutine looks up the arrival airport of the trip's last flight and loads its image back on the
 * main thread. Taps go to the MyFlightsAdapterListener.
 */
package com.cysanor.theflighttracker.features.trips

import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.cysanor.advertfwk.ItemUpdateReceiver
import com.cysanor.framework.core.graphics.CrGraphicsManager
import com.cysanor.theflighttracker.R
import com.cysanor.theflighttracker.database.MyFlightsDatabase
import com.cysanor.theflighttracker.database.StaticFlightInfoDatabase
import com.cysanor.theflighttracker.features.myflights.MyFlightsAdapterListener
import com.cysanor.theflighttracker.shared.models.Trip

import kotlinx.android.extensions.LayoutContainer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class MyTripsTripAdapter(private val myFlightsAdapterListener: MyFlightsAdapterListener) : RecyclerView.Adapter<RecyclerView.ViewHolder>(){
    /**
     * One holder class serves both layouts; LayoutContainer exposes the inflated root as
     * containerView.
     */
    class TripItemHolder(override val containerView: View) : RecyclerView.ViewHolder(containerView), LayoutContainer {
    }

    /**
     * Holds the RecyclerView between onAttachedToRecyclerView and onDetachedFromRecyclerView, and
     * is null otherwise.
     */
    private var recyclerView: RecyclerView? = null
    var itemUpdateReceiver: ItemUpdateReceiver? = null
    private var updateLayout = false

    private var trips: MutableList<Trip> = mutableListOf()

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        this.recyclerView = recyclerView

    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        this.recyclerView = null
    }

    /**
     * The new-trip card has a fixed id, and each trip's id is taken from its hashCode.
     */
    override fun getItemId(position: Int): Long {
        return when(position){
            0 -> 2131336901L
            else -> trips[position-1].hashCode().toLong()
        }
    }

    /**
     * viewType is a layout id from getItemViewType, so it is inflated as is; any other id throws.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(viewType, parent, false)
        return  when (viewType) {
            R.layout.trip_item -> {
                TripItemHolder(view)
            }
            R.layout.trip_item_new -> {
                TripItemHolder(view)
            }
            else -> throw IllegalArgumentException("Other viewtypes are not allowed!")
        }
    }

    /**
     * The extra item is the new-trip card, so an empty trip list still shows one card.
     */
    override fun getItemCount(): Int {
        return trips.count() + 1
    }

    override fun getItemViewType(position: Int): Int {
        return if (position == 0){
            R.layout.trip_item_new
        } else {
            R.layout.trip_item
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val context = holder.itemView.resources
        // This is 8dp in pixels. At a density of 2.0 that is 16px, which makes the default margin
        // 8px.
        val dpMargin = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, 8F, context.displayMetrics)
        val defaultMargin = (dpMargin * 0.5).toInt()
        // The order is start, top, end, bottom.
        val newMargins = intArrayOf(defaultMargin, defaultMargin, defaultMargin, defaultMargin)

        val layoutParams = holder.itemView.layoutParams as RecyclerView.LayoutParams

        // Neighbouring cards each give 4dp, so the gap between two cards is 8dp, and the full 8dp
        // at the first start and the last end keeps the outer edges equal to it.
        if (position == 0)
            newMargins[0] = dpMargin.toInt()
        if (position == itemCount - 1)
            newMargins[2] = dpMargin.toInt()

        layoutParams.marginStart = newMargins[0]
        layoutParams.topMargin = newMargins[1]
        layoutParams.marginEnd = newMargins[2]
        layoutParams.bottomMargin = newMargins[3]

        holder.itemView.layoutParams = layoutParams

        when(getItemViewType(position)){
            R.layout.trip_item -> {
                val tripItemHolder = holder as TripItemHolder
                val trip = trips[position-1]
                tripItemHolder.containerView.setOnClickListener {
                   // The position is read at tap time, because items may have shifted since bind,
                   // for example after removeTripAt. NO_POSITION means the holder is no longer
                   // bound to an item.
                   val currentPosition = tripItemHolder.adapterPosition
                   if (currentPosition == RecyclerView.NO_POSITION) return@setOnClickListener
                   myFlightsAdapterListener.myTripTapped(trips[currentPosition-1])
                }
                tripItemHolder.containerView.findViewById<TextView>(R.id.trip_name).apply {
                    text = trip.tripName
                }
                tripItemHolder.containerView.findViewById<TextView>(R.id.trip_flightcount).apply {
                    text = tripItemHolder.itemView.resources.getQuantityString(R.plurals.trip_flightcount_text, trip.flightIds.size, trip.flightIds.size)
                }

                // Marks which trip this ImageView now shows, so the coroutine below can tell
                // whether the view was rebound before its lookup finished.
                tripItemHolder.containerView.findViewById<ImageView>(R.id.trip_image).setTag(R.id.trip_image, trip)

                if (trip.flightIds.size == 0) {
                    CrGraphicsManager.loadBitmap(
                        R.drawable.notrip_thumbnail,
                        tripItemHolder.containerView.findViewById<ImageView>(R.id.trip_image)
                    )
                    // Returns early so that no lookup starts for a trip without flights.
                    return
                }
                // The database reads run off the main thread. Only the last flight id of the trip
                // is used to pick the image.
                GlobalScope.launch {
                    val lastTripFlightId = trip.flightIds[trip.flightIds.lastIndex]
                    val myflight = MyFlightsDatabase.database.getFlightDao().getMyFlight(lastTripFlightId)

                    val airportId = myflight?.arrivalInfo?.airportId
                    // If the flight or its arrival airport id is missing, no image is loaded.
                    if (airportId == null)
                        return@launch

                    val airport = StaticFlightInfoDatabase.database.airportDao().loadAirportWithId(airportId)
                    if (airport == null)
                        return@launch

                    withContext(Dispatchers.Main) {
                        // Compares by identity with the tag. If the holder now shows another trip,
                        // loading here would put this trip's image on that card.
                        if (tripItemHolder.containerView.findViewById<ImageView>(R.id.trip_image).getTag(R.id.trip_image) !== trip)
                            return@withContext
                        // An airport with a classification below 3 gets its own image by id, and
                        // all others share one generic image.
                        CrGraphicsManager.loadBitmap(
                            if (airport.classification!! < 3)
                                "http://images.example/assets/v0/metadata/airport/ipad/" + airport.id + "_1.jpg"
                            else
                                "http://images.example/assets/v0/metadata/airport/ipad/unknown_2.jpg",
                            tripItemHolder.containerView.findViewById<ImageView>(R.id.trip_image)
                        )
                    }
                }
            }
            R.layout.trip_item_new -> {
                (holder as TripItemHolder).containerView.setOnClickListener {
                    myFlightsAdapterListener.newTripTapped()
                }
            }
        }
    }

    /**
     * Copies the given list, so later changes to the caller's list reach the adapter only through
     * another setList call.
     */
    fun setList(trips: List<Trip>) {
        this.trips = trips.toMutableList()
        this.notifyDataSetChanged()
    }


    /**
     * tripIndex counts trips, so the adapter position is one higher; removing trip 0 reports
     * position 1.
     */
    fun removeTripAt(tripIndex: Int) {
        this.trips.removeAt(tripIndex)
        this.notifyItemRemoved(tripIndex + 1)
    }
}
