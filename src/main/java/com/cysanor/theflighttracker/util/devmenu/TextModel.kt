/*
 * A dev menu list item with a fixed label, drawn with the devmenu_text layout.
 */
package com.cysanor.theflighttracker.util.devmenu

import com.cysanor.theflighttracker.R

data class TextModel(val label: String) : DevItem {
    override val type get() = DevItemTypes.Text

    override val layoutId get() = R.layout.devmenu_text
}
