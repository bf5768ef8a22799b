/*
 * Fills a home-screen widget's RemoteViews with one flight's data: airports, terminals, gates,
 * times, status, progress and click actions. The airport rows and the tracked-flight count are
 * read on a background thread while the calling thread blocks on a latch, and only then are the
 * views written. A subscription flag decides which fields show. The private helper sets subscriber
 * visibilities and the subscribe click first, and the public method then narrows or overrides some
 * of them, so the two calls must stay in that order. Nothing here pushes the views to the widget
 * host; the caller does that afterwards.
 */
package com.cysanor.theflighttracker.features.widget.widgets

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.preference.PreferenceManager
import android.text.TextUtils
import android.text.format.DateFormat
import android.view.View
import android.widget.RemoteViews

import com.cysanor.framework.Constants
import com.cysanor.framework.core.async.AsyncHelper
import com.cysanor.theflighttracker.R
import com.cysanor.theflighttracker.activities.MainActivity
import com.cysanor.theflighttracker.bll.flights.flightsapiv2.FlightStatus
import com.cysanor.theflighttracker.bll.flights.flightsapiv2.FlightV2
import com.cysanor.theflighttracker.bll.flights.flightsapiv2.LegacyFlightStatus
import com.cysanor.theflighttracker.database.MyFlightsDatabase
import com.cysanor.theflighttracker.database.StaticFlightInfoDatabase
import com.cysanor.theflighttracker.database.models.Airport
import com.cysanor.theflighttracker.features.widget.services.WidgetFlightUpdateReceiver
import com.cysanor.theflighttracker.util.StringUtils
import com.cysanor.theflighttracker.util.ViewHelper

import java.util.concurrent.CountDownLatch
import java.util.concurrent.atomic.AtomicReference

import org.threeten.bp.format.DateTimeFormatter
import org.threeten.bp.format.FormatStyle

/**
 * Holds no state, so every call works only on the RemoteViews passed in.
 */
object WidgetHelper {

