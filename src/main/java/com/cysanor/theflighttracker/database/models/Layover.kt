/*
 * Records a layover as a start and an end flight id, and a null id lets Room generate one.
 */
package com.cysanor.theflighttracker.database.models

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "layovers")
data class Layover(@PrimaryKey(autoGenerate = true) val id: Long? = null, val startFlight: String,
                   val endFlight: String)
