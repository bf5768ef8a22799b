/*
 * Keeps favourite airports in favorite_airports, mapped onto Airport; some reads join airports on
 * id so the row carries the main airport data.
 */
package com.cysanor.theflighttracker.database.dal

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update
import com.cysanor.theflighttracker.database.models.Airport

@Dao
interface FavoriteAirportDao {
    @Query("SELECT * FROM favorite_airports")
    fun allAirports(): List<Airport>

    @Query("SELECT * FROM favorite_airports JOIN airports ON favorite_airports.id = airports.id")
    fun allAirportsLiveData(): LiveData<List<Airport>>

    /**
     * Names each airports column explicitly, so every Airport field comes from the airports table
     * and none from favorite_airports.
     */
    @Query("SELECT airports.id, airports.name, airports.city, airports.sub_code, airports.code, airports.lat, airports.lng, airports.countryId, airports.timezoneId, airports.color FROM favorite_airports JOIN airports ON favorite_airports.id = airports.id")
    fun allUnGroupedAirports(): List<Airport>

    /**
     * Null means the id is not among the favourites.
     */
    @Query("SELECT * FROM favorite_airports WHERE id=:id")
    fun getAirportWithId(id: String): Airport?

    @Insert
    fun insertAirport(airport: Airport): Long

    @Delete
    fun deleteAirport(airport: Airport)

    @Update
    fun updateAirport(airport: Airport)

}
