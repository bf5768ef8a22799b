/*
 * Keeps device calendar events in step with tracked flights through the Android calendar content
 * provider. The user's chosen calendar ids are stored as a string set in default shared
 * preferences: showCalendarPopup writes that set, and insertEvent and updateEvent use its first
 * id. Event fields come from getValues. insertEvent stores a flight-id-to-event-id row in
 * calendarEventDao, which updateEvent and deleteEvent need before they do anything. Each of those
 * three turns off the "pref_application_calendar_sync" preference when the provider throws
 * SecurityException.
 */
package com.cysanor.theflighttracker.util

import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.provider.CalendarContract
import android.widget.AdapterView
import androidx.preference.PreferenceManager
import com.cysanor.theflighttracker.App
import com.cysanor.theflighttracker.R
import com.cysanor.theflighttracker.bll.flights.flightsapiv2.FlightV2
import com.cysanor.theflighttracker.database.MyFlightsDatabase
import org.threeten.bp.format.DateTimeFormatter
import org.threeten.bp.format.FormatStyle

object CalendarUtils {
    /**
     * Callback for showCalendarPopup: accept gets the checked calendar, or null when nothing was
     * checked; reject runs on the negative button and on cancel.
     */
    interface CalendarListener {
        fun accept(id: Calendar?)
        fun reject()
    }

    /**
     * Returns a list of all calendars on the device.
     * A row is still added when reading its names fails after the id was read.
     */
    fun getAllCalendars(context: Context) : List<Calendar>{
        val results = ArrayList<Calendar>()

        // A null cursor skips the block and returns the empty list below.
        context.contentResolver.query(CalendarContract.Calendars.CONTENT_URI, EVENT_PROJECTION, null, null, null)?.let {
            while (it.moveToNext()) {
                var id: Long? = null
                val strings = ArrayList<String>()

                // Names are read in the order display name, account name, owner, and their list
                // positions fill the Calendar constructor in that order. If reading the account
                // name throws, only the display name was added, so the row becomes (id, display,
                // null, null).
                try {
                    id = it.getLong(PROJECTION_ID_INDEX)
                    strings.add(it.getString(PROJECTION_DISPLAY_NAME_INDEX))
                    strings.add(it.getString(PROJECTION_ACCOUNT_NAME_INDEX))
                    strings.add(it.getString(PROJECTION_OWNER_ACCOUNT_INDEX))
                } catch (e: Exception) {} finally {
                    if (id != null)
                        results.add(Calendar(id, strings.getOrNull(0), strings.getOrNull(1), strings.getOrNull(2)))
                }
            }
            // The cursor is closed before returning; each per-row failure is caught above, so the
            // loop always reaches this point.
            it.close()
            return results
        }

        return emptyList()
    }

    /**
     * Return the device calendar sync ids
     */
    fun getCalendarSyncIds(context: Context)
            = PreferenceManager.getDefaultSharedPreferences(context).getStringSet("calendarUtils_syncCalendars", mutableSetOf())!!.map { it.toLong() }

    /**
     * Set the device calendar sync ids
     */
    fun setCalendarSyncIds(context: Context, syncIds: List<Long>)
            = PreferenceManager.getDefaultSharedPreferences(context).edit().putStringSet("calendarUtils_syncCalendars", syncIds.map { it.toString() }.toSet()).commit()

    /**
     * Clear the device calendar sync ids
     */
    fun clearSyncIds(context: Context)
            = PreferenceManager.getDefaultSharedPreferences(context).edit().putStringSet("calendarUtils_syncCalendars", null).commit()

