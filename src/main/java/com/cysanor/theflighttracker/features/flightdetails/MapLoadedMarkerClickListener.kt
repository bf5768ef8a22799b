/*
 * Returning true consumes every marker click, so the map skips its default marker behaviour.
 */
package com.cysanor.theflighttracker.features.flightdetails

import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.Marker

object MapLoadedMarkerClickListener : GoogleMap.OnMarkerClickListener {

    override fun onMarkerClick(marker: Marker?): Boolean {
        return true
    }
}
