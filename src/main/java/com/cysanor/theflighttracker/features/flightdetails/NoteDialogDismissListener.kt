/*
 * Hides the soft keyboard when the note dialog is dismissed, but only while the input method
 * manager reports itself active.
 */
package com.cysanor.theflighttracker.features.flightdetails

import android.content.Context
import android.content.DialogInterface
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout

class NoteDialogDismissListener(private val context: Context, private val fragment: FlightDetailsV2Fragment, private val layout: FrameLayout, private val edittext: EditText) : DialogInterface.OnDismissListener {

    override fun onDismiss(di: DialogInterface?) {
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        if (imm.isActive)
            // The edit text's window token points the hide request at the window holding the note
            // field.
            imm.hideSoftInputFromWindow(edittext.windowToken, 0)
    }
}
