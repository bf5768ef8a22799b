/*
 * Finds one flight endpoint's views in an inflated card once, at construction: the airport id and
 * city text views, plus the vertical-marquee time and AM/PM fields.
 */
package com.cysanor.theflighttracker.shared.adapters

import android.view.View
import android.widget.TextView

import com.flistholding.flightpluspremium.R
import com.cysanor.theflighttracker.shared.view.VerticalMarqueeTextView

class MyFlightsLocationContainer(var itemView: View) {
    var airportId: TextView = itemView.findViewById(R.id.airportId)
    var airportCity: TextView = itemView.findViewById(R.id.city)
    var time : VerticalMarqueeTextView = itemView.findViewById(com.cysanor.theflighttracker.R.id.time)
    var amPm : VerticalMarqueeTextView = itemView.findViewById(com.cysanor.theflighttracker.R.id.amPm)
}
