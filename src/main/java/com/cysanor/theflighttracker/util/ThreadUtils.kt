package com.cysanor.theflighttracker.util

import android.os.Build
import android.os.Looper

object ThreadUtils {
    /**
     * Checks whether the current thread is the main UI thread.
     *
     * @return
     * `true` if the current thread is the main thread, `false` if it's not
     */
    fun isMainThread(): Boolean {
        val isMainThread: Boolean

        // Looper.isCurrentThread() exists only from API 23, so older devices compare the main
        // looper's thread directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            isMainThread = Looper.getMainLooper().isCurrentThread()
        } else {
            isMainThread = Thread.currentThread() == Looper.getMainLooper().thread
        }

        return isMainThread
    }
}
