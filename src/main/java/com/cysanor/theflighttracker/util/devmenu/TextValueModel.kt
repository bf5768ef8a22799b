/*
 * A dev menu list item that pairs a label with a changeable, nullable value. It reuses the
 * devmenu_text layout.
 */
package com.cysanor.theflighttracker.util.devmenu

import com.cysanor.theflighttracker.R

data class TextValueModel(val label: String, var value: String?) : DevItem {
    override val type get() = DevItemTypes.TextValue

    override val layoutId get() = R.layout.devmenu_text
}
