/*
 * A FrameLayout that keeps an optional clip rectangle, which onDraw applies to the canvas once its
 * own drawing is done.
 */
package com.cysanor.theflighttracker.shared.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect
import android.util.AttributeSet
import android.widget.FrameLayout

class ClippableFrameLayout : FrameLayout {

    var rect: Rect? = null

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    )

    override fun onDraw(canvas: Canvas) {
        // Because the clip is set after super.onDraw, the frame's own drawing stays unclipped, and
        // only later drawing on this canvas is limited.
        super.onDraw(canvas)
        rect?.let {
            canvas.clipRect(it)
        }
    }

    fun setClipRect(rect: Rect) {
        // There is no invalidate here, so the new rectangle takes effect only on the next redraw.
        this.rect = rect
    }
}
