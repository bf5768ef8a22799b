/*
 * Defines a showable popup; by default onCancel does nothing and loadIfNotFirst returns false.
 */
package com.cysanor.framework.core.popups

import android.content.Context
import android.os.Bundle

interface Popup {
    fun show(ctx: Context, data: Bundle? = null)

    fun onCancel() {}

    fun loadIfNotFirst(): Boolean = false

}
