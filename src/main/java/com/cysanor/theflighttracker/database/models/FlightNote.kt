/*
 * Defines a Room table of notes tied to flight rows, where the foreign key links flightId to the
 * flightId column of FlightV2. Inserting a note whose flightId has no matching flight violates the
 * constraint, and deleting a flight deletes its notes through CASCADE. An id left at 0 lets Room
 * generate one on insert, and the note text stays mutable.
 */
package com.cysanor.theflighttracker.database.models

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.ForeignKey.CASCADE
import androidx.room.PrimaryKey
import com.cysanor.theflighttracker.bll.flights.flightsapiv2.FlightV2
import java.io.Serializable

/**
 * A user note attached to the flight with the given flightId.
 */
@Entity(tableName = "flights",
        foreignKeys = arrayOf(ForeignKey(
            entity = FlightV2::class,
            parentColumns = ["flightId"],
            childColumns = ["flightId"],
            onDelete = CASCADE)
))
data class FlightNote(@PrimaryKey(autoGenerate = true) val id: Long = 0,
                      @ColumnInfo val flightId: String,
                      @ColumnInfo var note: String): Serializable
