/*
 * Forwards a boarding-pass click to the adapter's listener; with no listener nothing is evaluated,
 * otherwise flight and boarding pass must be non-null.
 */
package com.cysanor.theflighttracker.features.flightdetails

import android.view.View

internal class BoardingPassViewHolderClickListener(private val holder: FlightDetailsV2Adapter.BoardingPassViewHolder) : View.OnClickListener {
    override fun onClick(view: View) {
        holder.adapter.listenerInterface?.boardingPassClicked(holder.adapter.flight?.boardingPass!!)
    }

}
