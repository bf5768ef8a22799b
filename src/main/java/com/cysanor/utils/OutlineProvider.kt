/*
 * Sets a view's outline to its background's bounds with corners rounded by 2 dp.
 */
package com.cysanor.utils

import android.graphics.Outline
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.util.TypedValue
import android.view.View
import android.view.ViewOutlineProvider

class OutlineProvider : ViewOutlineProvider() {


    val scaleX = 1
    val scaleY = 1
    var yShift = 0
        private set
    /**
     * Reused across calls; with no background the previous bounds stay, an empty rect at first.
     */
    var rect: Rect = Rect()



    override fun getOutline(view: View?, outline: Outline?) {
        view?.let {
            val backGround : Drawable? = it.background
            backGround?.copyBounds(rect)
            // One dp in pixels, e.g. 3 px at density 3.0, doubled below to 6 px.
            val cornerRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1F, it.resources.displayMetrics)

            rect.offset(0, 0)
            outline?.setRoundRect(rect, cornerRadius * 2)
        }

    }

}
