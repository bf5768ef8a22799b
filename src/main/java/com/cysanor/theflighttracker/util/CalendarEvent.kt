/*
 * Ties a flight id to a calendar event id; id defaults to 0 and reminderId to null.
 */
package com.cysanor.theflighttracker.util

data class CalendarEvent(
    val id: Long = 0,
    val eventId: Long,
    val reminderId: Long? = null,
    val flightId: String
)
