/*
 * Looks up, inside the flight body view, the status text, the progress bar and the departure and
 * arrival sections, and wraps each section in a MyFlightsLocationContainer for binding.
 */
package com.cysanor.theflighttracker.shared.adapters

import android.view.View
import android.widget.SeekBar
import android.widget.TextView

import com.cysanor.theflighttracker.R

class MyFlightsFlightContainerViewHolder(view : View) {
    var flightStatus : TextView = view.findViewById(R.id.flight_advanced_status)
    var flightProgress : SeekBar = view.findViewById(R.id.seekBar)
    var departure = MyFlightsLocationContainer(view.findViewById(R.id.departure))
    var arrival = MyFlightsLocationContainer(view.findViewById(R.id.arrival))
}
