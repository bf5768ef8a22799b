/*
 * Turns incoming Firebase data messages about tracked flights into notifications that open
 * MainActivity for the flight. Each message is parsed as JSON, the flight's update is fetched
 * synchronously and saved to the local database, and only then is the notification posted. A new
 * messaging token reschedules the server alert work.
 */
package com.cysanor.theflighttracker

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils

import androidx.collection.ArrayMap
import androidx.core.app.NotificationCompat

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.cysanor.theflighttracker.activities.MainActivity
import com.cysanor.theflighttracker.bll.flights.ServerNotificationsRepository
import com.cysanor.theflighttracker.bll.flights.flightsapiv2.SearchFlightsCompanion
import com.cysanor.theflighttracker.database.MyFlightsDatabase
import com.cysanor.theflighttracker.shared.models.Flight

import org.json.JSONException
import org.json.JSONObject

import java.util.Objects

class MyFirebaseMessagingService : FirebaseMessagingService() {

    companion object {
        /**
         * One channel id is shared by the builder and by channel creation, so both must use this
         * value; only this class can change it.
         */
        var channelId: String = "FLIGHTPLUS_TRACKEDFLIGHTS"
            private set
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        super.onMessageReceived(remoteMessage)
        remoteMessage.notification
        // Messages without a data payload are ignored, even if they carry a notification part.
        if(remoteMessage.data.isNullOrEmpty()) return
        // The cast gives index access, so the first entry can be read by position on the next
        // line.
        val notificationData = remoteMessage.data as ArrayMap<String, String>
        try{
            // Only the first entry's value is parsed. Malformed JSON throws JSONException, which
            // is caught below, so nothing is posted.
            val msgContent = JSONObject(notificationData[notificationData.keyAt(0)])
            val notificationMessage: String = msgContent.optString("message")
            val flightId = msgContent.optString("id", "")

            // A missing or empty id stops processing, since the intent and the notification ids
            // both depend on it.
            if(TextUtils.isEmpty(flightId)) return

            val notificationIntent = Intent(applicationContext, MainActivity::class.java)

            val extras = Bundle()
            // MainActivity receives the id in V2 format under the key "data".
            extras.putString("data", Flight.convertFlightIdToV2Format(flightId))
            notificationIntent.putExtras(extras)

            // Using the id's hash as request code gives each flight its own PendingIntent.
            // FLAG_UPDATE_CURRENT refreshes the extras when that flight's intent already exists.
            val pending: PendingIntent = PendingIntent.getActivity(this, flightId.hashCode(),
                    notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT)

            val notificationBuilder = NotificationCompat.Builder(this, channelId)
                    .setAutoCancel(true)
                    .setSmallIcon(R.drawable.ic_notification)
                    .setBadgeIconType(NotificationCompat.BADGE_ICON_SMALL)
                    .setColor(Color.parseColor("#0080ed"))
                    .setColorized(true)
                    .setContentTitle("Flight Details Updated")
                    .setContentText(notificationMessage)

            val bigTextStyle = NotificationCompat.BigTextStyle()
            bigTextStyle.bigText(notificationMessage)
            bigTextStyle.setBigContentTitle("Flight Details Updated")
            bigTextStyle.setSummaryText("By The Flight Tracker")

            notificationBuilder.setStyle(bigTextStyle)
            notificationBuilder.setContentIntent(pending)

            // Get an instance of the Notification manager
            val notMgr = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

            // Android 8.0 requires a notification channel. Also, enable lights and vibration
            if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                // The channel is created on every message; re-registering an existing id is
                // allowed on Android.
                val chan = NotificationChannel(channelId,
                        "Flight Updates",
                        NotificationManager.IMPORTANCE_HIGH)
                chan.enableLights(true)
                chan.enableVibration(true)
                notMgr.createNotificationChannel(chan)
            }

            // Fetch the flight update, and synchronously save it.
            val apiV2FlightNearFutureInSyncCallV2 = SearchFlightsCompanion.getUpdatedFlightSynchronous(Flight.convertFlightIdToV2Format(flightId))
            // If the fetch returns null, the stored flight is left unchanged but the user is still
            // notified.
            if(apiV2FlightNearFutureInSyncCallV2 != null) {
                MyFlightsDatabase.getDatabase(applicationContext)
                        .flightDao
                        .updateFlight(apiV2FlightNearFutureInSyncCallV2)
            }

            // All done, now Notify user.
            notificationBuilder.setDefaults(NotificationCompat.DEFAULT_ALL)
            // The notification id comes from the flight id, so a newer update for the same flight
            // replaces the earlier notification.
            notMgr.notify(Objects.hash(flightId), notificationBuilder.build())

        } catch(e: JSONException) {
            // Only JSON errors are caught here; failures from the fetch or the database propagate.
            e.printStackTrace()
        }
    }

    /**
     * The token itself is unused; a new token only triggers rescheduling.
     */
    override fun onNewToken(token: String) {
        super.onNewToken(token)
        // Reschedule, just in case.
        ServerNotificationsRepository.scheduleAlertWork()
    }
}
