/*
 * A callback that ShakeDetector calls once for each shake it reports.
 */
package com.cysanor.theflighttracker.util.devmenu

interface ShakeListener {
    fun onShake()
}
