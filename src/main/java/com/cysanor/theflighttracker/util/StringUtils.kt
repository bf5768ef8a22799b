/*
 * Treats null, the empty string and the text "null" in any letter case as missing.
 */
package com.cysanor.theflighttracker.util

object StringUtils {
    fun isNull(value: String?): Boolean {
        return "null".equals(value, ignoreCase = true) || value == null || "".equals(
            value,
            ignoreCase = true
        )
    }
}
