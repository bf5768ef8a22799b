/*
 * Builds JSON request bodies for the flight notification endpoints and hands each one to
 * App.flightService, queuing it with Retrofit's enqueue. Every method takes the same path: it
 * fills a HashMap keyed by the server's field names, nests per-flight maps in a list where needed,
 * serialises the map through org.json's JSONObject, and wraps the text as an application/json
 * RequestBody. No state is kept between calls, so the methods can be called in any order.
 */
package com.cysanor.theflighttracker.bll.flights.flightsapiv2

import com.cysanor.theflighttracker.App
import okhttp3.MediaType
import okhttp3.RequestBody
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

object FlightNotificationsCompanion {

    /**
     * Holds one flight's choices, which become one entry of the subscriptions array. departureTime
     * and arrivalTime are sent unchanged as the prior reminder intervals.
     */
    data class AlertSettings(val flightId: String,
                             val trackTimeChanges: Boolean,
                             val trackGateChanges: Boolean,
                             val trackStatusChanges: Boolean,
                             val departureTime: Long?,
                             val arrivalTime: Long?)


    /**
     * Sends one subscription per AlertSettings item in a single request. For an empty list the
     * body still goes out, with an empty subscriptions array. cleanupOthers is sent as
     * cleanupSubscriptions and defaults to false.
     */
    fun subscribeToFlightIdsSynchronous(deviceId: String, cleanupOthers: Boolean = false, alertSettings: List<AlertSettings>) {
        val jsonMap = HashMap<String, Any?>()
        val subscriptionsList = ArrayList<Any?>()

        jsonMap["deviceToken"] = deviceId
        /**
         * Always false here, so no request from this method is marked as a sandbox account.
         */
        jsonMap["sandboxAccount"] = false
        jsonMap["cleanupSubscriptions"] = cleanupOthers
        jsonMap["subscriptions"] = subscriptionsList

        /**
         * For one item with flightId "A1" and only gate tracking on, this adds
         * {"flightId":"A1","timeUpdatesEnabled":false,"statusUpdatesEnabled":false,"gateTerminalUpdatesEnabled":true}
         * to the array, along with the two interval keys.
         */
        alertSettings.forEach {
            val itemMap = HashMap<String, Any?>()
            itemMap["flightId"] = it.flightId
            itemMap["priorDepartureReminderInterval"] = it.departureTime
            itemMap["priorArrivalReminderInterval"] = it.arrivalTime
            itemMap["timeUpdatesEnabled"] = it.trackTimeChanges
            itemMap["statusUpdatesEnabled"] = it.trackStatusChanges
            itemMap["gateTerminalUpdatesEnabled"] = it.trackGateChanges

            subscriptionsList.add(itemMap)
        }

        val jsonBody = RequestBody.create(MediaType.parse("application/json"), JSONObject(jsonMap).toString())
        /**
         * enqueue runs the call on another thread, so this method returns before the server
         * replies.
         */
        App.flightService.subscribeToFlightNotifications(jsonBody).enqueue(object : Callback<Void> {
            override fun onFailure(call: Call<Void>, t: Throwable) {}
            override fun onResponse(call: Call<Void>, response: Response<Void>) {}
        })
    }


    /**
     * Each flight id becomes an object that holds only flightId. Unlike the subscribe request,
     * this body sends no sandbox or cleanup flags.
     */
    fun unsubscribeToFlightIds(deviceId: String, flightIds: List<String>) {
        val jsonMap = HashMap<String, Any?>()
        val subscriptionsList = ArrayList<Any?>()

        jsonMap["deviceToken"] = deviceId
        jsonMap["subscriptions"] = subscriptionsList

        flightIds.forEach {
            val itemMap = HashMap<String, Any?>()
            itemMap["flightId"] = it

            subscriptionsList.add(itemMap)
        }

        val jsonBody = RequestBody.create(MediaType.parse("application/json"), JSONObject(jsonMap).toString())
        App.flightService.unsubscribeToFlightNotifications(jsonBody).enqueue(object : Callback<Void> {
            override fun onFailure(call: Call<Void>, t: Throwable) {}
            override fun onResponse(call: Call<Void>, response: Response<Void>) {}
        })
    }

    /**
     * The body carries only the token, for example {"deviceToken":"abc"}, and no flight ids.
     */
    fun unsubscribeToAll(deviceId: String) {
        val jsonMap = HashMap<String, Any?>()
        jsonMap["deviceToken"] = deviceId

        val jsonBody = RequestBody.create(MediaType.parse("application/json"), JSONObject(jsonMap).toString())
        App.flightService.unsubscribeToAllFlightNotifications(jsonBody).enqueue(object : Callback<Void> {
            override fun onFailure(call: Call<Void>, t: Throwable) {}
            override fun onResponse(call: Call<Void>, response: Response<Void>) {}
        })
    }

    /**
     * Posts the same token-only body as unsubscribeToAll, but to the list endpoint.
     */
    fun listSubscriptions(deviceId: String) {
        val jsonMap = HashMap<String, Any?>()
        jsonMap["deviceToken"] = deviceId

        val jsonBody = RequestBody.create(MediaType.parse("application/json"), JSONObject(jsonMap).toString())
        App.flightService.listFlightNotifications(jsonBody).enqueue(object : Callback<Void> {
            override fun onFailure(call: Call<Void>, t: Throwable) {}
            override fun onResponse(call: Call<Void>, response: Response<Void>) {}
        })
    }


}
