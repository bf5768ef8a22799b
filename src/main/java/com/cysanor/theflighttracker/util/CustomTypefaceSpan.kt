/*
 * Text span that puts a given Typeface on the paint for both drawing and measuring. It fakes any
 * bold or italic style that the old typeface had and the new one lacks.
 */
package com.cysanor.theflighttracker.util

import android.graphics.Paint
import android.graphics.Typeface
import android.text.TextPaint
import android.text.style.MetricAffectingSpan

class CustomTypefaceSpan(newType: Typeface): MetricAffectingSpan() {

    private val newType = newType

    override fun updateDrawState(ds: TextPaint) {
        applyCustomTypeFace(ds, newType)
    }

    /**
     * Applying the same change while measuring keeps the laid-out width in line with the drawn
     * glyphs.
     */
    override fun updateMeasureState(paint: TextPaint) {
        applyCustomTypeFace(paint, newType)
    }

    private fun applyCustomTypeFace(paint: Paint, tf: Typeface) {
        val oldStyle: Int
        val old = paint.typeface
        oldStyle = old?.style ?: 0

        // Example: old BOLD_ITALIC (3) and new ITALIC (2) gives 3 and not 2 = 1, so only bold is
        // faked.
        val fake = oldStyle and tf.style.inv()

        if ((fake and Typeface.BOLD) != 0) {
            paint.isFakeBoldText = true
        }

        if ((fake and Typeface.ITALIC) != 0) {
            // A negative skew slants the glyphs to the right to mimic italic.
            paint.textSkewX = -0.25f
        }

        paint.typeface = tf
    }

}
