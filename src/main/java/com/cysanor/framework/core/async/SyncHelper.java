package com.cysanor.framework.core.async;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs work on the main (UI) thread: posted to the main looper.
 */
public class SyncHelper {

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void run(Runnable runnable) {
        mainHandler.post(runnable);
    }
}
