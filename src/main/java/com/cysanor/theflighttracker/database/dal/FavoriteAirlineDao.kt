/*
 * Keeps favourite airlines in the favorite_airlines table, mapped onto the Airline class. It
 * offers a plain list, a live list, lookup by id, insert, delete and update.
 */
package com.cysanor.theflighttracker.database.dal

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update
import com.cysanor.theflighttracker.database.models.Airline

@Dao
interface FavoriteAirlineDao {
    @Query("SELECT * FROM favorite_airlines")
    fun allAirlines(): List<Airline>

    /**
     * The LiveData reruns the query and emits a new list whenever favorite_airlines changes.
     */
    @Query("SELECT * FROM favorite_airlines")
    fun allAirlinesLiveData(): LiveData<List<Airline>>

    @Query("SELECT * FROM favorite_airlines WHERE id=:id")
    fun getAirlineWithId(id: String): Airline

    @Insert
    fun insertAirline(airline: Airline): Long

    @Delete
    fun deleteAirline(airline: Airline)

    @Update
    fun updateAirline(airline: Airline)

}
