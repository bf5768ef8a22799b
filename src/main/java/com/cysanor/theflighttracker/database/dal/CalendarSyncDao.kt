/*
 * Stores calendar_events rows tied to flights by flightId. Callers can insert, update and delete
 * them, and look them up for one flight, several flights or all at once.
 */
package com.cysanor.theflighttracker.database.dal

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Update
import com.cysanor.theflighttracker.util.CalendarEvent

@Dao
interface CalendarSyncDao {

    /**
     * Returns the SQLite row id of the new row. Under Room's default abort strategy, a key
     * conflict throws instead of overwriting.
     */
    @Transaction
    @Insert
    fun insertCalendarEvent(calEvent: CalendarEvent): Long

    @Transaction
    @Delete
    fun deleteCalendarEvent(calEvent: CalendarEvent)

    @Transaction
    @Update
    fun updateCalendarEvent(calEvent: CalendarEvent)

    /**
     * Returns a count, so any result above zero means the flight already has an event.
     */
    @Transaction
    @Query("SELECT COUNT(*) FROM calendar_events WHERE flightId = :flightId")
    fun hasEvent(flightId: String): Int

    @Transaction
    @Query("SELECT * FROM calendar_events WHERE flightId = :flightId")
    fun loadCalendarEventForFlightId(flightId: String): CalendarEvent

    @Transaction
    @Query("SELECT * FROM calendar_events WHERE flightId IN (:flightId)")
    fun loadCalendarEventForFlightIds(flightId: List<String>): List<CalendarEvent>

    @Transaction
    @Query("SELECT * FROM calendar_events")
    fun loadAllCalendarEvents(): List<CalendarEvent>

}
