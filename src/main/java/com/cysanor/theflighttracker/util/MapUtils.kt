/*
 * Builds map bounds from two arbitrary points by sorting their coordinates into south-west and
 * north-east corners.
 */
package com.cysanor.theflighttracker.util

import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds

object MapUtils {
    /**
     * Corners come from the smaller and larger latitude and longitude taken separately. For
     * example, (10, 20) and (5, 30) give south-west (5, 20) and north-east (10, 30).
     */
    fun createBounds(pos1: LatLng, pos2: LatLng): LatLngBounds {
        val southWestLatitude = if(pos1.latitude < pos2.latitude) pos1.latitude else pos2.latitude
        val northEastLatitude = if(pos1.latitude > pos2.latitude) pos1.latitude else pos2.latitude
        val southWestLongitude = if(pos1.longitude < pos2.longitude) pos1.longitude else pos2.longitude
        val northEastLongitude = if(pos1.longitude > pos2.longitude) pos1.longitude else pos2.longitude
        return LatLngBounds(LatLng(southWestLatitude, southWestLongitude), LatLng(northEastLatitude, northEastLongitude))
    }
}
