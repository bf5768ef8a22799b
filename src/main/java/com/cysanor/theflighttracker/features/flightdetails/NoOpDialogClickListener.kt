package com.cysanor.theflighttracker.features.flightdetails

import android.content.DialogInterface

/**
 * Closing the dialog is left to the default behaviour; the click itself does nothing.
 */
internal object NoOpDialogClickListener : DialogInterface.OnClickListener {
    /**
     * This method will be invoked when a button in the dialog is clicked.
     *
     * @param dialog The dialog that received the click.
     * @param which The button that was clicked (ex.
     * [DialogInterface.BUTTON1]) or the position
     * of the item clicked.
     */
    override fun onClick(dialog: DialogInterface?, which: Int) {
    }


}
