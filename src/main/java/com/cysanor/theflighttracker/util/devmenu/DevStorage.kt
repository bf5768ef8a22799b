package com.cysanor.theflighttracker.util.devmenu

/**
 * Process-wide, unsynchronized map with untyped values; readers must cast.
 */
object DevStorage {
    val hashMap = mutableMapOf<String, Any>()
}
