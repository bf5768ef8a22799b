/*
 * Defines the Room table aircraft_seat_maps, with one row per seat map holding nullable airline
 * and aircraft ids, a name and a url. An id left at 0 is generated on insert.
 */
package com.cysanor.theflighttracker.database.models

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "aircraft_seat_maps")
data class SeatMap(@PrimaryKey(autoGenerate = true) val id: Int = 0,
                   @ColumnInfo(name = "airline_id") val airline_id: String?,
                   @ColumnInfo(name = "aircraft_id") val aircraft_id: String?,
                   @ColumnInfo(name = "name") val name: String?,
                   @ColumnInfo(name = "url") val url: String?)
