/*
 * Feeds a RecyclerView with one row per flight code, plus a single native ad row at position 1
 * once both ads and codes are present. Each view type is the layout id of its row, so
 * getItemViewType, onCreateViewHolder and onBindViewHolder must agree on the same position rule.
 * Binding an airline row starts an IO coroutine that reads the airline from the static flight
 * database, then fills the row on the main thread. setModels and setNativeAds replace their list
 * and redraw every row.
 */
package com.cysanor.theflighttracker.features.flightdetails

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.google.android.gms.ads.formats.UnifiedNativeAd
import com.cysanor.advertfwk.NativeAdAdapter
import com.cysanor.theflighttracker.R
import com.cysanor.theflighttracker.bll.flights.flightsapiv2.FlightCodeV2
import com.cysanor.theflighttracker.database.StaticFlightInfoDatabase

import java.util.Locale
import java.util.Objects

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class AirlinesAdapter(
    var listenerInterface: FlightDetailsV2Adapter.ListenerInterface
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    var flightCodes: List<FlightCodeV2> = arrayListOf()
    private var nativeAds: List<UnifiedNativeAd> = arrayListOf()

    /**
     * viewType is a layout id and is inflated as is; only the two ids that getItemViewType returns
     * are accepted, and any other value throws.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(viewType, parent, false)
        return when (viewType) {
            R.layout.flight_details_v2_airline -> {
                AirlineViewHolder(view)
            }
            R.layout.native_ad_details_floating_tile_compressed -> {
                NativeAdAdapter.NativeAdViewHolder(view)
            }
            else -> {
                throw IllegalArgumentException("Invalid ViewType Detected")
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (nativeAds.isNotEmpty() && position == 1) {
            (holder as NativeAdAdapter.NativeAdViewHolder).bindViewHolder(nativeAds[0])
        } else {
            (holder as AirlineViewHolder).apply {
                // Rows after the ad shift back by one: with codes A, B, C and an ad, positions 0,
                // 2 and 3 read indexes 0, 1 and 2.
                val modelIndex = if (position > 1 && nativeAds.isNotEmpty()) { position - 1 } else {  position }
                val model = flightCodes[modelIndex]
                // This is set before the lookup starts, so when the lookup finishes the field
                // names the code this row was bound to last.
                boundModel = model
                GlobalScope.launch(Dispatchers.IO) {
                    // The airline is looked up by id first, then the same value is tried as an
                    // IATA or ICAO code; a null airlineId throws here.
                    var airline = StaticFlightInfoDatabase.getDatabase().airlineDao().loadAirlineWithId(model.airlineId!!)
                    if(airline == null){
                        airline = StaticFlightInfoDatabase.getDatabase().airlineDao().loadAirlineWithIataOrIcao(model.airlineId!!)
                    }
                    withContext(Dispatchers.Main){
                        // A row rebound while this lookup ran shows another code now.
                        if (boundModel !== model) return@withContext
                        // getIdentifier returns 0 when no drawable has the built name. In that
                        // case the logo is cleared, so a reused row keeps no other airline's logo.
                        val logo = holder.itemView.resources.getIdentifier("airline_logo_" + (airline?.logo?.lowercase(Locale.getDefault())) + "_300", "drawable", "com.flistholding.flightpluspremium")
                        code.text = model.toString()
                        carriertype.text = holder.itemView.resources.getString(
                            if (position == 0) {
                                R.string.airline_info_carrier_main
                            } else {
                                R.string.airline_info_carrier_sub
                            }
                        )
                        infoButton.visibility =
                            if (airline?.summary != null) {
                                View.VISIBLE
                            } else {
                                View.GONE
                            }
                        infoButton.setOnClickListener {
                            // The button is visible only when the airline and its summary are both
                            // non-null, so a tap never gets here with a null airline.
                            listenerInterface.airlineClicked(airline!!)
                        }
                        if (logo != 0) {
                            airlineLogo.setImageResource(logo)
                        } else {
                            airlineLogo.setImageDrawable(null)
                        }
                    }

                }

            }
        }
    }

    override fun getItemId(position: Int): Long {
        // Every position at or past the number of codes gets the same id, a hash of a fixed
        // string; lower positions hash that code's airline id and flight number.
        return if (position >= flightCodes.count()) {
            Objects.hash("Ads").toLong()
        } else {
            Objects.hash(flightCodes[position].airlineId, flightCodes[position].flightNumber).toLong()
        }
    }

    override fun getItemViewType(position: Int): Int {
        // This must match the ad check in onBindViewHolder, or a holder would be cast to the wrong
        // type.
        return if (position == 1 && nativeAds.isNotEmpty()) {
            R.layout.native_ad_details_floating_tile_compressed
        } else {
            R.layout.flight_details_v2_airline
        }
    }
    override fun getItemCount(): Int {
        // Ads add at most one row, however many are supplied, and none without codes. Only the
        // first ad is ever bound.
        return flightCodes.count() + if (nativeAds.isNotEmpty() && flightCodes.isNotEmpty()) { 1 } else { 0 }
    }

    fun setNativeAds(nativeAds: List<UnifiedNativeAd>) {
        this.nativeAds = nativeAds
        // This changes whether row 1 is an ad, which moves every later position, so the whole list
        // is redrawn.
        this.notifyDataSetChanged()

    }

    fun setModels(flightCodes: List<FlightCodeV2>) {
        this.flightCodes = flightCodes
        this.notifyDataSetChanged()
    }

    inner class AirlineViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        var airlineLogo: ImageView = itemView.findViewById(R.id.imageView11)
        var carriertype: TextView = itemView.findViewById(R.id.textView51)
        var code: TextView = itemView.findViewById(R.id.textView52)
        var infoButton: Button = itemView.findViewById(R.id.button3)
        /**
         * Stays null until the first bind, and is replaced on each rebind.
         */
        var boundModel: FlightCodeV2? = null
    }
}
