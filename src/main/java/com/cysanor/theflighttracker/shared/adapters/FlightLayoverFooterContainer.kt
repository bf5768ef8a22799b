package com.cysanor.theflighttracker.shared.adapters

import android.view.View
import android.widget.TextView

import com.cysanor.theflighttracker.R

/**
 * The footer of a flight row: how many layovers the trip has. A direct flight shows no footer.
 */
class FlightLayoverFooterContainer(val view: View) {
    private val layoverCount: TextView = view.findViewById(R.id.layover_footer_text)

    fun bindView(layoverCount: Int) {
        view.visibility = if (layoverCount > 0) View.VISIBLE else View.GONE
        this.layoverCount.text = view.resources.getQuantityString(R.plurals.layover_count, layoverCount, layoverCount)
    }
}
