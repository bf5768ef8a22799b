/*
 * Drives MyFirebaseMessagingService directly, through a service built by Robolectric and
 * hand-built RemoteMessages, then inspects the Room database and the notifications that
 * Robolectric records. A data push that names a stored flight must rewrite that flight and post a
 * notification whose tap opens MainActivity on it. A push that carries only a notification body
 * must post nothing.
 */
package com.cysanor.theflighttracker.jobs

import android.app.NotificationManager
import android.os.Bundle
import com.cysanor.theflighttracker.HostRunner
import com.cysanor.theflighttracker.MyFirebaseMessagingService
import com.cysanor.theflighttracker.activities.MainActivity
import com.cysanor.theflighttracker.bll.flights.flightsapiv2.FlightStatus
import com.cysanor.theflighttracker.database.MyFlightsDatabase
import com.cysanor.theflighttracker.findFlight
import com.cysanor.theflighttracker.offMain
import com.cysanor.theflighttracker.shared.models.Flight
import com.google.firebase.messaging.RemoteMessage
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(HostRunner::class)
class MyFirebaseMessagingServiceTest {

    @Before
    fun clear() = offMain { MyFlightsDatabase.database.clearAllTables() }

    @Test
    fun pushRefreshesTheStoredFlightAndItsNotificationOpensIt() {
        val flight = findFlight("AMS", "FRA", "KL", 1765)
        // Storing the flight as Unknown means the Scheduled status read later can only come from
        // the rewrite the push triggers.
        offMain { MyFlightsDatabase.database.flightDao.insertFlight(flight.copy(flightStatus = FlightStatus.Unknown)) }

        // The push names the flight by its old-style id.
        val push = JSONObject().put("id", Flight.convertFlightIdToV1Format(flight.flightId)).put("message", "KL 1765 leaves 25 minutes late")
        val service = Robolectric.buildService(MyFirebaseMessagingService::class.java).create().get()
        // The payload travels as a JSON string under the "default" key, and it uses the old-style
        // id while the database holds the new-style one.
        offMain { service.onMessageReceived(RemoteMessage(Bundle().apply { putString("default", push.toString()); putString("from", "push") })) }

        assertEquals(FlightStatus.Scheduled, offMain { MyFlightsDatabase.database.flightDao.getMyFlight(flight.flightId) }.flightStatus)
        // single() fails if there is no notification or more than one.
        val notification = shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager::class.java)).allNotifications.single()
        assertEquals("FLIGHTPLUS_TRACKEDFLIGHTS", notification.channelId)
        assertEquals("KL 1765 leaves 25 minutes late", shadowOf(notification).contentText)
        val tap = shadowOf(notification.contentIntent).savedIntent
        assertEquals(MainActivity::class.java.name, tap.component!!.className)
        // The tap carries the new-style id, even though the push named the flight by its old-style
        // id.
        assertEquals(flight.flightId, tap.getStringExtra("data"))
    }

    @Test
    fun pushWithANotificationAndNoDataShowsNothing() {
        val service = Robolectric.buildService(MyFirebaseMessagingService::class.java).create().get()
        // There is no "default" data key here, only a notification body.
        offMain { service.onMessageReceived(RemoteMessage(Bundle().apply { putString("gcm.notification.body", "Hello"); putString("from", "push") })) }

        assertEquals(0, shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager::class.java)).allNotifications.size)
    }
}
