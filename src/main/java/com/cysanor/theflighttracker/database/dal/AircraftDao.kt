/*
 * Reads one aircraft row from the aircraft table by its id, through Room's generated
 * implementation of this interface.
 */
package com.cysanor.theflighttracker.database.dal

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Transaction
import com.cysanor.theflighttracker.database.models.Aircraft

@Dao
interface AircraftDao {

    @Transaction
    @Query("SELECT * FROM aircraft WHERE id = :id")
    fun loadAircraftWithId(id: String): Aircraft
}
