/*
 * Keeps per-tag launch counts in the default shared preferences. lockUntilLaunch marks a tag in
 * memory. The next incrementLaunch call for that tag only clears the mark instead of counting, and
 * later calls count normally.
 */
package com.cysanor.framework.core.general

import android.content.Context
import androidx.preference.PreferenceManager

object LaunchCounter {

    private val launchLocks = mutableSetOf<String>()

    fun incrementLaunch(ctx: Context, tag: String) {
        PreferenceManager.getDefaultSharedPreferences(ctx).let {
            if (!launchLocks.remove(tag)) {
                it.getInt(tag, 0).also { current ->
                    it.edit().putInt(tag, current + 1).commit()
                }
            }
        }
    }

    /**
     * A null default reads as -1 for an unset tag.
     */
    fun getLaunches(ctx: Context, tag: String, defaultValue: Int?): Int =
        PreferenceManager.getDefaultSharedPreferences(ctx).getInt(tag, defaultValue ?: -1)

    fun setLaunches(ctx: Context, tag: String, amount: Int) =
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putInt(tag, amount).commit()

    fun lockUntilLaunch(tag: String) = launchLocks.add(tag)

}
