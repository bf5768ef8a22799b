/*
 * Shared singleton for analytics logging, keyed by selected main-tab index and value.
 */
package com.cysanor.theflighttracker.util

object AnalyticsHelper {

    fun logMainTabAction(selectedTab: Int, value: String) {
    }
}
