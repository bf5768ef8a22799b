/*
 * Lets DiffUtil match airlines by id, ignoring letter case; the contents check returns true for
 * every pair, so matched rows are not rebound.
 */
package com.cysanor.theflighttracker.shared.models

import androidx.recyclerview.widget.DiffUtil
import com.cysanor.theflighttracker.database.models.Airline

class AirlineDiffCallback : DiffUtil.ItemCallback<Airline>() {
    override fun areItemsTheSame(oldItem: Airline, newItem: Airline): Boolean {
        return (oldItem.id.equals(newItem.id, true))
    }

    override fun areContentsTheSame(oldItem: Airline, newItem: Airline): Boolean {
        return true
    }
}
