package com.cysanor.theflighttracker.features.trips

import com.cysanor.theflighttracker.shared.models.Trip

import kotlinx.coroutines.Job

/**
 * Receives the answer of the add-to-trip dialog (TripPopup, AddToTripAdapter): the trips chosen,
 * a new one among them, or the dialog's cancel.
 */
interface TripPopupListener {
    fun confirm(trips: List<Trip>): Job
    fun reject()
}
