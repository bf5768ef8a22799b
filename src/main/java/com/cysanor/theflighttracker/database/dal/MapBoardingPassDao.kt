/*
 * Holds boarding passes in map_boarding_passes, keyed by flightId. The same lookup is offered as a
 * blocking call, a Flow and a LiveData, and the observable forms emit again when the table
 * changes. An insert replaces any existing pass with the same key.
 */
package com.cysanor.theflighttracker.database.dal

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Update
import com.cysanor.theflighttracker.features.boardingpass.FlightBoardingPass
import kotlinx.coroutines.flow.Flow

@Dao
interface MapBoardingPassDao {

    /**
     * Runs on the calling thread, and Room rejects such calls on the main thread unless
     * main-thread queries were enabled.
     */
    @Transaction
    @Query("SELECT * FROM map_boarding_passes WHERE flightId = :flightId")
    fun passForFlightSequential(flightId: String): FlightBoardingPass

    @Transaction
    @Query("SELECT * FROM map_boarding_passes WHERE flightId = :flightId")
    fun passForFlightFlow(flightId: String): Flow<FlightBoardingPass>

    @Transaction
    @Query("SELECT * FROM map_boarding_passes WHERE flightId = :flightId")
    fun passForFlight(flightId: String): LiveData<FlightBoardingPass>

    @Transaction
    @Query("SELECT * FROM map_boarding_passes WHERE flightId IN (:flightIds)")
    fun passesForFlights(flightIds: List<String>): List<FlightBoardingPass>

    @Transaction
    @Query("SELECT * FROM map_boarding_passes")
    fun allPasses(): LiveData<List<FlightBoardingPass>>

    @Transaction
    @Update
    fun updatePass(pass: FlightBoardingPass)

    /**
     * With REPLACE, a pass whose key already exists overwrites the stored one; the returned Long
     * is the row id.
     */
    @Transaction
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertPass(pass: FlightBoardingPass): Long

    @Transaction
    @Delete
    fun deletePass(pass: FlightBoardingPass)

    @Transaction
    @Delete
    fun deletePasses(pass: List<FlightBoardingPass>)

}
