/*
 * Stores layovers, each linking an origin flight and a destination flight by id. It supports
 * reads, single and batch inserts and deletes, and deleting every layover.
 */
package com.cysanor.theflighttracker.database.dal

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Transaction
import com.cysanor.theflighttracker.database.models.Layover

@Dao
interface LayoverDao {

    @Transaction
    @Query("SELECT * FROM layovers")
    fun getAll(): List<Layover>

    @Transaction
    @Query("SELECT * FROM layovers")
    fun getAllLiveData(): LiveData<List<Layover>>

    /**
     * Returns each layover that touches any of the given flights on either side. A row appears
     * once even when both of its ids are in the list.
     */
    @Transaction
    @Query("SELECT * FROM layovers WHERE flightIdOrigin IN (:flightIds) OR flightIdDestination IN (:flightIds)")
    fun getAllForFlightIds(flightIds: List<String>): List<Layover>

    @Transaction
    @Insert
    fun insert(layover: Layover): Long

    @Transaction
    @Insert
    fun insert(layover: List<Layover>): List<Long>

    @Transaction
    @Delete
    fun delete(layovers: List<Layover>)

    @Transaction
    @Delete
    fun delete(layover: Layover)

    @Transaction
    @Query("DELETE FROM layovers")
    fun deleteAll()

}
