/*
 * A `ViewPager` whose user swiping can be switched on or off. Both touch hooks return false while
 * `allowSwipe` is false, and they call the `ViewPager` handling only when it is true. Swiping
 * starts disabled until `setAllowSwipe(true)` is called.
 */
package com.cysanor.gdpr

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent

import androidx.viewpager.widget.ViewPager

/**
 * A common ViewPager that allows to set the 'allow swipe' property.
 */
class SwipeSetViewPager : ViewPager
{
    constructor(context: Context) : super(context)
    {
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    override fun onTouchEvent(ev: MotionEvent): Boolean
    {
        return this.allowSwipe && super.onTouchEvent(ev)
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean
    {
        // Returning false here never intercepts, so touches still reach the page's own children,
        // such as its buttons.
        return this.allowSwipe && super.onInterceptTouchEvent(ev)
    }

    private var allowSwipe: Boolean = false

    fun setAllowSwipe(allowSwipe: Boolean)
    {
        this.allowSwipe = allowSwipe
    }
}
