/*
 * A dialog click listener for the permission rationale that does nothing.
 */
package com.cysanor.theflighttracker.features.flightdetails

import android.content.DialogInterface

object PermissionRationaleNoOpClickListener : DialogInterface.OnClickListener {

    override fun onClick(di: DialogInterface?, it: Int) {}
}
