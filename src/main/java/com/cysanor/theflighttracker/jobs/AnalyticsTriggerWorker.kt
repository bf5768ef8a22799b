/*
 * A WorkManager job whose only effect is to cancel the unique work registered under its TAG and
 * then report success.
 */
package com.cysanor.theflighttracker.jobs

import android.content.Context

import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters

class AnalyticsTriggerWorker(context: Context, workerParams: WorkerParameters) : Worker(context, workerParams) {
    companion object{
        /**
         * Any caller can read it, but only the companion can reassign it.
         */
        var TAG = "AnalyticsTriggerWorker"
            private set
    }
    override fun doWork(): Result {
        WorkManager.getInstance().cancelUniqueWork(TAG)
        return Result.success()
    }
}
