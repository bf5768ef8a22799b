/*
 * Installs a VM StrictMode policy that detects every violation and sends each one to a listener on
 * a single background thread. The listener ignores a violation when any stack frame's class name
 * contains a whitelist entry. Otherwise it prints the trace and throws. turnOff installs an empty
 * policy that detects nothing.
 */
package com.cysanor.framework.core.debug

import android.os.StrictMode
import android.os.StrictMode.OnVmViolationListener
import android.os.StrictMode.VmPolicy
import android.os.strictmode.Violation
import java.util.concurrent.Executors

object StrictModeManager {

    var whitelist: Array<String> = arrayOf()

    fun turnOn() {
        StrictMode.setVmPolicy(
            VmPolicy.Builder()
                .detectAll()
                .penaltyListener(
                    Executors.newSingleThreadExecutor(),
                    object : OnVmViolationListener {

                        override fun onVmViolation(v: Violation?) {
                            if (v == null) return
                            // Matching is by substring, so the entry "Cache" also matches a frame
                            // in class a.b.DiskCache.
                            whitelist.forEach { whitelist ->
                                v.stackTrace.forEach { trace ->
                                    if (trace.className.contains(whitelist))
                                        return
                                }
                            }
                            v.printStackTrace()
                            // The exception is raised on the listener's executor thread, not on
                            // the thread that caused the violation.
                            throw RuntimeException("Crash!")
                        }

                    })
                .build()
        )
    }

    fun turnOff() {
        StrictMode.setVmPolicy(VmPolicy.Builder().build())
    }

    fun setWhiteList(whitelist: Array<String>) {
        StrictModeManager.whitelist = whitelist
    }

}
