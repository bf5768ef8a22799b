package com.cysanor.theflighttracker.features.subscription

import android.view.animation.Interpolator

/**
 * Eases the carousel's scroll in and out, so an automatic step starts and ends gently.
 */
class SubscriptionScrollInterpolator : Interpolator {

    override fun getInterpolation(input: Float): Float =
        (Math.cos((input + 1) * Math.PI) / 2.0 + 0.5).toFloat()
}