    /**
     * Show a popup asking what calendar user prefers
     */
    fun showCalendarPopup(context: Context, listener: CalendarListener) {
        val calendars = getAllCalendars(context)
        val selectedIds = getCalendarSyncIds(context)

        // Collects the list positions of calendars whose id is stored. For calendar ids [3, 7, 9]
        // with {7} stored this gives [1]. Only the first position is preselected below, and -1
        // means nothing is checked.
        val selectedIndexes = if (selectedIds.isNotEmpty())
            calendars.mapIndexed { index, cal -> if (selectedIds.contains(cal.id)) index else -1 }.filter { it != -1 }
        else emptyList()

        val builder = androidx.appcompat.app.AlertDialog.Builder(context)
        val items = calendars.map { it.displayName ?: "Unknown Calendar" }

        val dialog = builder.setTitle("Calendar")
            .setSingleChoiceItems(items.toTypedArray(), if (selectedIndexes.isNotEmpty()) selectedIndexes.first() else -1, null)
            .setPositiveButton(android.R.string.yes) { d, _ ->
                val listView = (d as androidx.appcompat.app.AlertDialog).listView
                // The checked position is read when the button is clicked, because the choice
                // listener passed above is null.
                val selectedPosition = listView.checkedItemPosition

                // INVALID_POSITION is -1, so with nothing checked the stored ids stay unchanged
                // and getOrNull(-1) hands null to accept.
                if (selectedPosition != AdapterView.INVALID_POSITION) {
                    val calendarId = calendars[selectedPosition].id
                    // Replaces the whole stored set with this single id.
                    setCalendarSyncIds(context, listOf(calendarId))
                }

                listener.accept(calendars.getOrNull(selectedPosition))
            }
            .setNegativeButton(android.R.string.no){_, _ -> listener.reject() }
            .setOnCancelListener { listener.reject() }
            .create()

        dialog.show()
    }

    fun insertEvent(flight: FlightV2) {
        // Skip flights that already have a calendar event
        if(MyFlightsDatabase.database.calendarEventDao.hasEvent(flight.flightId) > 0)
            return

        // Get the id for the user synced calendar (assume the first one)
        val calenderIds = getCalendarSyncIds(App.app)
        // -1L marks that no calendar is chosen, and then nothing is inserted.
        val defaultId = if (calenderIds.isNotEmpty()) calenderIds[0] else -1L

        if (defaultId != -1L) {
            val values = getValues(defaultId, flight)
            try {
                val uri = App.app.contentResolver.insert(CalendarContract.Events.CONTENT_URI, values)
                // The provider returns the new event's URI, and its last path segment is the event
                // id. That id is saved so later updates and deletes can address the event.
                val eventId = uri!!.lastPathSegment!!.toLong()
                val calEventDb = CalendarEvent(flightId = flight.flightId, eventId = eventId)
                MyFlightsDatabase.database.calendarEventDao.insertCalendarEvent(calEventDb)
            } catch (ex: SecurityException) {
                // SecurityException arises when calendar permission is missing. In that case no
                // row is stored, and the sync preference is switched off.
                PreferenceManager.getDefaultSharedPreferences(App.app).edit().putBoolean("pref_application_calendar_sync", false).commit()
            }
        }
    }

