/*
 * Builds the ordered list of layout resource ids for the flight detail tiles. The order in which
 * ids are added is the order in which callers receive them.
 */
package com.cysanor.theflighttracker.util

import android.content.Context
import androidx.preference.PreferenceManager
import com.cysanor.theflighttracker.R

object FlightDetailSettingsHelper {
    /**
     * Returns a new list on each call, so callers may reorder or trim it without touching other
     * callers. The contents are the same fixed set of fourteen layouts whatever the stored
     * preferences hold.
     */
    fun loadTileConfiguration(context: Context): ArrayList<Int> {
        val sp = PreferenceManager.getDefaultSharedPreferences(context)
        val tileOrder = ArrayList<Int>()

        val items = ArrayList<Int>()

        //Todo, query the settings for what tiles should be shown, for now, return all
        tileOrder.add(R.layout.flight_details_v2_boarding_pass)
        tileOrder.add(R.layout.flight_details_v2_header)
        tileOrder.add(R.layout.list_item_myflight_flight_flightdetails)
        tileOrder.add(R.layout.flight_details_v2_terminalgate)
        tileOrder.add(R.layout.flight_details_native_ad)
        tileOrder.add(R.layout.flight_details_flightstatistics)
        tileOrder.add(R.layout.flight_details_baggage_claim)
        tileOrder.add(R.layout.flight_details_note)
        tileOrder.add(R.layout.flight_details_v2_airline_list)
        tileOrder.add(R.layout.flight_details_native_ad_bigimage)
        tileOrder.add(R.layout.flight_details_seatmaps_item)
        tileOrder.add(R.layout.flight_details_v2_plane)
        tileOrder.add(R.layout.flight_details_v2_departureairport)
        tileOrder.add(R.layout.flight_details_v2_arrivalairport)

        // The boarding pass tile comes first, then the header, and the two airport tiles come
        // last.
        return tileOrder
    }
}
