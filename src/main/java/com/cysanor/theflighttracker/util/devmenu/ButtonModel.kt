/*
 * Menu entry pairing a label with a click action; its type and layout make the adapter bind it as
 * a button.
 */
package com.cysanor.theflighttracker.util.devmenu

import com.cysanor.theflighttracker.R

data class ButtonModel(val label: String, val function: () -> Unit) : DevItem {
    override val type: DevItemTypes
            get() = DevItemTypes.Button

    override val layoutId: Int
        get() = R.layout.devmenu_button
}
