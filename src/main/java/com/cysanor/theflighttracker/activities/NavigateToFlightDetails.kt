/*
 * Uses a global action, so flight details open from whatever destination the fragment_container
 * host currently shows, with args passed through unchanged.
 */
package com.cysanor.theflighttracker.activities

import android.os.Bundle

import androidx.navigation.findNavController

import com.cysanor.theflighttracker.R

internal fun MainActivity.navigateToFlightDetails(args: Bundle) {
    findNavController(com.flistholding.flightpluspremium.R.id.fragment_container)
        .navigate(R.id.action_global_flightDetailsV2Fragment, args)
}