    /**
     * Blocks the calling thread until the database reads finish. It needs airport ids, the most
     * accurate times and the scheduled times to be non-null, because the !! checks throw
     * otherwise.
     */
    fun setupViewsForFlight(context: Context, appWidgetId: Int, views: RemoteViews, flight: FlightV2) {
        // Count of one: the background block releases it once, after all three values have been
        // set.
        val latch = CountDownLatch(1)
        // AtomicReference carries the airport rows from the background thread to this one.
        val departureAirport = AtomicReference<Airport>()
        val arrivalAirport = AtomicReference<Airport>()
        // Written inside the lambda and read after await. The countDown and await pair makes that
        // write visible here.
        var moreThanOneFlight = false

        // Load the airports and flight count off the main thread and wait for the result
        AsyncHelper.run {
            // If no airport matches the id, the reference stays null, and the get()!! calls
            // further down throw.
            departureAirport.set(StaticFlightInfoDatabase.getDatabase(context).airportDao().loadAirportWithId(flight.departureInfo.airportId!!))
            arrivalAirport.set(StaticFlightInfoDatabase.getDatabase(context).airportDao().loadAirportWithId(flight.arrivalInfo.airportId!!))
            // True only with two or more saved flights. With one flight, the next and previous
            // buttons are hidden below.
            moreThanOneFlight = MyFlightsDatabase.getDatabase().flightDao.myFlightCount() > 1
            latch.countDown()
        }

        try {
            // An interrupt is swallowed and execution continues without waiting further.
            latch.await()
        }catch (e: InterruptedException){}

        // Each of these four values becomes "?" when null or empty, since TextUtils.isEmpty covers
        // both cases.
        var departureTerminal: String? = flight.departureInfo.mostAccurateTerminal
        var departureGate: String? = flight.departureInfo.mostAccurateGate
        var arrivalTerminal: String? = flight.arrivalInfo.mostAccurateTerminal
        var arrivalGate: String? = flight.arrivalInfo.mostAccurateGate

        if(TextUtils.isEmpty(departureTerminal)){
            departureTerminal = "?"
        }

        if(TextUtils.isEmpty(departureGate)){
            departureGate = "?"
        }

        if(TextUtils.isEmpty(arrivalTerminal)){
            arrivalTerminal = "?"
        }

        if(TextUtils.isEmpty(arrivalGate)){
            arrivalGate = "?"
        }

        // A user counts as subscribed if the stored "isSubscribed" preference is true or if the
        // build constant AD_FREE_VERSION is set.
        val isSubscribed = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("isSubscribed", false) || Constants.AD_FREE_VERSION

        // Must run before the warning check below. The helper makes warningContainer visible for
        // every subscriber, and the next lines hide it again unless the data is stale.
        setWidgetVisibilityBasedonSubscription(context, views, isSubscribed)

        // 3600000 ms is one hour. The warning shows only for subscribers whose flight data is out
        // of date for that interval.
        if(isSubscribed && flight.isOutOfDateForTimeInterval(3600000)){
            views.setViewVisibility(R.id.warningContainer, View.VISIBLE)
        }else{
            views.setViewVisibility(R.id.warningContainer, View.INVISIBLE)
        }

        val nextFlightIntent = Intent(context, WidgetFlightUpdateReceiver::class.java)
        // Putting the widget id in the action keeps the intents apart, because extras alone don't
        // make two intents differ. For example, widget 7 gets "next7" and widget 8 gets "next8".
        // Without this, FLAG_UPDATE_CURRENT would let one widget overwrite another's FlightID.
        nextFlightIntent.action = "next$appWidgetId"
        nextFlightIntent.putExtra("FlightID", flight.flightId)
        nextFlightIntent.putExtra("action", "nextFlight")
        nextFlightIntent.putExtra("appWidgetId", appWidgetId)
        // Request code 1 separates this from the previous-flight intent (code 2).
        // FLAG_UPDATE_CURRENT refreshes the extras so FlightID tracks the flight now shown.
        val nextFlightPendingIntent = PendingIntent.getBroadcast(context, 1, nextFlightIntent, PendingIntent.FLAG_UPDATE_CURRENT)

        val prevFlightIntent = Intent(context, WidgetFlightUpdateReceiver::class.java)
        prevFlightIntent.action = "prev$appWidgetId"
        prevFlightIntent.putExtra("FlightID", flight.flightId)
        prevFlightIntent.putExtra("action", "prevFlight")
        prevFlightIntent.putExtra("appWidgetId", appWidgetId)
        val prevFlightPendingIntent = PendingIntent.getBroadcast(context, 2, prevFlightIntent, PendingIntent.FLAG_UPDATE_CURRENT)

        views.setOnClickPendingIntent(R.id.nextFlightButton, nextFlightPendingIntent)
        views.setOnClickPendingIntent(R.id.prevFlightButton, prevFlightPendingIntent)

        // GONE removes the arrows from the layout entirely when there is nothing to page to.
        views.setViewVisibility(R.id.nextFlightButton, if (moreThanOneFlight) View.VISIBLE else View.GONE)
        views.setViewVisibility(R.id.prevFlightButton, if (moreThanOneFlight) View.VISIBLE else View.GONE)

        // The airport code goes in the main field and the city in the full-name field.
        views.setTextViewText(R.id.departureAirport, departureAirport.get()!!.code)
        views.setTextViewText(R.id.departureAirportFullName, departureAirport.get()!!.city)
        views.setTextViewText(com.flistholding.flightpluspremium.R.id.departureTerminalNumber, if (StringUtils.isNull(departureTerminal)) "?" else departureTerminal)
        views.setTextViewText(com.flistholding.flightpluspremium.R.id.departureGateNumber, if (StringUtils.isNull(departureGate)) "?" else departureGate)

        views.setTextViewText(R.id.arrivalAirport, arrivalAirport.get()!!.code)
        views.setTextViewText(R.id.arrivalAirportFullName, arrivalAirport.get()!!.city)
        views.setTextViewText(com.flistholding.flightpluspremium.R.id.arrivalTerminalNumber, if (StringUtils.isNull(arrivalTerminal)) "?" else arrivalTerminal)
        views.setTextViewText(com.flistholding.flightpluspremium.R.id.arrivalGateNumber, if (StringUtils.isNull(arrivalGate)) "?" else arrivalGate)
        // The flight status is mapped to a legacy status, and that status's string resource is
        // shown.
        views.setTextViewText(R.id.flightStatus, context.getString(FlightStatus.getLegacyStatus(flight.flightStatus).resId))

        // Follows the device's 12/24-hour setting for both time texts.
        val is24 = DateFormat.is24HourFormat(context)
        views.setTextViewText(R.id.departureTime, ViewHelper.getTimeTextView(flight.departureInfo.mostAccurateTime!!, is24))
        views.setTextViewText(R.id.arrivalTime, ViewHelper.getTimeTextView(flight.arrivalInfo.mostAccurateTime!!, is24))

        // If the scheduled time is after the best known time, the flight is early. For example,
        // scheduled 10:00 and estimated 09:50 gives a green "early". Equal times hide the badge;
        // departure uses INVISIBLE and keeps its space.
        if (flight.departureInfo.scheduledTime?.date!!.isAfter(flight.departureInfo.mostAccurateTime)) {
            //early
            views.setTextViewText(R.id.departureTimeStatus, context.getString(R.string.dictionary_early))
            views.setInt(R.id.departureTimeStatus, "setBackgroundResource", R.drawable.rounded_corners_green)
        } else if (flight.departureInfo.scheduledTime?.date!!.isBefore(flight.departureInfo.mostAccurateTime)) {
            //late
            views.setTextViewText(R.id.departureTimeStatus, context.getString(R.string.dictionary_late))
            views.setInt(R.id.departureTimeStatus, "setBackgroundResource", R.drawable.rounded_corners_red)
        } else {
            views.setInt(R.id.departureTimeStatus, "setVisibility", View.INVISIBLE)
        }

        // Same comparison for arrival. Here equal times use GONE, so the badge's space collapses.
        if (flight.arrivalInfo.scheduledTime?.date!!.isAfter(flight.arrivalInfo.mostAccurateTime)) {
            //early
            views.setTextViewText(R.id.arrivalTimeStatus, context.getString(R.string.dictionary_early))
            views.setInt(R.id.arrivalTimeStatus, "setBackgroundResource", R.drawable.rounded_corners_green)
        } else if (flight.arrivalInfo.scheduledTime?.date!!.isBefore(flight.arrivalInfo.mostAccurateTime)) {
            //late
            views.setTextViewText(R.id.arrivalTimeStatus, context.getString(R.string.dictionary_late))
            views.setInt(R.id.arrivalTimeStatus, "setBackgroundResource", R.drawable.rounded_corners_red)
        } else {
            views.setInt(R.id.arrivalTimeStatus, "setVisibility", View.GONE)
        }
        // The date is the departure's most accurate time, written in the long localized form of
        // the default locale.
        views.setTextViewText(com.flistholding.flightpluspremium.R.id.date, DateTimeFormatter.ofLocalizedDate(FormatStyle.LONG).format(flight.departureInfo.mostAccurateTime))

        // The flight's progress is scaled to the max of 100 set next and truncated. For example,
        // 0.456 becomes 45.
        val progress = (flight.progress * 100).toInt()
        views.setInt(com.flistholding.flightpluspremium.R.id.progressBar, "setMax", 100)

        // Only subscribers get the status-coloured header, the progress bar values and
        // tap-to-open. Non-subscribers keep the subscribe header and the click set by the helper.
        if(isSubscribed) {
            // Any status other than these four leaves the progress bar and header untouched by
            // this call.
            when (FlightStatus.getLegacyStatus(flight.flightStatus)) {
                // An active flight fills the primary bar by its progress and clears the secondary
                // bar.
                LegacyFlightStatus.Active -> {

                    views.setInt(com.flistholding.flightpluspremium.R.id.progressBar, "setSecondaryProgress", 0)
                    views.setInt(com.flistholding.flightpluspremium.R.id.progressBar, "setProgress", progress)

                    views.setInt(R.id.header, "setBackgroundResource",  R.drawable.widget_rounded_corner_top_progress)
                }
                LegacyFlightStatus.Scheduled -> {
                    views.setInt(com.flistholding.flightpluspremium.R.id.progressBar, "setSecondaryProgress", 0)
                    views.setInt(com.flistholding.flightpluspremium.R.id.progressBar, "setProgress", 0)
                    views.setInt(R.id.header, "setBackgroundResource",  R.drawable.widget_rounded_corner_top_scheduled)
                }
                LegacyFlightStatus.Cancelled -> {
                    views.setInt(com.flistholding.flightpluspremium.R.id.progressBar, "setSecondaryProgress", 0)
                    views.setInt(com.flistholding.flightpluspremium.R.id.progressBar, "setProgress", 0)
                    views.setInt(R.id.header, "setBackgroundResource",  R.drawable.widget_rounded_corner_top_canceled)
                }
                // A landed flight fills the secondary bar completely and clears the primary bar.
                LegacyFlightStatus.Landed -> {
                    views.setInt(com.flistholding.flightpluspremium.R.id.progressBar, "setSecondaryProgress", 100)
                    views.setInt(com.flistholding.flightpluspremium.R.id.progressBar, "setProgress", 0)
                    views.setInt(R.id.header, "setBackgroundResource",  R.drawable.widget_rounded_corner_top_landed)
                }
                else -> {
                }
            }

            val headerAppMainActivityClickIntent = Intent(context, MainActivity::class.java)

            val bundle = Bundle()
            // MainActivity receives the flight id under "data", and "widgetClick" marks that the
            // launch came from the widget.
            bundle.putString("data", flight.flightId)
            bundle.putBoolean("widgetClick", true)

            headerAppMainActivityClickIntent.putExtras(bundle)
            // NO_HISTORY keeps the opened activity out of the back stack once the user leaves it.
            headerAppMainActivityClickIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
            // Using the flight id's hash as the request code gives each flight its own
            // PendingIntent, so FLAG_UPDATE_CURRENT does not replace another flight's extras.
            views.setOnClickPendingIntent(R.id.widgetRootLayout, PendingIntent.getActivity(context, flight.flightId.hashCode(), headerAppMainActivityClickIntent, PendingIntent.FLAG_UPDATE_CURRENT))
        }
    }

