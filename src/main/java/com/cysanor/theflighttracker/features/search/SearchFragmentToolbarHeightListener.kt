/*
 * Sets the toolbar container's height to the animator's current value on every animation frame.
 */
package com.cysanor.theflighttracker.features.search

import android.animation.ValueAnimator
import androidx.constraintlayout.widget.ConstraintLayout

class SearchFragmentToolbarHeightListener
internal constructor(private val toolbarConstraintLayout: ConstraintLayout) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animator: ValueAnimator) {
        val layoutParams = toolbarConstraintLayout.layoutParams
        // Casts to Int, so the animator must produce Int values, as from ofInt.
        layoutParams.height = animator.animatedValue as Int
        toolbarConstraintLayout.layoutParams = layoutParams
    }
}
