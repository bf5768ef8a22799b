package com.cysanor.theflighttracker.util.devmenu

import com.cysanor.theflighttracker.R

/**
 * Row that collects text for function. Equality includes the lambda's identity.
 */
data class EditTextModel(val hint: String, val function: (result: String) -> Unit) : DevItem {
    override fun getType() = DevItemTypes.EditText

    override fun getLayoutId() = R.layout.devmenu_edittext
}
