/*
 * Dialog button handler that ignores every press, whatever button index arrives.
 */
package com.cysanor.theflighttracker.features.flightdetails

import android.content.DialogInterface

internal object DialogClickListener : DialogInterface.OnClickListener {
    override fun onClick(dialogInterface: DialogInterface, i: Int) {}
}
