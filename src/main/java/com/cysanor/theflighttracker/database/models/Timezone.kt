/*
 * Stores a timezone name as a Room entity row whose integer id Room generates when left at 0.
 */
package com.cysanor.theflighttracker.database.models

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import java.io.Serializable

@Entity
data class Timezone(@PrimaryKey(autoGenerate = true) val id: Int = 0,
                    @ColumnInfo(name = "name") val name: String?): Serializable
