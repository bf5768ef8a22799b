/*
 * Checks that tracking a flight subscribes it for pushes on the flight server, and that untracking
 * removes it. It does so by asking that server for this device's subscriptions over HTTP. Each
 * test starts with the device online and every table emptied.
 */
package com.cysanor.theflighttracker.jobs

import com.cysanor.theflighttracker.HostRunner
import com.cysanor.theflighttracker.database.FlightTrackUtils
import com.cysanor.theflighttracker.database.MyFlightsDatabase
import com.cysanor.theflighttracker.findFlight
import com.cysanor.theflighttracker.offMain
import com.cysanor.theflighttracker.waitFor
import com.fasterxml.jackson.databind.ObjectMapper
import com.google.firebase.messaging.FirebaseMessaging
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(HostRunner::class)
class SetAlertsForFlightsWorkerTest {

    /** What the stand-in flight server holds for this device: flight id to subscription. */
    private fun subscriptions(): Map<String, Map<*, *>> {
        // The list is keyed by the device's messaging token, and the token task's result is read
        // at once, which throws if the task has not completed.
        val body = ObjectMapper().writeValueAsString(mapOf("deviceToken" to FirebaseMessaging.getInstance().token.result))
        // The path is appended to the property as it stands, so the property's URL must end with a
        // slash.
        val request = Request.Builder().url(System.getProperty("flightapi.url") + "pushNotification/list")
            .post(RequestBody.create(MediaType.parse("application/json"), body)).build()
        val answer = offMain { OkHttpClient().newCall(request).execute().body()!!.string() }
        return (ObjectMapper().readValue(answer, Map::class.java)["data"] as List<*>).associate { (it as Map<*, *>)["flightId"] as String to it }
    }

    @Before
    fun clear() {
        onlineDevice()
        offMain { MyFlightsDatabase.database.clearAllTables() }
    }

    @Test
    fun trackingSubscribesTheFlightWithTheAlertSettingsAndUntrackingDropsIt() {
        val flight = findFlight("AMS", "LHR", "KL", 1001)

        offMain { FlightTrackUtils.trackFlight(flight) }
        awaitWork(SetAlertsForFlightsWorker::class.java)
        // The worker's end alone is not awaited as proof; the server is polled until the
        // subscription shows up.
        waitFor("subscribed", 20) { subscriptions().isNotEmpty() }
        val subscription = subscriptions().getValue(flight.flightId)
        assertEquals(120, subscription["priorDepartureReminderInterval"])
        assertEquals(true, subscription["gateTerminalUpdatesEnabled"])

        offMain { FlightTrackUtils.unTrackFlight(flight) }
        // By now two requests carry the worker's tag, from tracking and from untracking, and both
        // must be finished.
        awaitWork(SetAlertsForFlightsWorker::class.java, 2)
        waitFor("unsubscribed", 20) { subscriptions().isEmpty() }
    }
}
