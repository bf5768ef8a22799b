/*
 * A ConstraintLayout that can limit both its own drawing and its children's drawing to an optional
 * rectangle. setClipRect stores the rectangle and invalidates the view, and then draw and
 * dispatchDraw apply it. A null rectangle means normal, unclipped drawing.
 */
package com.cysanor.theflighttracker.shared.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.Region
import android.os.Build
import android.util.AttributeSet
import androidx.constraintlayout.widget.ConstraintLayout

class ClippableConstraintView : ConstraintLayout {
    var rect: Rect? = null

    constructor(context: Context) : super(context) {
        if (isInEditMode)
            return

        // Clears the ViewGroup default that lets the framework skip draw and call only
        // dispatchDraw, so the clip in draw takes effect. This is not done in the layout editor
        // preview.
        setWillNotDraw(false)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        if (isInEditMode)
            return

        setWillNotDraw(false)
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    ) {
        if (isInEditMode)
            return

        setWillNotDraw(false)
    }

    override fun draw(canvas: Canvas) {


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            if (rect == null) {
                super.draw(canvas)
                return
            }

            // save and restore keep the clip within this call, so it does not carry over to
            // whatever is drawn next on the canvas.
            canvas.save()
            canvas.clipRect(rect!!)
            super.draw(canvas)
            canvas.restore()
        } else {
            if (rect != null) {
                // Below API 28, REPLACE swaps the canvas clip for rect and discards any clip set
                // by parents. That op is rejected for apps targeting API 28 and above, hence the
                // version branch. There is no save or restore here, so the clip stays on the
                // canvas.
                canvas.clipRect(rect!!, Region.Op.REPLACE)
            }
            super.draw(canvas)
        }

    }

    override fun dispatchDraw(canvas: Canvas) {
        // Applies the same clipping as draw, here to the children drawn by dispatchDraw.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            if (rect == null) {
                super.dispatchDraw(canvas)
                return
            }

            canvas.save()
            canvas.clipRect(rect!!)
            super.dispatchDraw(canvas)
            canvas.restore()
        } else {
            if (rect != null) {
                canvas.clipRect(rect!!, Region.Op.REPLACE)
            }
            super.dispatchDraw(canvas)
        }

    }

    fun setClipRect(rect: Rect?) {
        this.rect = rect
        // invalidate forces a redraw, so the new rectangle, or its removal with null, shows on the
        // next frame.
        invalidate()
    }
}
