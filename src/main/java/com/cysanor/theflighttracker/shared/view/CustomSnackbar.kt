/*
 * Builds a snackbar on the Material transient bar from a custom layout. make inflates the layout,
 * wires a vertical scale animation to it and sets the duration. Setters chained on the returned
 * instance then fill in the text, the icon and the action button. Each setter looks up its child
 * view by id on every call.
 */
package com.cysanor.theflighttracker.shared.view

import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.core.view.ViewCompat
import com.google.android.material.snackbar.BaseTransientBottomBar
import com.cysanor.theflighttracker.R

/**
 * The constructor is private, so instances come only from make, which supplies the matching
 * content view and callback.
 */
class CustomSnackbar private constructor(parent: ViewGroup, content: View, callback: ContentViewCallback) :
    BaseTransientBottomBar<CustomSnackbar>(parent, content, callback) {


    fun setDrawable(d: Drawable): CustomSnackbar {
        val textView = view.findViewById<View>(R.id.snackbar_text) as TextView
        // Places the drawable to the left of the text at its intrinsic size and clears the other
        // three sides.
        textView.setCompoundDrawablesWithIntrinsicBounds(d, null, null, null)
        return this
    }

    fun setText(text: CharSequence): CustomSnackbar {
        val textView = view.findViewById<TextView>(R.id.snackbar_text)
        textView.text = text
        return this
    }

    fun setText(resId: Int): CustomSnackbar {
        // Resolves the string through the bar's context; an unknown id throws
        // Resources.NotFoundException.
        val text = context.resources.getString(resId)
        return setText(text)
    }

    fun setAction(text: CharSequence, listener: (View) -> Unit): CustomSnackbar {
        val button = view.findViewById<Button>(R.id.snackbar_action)
        button.text = text
        // Makes the button visible, so an action set here shows whatever the button's initial
        // visibility was.
        button.visibility = View.VISIBLE
        button.setOnClickListener { v ->
            listener(v)
            // Runs the listener first and then dismisses, so every tap on the action also closes
            // the snackbar.
            dismiss()
        }
        return this
    }

    fun setAction(resId: Int, listener: (View) -> Unit): CustomSnackbar {
        val text = context.resources.getString(resId)
        return setAction(text, listener)
    }

    private class ContentViewCallback(
        private val content: View
    ) : BaseTransientBottomBar.ContentViewCallback {

        override fun animateContentIn(delay: Int, duration: Int) {
            // The content starts at zero vertical scale and grows to full height. The ViewCompat
            // animator starts by itself, with no explicit start call.
            ViewCompat.setScaleY(content, 0f)
            ViewCompat
                .animate(content)
                .scaleY(1f).setDuration(duration.toLong())
                .setStartDelay(delay.toLong())
        }

        override fun animateContentOut(delay: Int, duration: Int) {
            // Mirrors animateContentIn, shrinking the content from full height to zero.
            ViewCompat.setScaleY(content, 1f)
            ViewCompat
                .animate(content)
                .scaleY(0f).setDuration(duration.toLong())
                .setStartDelay(delay.toLong())
        }
    }

    companion object {
        public fun make(parent: ViewGroup, duration: Int): CustomSnackbar {
            val content =
                LayoutInflater.from(parent.context).inflate(R.layout.flightdetails_snackbar,
                    parent, false)
            val callback = ContentViewCallback(content)
            val customSnackbar = CustomSnackbar(parent, content, callback)
            // Removes any padding on the bar's view so the custom layout fills it edge to edge.
            customSnackbar.view.setPadding(0, 0, 0, 0)
            customSnackbar.setDuration(duration)
            return customSnackbar
        }
    }
}
