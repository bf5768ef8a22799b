/*
 * A FrameLayout that draws a skeleton of its own layout instead of its children. dispatchDraw
 * passes the canvas to loopAndDraw. loopAndDraw walks nested ViewGroups and paints one translucent
 * rounded rectangle over each leaf view's bounds.
 */
package com.cysanor.advertfwk.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.core.view.children

class PlaceholderView(context: Context, attributeSet: AttributeSet) : FrameLayout(context, attributeSet) {

    val paint = Paint().also {
        // The alpha byte 0x0c is about 5% opacity, so the shapes show as a faint gray.
        it.color = Color.parseColor("#0c393939")
    }
    init {
        // FrameLayout skips its own draw pass by default, and this turns that pass back on.
        this.setWillNotDraw(false)
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
    }

    // Draws rounded placeholder shapes in place of the children instead of the children themselves
    override fun dispatchDraw(canvas: Canvas?) {
      // If there is no canvas, nothing is drawn, not even the children.
      if(canvas == null){
          return
      }
        loopAndDraw(this, canvas)
    }


    /**
     * Bounds are relative to each leaf's direct parent. A leaf at left 10 inside a group at left
     * 50 is painted at x 10.
     */
    fun loopAndDraw(view: View, canvas: Canvas) {
        if(view is ViewGroup) {
            view.children.forEach {
                loopAndDraw(it, canvas)
            }
        } else {
            canvas.drawRoundRect(
                view.left.toFloat(),
                view.top.toFloat(),
                view.right.toFloat(),
                view.bottom.toFloat(),
                10f, 10f, paint)
        }
    }

}
