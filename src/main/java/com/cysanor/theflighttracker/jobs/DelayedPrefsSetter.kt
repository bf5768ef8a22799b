/*
 * A WorkManager job that writes one boolean preference named by its input data, so a caller can
 * schedule a preference change to happen later.
 */
package com.cysanor.theflighttracker.jobs

import android.content.Context

import androidx.preference.PreferenceManager
import androidx.work.Worker
import androidx.work.WorkerParameters

class DelayedPrefsSetter(context: Context, workerParams: WorkerParameters) : Worker(context, workerParams) {
    override fun doWork(): Result {
        val inputData = getInputData()
        val key = inputData.getString("key")
        // A missing key is not treated as an error: the job succeeds without writing anything.
        if(key == null) return Result.success()
        // A missing value defaults to false.
        val value = inputData.getBoolean("value",false)
        PreferenceManager.getDefaultSharedPreferences(applicationContext).edit()
                .putBoolean(key, value).apply()
        return Result.success()
    }
}
