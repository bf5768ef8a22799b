/*
 * Draws the flight widgets from saved data and cleans up after them. For each widget, onUpdate
 * reads the flight id stored under "appWidgetForId_<widgetId>", loads that flight from
 * MyFlightsDatabase while blocking on a latch, and fills the layout through WidgetHelper. Each
 * widget has two preference keys: a boolean "appWidgetId_<id>" marker and the flight mapping it
 * shares with WidgetFlightUpdateService. onDeleted removes both keys. onDisabled cancels the
 * repeating refresh alarm that WidgetFlightBootReceiver schedules.
 */
package com.cysanor.theflighttracker.features.widget.widgets

import android.app.AlarmManager
import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.preference.PreferenceManager
import android.text.TextUtils
import android.widget.RemoteViews

import com.cysanor.framework.core.async.AsyncHelper
import com.cysanor.theflighttracker.R
import com.cysanor.theflighttracker.bll.flights.flightsapiv2.FlightV2
import com.cysanor.theflighttracker.database.MyFlightsDatabase
import com.cysanor.theflighttracker.database.StaticFlightInfoDatabase
import com.cysanor.theflighttracker.features.widget.services.WidgetFlightUpdateReceiver

import java.util.concurrent.CountDownLatch
import java.util.concurrent.atomic.AtomicReference

class FlightDataWidgetProvider : AppWidgetProvider() {

    override fun onReceive(context: Context, intent: Intent) {
        super.onReceive(context, intent)
    }

    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        super.onUpdate(context, appWidgetManager, appWidgetIds)
        val total = appWidgetIds.size
        // Both databases are opened with the context before any lookup; WidgetFlightUpdateService
        // later reads MyFlightsDatabase through the no-argument getDatabase().
        MyFlightsDatabase.getDatabase(context)
        StaticFlightInfoDatabase.getDatabase(context)

        val prefs: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)

        for (i in 0 until total) {
            val appWidgetId = appWidgetIds[i]
            // The first update of a new widget only marks it as known
            if (!prefs.getBoolean("appWidgetId_$appWidgetId", false)) {
                // commit writes the marker synchronously before the next widget is handled;
                // nothing is drawn for this widget on this pass.
                prefs.edit().putBoolean("appWidgetId_$appWidgetId", true).commit()
            } else {
                val flightId = prefs.getString("appWidgetForId_$appWidgetId", "")

                if (!TextUtils.isEmpty(flightId)) {
                    val flight = AtomicReference<FlightV2>()
                    val flag = CountDownLatch(1)

                    // Broadcast callbacks run on the main thread, so the await below holds that
                    // thread until the flight lookup finishes.
                    AsyncHelper.run {
                        flight.set(MyFlightsDatabase.getDatabase(context).flightDao.getMyFlight(flightId!!))
                        flag.countDown()
                    }

                    try {
                        flag.await()
                    } catch (ie: InterruptedException) {
                    }

                    val views = RemoteViews(context.packageName, R.layout.widget_layout_3)
                    // When the mapped flight is no longer in the database, the widget keeps
                    // whatever it showed before.
                    if (flight.get() != null) {
                        WidgetHelper.setupViewsForFlight(context, appWidgetId, views, flight.get())
                        appWidgetManager.updateAppWidget(appWidgetId, views)
                    }
                }
            }
        }
    }

    override fun onAppWidgetOptionsChanged(context: Context, appWidgetManager: AppWidgetManager, appWidgetId: Int, newOptions: Bundle) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions)
    }

    override fun onDeleted(context: android.content.Context, appWidgetIds: IntArray) {
        super.onDeleted(context, appWidgetIds)
        val prefs = PreferenceManager.getDefaultSharedPreferences(context)
        val editor = prefs.edit()
        for (id in appWidgetIds) {
            editor.remove("appWidgetId_$id")
            editor.remove("appWidgetForId_$id")
            // apply runs once per id, and each call queues the removals made so far, so all ids
            // still end up removed.
            editor.apply()
        }
    }

    override fun onEnabled(context: Context) {
        super.onEnabled(context)
    }

    override fun onDisabled(context: Context) {
        super.onDisabled(context)

        // Built with the same request code and receiver intent as in WidgetFlightBootReceiver, so
        // it matches that repeating alarm and cancels it when the last widget is removed.
        val alarmIntent = PendingIntent.getBroadcast(context, 0, Intent(context, WidgetFlightUpdateReceiver::class.java), 0)
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager

        alarmIntent.cancel()
        alarmManager.cancel(alarmIntent)
    }
}
