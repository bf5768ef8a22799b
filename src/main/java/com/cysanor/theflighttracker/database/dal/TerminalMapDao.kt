/*
 * Lists every terminal map stored for one airport id; an airport with none yields an empty list.
 */
package com.cysanor.theflighttracker.database.dal

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Transaction
import com.cysanor.theflighttracker.database.models.TerminalMap

@Dao
interface TerminalMapDao {

    @Transaction
    @Query("SELECT * FROM terminal_maps WHERE airportId = :airportId")
    fun loadTerminalMapForAirportId(airportId: String): List<TerminalMap>

}
