package com.cysanor.theflighttracker.util

import android.content.Context
import android.graphics.Typeface

/**
 * Typefaces loaded from the app's assets, each read once and kept for reuse.
 */
object Typefaces {

    private val cache = HashMap<String, Typeface>()

    /**
     * The typeface in the asset file at assetPath (e.g. "fonts/robotoregular.ttf"), or null when it
     * can't be loaded.
     */
    fun get(context: Context, assetPath: String): Typeface? = synchronized(cache) {
        cache[assetPath] ?: try {
            Typeface.createFromAsset(context.assets, assetPath).also { cache[assetPath] = it }
        } catch (e: RuntimeException) {
            null
        }
    }
}
