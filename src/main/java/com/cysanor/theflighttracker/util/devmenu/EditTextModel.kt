/*
 * A dev menu list item that carries a hint and a callback for the entered text. It is drawn with
 * the devmenu_edittext layout.
 */
package com.cysanor.theflighttracker.util.devmenu

import com.cysanor.theflighttracker.R

data class EditTextModel(val hint: String, val function: (result: String) -> Unit) : DevItem {
    override val type get() = DevItemTypes.EditText

    override val layoutId get() = R.layout.devmenu_edittext
}
