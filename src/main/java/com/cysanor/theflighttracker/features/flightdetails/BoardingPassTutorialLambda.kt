/*
 * Shows a one-time tap-target highlight on the flight details menu button, prompting the user to
 * scan a boarding pass. It runs as a suspend lambda and returns early if the fragment has no view,
 * if the preference flag is set, or if the flight has or had a boarding pass. Dismissing the
 * highlight stores the flag, so later calls return early.
 */
package com.cysanor.theflighttracker.features.flightdetails

import android.app.Activity
import android.os.Bundle
import android.widget.ImageView
import androidx.preference.PreferenceManager
import com.getkeepsafe.taptargetview.TapTarget
import com.getkeepsafe.taptargetview.TapTargetView
import com.cysanor.impalaanalyticsframework.AnalyticsManager
import com.cysanor.theflighttracker.R
import com.cysanor.theflighttracker.bll.flights.flightsapiv2.FlightV2

class BoardingPassTutorialLambda(val fragment: FlightDetailsV2Fragment, private val flight: FlightV2?) : suspend () -> Unit {

    override suspend fun invoke() {

        // Without a view there is no menu button to anchor the highlight on.
        fragment.view ?: return

        val context = fragment.context!!
        val prefs = PreferenceManager.getDefaultSharedPreferences(context)
        // The flag is written only when the highlight is dismissed, so a highlight that was shown
        // but never dismissed appears again.
        if (prefs.getBoolean("BoardingPassTutorial", false))
            return

        if (flight?.boardingPass != null || fragment.hadBoardingPass)
            return

        AnalyticsManager.firebaseInstance?.logEvent("add_boarding_pass_highlight_displayed", Bundle().apply { putString("origin", "Flight Details") })

        TapTargetView.showFor(fragment.activity as Activity?, TapTarget.forView(fragment.view!!.findViewById<ImageView>(R.id.menuButton), fragment.context!!.getString(R.string.scan_boarding_pass_tutorial)),
                object : TapTargetView.Listener() {
                    override fun onTargetClick(view: TapTargetView?) {
                        super.onTargetClick(view)
                        // Tapping the button opens the menu after the default handling.
                        fragment.buildUpMenu()
                    }

                    override fun onOuterCircleClick(view: TapTargetView?) {
                        // Dismissing here triggers onTargetDismissed, which stores the flag.
                        view?.dismiss(true)
                    }

                    override fun onTargetDismissed(view: TapTargetView?, userInitiated: Boolean) {
                        super.onTargetDismissed(view, userInitiated)
                        val context = fragment.context!!
                        PreferenceManager.getDefaultSharedPreferences(context)
                                .edit()
                                .putBoolean("BoardingPassTutorial", true)
                                .commit()
                    }
                })
    }
}
