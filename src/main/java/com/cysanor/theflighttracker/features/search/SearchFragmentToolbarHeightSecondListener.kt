/*
 * Applies the same per-frame height update as SearchFragmentToolbarHeightListener to the given
 * toolbar container.
 */
package com.cysanor.theflighttracker.features.search

import android.animation.ValueAnimator
import androidx.constraintlayout.widget.ConstraintLayout

class SearchFragmentToolbarHeightSecondListener
internal constructor(private val toolbarConstraintLayout: ConstraintLayout) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animator: ValueAnimator) {
        val layoutParams = toolbarConstraintLayout.layoutParams
        layoutParams.height = animator.animatedValue as Int
        // Reassigning layoutParams, rather than only mutating them, makes the view request a new
        // layout with the new height.
        toolbarConstraintLayout.layoutParams = layoutParams
    }
}
