/*
 * Shows the saved-flight tutorial when the first-time preference flag is unset and at least one
 * flight is saved.
 */
package com.cysanor.theflighttracker.activities

import androidx.preference.PreferenceManager
import com.cysanor.framework.core.async.SyncHelper
import com.cysanor.theflighttracker.database.MyFlightsDatabase

internal class MainActivityShowMyFlightTutorialIfNeeded(
    private val activity: MainActivity
) : Runnable {

    override fun run() {
        val firstTimeTutorialShown: Boolean =
            PreferenceManager.getDefaultSharedPreferences(activity)
                    .getBoolean("FIRST_TIME_TUTORIAL_SHOWN", false)
        // The flag is checked first, so the flight count query is skipped once the flag is true.
        if (!firstTimeTutorialShown && MyFlightsDatabase.getDatabase().flightDao.myFlightCount() != 0) {

            SyncHelper.run {
                activity.showMyFlightTutorial()
            }
        }
    }
}
