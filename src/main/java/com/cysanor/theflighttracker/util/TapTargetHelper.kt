package com.cysanor.theflighttracker.util

import android.app.Activity
import android.graphics.Typeface
import android.view.View
import androidx.preference.PreferenceManager
import com.getkeepsafe.taptargetview.TapTarget
import com.getkeepsafe.taptargetview.TapTargetView
import com.cysanor.theflighttracker.R

object TapTargetHelper {

    fun showTargetForView(
        atx: Activity,
        target: View,
        title: Int?,
        description: Int?,
        key: String?
    ) {
        // A null resource id gives empty text instead of a lookup.
        val titleString = title?.let { atx.getString(it) } ?: ""
        val descriptionString = description?.let { atx.getString(it) } ?: ""

        val tapTarget = TapTarget
            .forView(target, titleString, descriptionString)
            .outerCircleColor(R.color.blue) // Specify a color for the outer circle
            .outerCircleAlpha(0.96f) // Specify the alpha amount for the outer circle
            .targetCircleColor(R.color.White) // Specify a color for the target circle
            .titleTextSize(20) // Specify the size of the title text
            .titleTextColor(R.color.White) // Specify the color of the title text
            .descriptionTextSize(14) // Specify the size of the description text
            .descriptionTextColor(R.color.White) // Specify the color of the description text
            .textColor(R.color.White) // Specify a color for both the title and description text
            .textTypeface(Typeface.SANS_SERIF) // Specify a typeface for the text
            .dimColor(R.color.Black) // Dim behind the view with the given color
            .drawShadow(true) // Whether to draw a drop shadow or not
            .tintTarget(true) // Whether to tint the target view's color
            .transparentTarget(false) // Specify whether the target is transparent (displays the content underneath)
            .targetRadius(60) // Specify the target radius
            .cancelable(true)
        // Whether tapping outside the outer circle dismisses the view

        TapTargetView.showFor(atx, tapTarget, object : TapTargetView.Listener() {
            override fun onTargetClick(view: TapTargetView) {
                // Target clicks keep the library's default handling.
                super.onTargetClick(view)
            }

            override fun onOuterCircleClick(view: TapTargetView?) {
                // Tapping outside the target dismisses with animation, and this throws if the
                // library passes a null view.
                view!!.dismiss(true)
            }

            // Runs on every dismissal, whether from the target, outside it or a cancel. commit()
            // writes false under key before returning, and a null key stores nothing.
            override fun onTargetDismissed(view: TapTargetView?, userInitiated: Boolean) {
                super.onTargetDismissed(view, userInitiated)
                if (key != null) {
                    PreferenceManager.getDefaultSharedPreferences(atx)
                        .edit()
                        .putBoolean(key, false)
                        .commit()
                }
            }
        })

    }
}
