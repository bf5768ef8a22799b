/*
 * Enqueues a one-time WorkManager job for SetAlertsForFlightsWorker that passes a flight ID, an
 * enabled flag and a clearOthers flag. The job runs only when a network connection is available.
 */
package com.cysanor.theflighttracker.bll.flights

import androidx.work.Constraints
import androidx.work.Data
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import com.cysanor.theflighttracker.jobs.SetAlertsForFlightsWorker

object ServerNotificationsRepository {

    /**
     * The no-argument form passes a null flightId, with enabled and clearOthers both true.
     */
    fun scheduleAlertWork() {
        this.scheduleAlertWork(null, true, true)
    }

    /**
     * JvmOverloads gives Java callers a two-argument overload where clearOthers is false.
     */
    @JvmOverloads
    fun scheduleAlertWork(flightId: String?, enabled: Boolean, clearOthers: Boolean = false) {

        val data = Data.Builder().apply {
            putString("flightId", flightId)
            putBoolean("enabled", enabled)
            putBoolean("clearOthers", clearOthers)

        }.build()

        val constraints = Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build()

        val work = OneTimeWorkRequest.Builder(SetAlertsForFlightsWorker::class.java)
                .setConstraints(constraints)
                .setInputData(data)
                .build()

        // No unique work name is used, so each call adds its own independent request.
        WorkManager.getInstance().enqueue(work)
    }
}
