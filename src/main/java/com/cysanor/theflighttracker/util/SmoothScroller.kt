/*
 * Scroller that gives programmatic scrolls a fixed duration, 1000 ms unless setScrollDuration
 * changes it. Scrolls flagged as human-driven through setHumanTouch keep the duration the caller
 * passes. The flag stays set until it is changed, so callers set it before touch scrolling and
 * clear it afterwards.
 */
package com.cysanor.theflighttracker.util

import android.content.Context
import android.view.animation.Interpolator
import android.widget.Scroller

class SmoothScroller : Scroller {

    private var mScrollDuration = 1000 // 1 second

    constructor (context: Context) : super(context)
    constructor (context: Context, interpolator: Interpolator) : super(context, interpolator)

    private var isTouching: Boolean = false

    override fun startScroll(startX: Int, startY: Int, dx: Int, dy: Int, duration: Int) {
        // isTouching is only true when a human is scrolling;
        // programmatic scrolls use mScrollDuration instead
        super.startScroll(startX, startY, dx, dy, if (isTouching) duration else mScrollDuration)
    }

    /**
     * Without a duration argument, a human scroll falls back to Scroller's own default duration.
     */
    override fun startScroll(startX: Int, startY: Int, dx: Int, dy: Int) {
        if (isTouching)
            super.startScroll(startX, startY, dx, dy)
        else
            super.startScroll(startX, startY, dx, dy, mScrollDuration)
    }

    fun setScrollDuration(duration: Int) {
        mScrollDuration = duration
    }

    fun setHumanTouch(isTouching: Boolean) {
        this.isTouching = isTouching
    }

}
