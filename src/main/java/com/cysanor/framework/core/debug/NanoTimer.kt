/*
 * Measures elapsed time per named timer and writes it to the debug log. start sets both the total
 * and step baselines. step reports the time since the last step or start and moves that baseline.
 * end reports the time since start.
 */
package com.cysanor.framework.core.debug

import android.util.Log

object NanoTimer {

    private val timers = HashMap<String, Long>()
    private val stepTimer = HashMap<String, Long>()

    fun start(timerName: String, message: String? = null) {
        with(System.nanoTime()){
            timers[timerName] = this
            stepTimer[timerName] = this
        }
        Log.d(
            "NanoTimer",
            "$message | $timerName Start: 0ms"
        )
    }

    fun step(timerName: String, message: String? = null) {
        with(System.nanoTime()) {
            // Requires start for this name first, otherwise !! throws. The nanosecond gap divided
            // by 1E06 gives milliseconds, so 2,500,000 ns logs 2.500000ms.
            Log.d(
                "NanoTimer",
                "$message | $timerName Step: ${String.format(
                    "%fms",
                    ((this - stepTimer[timerName]!!).div(1E06))
                )}"
            )
            stepTimer[timerName] = this
        }
    }

    fun end(timerName: String, message: String? = null) {
        with(System.nanoTime()) {
            Log.d(
                "NanoTimer",
                "$message | $timerName End: ${String.format(
                    "%fms",
                    ((this - timers[timerName]!!).div(1E06))
                )}"
            )
        }
    }

}
