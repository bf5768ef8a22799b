/*
 * Toggles tracking of the fragment's flight: it either stops tracking or starts it, updates the
 * fragment's tracking flag and records the outcome in a shared AtomicBoolean that a waiting thread
 * reads after the latch opens. Storage calls run on the calling thread, while toasts, the
 * interstitial ad and the bottom-bar badge are posted to the UI thread.
 */
package com.cysanor.theflighttracker.features.flightdetails

import android.os.Bundle
import android.widget.Toast

import com.cysanor.theflighttracker.App
import com.cysanor.theflighttracker.R
import com.cysanor.theflighttracker.activities.MainActivity
import com.cysanor.theflighttracker.database.FlightTrackUtils

import java.util.concurrent.CountDownLatch
import java.util.concurrent.atomic.AtomicBoolean

class TrackButtonTask(private val fragment: FlightDetailsV2Fragment, private val tracked: AtomicBoolean, private val latch: CountDownLatch) : Runnable {
    override fun run() {
        if (fragment.activity != null && fragment.view != null) {
            if (fragment.tracking) {
                fragment.tracking = false
                // tracked ends up true only when unTrackFlight returns 0.
                tracked.set(FlightTrackUtils.unTrackFlight(fragment.flight) == 0)
                fragment.activity?.runOnUiThread {
                    Toast.makeText(fragment.getContext(), R.string.stopped_tracking_flight, Toast.LENGTH_LONG).show()
                }
            } else {
                // This run is Kotlin's scope function, not a recursive call to this Runnable's
                // run.
                run {
                    val b = Bundle()
                    b.putString("origin", "Flight Details")
                    b.putString("previous_screen", fragment.previousScreen)
                    fragment.tracking = true
                    // flight must be non-null on this path; the flag is set on the object before
                    // trackFlight receives it.
                    fragment.flight!!.isBeingTracked = true
                    FlightTrackUtils.trackFlight(fragment.flight!!, b)
                    tracked.set(true)
                    fragment.activity?.runOnUiThread {
                        val mainActivity = fragment.activity as MainActivity
                        // The interstitial is skipped in widget configuration mode and for ad-free
                        // or subscribed users.
                        if (!mainActivity.isWidgetConfigMode && !App.inAppPurchaseManager.isAdFree() && !App.inAppPurchaseManager.isSubbed()) {
                            App.advertisementManager.triggerInterstitial(fragment.getString(R.string.ads_interstitial_flightadded))
                        }
                        Toast.makeText(fragment.getContext(), R.string.tracking_flight, Toast.LENGTH_LONG).show()
                        mainActivity.addBadgeToBottombar(1)
                    }
                }
            }
        }
        // Counted down after tracked is set, so a waiting thread reads the final value; also when
        // the fragment is gone, so the caller never waits forever.
        latch.countDown()
    }
}
