/*
 * Reports the soft keyboard opening or closing by watching every global layout of the activity's
 * content view. At each layout it compares the visible window frame height with the height seen at
 * the previous layout. A shrink or a growth by a factor of at least 1.3 sets isKeyboardVisible
 * and, if a listener is set, notifies it with VISIBLE or HIDDEN. Smaller changes are ignored.
 */
package com.cysanor.theflighttracker.util

import android.app.Activity
import android.graphics.Rect
import android.view.View
import android.view.ViewTreeObserver

class SoftKeyboardState(activity: Activity) {

    private val decorView: View = activity.findViewById(android.R.id.content)
    private var listener: OnKeyboardStateChangedListener? = null
    var isKeyboardVisible = false

    init {
        initKeyboardListener()
    }

    fun setOnKeyboardStateChangedListener(listener: OnKeyboardStateChangedListener) {
        this.listener = listener
    }

    private fun initKeyboardListener() {
        decorView.viewTreeObserver.addOnGlobalLayoutListener(
            object : ViewTreeObserver.OnGlobalLayoutListener {
                private val windowVisibleDisplayFrame = Rect()
                private var lastVisibleDecorViewHeight: Float = 0.0F
                override fun onGlobalLayout() {
                    // For example, a height falling from 1800 to 1200 gives a ratio of 1.5, so the
                    // state becomes VISIBLE, while 1800 to 1500 gives 1.2, so nothing changes.
                    val kb = 1.3f
                    decorView.getWindowVisibleDisplayFrame(windowVisibleDisplayFrame)
                    val visibleDecorViewHeight = windowVisibleDisplayFrame.height().toFloat()

                    // The first layout only records a baseline height, since there is nothing to
                    // compare it against.
                    if (lastVisibleDecorViewHeight != 0f) {
                        if (lastVisibleDecorViewHeight > visibleDecorViewHeight &&
                            lastVisibleDecorViewHeight / visibleDecorViewHeight >= kb
                        ) {
                            isKeyboardVisible = true
                            if (listener != null) listener!!.onKeyboardStateChanged(VISIBLE)
                        } else if (lastVisibleDecorViewHeight < visibleDecorViewHeight &&
                            visibleDecorViewHeight / lastVisibleDecorViewHeight >= kb
                        ) {
                            isKeyboardVisible = false
                            if (listener != null) listener!!.onKeyboardStateChanged(HIDDEN)
                        }
                    }
                    // This is updated on every layout, so each comparison is against the layout
                    // immediately before it.
                    lastVisibleDecorViewHeight = visibleDecorViewHeight
                }
            }
        )
    }

    interface OnKeyboardStateChangedListener {
        fun onKeyboardStateChanged(state: Int)
    }

    companion object {
        val HIDDEN = 0
        var VISIBLE = 1
            private set
    }
}
