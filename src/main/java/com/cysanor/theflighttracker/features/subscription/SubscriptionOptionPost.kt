package com.cysanor.theflighttracker.features.subscription

import android.view.View
import android.widget.RelativeLayout

/**
 * Runs once a plan option has been laid out. With its container, the container stops clipping
 * its children, so an enlarged option and the badge above it draw in full. Without it, the option
 * is the one highlighted by default and gets the highlighted scale (1.10, where a tap's animation
 * settles).
 */
class SubscriptionOptionPost(private val option: View, private val container: RelativeLayout? = null) : Runnable {

    override fun run() {
        if (container != null) {
            container.clipChildren = false
            container.clipToPadding = false
        } else {
            option.scaleX = 1.1f
            option.scaleY = 1.1f
        }
    }
}
