/*
 * Defines the Room table terminal_maps, with one Serializable row per terminal map for an
 * airport_id, holding a nullable overview, name and filename. An id left at 0 is generated by Room
 * on insert.
 */
package com.cysanor.theflighttracker.database.models

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import java.io.Serializable

@Entity(tableName = "terminal_maps")
data class TerminalMap(@PrimaryKey(autoGenerate = true) val id: Int = 0,
                       @ColumnInfo(name = "airport_id") val airport_id: String?,
                       @ColumnInfo(name = "overview") val overview: String?,
                       @ColumnInfo(name = "name") val name: String?,
                       @ColumnInfo(name = "filename") val filename: String?): Serializable
