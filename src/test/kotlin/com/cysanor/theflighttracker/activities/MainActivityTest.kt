/*
 * Starts MainActivity under HostRunner and checks what the start depends on. That means which
 * bottom-navigation tab is selected with an empty or filled MyFlightsDatabase, the
 * widget-configuration extra, and the shake that opens the dev menu. The start tab is chosen off
 * the main thread, so these tests alternate advancing the main looper's clock with sleeping the
 * test thread, letting that work reach the main thread.
 */
package com.cysanor.theflighttracker.activities

import android.content.Intent
import android.hardware.Sensor
import android.os.Looper
import com.cysanor.theflighttracker.App
import com.cysanor.theflighttracker.HostRunner
import com.cysanor.theflighttracker.R
import com.cysanor.theflighttracker.bll.flights.flightsapiv2.FlightCodeV2
import com.cysanor.theflighttracker.bll.flights.flightsapiv2.FlightStatus
import com.cysanor.theflighttracker.bll.flights.flightsapiv2.FlightTimeInfoV2
import com.cysanor.theflighttracker.bll.flights.flightsapiv2.FlightTimes
import com.cysanor.theflighttracker.bll.flights.flightsapiv2.FlightV2
import com.cysanor.theflighttracker.database.MyFlightsDatabase
import com.cysanor.theflighttracker.util.devmenu.ShakeDetector
import com.google.android.material.bottomnavigation.BottomNavigationView
import java.time.Duration
import java.util.concurrent.Executors
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowSensor
import org.threeten.bp.ZonedDateTime

@RunWith(HostRunner::class)
class MainActivityTest {
    private val app get() = RuntimeEnvironment.getApplication() as App

    // The start tab is chosen off the main thread (Room), then set on it.
    private fun startedTab(intent: Intent = Intent(app, MainActivity::class.java)): Int {
        // This runs a fixed 50 rounds of 100 ms looper time plus 20 ms real sleep each, so 5 s of
        // looper time pass. Only then is the selected item read, with no waiting on a condition.
        val activity = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        repeat(50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(20)
        }
        return activity.findViewById<BottomNavigationView>(com.flistholding.flightpluspremium.R.id.navigation).selectedItemId
    }

    @Test
    fun withNoFlightsTheSearchTabOpens() {
        assertEquals(R.id.nav_search, startedTab())
    }

    @Test
    fun aFlightDepartingNowOpensMyFlights() {
        val now = ZonedDateTime.now()
        // Only the first of FlightTimes' seven fields is set. Departure is now and arrival is one
        // hour later.
        fun times(at: ZonedDateTime) = FlightTimes(at, null, null, null, null, null, null)
        // The insert runs on a worker and get() blocks until it finishes, so the flight is stored
        // before the activity starts.
        Executors.newSingleThreadExecutor().submit {
            val flight = FlightV2(
                "AMS_KL_1001", FlightCodeV2("KL", 1001), listOf(),
                FlightTimeInfoV2("AMS", times(now), null, null, null, "+01:00"),
                FlightTimeInfoV2("LHR", times(now.plusHours(1)), null, null, null, "+00:00"),
                FlightStatus.Scheduled, null, null
            )
            MyFlightsDatabase.database.getFlightDao().insertFlight(flight)
        }.get()
        // With a tracked flight departing now, the start picks My Flights rather than the search
        // tab.
        assertEquals(R.id.nav_myflights, startedTab())
    }

    @Test
    fun aWidgetConfigurationStartSetsWidgetConfigMode() {
        val intent = Intent(app, MainActivity::class.java).putExtra("widgetConfigMode", true)
        val activity = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        repeat(50) {
            // Checked before each round, so the test returns as soon as the extra has been
            // applied. If all 50 rounds pass, the assertion below fails.
            if (activity.isWidgetConfigMode) return
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(20)
        }
        assertTrue(activity.isWidgetConfigMode)
    }

    @Test
    fun aShakeOpensTheDevMenu() {
        // App registers this listener with ShakeDetector at start. The test calls onSensorChanged
        // directly, with no sensor manager involved.
        assertTrue(app.mylistener in ShakeDetector.listeners)
        // The device's accelerometer reports a jolt of about 3.5 g, past the detector's quiet time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        val accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER)
        ShakeDetector.onSensorChanged(SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(floatArrayOf(20f, 20f, 20f)).build())
        // Lets the main thread run whatever the shake set off. The menu counts as shown once its
        // view is attached to a window.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(app.devMenu.isAttachedToWindow)
    }
}
