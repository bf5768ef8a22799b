package com.cysanor.theflighttracker.util.devmenu

/**
 * Process-wide, unsynchronized map with untyped values; readers must cast.
 */
object DevStorage {
    val hashMap = mutableMapOf<String, Any>()

    /**
     * The value the dev menu stored under this key, or the given default when none of this type is
     * stored.
     */
    inline fun <reified T> getStoredValue(key: String, default: T): T = hashMap[key] as? T ?: default
}
