/*
 * Lets DiffUtil match airports by id, ignoring letter case; the contents check returns true for
 * every pair, so matched rows are not rebound.
 */
package com.cysanor.theflighttracker.shared.models

import androidx.recyclerview.widget.DiffUtil
import com.cysanor.theflighttracker.database.models.Airport

class AirportDiffCallback : DiffUtil.ItemCallback<Airport>() {
    override fun areItemsTheSame(oldItem: Airport, newItem: Airport): Boolean {
        return (oldItem.id.equals(newItem.id, true))
    }

    override fun areContentsTheSame(oldItem: Airport, newItem: Airport): Boolean {
        return true
    }
}
