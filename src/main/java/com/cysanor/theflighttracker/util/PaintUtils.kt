package com.cysanor.theflighttracker.util

import android.graphics.Paint

object PaintUtils {

    /**
     * An anti-aliased paint drawing strokes width pixels wide in color.
     */
    fun createPaint(width: Int, color: Int, cap: Paint.Cap, style: Paint.Style): Paint {
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        paint.strokeWidth = width.toFloat()
        paint.color = color
        paint.strokeCap = cap
        paint.style = style
        return paint
    }
}
