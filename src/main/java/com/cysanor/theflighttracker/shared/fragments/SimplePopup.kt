/*
 * Shows a full-screen dialog with a title, a subtitle, a text body and an optional image, built
 * through createInstance and filled in onViewCreated. The four strings live in plain fields rather
 * than in an arguments bundle, so onSaveInstanceState writes them out and onCreateDialog reads
 * them back after the fragment is recreated. DialogFragment calls onCreateDialog before the view
 * is created, so restored values are in place when onViewCreated binds them to the layout.
 */
package com.cysanor.theflighttracker.shared.fragments

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.cysanor.framework.core.graphics.CrGraphicsManager
import com.cysanor.networkingframework.network.CallBack
import com.cysanor.theflighttracker.R

class SimplePopup : DialogFragment() {
    // undefined titleString will show empty string
    // undefined description will show empty string
    // undefined imageUrl will NOT show image view
    private var titleString:String? = null
    private var subtitle:String? = null
    private var description:String? = null
    private var imageUrl:String? = null

    companion object {
        /**
         * Sets the fields directly on the new instance; with no arguments bundle, only
         * onSaveInstanceState carries them across recreation.
         */
        fun createInstance(title:String?, subtitle:String?, description:String?, imageUrl:String?) : SimplePopup {
            val result = SimplePopup()
            result.titleString = title
            result.subtitle = subtitle
            result.description = description
            result.imageUrl = imageUrl
            return result
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        if(savedInstanceState != null) {
            // Only null fields are refilled, so values already on this instance take priority over
            // the saved bundle.
            if(titleString == null) titleString = savedInstanceState.getString("titleString")
            if(subtitle == null) subtitle = savedInstanceState.getString("subtitle")
            if(description == null) description = savedInstanceState.getString("description")
            if(imageUrl == null) imageUrl = savedInstanceState.getString("imageUrl")
        }
        val result = super.onCreateDialog(savedInstanceState)
        // The title bar has to be dropped before the dialog's content is set, and DialogFragment
        // sets that content after this method returns.
        result.requestWindowFeature(Window.FEATURE_NO_TITLE)
        return result
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // These keys must match the ones onCreateDialog reads back, or restored fields stay null.
        outState.putString("titleString", titleString)
        outState.putString("subtitle", subtitle)
        outState.putString("description", description)
        outState.putString("imageUrl", imageUrl)
    }

    override fun onResume() {
        super.onResume()
        // Runs in onResume, when the dialog window already exists, to stretch it to the full width
        // and height of the screen.
        dialog!!.window!!.attributes!!.width = ViewGroup.LayoutParams.MATCH_PARENT
        dialog!!.window!!.attributes!!.height = ViewGroup.LayoutParams.MATCH_PARENT
        // Assigning the same params object back makes the window apply the new size; editing it in
        // place alone leaves the shown dialog unchanged.
        dialog!!.window!!.attributes = dialog!!.window!!.attributes
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onStop() {
        super.onStop()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view: View = inflater.inflate(R.layout.info_popup_layout, container, false)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val image = view.findViewById<ImageView>(R.id.info_popup_image)

        // A value starting with http goes to the URL overload of loadBitmap; any other non-null
        // value is read as an integer and, when it is nonzero, goes to the integer overload, whose
        // callback makes the image visible.
        if(imageUrl != null && imageUrl!!.startsWith("http")) {
            CrGraphicsManager.loadBitmap(imageUrl!!, image)
        } else if(imageUrl != null && imageUrl!!.toInt() != 0) {
            CrGraphicsManager.loadBitmap(imageUrl!!.toInt(), image, true, object : CallBack {
                override fun callback(result: Any?, responseCode: Int) {
                    image.visibility = View.VISIBLE
                }
            }, false)
        }

        val title = view.findViewById<TextView>(R.id.info_popup_title)
        val subtitle = view.findViewById<TextView>(R.id.info_popup_subtitle)
        val text = view.findViewById<TextView>(R.id.info_popup_text)

        title.text = titleString
        subtitle.text = this.subtitle

        if(description == null) description = ""

        // Literal backslash sequences become real control characters, so text stored as A\nB with
        // a backslash shows as two lines.
        text.text = description!!.replace("\\n", "\n").replace("\\r", "\r")
    }
}