    fun deleteEvent(flight: FlightV2) {
        // Without a stored row there is no known event to delete, so nothing happens.
        val calEventDb = MyFlightsDatabase.database.calendarEventDao.loadCalendarEventForFlightId(flight.flightId)

        if(calEventDb != null) {
            try {
                val uri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, calEventDb.eventId)
                App.app.contentResolver.delete(uri, null, null)

                // The row is removed only after the provider delete returns. If that delete throws
                // SecurityException, the row stays.
                MyFlightsDatabase.database.calendarEventDao.deleteCalendarEvent(calEventDb)
            } catch (ex: SecurityException) {
                PreferenceManager.getDefaultSharedPreferences(App.app).edit().putBoolean("pref_application_calendar_sync", false).commit()
            }
        }
    }

    fun updateEvent(flight: FlightV2) {
        // Only flights already linked by insertEvent are updated, and a missing row never creates
        // an event.
        val calendarEventDb = MyFlightsDatabase.database.calendarEventDao.loadCalendarEventForFlightId(flight.flightId)

        if(calendarEventDb != null) {
            // Get the id for the user synced calendar (assume the first one)
            val calenderIds = getCalendarSyncIds(App.app)
            val defaultId = if (calenderIds.isNotEmpty()) calenderIds[0] else -1L

            if(defaultId != -1L) {
                // All fields are rewritten, including CALENDAR_ID, so the event moves to whichever
                // calendar is now first in the stored set.
                val values = getValues(defaultId, flight)
                val updateUri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, calendarEventDb.eventId)

                try {
                    App.app.contentResolver.update(updateUri, values, null, null)
                } catch (ex: SecurityException) {
                    PreferenceManager.getDefaultSharedPreferences(App.app).edit().putBoolean("pref_application_calendar_sync", false).commit()
                }
            }
        }
    }

    /**
     * Builds the event title, a multi-line description and the start and end fields. Terminal,
     * gate and baggage claim show "--" when null, and dates use the localized LONG date-time
     * format.
     */
    fun getValues(calId: Long, flight: FlightV2) : ContentValues {
        val descStringBuilder = StringBuilder()
        descStringBuilder.append("${flight.displayedFlightCode} | ${flight.departureInfo.airportId} - ${flight.arrivalInfo.airportId}\n")
        descStringBuilder.append("(${flight.departureInfo.city} - ${flight.arrivalInfo.city})\n\n")
        descStringBuilder.append("\uD83D\uDEEB ${App.app.getString(R.string.share_expecteddeparture)} ${flight.departureInfo.airportId}:\n")
        descStringBuilder.append("${DateTimeFormatter.ofLocalizedDateTime(FormatStyle.LONG).format(flight.departureInfo.mostAccurateTime)}\n")
        descStringBuilder.append("${App.app.getString(R.string.dictionary_terminal)}: ${flight.departureInfo.mostAccurateTerminal
            ?: "--"} | ${App.app.getString(R.string.dictionary_gate)}: ${flight.departureInfo.mostAccurateGate ?: "--"}\n\n")
        descStringBuilder.append("\uD83D\uDEEC ${App.app.getString(R.string.share_expectedarrival)} ${flight.arrivalInfo.airportId}:\n")
        descStringBuilder.append("${DateTimeFormatter.ofLocalizedDateTime(FormatStyle.LONG).format(flight.arrivalInfo.mostAccurateTime)}\n")
        descStringBuilder.append("${App.app.getString(R.string.dictionary_terminal)}: ${flight.arrivalInfo.mostAccurateTerminal
            ?: "--"} | ${App.app.getString(R.string.dictionary_gate)}: ${flight.arrivalInfo.mostAccurateGate ?: "--"}\n\n")
        descStringBuilder.append("${App.app.getString(R.string.flight_details_baggage_claim_title)}: ${flight.arrivalInfo.mostAccurateBaggageClaim ?: "--"}\n\n")

        // Times become epoch milliseconds, the unit the provider expects for DTSTART and DTEND.
        var startTime = flight.departureInfo.mostAccurateTime!!.toInstant().toEpochMilli()
        var endTime = flight.arrivalInfo.mostAccurateTime!!.toInstant().toEpochMilli()

        // Fall back to the scheduled times when the arrival would be before the departure
        if(((endTime - startTime) < 0)) {
            startTime = flight.departureInfo.scheduledTime!!.date!!.toInstant().toEpochMilli()
            endTime = flight.arrivalInfo.scheduledTime!!.date!!.toInstant().toEpochMilli()
        }

        val values = ContentValues()
        values.put(CalendarContract.Events.DTSTART, startTime)
        values.put(CalendarContract.Events.DTEND, endTime)
        values.put(CalendarContract.Events.TITLE, "${flight.displayedFlightCode}: ${flight.departureInfo.displayCode} - ${flight.arrivalInfo.displayCode}")
        values.put(CalendarContract.Events.DESCRIPTION, descStringBuilder.toString())
        values.put(CalendarContract.Events.CALENDAR_ID, calId)
        // The time zones always come from mostAccurateTime, even when start and end fell back to
        // scheduled times.
        values.put(CalendarContract.Events.EVENT_TIMEZONE, flight.departureInfo.mostAccurateTime!!.zone.id)
        values.put(CalendarContract.Events.EVENT_END_TIMEZONE, flight.arrivalInfo.mostAccurateTime!!.zone.id)

        return values
    }

    /**
     * The column order here fixes the cursor indexes below: the account name is column 1 and the
     * display name is column 2.
     */
    private val EVENT_PROJECTION = arrayOf(
        CalendarContract.Calendars._ID,                     // 0
        CalendarContract.Calendars.ACCOUNT_NAME,            // 1
        CalendarContract.Calendars.CALENDAR_DISPLAY_NAME,   // 2
        CalendarContract.Calendars.OWNER_ACCOUNT            // 3
    )

    /**
     * Each index must match its column's position in EVENT_PROJECTION, or getAllCalendars reads
     * the wrong fields.
     */
    private const val PROJECTION_ID_INDEX = 0
    private const val PROJECTION_ACCOUNT_NAME_INDEX = 1
    private const val PROJECTION_DISPLAY_NAME_INDEX = 2
    private const val PROJECTION_OWNER_ACCOUNT_INDEX = 3
}
