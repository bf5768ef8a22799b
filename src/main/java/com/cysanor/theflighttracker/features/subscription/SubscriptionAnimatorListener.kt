package com.cysanor.theflighttracker.features.subscription

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator

/**
 * Chains the plan highlight: when the expand animation ends, the next one (the settle-back
 * shrink) starts.
 */
class SubscriptionAnimatorListener(private val next: ValueAnimator) : AnimatorListenerAdapter() {

    override fun onAnimationEnd(animation: Animator) {
        next.start()
    }
}