    /**
     * Toggles every subscriber-only view together. INVISIBLE keeps hidden fields' space so the
     * layout doesn't shift, while the subscribe container does the opposite and uses GONE for
     * subscribers.
     */
    private fun setWidgetVisibilityBasedonSubscription(context: Context, views: RemoteViews, isSubscribed: Boolean) {

        views.setViewVisibility(R.id.departureTime, if (isSubscribed) View.VISIBLE else View.INVISIBLE)
        views.setViewVisibility(R.id.departureTimeStatus, if (isSubscribed) View.VISIBLE else View.INVISIBLE)
        views.setViewVisibility(com.flistholding.flightpluspremium.R.id.departureGateNumber, if (isSubscribed) View.VISIBLE else View.INVISIBLE)
        views.setViewVisibility(R.id.departureGateLabel, if (isSubscribed) View.VISIBLE else View.INVISIBLE)
        views.setViewVisibility(com.flistholding.flightpluspremium.R.id.departureTerminalNumber, if (isSubscribed) View.VISIBLE else View.INVISIBLE)
        views.setViewVisibility(R.id.departureTerminalLabel, if (isSubscribed) View.VISIBLE else View.INVISIBLE)
        views.setViewVisibility(R.id.arrivalTime, if (isSubscribed) View.VISIBLE else View.INVISIBLE)
        views.setViewVisibility(R.id.arrivalTimeStatus, if (isSubscribed) View.VISIBLE else View.INVISIBLE)
        views.setViewVisibility(com.flistholding.flightpluspremium.R.id.arrivalGateNumber, if (isSubscribed) View.VISIBLE else View.INVISIBLE)
        views.setViewVisibility(R.id.arrivalGateLabel, if (isSubscribed) View.VISIBLE else View.INVISIBLE)
        views.setViewVisibility(com.flistholding.flightpluspremium.R.id.arrivalTerminalNumber, if (isSubscribed) View.VISIBLE else View.INVISIBLE)
        views.setViewVisibility(R.id.arrivalTerminalLabel, if (isSubscribed) View.VISIBLE else View.INVISIBLE)
        views.setViewVisibility(com.flistholding.flightpluspremium.R.id.date, if (isSubscribed) View.VISIBLE else View.INVISIBLE)
        views.setViewVisibility(R.id.flightStatus, if (isSubscribed) View.VISIBLE else View.INVISIBLE)
        // This is shown for all subscribers here; the caller then hides it unless the data is more
        // than an hour old.
        views.setViewVisibility(R.id.warningContainer, if (isSubscribed) View.VISIBLE else View.INVISIBLE)
        views.setViewVisibility(R.id.widgetSubscribeButtonContainer, if (isSubscribed) View.GONE else View.VISIBLE)
        views.setViewVisibility(com.flistholding.flightpluspremium.R.id.progressBar, if (isSubscribed) View.VISIBLE else View.INVISIBLE)

        if(!isSubscribed) {
            // Non-subscribers get the subscribe header. Subscribers get their header colour later
            // from the flight status.
            views.setInt(R.id.header, "setBackgroundResource", R.drawable.widget_rounded_corner_top_subscribe)
        }
        if(!isSubscribed) {
            val subscribeIntent = Intent(context, MainActivity::class.java)
            subscribeIntent.putExtra("widgetSubscribeTrigger", true)
            // Every non-subscribed widget shares this request code 0 intent, and its only extra is
            // the subscribe trigger.
            val pendingSubscribeIntent = PendingIntent.getActivity(context, 0, subscribeIntent, PendingIntent.FLAG_UPDATE_CURRENT)

            // Tapping anywhere on the widget, or on the button, opens MainActivity with the
            // subscribe trigger.
            views.setOnClickPendingIntent(R.id.widgetRootLayout, pendingSubscribeIntent)
            views.setOnClickPendingIntent(R.id.widgetSubscribeButton, pendingSubscribeIntent)
        }
    }
}
