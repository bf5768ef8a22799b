/*
 * Stores trips in my_trips. Inserts replace on key conflict, and reads work by id, by name or by a
 * flight id found inside the flightIds column.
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
import com.cysanor.theflighttracker.shared.models.Trip

@Dao
interface TripsDao {

    @Transaction
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertTrip(trip: Trip)

    @Transaction
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertTrips(trips: List<Trip>)

    /**
     * Reads every trip as a blocking call on the caller's thread.
     */
    @Transaction
    @Query("SELECT * FROM my_trips")
    fun allTripsSynchronous(): List<Trip>

    // One way of delivering results to the UI is to use LiveData for queries and return LiveData
// objects. The query is asynchronous, and the run-time library will compute the results on a
// background thread when needed.
    @Transaction
    @Query("SELECT * FROM my_trips")
    fun allTrips(): LiveData<List<Trip>>

    /**
     * Orders by id descending, so rows with higher ids come first.
     */
    @Query("SELECT * FROM my_trips ORDER BY id DESC")
    fun allTripsReversed(): LiveData<List<Trip>>

    @Transaction
    @Query("SELECT * FROM my_trips WHERE name = :tripName")
    fun getTripWithTripName(tripName: String): Trip?

    @Transaction
    @Query("SELECT * FROM my_trips WHERE id = :id")
    fun getTripWithTripId(id: Int): Trip?

    @Transaction
    @Query("SELECT * FROM my_trips WHERE id = :id")
    fun getTripWithTripIdLiveData(id: Int): LiveData<Trip>

    /**
     * Searches flightIds as text for the id anywhere inside it, so "AB12" also matches a trip
     * whose flightIds holds "AB123". With LIMIT 1, only one of several matching trips comes back.
     */
    @Transaction
    @Query("SELECT * FROM my_trips WHERE flightIds LIKE '%' || :flightId || '%' LIMIT 1")
    fun getTripWithFlightId(flightId: String): Trip?

    @Transaction
    @Query("SELECT * FROM my_trips WHERE flightIds LIKE '%' || :flightId || '%'")
    fun getTripsWithFlightId(flightId: String): List<Trip>

    @Transaction
    @Delete
    fun deleteTrip(trip: Trip)

    @Transaction
    @Delete
    fun deleteTrips(trips: List<Trip>)

    @Transaction
    @Update
    fun updateTrip(trip: Trip)

    /**
     * Returns only trips whose id is in the list; ids with no stored trip are skipped.
     */
    @Query("SELECT * FROM my_trips WHERE id IN (:ids)")
    fun getTripsWithTripIds(ids: List<String>): List<Trip>

    @Query("SELECT COUNT(*) FROM my_trips")
    fun tripCount(): Int
}
