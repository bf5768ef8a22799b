/*
 * Stores a country as a Room entity row keyed by a string id, with a name column.
 */
package com.cysanor.theflighttracker.database.models

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import java.io.Serializable

@Entity
data class Country(@PrimaryKey val id: String, @ColumnInfo val name: String) : Serializable
