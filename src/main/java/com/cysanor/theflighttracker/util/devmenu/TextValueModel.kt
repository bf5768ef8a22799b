package com.cysanor.theflighttracker.util.devmenu

import com.cysanor.theflighttracker.R

/**
 * value is mutable and part of equals/hashCode, so changing it changes equality.
 */
data class TextValueModel(val label: String, var value: String?) : DevItem {
    override fun getType() = DevItemTypes.TextValue

    override fun getLayoutId() = R.layout.devmenu_text
}
