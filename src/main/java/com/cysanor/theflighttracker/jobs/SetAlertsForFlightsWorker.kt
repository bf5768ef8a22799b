package com.cysanor.theflighttracker.jobs

import android.content.Context

import androidx.preference.PreferenceManager
import androidx.work.Worker
import androidx.work.WorkerParameters

import com.cysanor.theflighttracker.bll.flights.flightsapiv2.FlightNotificationsCompanion
import com.cysanor.theflighttracker.database.MyFlightsDatabase
import com.google.android.gms.tasks.Tasks
import com.google.firebase.messaging.FirebaseMessaging

/**
 * Hands this device's flight alerts to the push server (ServerNotificationsRepository.scheduleAlertWork).
 * Input: flightId (none: every tracked flight), enabled (false: unsubscribe), clearOthers (the
 * server drops the subscriptions not sent). Without input, as after an alert setting changed, every
 * tracked flight is sent again with the current settings and the others are dropped.
 */
class SetAlertsForFlightsWorker(context: Context, workerParams: WorkerParameters) : Worker(context, workerParams) {

    override fun doWork(): Result {
        val token = Tasks.await(FirebaseMessaging.getInstance().token)
        val flightId = inputData.getString("flightId")
        val enabled = inputData.getBoolean("enabled", true)
        val clearOthers = inputData.getBoolean("clearOthers", true)
        val flightIds = if (flightId != null) listOf(flightId)
            else MyFlightsDatabase.getDatabase(applicationContext).flightDao.myFlights().map { it.flightId }

        when {
            !enabled -> FlightNotificationsCompanion.unsubscribeToFlightIds(token, flightIds)
            flightIds.isEmpty() -> if (clearOthers) FlightNotificationsCompanion.unsubscribeToAll(token)
            else -> FlightNotificationsCompanion.subscribeToFlightIdsSynchronous(token, clearOthers, flightIds.map { alertSettings(it) })
        }
        return Result.success()
    }

    /**
     * The settings' alert prefs: the scheduled-time switches turn the reminders (minutes before) on,
     * the actual-time switches the time updates.
     */
    private fun alertSettings(flightId: String): FlightNotificationsCompanion.AlertSettings {
        val prefs = PreferenceManager.getDefaultSharedPreferences(applicationContext)
        fun on(key: String) = prefs.getBoolean(key, true)
        return FlightNotificationsCompanion.AlertSettings(flightId,
            on("pref_alert_actual_departure") || on("pref_alert_actual_arrival"),
            on("pref_alert_gate_terminal"),
            on("pref_alert_status"),
            if (on("pref_alert_scheduled_departure")) prefs.getString("pref_alert_departure_reminder", "120")?.toLongOrNull() else null,
            if (on("pref_alert_scheduled_arrival")) prefs.getString("pref_alert_arrival_reminder", "180")?.toLongOrNull() else null)
    }
}
