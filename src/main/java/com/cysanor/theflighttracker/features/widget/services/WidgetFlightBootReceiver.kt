/*
 * Keeps a repeating alarm in step with the placed flight widgets after the device finishes booting
 * or when the custom "app.boot.schedule" action arrives. It counts the FlightDataWidgetProvider
 * instances, then either cancels the half-hourly broadcast to WidgetFlightUpdateReceiver or
 * schedules it to start at once.
 */
package com.cysanor.theflighttracker.features.widget.services

import android.app.AlarmManager
import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent

import com.cysanor.theflighttracker.features.widget.widgets.FlightDataWidgetProvider

class WidgetFlightBootReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {

        if (intent.action!!.equals(Intent.ACTION_BOOT_COMPLETED, true) ||
                intent.action!!.equals("app.boot.schedule", true)) {

            val manager = AppWidgetManager.getInstance(context.applicationContext)
            val widgetIds = manager.getAppWidgetIds(ComponentName(context.applicationContext, FlightDataWidgetProvider::class.java))

            // Request code 0 and the same explicit receiver intent make this PendingIntent match
            // the one FlightDataWidgetProvider.onDisabled builds, so either place can cancel the
            // alarm.
            val alarmIntent = PendingIntent.getBroadcast(context, 0, Intent(context, WidgetFlightUpdateReceiver::class.java), 0)
            val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as? AlarmManager

            if (alarmManager != null) {

                // No widgets placed: stop the periodic refresh, otherwise (re)schedule it
                if (widgetIds.isEmpty()) {
                    alarmIntent.cancel()
                    alarmManager.cancel(alarmIntent)
                } else {
                    // The alarm fires first at the current time and then every 30 minutes, waking
                    // the device; scheduling again with the same PendingIntent replaces the
                    // earlier alarm.
                    alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), AlarmManager.INTERVAL_HALF_HOUR, alarmIntent)
                }
            }
        }
    }
}
