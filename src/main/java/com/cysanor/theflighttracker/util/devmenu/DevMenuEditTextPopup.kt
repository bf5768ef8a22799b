/*
 * Shows an overlay window with one text field and an OK button. The constructor adds the window at
 * half the screen size, 50 px from the top-left corner, and inflates the input layout under the
 * app theme. When OK is pressed, the entered text goes to the result callback and the window is
 * removed. Set result before the user can press OK; while it is null, OK only closes the window.
 */
package com.cysanor.theflighttracker.util.devmenu

import android.content.Context
import android.graphics.Color
import android.graphics.PixelFormat
import android.graphics.Point
import android.os.Build
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.FrameLayout

import androidx.appcompat.view.ContextThemeWrapper

import com.google.android.material.textfield.TextInputLayout
import com.cysanor.theflighttracker.R

class DevMenuEditTextPopup @JvmOverloads constructor(ctx: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(ctx, attrs, defStyleAttr) {

    /**
     * Receives the entered text, or an empty string when the input layout has no EditText.
     */
    var result: ((String) -> Unit)? = null

    init {
        val wm = ctx.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val metrics = Point()
        wm.defaultDisplay.getSize(metrics)
        val lp: WindowManager.LayoutParams
        // Flags are 0 here, not FLAG_NOT_FOCUSABLE, so this window can take focus and keyboard
        // input for the text field.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            lp = WindowManager.LayoutParams(
                (metrics.x * 0.5).toInt(),
                (metrics.y * 0.5).toInt(),
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                0,
                PixelFormat.TRANSLUCENT)

            lp.x = 50
            lp.y = 50
            lp.gravity = Gravity.TOP or Gravity.LEFT
        } else {
            lp = WindowManager.LayoutParams(
                (metrics.x * 0.5).toInt(),
                (metrics.y * 0.5).toInt(),
                WindowManager.LayoutParams.TYPE_PHONE,
                0,
                PixelFormat.TRANSLUCENT)

            lp.x = 50
            lp.y = 50
            lp.gravity = Gravity.TOP or Gravity.LEFT
        }
        wm.addView(this, lp)

        setBackgroundColor(Color.parseColor("#CC000000"))
        // The ContextThemeWrapper makes the Material TextInputLayout inflate with the app theme's
        // attributes.
        val popup = View.inflate(ContextThemeWrapper(ctx, R.style.AppTheme), R.layout.devmenu_edittext_popup, this)
        popup.findViewById<Button>(R.id.okButton).setOnClickListener {
            if (result != null) {
                val editText = popup.findViewById<TextInputLayout>(R.id.inputLayout).editText
                // Every step is null-safe, so the callback always gets a non-null string.
                result?.invoke(editText?.text?.toString() ?: "")
                detach()
            } else {
                detach()
            }

        }

    }

    private fun detach() {
        val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        wm.removeViewImmediate(this)
    }
}
