/*
 * Checks the flight widget end to end under Robolectric, with widgets created and read back
 * through the shadow AppWidgetManager. Choosing a flight in WidgetConfigurationActivity fills the
 * widget. The next button's broadcast leads to a JobScheduler job, whose work is run here by
 * calling WidgetFlightUpdateService.onHandleWork through reflection. Without a subscription, the
 * widget hides the subscriber fields and the configuration screen asks for one. A boot broadcast
 * sets a repeating alarm for the update receiver. The subscription flag goes into the preferences
 * of both the test's application and the context held by the purchase manager, since the two may
 * differ.
 */
package com.cysanor.theflighttracker.jobs

import android.app.AlarmManager
import android.app.job.JobScheduler
import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.RecyclerView
import com.cysanor.framework.core.inAppPurchases.google.InAppPurchaseManagerGoogle
import com.cysanor.theflighttracker.App
import com.cysanor.theflighttracker.HostRunner
import com.cysanor.theflighttracker.R
import com.cysanor.theflighttracker.database.FlightTrackUtils
import com.cysanor.theflighttracker.database.MyFlightsDatabase
import com.cysanor.theflighttracker.features.widget.WidgetConfigurationActivity
import com.cysanor.theflighttracker.features.widget.services.WidgetFlightUpdateReceiver
import com.cysanor.theflighttracker.features.widget.services.WidgetFlightUpdateService
import com.cysanor.theflighttracker.features.widget.widgets.FlightDataWidgetProvider
import com.cysanor.theflighttracker.findFlight
import com.cysanor.theflighttracker.offMain
import com.cysanor.theflighttracker.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(HostRunner::class)
class FlightDataWidgetProviderTest {

    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Fetched again on each access, so it wraps the current application's manager.
     */
    private val widgets get() = shadowOf(AppWidgetManager.getInstance(app))
    /**
     * Reads the departure airport from the widget's current view.
     */
    private fun airportShown(widgetId: Int) = widgets.getViewFor(widgetId).findViewById<TextView>(R.id.departureAirport).text.toString()

    /** JobScheduler's part: WidgetFlightUpdateService does the work handed to its job. */
    private fun runUpdateJob(work: Intent) {
        // Only create() is called; the job's work is handed over below instead of through a start
        // command.
        val service = Robolectric.buildService(WidgetFlightUpdateService::class.java).create().get()
        // setAccessible lets the test call onHandleWork directly, whatever its visibility; a
        // missing method throws NoSuchMethodException.
        WidgetFlightUpdateService::class.java.getDeclaredMethod("onHandleWork", Intent::class.java).apply { isAccessible = true }.invoke(service, work)
        // Runs what the work posted to the main thread, such as the widget redraw.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * The stored subscription state of the app and of its purchase manager (built once per test
     * run, with the first test's context). Paid is set by the tests alone: the store stand-in
     * answers unpaid.
     */
    private fun subscribed(paid: Boolean) {
        val manager = InAppPurchaseManagerGoogle::class.java.getDeclaredField("context").apply { isAccessible = true }.get(App.inAppPurchaseManager) as Context
        // commit() writes synchronously to both stores before the widget or configuration screen
        // reads the flag.
        listOf(app, manager).forEach { PreferenceManager.getDefaultSharedPreferences(it).edit().putBoolean("isSubscribed", paid).commit() }
    }

    @Before
    fun clear() = offMain { MyFlightsDatabase.database.clearAllTables() }

    @Test
    fun widgetShowsTheChosenFlightAndNextMovesOn() {
        offMain { FlightTrackUtils.trackFlights(listOf(findFlight("AMS", "LHR", "KL", 1001), findFlight("LHR", "JFK", "BA", 117))) }
        // Set before the configuration screen opens, so it lists flights instead of asking for a
        // subscription.
        subscribed(true)
        val widgetId = widgets.createWidget(FlightDataWidgetProvider::class.java, R.layout.widget_layout_3)

        // The host opens the configuration screen of the new widget; the first flight is chosen.
        val config = Robolectric.buildActivity(WidgetConfigurationActivity::class.java, Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId)).setup().get()
        val list = config.findViewById<RecyclerView>(R.id.widget_config_flightlist)
        // Waits until both tracked flights are laid out as rows.
        waitFor("two rows", 20) { list.childCount == 2 }
        // The adapter's flights come in row order, so chosen is row 0 and other is row 1.
        val (chosen, other) = config.adapter.flights!!
        list.getChildAt(0).performClick()
        assertEquals(chosen.departureInfo.displayCode, airportShown(widgetId))

        // Next: the tap's broadcast reaches WidgetFlightUpdateReceiver, which enqueues the service's job.
        widgets.getViewFor(widgetId).findViewById<View>(R.id.nextFlightButton).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // A pending job under JOB_ID shows the receiver enqueued the update.
        assertNotNull(shadowOf(app.getSystemService(JobScheduler::class.java)).getPendingJob(WidgetFlightUpdateService.JOB_ID))
        // The last broadcast sent is the button's intent, which becomes the job's work.
        runUpdateJob(shadowOf(app).broadcastIntents.last())
        assertEquals(other.departureInfo.displayCode, airportShown(widgetId))
    }

    @Test
    fun unpaidWidgetHidesTheSubscriberFieldsAndConfigurationOffersTheSubscription() {
        val flight = findFlight("AMS", "FRA", "KL", 1765)
        subscribed(false)
        offMain { FlightTrackUtils.trackFlight(flight) }
        val widgetId = widgets.createWidget(FlightDataWidgetProvider::class.java, R.layout.widget_layout_3)
        // The widget is bound to its flight under "appWidgetForId_" plus the widget id, without
        // the configuration screen.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("appWidgetForId_$widgetId", flight.flightId).commit()

        // The periodic refresh (no action) asks the widgets to redraw.
        runUpdateJob(Intent())
        val view = widgets.getViewFor(widgetId)
        // The airport still shows; the departure time is INVISIBLE, keeping its space, while the
        // subscribe button container is visible.
        assertEquals("AMS", airportShown(widgetId))
        assertEquals(View.INVISIBLE, view.findViewById<View>(R.id.departureTime).visibility)
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.widgetSubscribeButtonContainer).visibility)

        val config = Robolectric.buildActivity(WidgetConfigurationActivity::class.java, Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId)).setup().get()
        // The list is empty for an unpaid user, and the text explains that a subscription is
        // needed.
        waitFor("empty view", 20) { config.findViewById<View>(R.id.emptyView).visibility == View.VISIBLE }
        assertEquals(app.getString(R.string.widget_track_subscription_required), config.findViewById<TextView>(R.id.emptyViewText).text.toString())
    }

    @Test
    fun bootReschedulesTheHalfHourlyRefreshWhileAWidgetIsPlaced() {
        // A placed widget is what makes the boot broadcast schedule the refresh.
        widgets.createWidget(FlightDataWidgetProvider::class.java, R.layout.widget_layout_3)
        app.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED))
        shadowOf(Looper.getMainLooper()).idle()

        // single() fails unless exactly one scheduled alarm targets WidgetFlightUpdateReceiver.
        val alarm = shadowOf(app.getSystemService(AlarmManager::class.java)).scheduledAlarms
            .single { shadowOf(it.operation).savedIntent.component?.className == WidgetFlightUpdateReceiver::class.java.name }
        assertEquals(AlarmManager.INTERVAL_HALF_HOUR, alarm.intervalMs)
    }
}
