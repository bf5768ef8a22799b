/*
 * Shows a debug panel as a system overlay window that can be dragged and resized. The constructor
 * adds the view to the WindowManager, then inflates a header, adds a vertical RecyclerView and a
 * resize handle, and sets touch listeners. The listeners edit the window's own
 * WindowManager.LayoutParams: a drag on the panel changes x/y, a drag on the handle changes
 * width/height, and both push the change with updateViewLayout. The close icon in the header
 * removes the window. Callers fill the list through the public recyclerView. The companion holds a
 * process-wide visibility flag that only its setter changes.
 */
package com.cysanor.theflighttracker.util.devmenu

import android.content.Context
import android.graphics.Color
import android.graphics.PixelFormat
import android.graphics.Point
import android.os.Build
import android.util.AttributeSet
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.cysanor.theflighttracker.R

class DevMenu @JvmOverloads constructor(ctx: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0, defStyleRes: Int = 0) : LinearLayout(ctx, attrs, defStyleAttr, defStyleRes) {

    /**
     * Public so callers can set the adapter. It fills the space between the header and the resize
     * handle.
     */
    val recyclerView: RecyclerView

    init {
        orientation = VERTICAL
        // getSize fills metrics with the display size in pixels. The window starts at half of each
        // side, so 1080x2340 gives a 540x1170 window.
        val wm = ctx.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val metrics = Point()
        wm.defaultDisplay.getSize(metrics)
        val lp: WindowManager.LayoutParams

        // TYPE_APPLICATION_OVERLAY is required from API 26 on, and older releases use TYPE_PHONE.
        // FLAG_NOT_FOCUSABLE keeps key input going to the app underneath.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            lp = WindowManager.LayoutParams(
                (metrics.x * 0.5).toInt(),
                (metrics.y * 0.5).toInt(),
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT)

            // With TOP|LEFT gravity, x and y are measured from the top-left corner, so the window
            // opens 50 px in from it.
            lp.x = 50
            lp.y = 50
            lp.gravity = Gravity.TOP or Gravity.LEFT
        } else {
            lp = WindowManager.LayoutParams(
                (metrics.x * 0.5).toInt(),
                (metrics.y * 0.5).toInt(),
                WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT)

            lp.x = 50
            lp.y = 50
            lp.gravity = Gravity.TOP or Gravity.LEFT
        }
        // The window is attached before anything else, so layoutParams later holds these
        // WindowManager params, which the touch listeners cast and edit.
        wm.addView(this, lp)


        setBackgroundColor(Color.parseColor("#66000000"))

        // When a root is given, inflate attaches the layout to it and returns the root. So header
        // refers to this DevMenu itself, and the click lookup and touch listener below act on the
        // whole panel.
        val header = View.inflate(context, R.layout.devmenu_header, this)

        recyclerView = RecyclerView(context).apply {
            layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        }
        addView(recyclerView)
        recyclerView.run {
            // addView gave the list LinearLayout.LayoutParams. MATCH_PARENT with weight 1 lets it
            // take whatever height the header and handle leave.
            layoutParams = (layoutParams as LayoutParams).apply {
                height = ViewGroup.LayoutParams.MATCH_PARENT
                weight = 1f
            }
        }

        val sizeHandle = ImageView(context).apply {
            setImageDrawable(resources.getDrawable(R.drawable.ic_photo_size_select_small_black_24dp))
            scaleType = ImageView.ScaleType.CENTER
        }
        addView(sizeHandle)
        sizeHandle.run {
            layoutParams = (layoutParams as LayoutParams).apply {
                // Width and height are raw pixels, not dp.
                gravity = Gravity.BOTTOM + Gravity.RIGHT
                width = 50
                height = 50
            }
        }

        header.findViewById<ImageView>(R.id.imageView16).setOnClickListener {
            detach()
        }

        // Dragging the header moves the overlay window
        header.setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_MOVE) {
                // This cast holds only because wm.addView ran in the constructor.
                val params = layoutParams as WindowManager.LayoutParams
                // Each ACTION_MOVE may batch earlier samples. The offset runs from the oldest
                // batched sample to the current one, so x moving from 120 to 135 adds 15 px. Moves
                // with no history change nothing.
                if (event.historySize != 0) {
                    params.x += (event.x - event.getHistoricalX(0)).toInt()
                    params.y += (event.y - event.getHistoricalY(0)).toInt()
                }
                // Reassigning the params and calling updateViewLayout is what makes the window
                // manager apply the new position.
                layoutParams = params
                wm.updateViewLayout(this@DevMenu, layoutParams)
            }
            // Returning true consumes every event, so the rest of the gesture keeps arriving here.
            true
        }

        // Dragging the handle resizes the overlay window
        sizeHandle.setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_MOVE) {
                val params = layoutParams as WindowManager.LayoutParams
                if (event.historySize != 0) {
                    // Same delta rule as the drag, applied to size. No minimum or maximum is
                    // enforced.
                    params.width += (event.x - event.getHistoricalX(0)).toInt()
                    params.height += (event.y - event.getHistoricalY(0)).toInt()
                }
                layoutParams = params
                wm.updateViewLayout(this@DevMenu, layoutParams)
            }
            true
        }


        // Forces one redraw half a second after construction.
        postDelayed({ invalidate() }, 500)
    }

    /**
     * Removes the window at once, using a WindowManager from the same context it was added with.
     */
    private fun detach() {
        val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        wm.removeViewImmediate(this)
    }

    companion object {
        /**
         * Process-wide and separate from whether any DevMenu window is attached. Only setVisible
         * changes it.
         */
        private var isVisible = false
        fun isVisible() = isVisible
        fun setVisible(b: Boolean) { isVisible = b }
    }
}
