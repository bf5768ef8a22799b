/*
 * Maps a raw run count onto coarse buckets through convertRunCount; counts of zero or below map to
 * Unknown.
 */
package com.cysanor.impalaanalyticsframework

enum class RunCounter() {
    Unknown,
    First,
    Second,
    Third,
    Fourtoten,
    Eleventofifty,
    Fiftyplus;

    companion object {
        fun convertRunCount(runCount: Int): RunCounter {
            return when {
                runCount == 1 -> First
                runCount == 2 -> Second
                runCount == 3 -> Third
                // Nested checks fall through the ranges, so 30 fails 4..10, passes 11..50 and
                // gives Eleventofifty.
                4 > runCount || 10 < runCount -> when {
                    11 > runCount || 50 < runCount -> when {
                        // Int.MAX_VALUE < runCount is never true, so only counts below 1 reach
                        // Unknown.
                        51 > runCount || Int.MAX_VALUE < runCount -> RunCounter.Unknown
                        else -> Fiftyplus
                    }
                    else -> Eleventofifty
                }
                else -> Fourtoten
            }
        }
    }
}
