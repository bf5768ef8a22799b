/*
 * Reports every touch as consumed, so the view's own touch handling is skipped.
 */
package com.cysanor.theflighttracker.features.flightdetails

import android.view.MotionEvent
import android.view.View

internal object FlightTouchListener : View.OnTouchListener {
    override fun onTouch(view: View, motionEvent: MotionEvent): Boolean {
        return true
    }

}
