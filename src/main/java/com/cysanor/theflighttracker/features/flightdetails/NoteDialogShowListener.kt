/*
 * Focuses the note field when the note dialog appears, puts the cursor after its text and asks for
 * the soft keyboard.
 */
package com.cysanor.theflighttracker.features.flightdetails

import android.content.Context
import android.content.DialogInterface
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout

class NoteDialogShowListener(private val context: Context, private val fragment: FlightDetailsV2Fragment, private val layout: FrameLayout, private val edittext: EditText) : DialogInterface.OnShowListener {

    override fun onShow(di: DialogInterface?) {
        edittext.requestFocus()
        // With a 12-character note, the cursor lands at index 12, so typing appends.
        edittext.setSelection(edittext.length())
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        if (imm.isActive)
            imm.showSoftInput(edittext, 0)
    }
}
