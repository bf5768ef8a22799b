/*
 * A dialog click listener whose onClick does nothing.
 */
package com.cysanor.theflighttracker.features.flightdetails

import android.content.DialogInterface

object NoteDialogCancelListener : DialogInterface.OnClickListener {

    override fun onClick(di: DialogInterface?, it: Int) {}
}
