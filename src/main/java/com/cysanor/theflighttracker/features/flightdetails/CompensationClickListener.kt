/*
 * Tells the adapter's listener the compensation row was clicked; ignored while no listener is set.
 */
package com.cysanor.theflighttracker.features.flightdetails

import android.view.View

internal class CompensationClickListener(private val holder: FlightDetailsV2Adapter.CompensationViewHolder) : View.OnClickListener {
    override fun onClick(view: View) {
           holder.adapter.listenerInterface?.compensationClicked()
    }

}
