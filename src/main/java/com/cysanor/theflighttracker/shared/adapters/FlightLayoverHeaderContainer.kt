/*
 * Fills the header of one flight row from its departure time, status and two flags. bindView sets
 * the date text, its colour and both marks on every call, so a recycled row keeps nothing from the
 * flight it showed before.
 */
package com.cysanor.theflighttracker.shared.adapters

import android.view.View
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.cysanor.theflighttracker.R
import com.cysanor.theflighttracker.bll.flights.flightsapiv2.LegacyFlightStatus

import java.util.Locale

import org.threeten.bp.ZonedDateTime
import org.threeten.bp.format.DateTimeFormatter

/**
 * The line above a flight row: its departure day in the colour of its status, and marks for a note
 * and a boarding pass.
 */
class FlightLayoverHeaderContainer(val view: View) {
    private val date: TextView = view.findViewById(R.id.layover_header_date)
    private val note: View = view.findViewById(R.id.layover_header_note)
    private val boardingPass: View = view.findViewById(R.id.layover_header_pass)

    fun bindView(departure: ZonedDateTime, status: LegacyFlightStatus, hasNote: Boolean, hasPass: Boolean) {
        // Formatted in the departure's own zone, with the short day and month names of the device
        // locale.
        date.text = DateTimeFormatter.ofPattern("EE, dd MMM yyyy", Locale.getDefault()).format(departure)
        // Only Active, Landed and Cancelled get their own colour; every other status is grey.
        val color = when (status) {
            LegacyFlightStatus.Active -> R.color.flightstatus_active
            LegacyFlightStatus.Landed -> R.color.flightstatus_landed
            LegacyFlightStatus.Cancelled -> R.color.flightstatus_cancelled
            else -> R.color.graycolorprogressbar
        }
        date.setTextColor(ContextCompat.getColor(view.context, color))
        // GONE rather than INVISIBLE, so a hidden mark takes no space in the line.
        note.visibility = if (hasNote) View.VISIBLE else View.GONE
        boardingPass.visibility = if (hasPass) View.VISIBLE else View.GONE
    }
}
