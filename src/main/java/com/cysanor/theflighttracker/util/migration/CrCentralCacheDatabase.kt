package com.cysanor.theflighttracker.util.migration

import android.content.Context

import com.cysanor.framework.core.cache.CrCentralCacheManager

import java.io.ByteArrayInputStream
import java.io.ObjectInputStream

/**
 * Reads the old app's central cache (see CrCentralCacheManager) for the migration.
 */
class CrCentralCacheDatabase(context: Context) {

    class CacheItem(val key: String, val data: Any?)

    private val manager = CrCentralCacheManager.getInstance(context)

    /**
     * The item stored under key, its data deserialized; null when there is no cache or no such key.
     */
    fun getCacheItem(key: String): CacheItem? {
        val db = manager.database ?: return null
        db.rawQuery("SELECT data FROM cache WHERE key = ?", arrayOf(key)).use {
            if (!it.moveToFirst()) return null
            return CacheItem(key, ObjectInputStream(ByteArrayInputStream(it.getBlob(0))).use { s -> s.readObject() })
        }
    }

    fun closeDb() = manager.onStop()
}
