/*
 * Turns an intent's "data" extra, used as a flight ID, into a bundle for the activity. The flight
 * is looked up in the saved flights first and fetched from the server only if it is not saved
 * there. If either the extra or the flight is missing, the method returns without touching the
 * activity. The activity call runs on the main dispatcher.
 */
package com.cysanor.theflighttracker.activities

import android.content.Intent
import android.os.Bundle
import com.cysanor.theflighttracker.bll.flights.flightsapiv2.FlightV2
import com.cysanor.theflighttracker.bll.flights.flightsapiv2.SearchFlightsCompanion
import com.cysanor.theflighttracker.database.MyFlightsDatabase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class MainActivityProcessIntentCoroutine(
    private val activity: MainActivity,
    private val intent: Intent
) {

    suspend operator fun invoke() {
        val data: String? =  this.intent.extras?.getString("data")
        if (data == null) {
            return
        }

        val bundle = Bundle().apply {
            putString("flightId", data)
        }

        // The elvis operator means the server is asked only when the local lookup returns null.
        val flight: FlightV2? = MyFlightsDatabase.getDatabase().flightDao.getMyFlight(data) ?:
        SearchFlightsCompanion.getUpdatedFlightSynchronous(data)
        if (flight == null) return
        bundle.putSerializable("flight", flight)
        bundle.putString("previous_screen", "Notification")

        // The lookups run on the caller's dispatcher, and only the hand-off to the activity
        // switches to the main thread.
        withContext(Dispatchers.Main) {
            activity.processIntentInlinedRun(bundle, data)

        }
    }
}
