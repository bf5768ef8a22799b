/*
 * Defines the Room entity for the aircraft table: one row per aircraft, keyed by id, with every
 * other column nullable.
 */
package com.cysanor.theflighttracker.database.models

import androidx.room.ColumnInfo
import androidx.room.Entity
import java.io.Serializable

/**
 * The primary key is id alone, so two Aircraft with the same id cannot both be stored.
 */
@Entity(
    tableName = "aircraft",
    primaryKeys = ["id"]
)
/**
 * Implements Serializable so instances can be written with Java serialization, for example when
 * placed in an Android Bundle or Intent extra.
 */
data class Aircraft(
    @ColumnInfo(name = "id") val id: String,
    @ColumnInfo(name = "plane_class") val planeClass: String?,
    @ColumnInfo(name = "name") val name: String?,
    @ColumnInfo(name = "engine") val engine: String?,
    @ColumnInfo(name = "avgSpeed") val avgSpeed: Double?,
    @ColumnInfo(name = "wideBody") val wideBody: Int?,
    @ColumnInfo(name = "wikipedia") val wikipedia: String?,
    @ColumnInfo(name = "image") val image: String?,
    @ColumnInfo(name = "nr_of_images") val nr_of_images: Int?,
    @ColumnInfo(name = "summary") val summary: String?,
    @ColumnInfo(name = "wingspan") val wingspan: Float?,
    @ColumnInfo(name = "length") val length: Float?,
    @ColumnInfo(name = "height") val height: Float?,
    @ColumnInfo(name = "seating_capacity") val seating_capacity: Int?,
    @ColumnInfo(name = "crew") val crew: Int?,
    @ColumnInfo(name = "range") val range: Int?
): Serializable
