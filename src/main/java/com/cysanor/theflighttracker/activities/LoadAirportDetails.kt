/*
 * Loads an airport's terminal maps and timezone string from the static database on the caller's
 * dispatcher, then switches to the main thread to navigate from the airport list picker to the
 * details screen with both in a bundle.
 */
package com.cysanor.theflighttracker.activities

import android.os.Bundle

import androidx.navigation.Navigation

import com.cysanor.theflighttracker.R
import com.cysanor.theflighttracker.database.StaticFlightInfoDatabase
import com.cysanor.theflighttracker.database.models.Airport
import com.cysanor.theflighttracker.database.models.TerminalMap

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun MainActivity.loadAirportDetails(airport: Airport) {
    /** Load the Terminal Maps  */
    val sMaps =
        StaticFlightInfoDatabase.database
            .terminalMapDao()
            .loadTerminalMapForAirportId(airport.id)

    airport.timezone_id?.let {
        airport.timezone =
            StaticFlightInfoDatabase.database.timezoneDao().loadTimezoneStringWithId(it)
    }

    val args = Bundle()
    args.putSerializable("airport", airport)
    // When there are no maps the key is left out, so the details screen sees it as absent rather
    // than empty.
    if (!sMaps.isEmpty()) {
        args.putSerializable("maps", sMaps as ArrayList<TerminalMap>)
    }

    withContext(Dispatchers.Main) {
        val currentFragmentId = Navigation.findNavController(
        this@loadAirportDetails, com.flistholding.flightpluspremium.R.id.fragment_container
        ).currentDestination?.id
        // The action is only defined from the list picker, so nothing happens if the user has
        // already left that screen.
        if (currentFragmentId == R.id.listPickerAirportFragment) {
            Navigation.findNavController(this@loadAirportDetails, com.flistholding.flightpluspremium.R.id.fragment_container)
                .navigate(R.id.action_listPickerAirportFragment_to_airportDetailsFragment, args)
        }
    }
}
