/*
 * Saves a note to the database, or deletes it when its text is empty, so clearing a note removes
 * its row.
 */
package com.cysanor.theflighttracker.features.flightdetails

import com.cysanor.theflighttracker.database.MyFlightsDatabase
import com.cysanor.theflighttracker.database.models.FlightNote

class NoteSaveAction(private val note: FlightNote) : suspend () -> Unit {
    override suspend fun invoke() {
        if (note.note.length == 0)
            MyFlightsDatabase.database.noteDao.deleteNote(note)
        else
            MyFlightsDatabase.database.noteDao.insertNote(note)
    }
}
