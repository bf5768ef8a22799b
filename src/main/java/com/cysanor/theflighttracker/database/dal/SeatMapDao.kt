/*
 * Finds a seat map by airline id or by aircraft id. It returns null when nothing matches and the
 * first row when several do.
 */
package com.cysanor.theflighttracker.database.dal

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Transaction
import com.cysanor.theflighttracker.database.models.SeatMap

@Dao
interface SeatMapDao {

    @Transaction
    @Query("SELECT * FROM seat_maps WHERE airlineId = :airlineId")
    fun loadSeatMapForAirlineId(airlineId: String): SeatMap?

    @Transaction
    @Query("SELECT * FROM seat_maps WHERE aircraftId = :aircraftId")
    fun loadSeatMapForAircraftId(aircraftId: String): SeatMap?

}
