/*
 * A WorkManager job that sets the TRIGGER_BETA_REVIEW_01 flag to true in the default shared
 * preferences and always succeeds.
 */
package com.cysanor.theflighttracker.jobs

import android.content.Context
import android.preference.PreferenceManager

import androidx.work.Worker
import androidx.work.WorkerParameters

class BetaTriggerWorker(context: Context, workerParams: WorkerParameters) : Worker(context,workerParams) {
    override fun doWork(): Result {
        // apply() updates memory at once and writes to disk asynchronously, so success may be
        // returned before the disk write finishes.
        PreferenceManager.getDefaultSharedPreferences(applicationContext)
                .edit().putBoolean("TRIGGER_BETA_REVIEW_01", true).apply()
        return Result.success()
    }
}
