/*
 * Callback through which the CCPA dialog reports the user's choice.
 */
package com.cysanor.ccpa

interface CCPAPermissionResultListener {
    fun onPermissionResult(result: CCPADialogResult)
}
