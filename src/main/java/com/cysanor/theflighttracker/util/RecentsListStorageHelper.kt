/*
 * Keeps two recently-used ID lists, one for airports and one for airlines, in default shared
 * preferences as comma-joined strings. The public methods only choose the key and pass it to one
 * private insert routine or one private read routine, so both lists follow the same rules. A clear
 * writes an empty string, which a later read turns into an empty array.
 */
package com.cysanor.theflighttracker.util

import android.content.Context
import android.preference.PreferenceManager
import android.text.TextUtils

object RecentsListStorageHelper {
    var RECENTS_LIMIT = 5
        private set

    fun insertRecentAirport(context: Context, airportId: String) {
        insertRecentsId(context, "recentAirports", airportId)
    }

    fun insertRecentAirline(context: Context, airlineId: String) {
        insertRecentsId(context, "recentAirlines", airlineId)
    }

    fun getRecentAirports(context: Context): Array<String?> {
        return getRecentsId(context, "recentAirports")
    }

    fun getRecentAirlines(context: Context): Array<String?> {
        return getRecentsId(context, "recentAirlines")
    }

    /**
     * Clears data from airports list
     */
    fun clearRecentAirport(context: Context) {
        PreferenceManager
            .getDefaultSharedPreferences(context)
            .edit()
            .putString("recentAirports", "")
            .apply()
    }

    /**
     * Clears data from airlines list
     */
    fun clearRecentAirlines(context: Context) {
        PreferenceManager
            .getDefaultSharedPreferences(context)
            .edit()
            .putString("recentAirlines", "")
            .apply()
    }

    private fun insertRecentsId(context: Context, sharedPreferenceKey: String, recentId: String) {
        val prefs = PreferenceManager.getDefaultSharedPreferences(context)
        val recentIdListString = prefs.getString(sharedPreferenceKey, "")
        val editor = prefs.edit()
        // Nothing is stored yet (the value is absent or empty), so the ID alone becomes the list.
        if (TextUtils.isEmpty(recentIdListString)) {
            editor.putString(sharedPreferenceKey, recentId).commit()
            return
        }
        val ids = recentIdListString!!.split(",".toRegex()).dropLastWhile { it.isEmpty() }
            .toTypedArray()
        val stringBuilder = StringBuilder()
        stringBuilder.append(recentId)
        for (i in ids.indices) {
            // Earlier copies of the ID, matched ignoring case, are skipped so that the ID appears
            // once, at the front.
            if (!recentId.equals(ids[i], ignoreCase = true)) {
                stringBuilder.append(",").append(ids[i])
                // The cap counts positions in the old list: with RECENTS_LIMIT 5 and an old list
                // a,b,c,d,e,f,g, inserting x gives x,a,b,c,d,e,f.
                if (i >= RECENTS_LIMIT) {
                    break
                }
            }
        }
        editor.putString(sharedPreferenceKey, stringBuilder.toString()).commit()
    }

    private fun getRecentsId(context: Context, sharedPreferenceKey: String): Array<String?> {
        val prefs = PreferenceManager.getDefaultSharedPreferences(context)
        val recentId = prefs.getString(sharedPreferenceKey, "")
        // An empty stored string splits into one empty element, which dropLastWhile removes, so
        // the result is an empty array.
        return recentId!!.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
    }
}
