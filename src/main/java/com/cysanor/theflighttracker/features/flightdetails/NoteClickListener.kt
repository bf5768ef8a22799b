/*
 * Each click flips the note holder between collapsed and expanded.
 */
package com.cysanor.theflighttracker.features.flightdetails

import android.view.View

internal class NoteClickListener(private val noteHolder: FlightDetailsV2Adapter.NoteViewHolder) : View.OnClickListener {
    override fun onClick(view: View) {
        noteHolder.toggleCollapsedState()
    }

}
