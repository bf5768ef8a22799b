/*
 * Stores at most one note per flight in the notes table, whose id column holds the flight id.
 * Reads come as a blocking call, a Flow or LiveData, and an insert overwrites any note with the
 * same key.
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
import com.cysanor.theflighttracker.database.models.FlightNote
import kotlinx.coroutines.flow.Flow

@Dao
interface NoteDao {

    /**
     * Returns null when the flight has no note.
     */
    @Transaction
    @Query("SELECT * FROM notes WHERE id = :flightId")
    fun noteForFlightSequential(flightId: String): FlightNote?

    @Transaction
    @Query("SELECT * FROM notes WHERE id = :flightId")
    fun noteForFlightFlow(flightId: String): Flow<FlightNote?>

    @Transaction
    @Query("SELECT * FROM notes WHERE id = :flightId")
    fun noteForFlight(flightId: String): LiveData<FlightNote?>

    /**
     * Flights without notes are simply absent from the list, so an empty list means none of them
     * has one.
     */
    @Transaction
    @Query("SELECT * FROM notes WHERE id IN (:flightIds)")
    fun notesForFlights(flightIds: List<String>): List<FlightNote>

    @Transaction
    @Query("SELECT * FROM notes")
    fun allNotes(): LiveData<List<FlightNote>>

    @Transaction
    @Update
    fun updateNote(note: FlightNote)

    @Transaction
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertNote(note: FlightNote): Long

    @Transaction
    @Delete
    fun deleteNote(note: FlightNote)

    @Transaction
    @Delete
    fun deleteNotes(note: List<FlightNote>)

}
