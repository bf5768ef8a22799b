/*
 * Persists the user's flights in my_flights as FlightV2 rows. Reads are available as blocking
 * calls, LiveData or Flow, and counts serve as existence checks. Writes cover plain insert,
 * update, delete and insert-or-replace, for one flight or a list.
 */
package com.cysanor.theflighttracker.database.dal

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.cysanor.theflighttracker.bll.flights.flightsapiv2.FlightV2
import kotlinx.coroutines.flow.Flow

@Dao
interface FlightDao {

    @Query("SELECT * FROM my_flights WHERE id=:flightId")
    fun getMyFlight(flightId: String): FlightV2

    /**
     * The Flow emits the row again each time my_flights changes.
     */
    @Query("SELECT * FROM my_flights WHERE id=:flightId")
    fun getMyFlightF(flightId: String): Flow<FlightV2>

    /**
     * Compares the date column with the given text using SQLite ordering, then sorts the result by
     * id rather than by date.
     */
    @Query("SELECT * FROM my_flights WHERE date > :offsetDateTime ORDER BY id ASC")
    fun getMyFlightsFromDate(offsetDateTime: String): List<FlightV2>?

    @Query("SELECT * FROM my_flights WHERE date > :offsetDateTime ORDER BY id ASC")
    fun getMyFlightsLiveDataFromDate(offsetDateTime: String): LiveData<List<FlightV2>>

    @Query("SELECT COUNT(*) FROM my_flights WHERE date > :offsetDateTime")
    fun getMyFlightCountFromDate(offsetDateTime: String): Int

    @Query("SELECT * FROM my_flights ORDER BY date ASC")
    fun myFlights(): List<FlightV2>

    @Query("SELECT * FROM my_flights WHERE id IN (:flightIds)")
    fun getMyFlights(flightIds: List<String>): List<FlightV2>

    @Query("SELECT * FROM my_flights WHERE id IN (:flightIds)")
    fun getMyFlightsLiveData(flightIds: List<String>): LiveData<List<FlightV2>>

    @Query("SELECT * FROM my_flights ORDER BY date ASC")
    fun myFlightsLiveData(): LiveData<List<FlightV2>>

    @Query("SELECT id FROM my_flights ORDER BY date ASC")
    fun myFlightIds(): List<String>

    @Query("SELECT COUNT(*) FROM my_flights WHERE id=:flightId")
    fun hasFlight(flightId: String): Int

    /**
     * Counts matching rows, so a result equal to the number of distinct ids means every one of
     * them is stored.
     */
    @Query("SELECT COUNT(*) FROM my_flights WHERE id IN (:flightIds)")
    fun hasFlights(flightIds: List<String>): Int

    @Query("SELECT COUNT(*) FROM my_flights WHERE id=:flightId")
    fun getMyFlightCountContainingFlightId(flightId: String): Int

    @Insert
    fun insertFlight(flight: FlightV2): Long

    /**
     * Returns the number of rows changed; 0 means no stored flight has that primary key.
     */
    @Update
    fun updateFlight(flights: FlightV2): Int

    @Update
    fun updateFlights(flights: List<FlightV2>): Int

    /**
     * On a key conflict, the stored row is removed and this one is written, so the call handles
     * both new and refreshed flights.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertOrReplaceFlight(flight: FlightV2)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertOrReplaceFlights(flights: List<FlightV2>)

    @Delete
    fun removeFlight(flight: FlightV2): Int

    @Delete
    fun removeFlights(flights: List<FlightV2>)

    @Query("SELECT COUNT(*) FROM my_flights")
    fun myFlightCount(): Int
}
