/*
 * Handles two kinds of work for the flight widgets on JobIntentService's background thread. Work
 * with an "action" extra steps one widget forward or back through the saved flights. It stores the
 * choice under the "appWidgetForId_<widgetId>" preference, which FlightDataWidgetProvider also
 * reads, and then redraws that widget. Work without that extra checks whether any placed widget is
 * mapped to a flight. If one is, it broadcasts an update so FlightDataWidgetProvider.onUpdate
 * redraws the widgets.
 */
package com.cysanor.theflighttracker.features.widget.services

import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Intent
import android.preference.PreferenceManager
import android.text.TextUtils
import android.widget.RemoteViews

import androidx.core.app.JobIntentService

import com.cysanor.framework.core.async.AsyncHelper
import com.cysanor.theflighttracker.R
import com.cysanor.theflighttracker.bll.flights.flightsapiv2.FlightV2
import com.cysanor.theflighttracker.database.MyFlightsDatabase
import com.cysanor.theflighttracker.features.widget.widgets.FlightDataWidgetProvider
import com.cysanor.theflighttracker.features.widget.widgets.WidgetHelper

import java.util.TreeSet
import java.util.concurrent.CountDownLatch
import java.util.concurrent.atomic.AtomicReference

class WidgetFlightUpdateService : JobIntentService {

    constructor() : super()
    constructor(name: String) : super()

    companion object {
        // JobIntentService uses this job id to group the service's work, so every enqueue for this
        // service must pass the same value.
        const val JOB_ID = 15342
    }

    override fun onHandleWork(intent: Intent) {
        val prefs = PreferenceManager.getDefaultSharedPreferences(applicationContext)

        if (intent.extras?.containsKey("action") == true && intent.extras?.getString("action") != null) {

            val appWidgetId = intent.extras!!.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID)
            val currentShownFlightId = prefs.getString("appWidgetForId_$appWidgetId", "")
            val action = intent.extras?.getString("action")
            val myFlights = AtomicReference<List<FlightV2>>()
            // The database read runs through AsyncHelper, and the latch makes this thread wait
            // until the list has been set.
            val flag = CountDownLatch(1)

            AsyncHelper.run {
                myFlights.set(MyFlightsDatabase.getDatabase().flightDao.myFlights())
                flag.countDown()
            }

            try {
                // If the wait is interrupted, the list may still be unset; the null check below
                // then ends the work without a redraw.
                flag.await()
            } catch (ie: InterruptedException) {
            }

            if (myFlights.get() == null) return
            if (myFlights.get().isEmpty()) return

            // Finds the shown flight by a case-insensitive id match. With duplicate ids the last
            // match wins, and an unknown or empty id falls back to the first flight.
            var index = -1
            for (i in 0 until myFlights.get().size) {
                if (myFlights.get()[i].flightId.equals(currentShownFlightId!!, ignoreCase = true)) {
                    index = i
                }
            }
            if (index == -1) {
                index = 0
            }

            val newFlight = when (action) {
                "nextFlight" -> {
                    // Wraps around: with 3 flights and index 2, the next index is (2 + 1) % 3 = 0.
                    val nextIndex = (index + 1) % myFlights.get().size
                    myFlights.get()[nextIndex].apply {
                        prefs.edit().putString("appWidgetForId_$appWidgetId", flightId).commit()
                    }
                }
                "prevFlight" -> {
                    var prevIndex = index - 1
                    // Wraps backwards: from index 0 the previous index becomes size - 1, for
                    // example 2 when there are 3 flights.
                    if (prevIndex == -1) prevIndex += myFlights.get().size
                    myFlights.get()[prevIndex].apply {
                        prefs.edit().putString("appWidgetForId_$appWidgetId", flightId).commit()
                    }
                }
                else -> null
            }

            val views = RemoteViews(applicationContext.packageName, R.layout.widget_layout_3)
            WidgetHelper.setupViewsForFlight(applicationContext, appWidgetId, views, newFlight!!)
            AppWidgetManager.getInstance(applicationContext).updateAppWidget(appWidgetId, views)

        } else {
            // Periodic refresh: only ask the widgets to update when at least one shows a flight
            val appWidgetManager = AppWidgetManager.getInstance(application)
            val widgetIds = appWidgetManager.getAppWidgetIds(ComponentName(application, FlightDataWidgetProvider::class.java))
            // Only whether this set is empty is checked; the sorted, de-duplicated ids are not
            // used further.
            val flightIds = TreeSet<String>()

            for (i in widgetIds.indices) {
                val id = widgetIds[i]
                val flightId = prefs.getString("appWidgetForId_$id", "")

                if (!TextUtils.isEmpty(flightId)) {
                    flightIds.add(flightId!!)
                }
            }

            if (flightIds.isEmpty()) return

            val intent = Intent(applicationContext, FlightDataWidgetProvider::class.java)
            intent.action = AppWidgetManager.ACTION_APPWIDGET_UPDATE
            val manager = AppWidgetManager.getInstance(application)
            val ids = manager.getAppWidgetIds(ComponentName(application, FlightDataWidgetProvider::class.java))
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids)
            // The broadcast carries every widget id, including widgets with no flight, and
            // onUpdate leaves those without a redraw.
            sendBroadcast(intent)
        }
    }
}
