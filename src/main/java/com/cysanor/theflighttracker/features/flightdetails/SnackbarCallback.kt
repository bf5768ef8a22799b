/*
 * Raises the flight-details bottom sheet while a custom snackbar is shown, and lowers it once the
 * snackbar is dismissed, acting on the view with id details_root inside the owning fragment. On
 * show it sets the bottom padding, peek height and anchor offset at once. On any dismissal other
 * than a manual or action one, it animates the padding back down and lowers the other two values
 * by the same 48dp. Both callbacks first check that the fragment is still added and still has an
 * activity and a view.
 */
package com.cysanor.theflighttracker.features.flightdetails

import android.animation.ValueAnimator
import android.util.TypedValue

import androidx.constraintlayout.widget.ConstraintLayout

import com.google.android.material.snackbar.BaseTransientBottomBar
import com.cysanor.theflighttracker.R
import com.cysanor.theflighttracker.shared.view.CustomSnackbar
import com.trafi.anchorbottomsheetbehavior.AnchorBottomSheetBehavior

class SnackbarCallback internal constructor(private val fragment: FlightDetailsV2Fragment) : BaseTransientBottomBar.BaseCallback<CustomSnackbar>() {

    override fun onDismissed(transientBottomBar: CustomSnackbar, event: Int) {
        super.onDismissed(transientBottomBar, event)
        if (fragment.isAdded && fragment.activity != null && fragment.view != null) {
            // A manual or action dismissal brings the snackbar straight back through the fragment,
            // leaving the raised layout in place.
            if (event == DISMISS_EVENT_MANUAL || event == DISMISS_EVENT_ACTION) {
                fragment.showSnackbar()
            } else {

                // Padding shrinks from 96dp to 48dp over 400ms; at density 2.0 that is 192px down
                // to 96px, animated as floats and truncated to int.
                val animator = ValueAnimator.ofFloat(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 96f, fragment.getResources().getDisplayMetrics()), TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48f, fragment.getResources().getDisplayMetrics()))
                animator.addUpdateListener { animation ->
                    if (fragment.isAdded && fragment.activity != null && fragment.view != null) {
                        val constraintLayout = fragment.view?.findViewById<ConstraintLayout>(R.id.details_root)
                        if (constraintLayout != null) {
                            constraintLayout.setPadding(0, 0, 0, (animation.animatedValue as Float).toInt())
                        }
                    } else {
                        // Each frame rechecks the fragment, and the animation is cancelled once
                        // its view is gone so no later frame touches a detached layout.
                        animator.cancel()
                    }
                }
                animator.duration = 400
                animator.start()
                val behavior = AnchorBottomSheetBehavior.from(fragment.view!!.findViewById<ConstraintLayout>(R.id.details_root))
                behavior.peekHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100f, fragment.getResources().getDisplayMetrics()).toInt()
                // With a 2000px tall view at density 2.0 this is 2000 - 864 = 1136px.
                behavior.anchorOffset = (fragment.view!!.height - TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 432f, fragment.getResources().getDisplayMetrics())).toInt()
            }
        }
    }

    override fun onShown(transientBottomBar: CustomSnackbar) {
        super.onShown(transientBottomBar)
        if (fragment.isAdded && fragment.activity != null && fragment.view != null) {
            val constraintLayout = fragment.view!!.findViewById<ConstraintLayout>(R.id.details_root)
            constraintLayout.setPadding(0, 0, 0, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 96f, fragment.getResources().getDisplayMetrics()).toInt())
            val behavior = AnchorBottomSheetBehavior.from(fragment.view!!.findViewById<ConstraintLayout>(R.id.details_root))
            // Peek height and anchor offset are each 48dp larger than the values restored in
            // onDismissed, matching the 48dp difference in padding.
            behavior.peekHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 148f, fragment.getResources().getDisplayMetrics()).toInt()
            behavior.anchorOffset = (fragment.view!!.height - TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 480f, fragment.getResources().getDisplayMetrics())).toInt()
        }
    }
}
