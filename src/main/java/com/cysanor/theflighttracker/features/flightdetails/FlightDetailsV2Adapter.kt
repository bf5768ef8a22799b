/*
 * Shows one flight's details as a RecyclerView whose rows are layout resource ids, each id serving
 * as both the view type and the layout inflated for it. Callers set flight, the airports,
 * aircraft, seatMap and enabledModules; the enabledModules setter and the ad callbacks then call
 * checkAvailableModules. That method filters the ids by purchase state, ad load state,
 * compensation eligibility and which data exist, records where card rows begin and refreshes the
 * list. onCreateViewHolder maps each id to a holder, and onBindViewHolder fills it from the shared
 * fields, sending taps to ListenerInterface. The note collapse flag is adapter state that bind
 * reads and NoteViewHolder flips.
 */
package com.cysanor.theflighttracker.features.flightdetails

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.preference.PreferenceManager
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.graphics.drawable.DrawableCompat
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView

import com.google.android.gms.ads.formats.UnifiedNativeAd
import com.google.android.material.button.MaterialButton
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.cysanor.advertfwk.AdReceiver
import com.cysanor.advertfwk.NativeAdAdapter
import com.cysanor.framework.core.async.AsyncHelper
import com.cysanor.framework.core.general.DistanceUtility
import com.cysanor.framework.core.graphics.CrGraphicsManager
import com.cysanor.framework.core.inAppPurchases.SkuContainer
import com.cysanor.impalaanalyticsframework.AnalyticsManager
import com.cysanor.theflighttracker.App
import com.cysanor.theflighttracker.R
import com.cysanor.theflighttracker.bll.flights.flightsapiv2.FlightStatus
import com.cysanor.theflighttracker.bll.flights.flightsapiv2.FlightTimeInfoV2
import com.cysanor.theflighttracker.bll.flights.flightsapiv2.FlightV2
import com.cysanor.theflighttracker.database.StaticFlightInfoDatabase
import com.cysanor.theflighttracker.database.models.Aircraft
import com.cysanor.theflighttracker.database.models.Airline
import com.cysanor.theflighttracker.database.models.Airport
import com.cysanor.theflighttracker.database.models.SeatMap
import com.cysanor.theflighttracker.features.boardingpass.FlightBoardingPass
import com.cysanor.theflighttracker.shared.adapters.MyFlightsFlightContainerViewHolder
import com.cysanor.theflighttracker.shared.adapters.MyFlightsLocationContainer
import com.cysanor.theflighttracker.shared.models.Flight
import com.cysanor.theflighttracker.shared.view.MultiLineFadeTextView
import com.cysanor.theflighttracker.util.DateUtils
import com.cysanor.theflighttracker.util.FlightCompensationUtils
import com.cysanor.theflighttracker.util.StringUtils
import com.cysanor.weatherframework.util.DistanceUtils

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking

import org.threeten.bp.ZoneId
import org.threeten.bp.ZonedDateTime
import org.threeten.bp.format.DateTimeFormatter
import org.threeten.bp.format.FormatStyle

/**
 * Also receives native ads through AdReceiver, so ad loads and failures rebuild the row list.
 */
class FlightDetailsV2Adapter( var context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), AdReceiver {

    /**
     * The ordered layout ids now on screen. getItemViewType and getItemCount read it directly, so
     * it is only rebuilt inside checkAvailableModules, which ends with notifyDataSetChanged.
     */
    var availableModules = arrayListOf<Int>()

    /**
     * Both airports must be set before flight is set and modules are checked, because the
     * compensation check and the statistics and airport rows dereference them with !!.
     */
    var departureAirport: Airport? = null
    var arrivalAirport: Airport? = null
    /**
     * While this is null, checkAvailableModules leaves the list empty and nothing else is bound.
     */
    var flight: FlightV2? = null
    var aircraft: Aircraft? = null
    var seatMap: SeatMap? = null

    /**
     * Holds the native ads received so far. Binding only ever uses the ad at index 0.
     */
    private val nativeAds = arrayListOf<UnifiedNativeAd>()

    /**
     * Kept on the adapter rather than the holder, so a note's collapsed or expanded state survives
     * rebinding. onBindViewHolder reads it and NoteViewHolder.toggleCollapsedState flips it.
     */
    var noteCollapsed = true

    /**
     * Reflects only the last ad callback. A UnifiedNativeAd clears it, while any other ad type or
     * a failure sets it.
     */
    private var failedToLoadAds = false

    /**
     * Assigning a new list recomputes the shown rows. Changing the current list in place does not
     * run this setter.
     */
    var enabledModules = arrayListOf<Int>()
        set(value) {
            field = value
            checkAvailableModules()
        }

    /**
     * The airport, aircraft, seat map and airline rows call this with !!, so it must be set before
     * those rows bind. The note and ad rows call it with ?. and do nothing when it is null.
     */
    var listenerInterface: ListenerInterface? = null


    /**
     * Keeps a native ad for binding. Any other object counts as a failed load and hides the ad
     * rows.
     */
    override fun onAdLoaded(ad: Any, adId: String) {

        if (ad is UnifiedNativeAd) {
            nativeAds.add(ad)
            failedToLoadAds = false
        } else {
            failedToLoadAds = true
        }
        // Rebuilds the rows so the ad row appears or disappears at once.
        checkAvailableModules()
    }


    /**
     * Marks ads as failed so the ad layouts listed in adItems drop out on the rebuild.
     */
    override fun onAdFailedToLoad(adId: String) {
        failedToLoadAds = true
        checkAvailableModules()
    }

    /**
     * Logs an analytics event with origin "Flight Details" when the user taps a native ad.
     */
    override fun onAdClicked(adId: String) {
        Bundle().let {
            it.putString("origin", "Flight Details")
            AnalyticsManager.firebaseInstance?.logEvent("native_ad_cta_tapped", it)
        }
    }

    /**
     * Releases every received native ad by calling destroy on it. The list itself is left
     * unchanged.
     */
    fun destroyAds() {
        nativeAds.forEach {
            it.destroy()
        }
    }

    /**
     * Starts from enabledModules in the caller's order, drops ad rows, then drops the compensation
     * row and any row whose data is missing. It then finds the first card row and refreshes the
     * list. With no flight it only clears the list and refreshes.
     */
    fun checkAvailableModules() {
        availableModules.clear()

        if (flight == null) {
            notifyDataSetChanged()
            return
        }

        availableModules.addAll(enabledModules)

        // Ads are off for users who bought ad removal or hold a subscription.
        val showAds = !App.inAppPurchaseManager.isAdFree() && !App.inAppPurchaseManager.isSubbed()

        // Ad modules are only kept when ads should be shown and none failed to load
        val validAdModulesToShow = arrayListOf<Int>()
        for (module in availableModules) {
            // Only ids listed in adItems are filtered here. For example, for a subscribed user
            // [header, native_ad, plane] becomes [header, plane].
            if ((showAds && !failedToLoadAds) || !adItems.contains(module)) {
                validAdModulesToShow.add(module)
            }
        }

        // Replaces the list object, so no earlier reference to availableModules sees later
        // changes.
        availableModules = validAdModulesToShow

        // Blocks the calling thread until the airline lookup finishes on the IO dispatcher, so the
        // compensation decision is known before the list is refreshed.
        runBlocking(Dispatchers.IO) {
            // The displayed flight code must carry an airlineId, and the airline must exist in the
            // database, since both are forced non-null.
            val airline = StaticFlightInfoDatabase.getDatabase().airlineDao().loadAirlineWithId(flight!!.displayedFlightCode.airlineId!!)

            // When there is no compensation claim, this defaults to showing, so only eligibility
            // decides.
            val showCompensation = flight?.compensationClaim?.showCompensation() ?: true

            // Removes the compensation row if the flight is ineligible for this airline and route,
            // or if the claim asks for it to be hidden.
            if (!FlightCompensationUtils.eligibleForFlightCompensation(flight!!, airline!!, departureAirport!!, arrivalAirport!!) || !showCompensation) {
                availableModules.remove(R.layout.flight_details_flight_compensation)
            }

        }

        // The rows below need data of their own. Each one is removed when its data is absent:
        // boarding pass, flight codes, aircraft and seat map.
        if (flight!!.boardingPass == null) {
            availableModules.remove(R.layout.flight_details_v2_boarding_pass)
        }

        if (flight!!.flightCodes.isEmpty()) {
            availableModules.remove(R.layout.flight_details_v2_airline_list)
        }

        if (aircraft == null) {
            availableModules.remove(R.layout.flight_details_v2_plane)
        }

        if (seatMap == null) {
            availableModules.remove(R.layout.flight_details_seatmaps_item)
        }

        // Records the index of the first card layout. For example, [header, flight, stats,
        // departureairport, arrivalairport] gives 3, so rows from position 3 on get card colors.
        for (i  in 0 until availableModules.size) {
            if (cardItems.contains(availableModules[i])) {
                cardBeginPos = i
                break
            }
        }

        notifyDataSetChanged()
    }

    /**
     * The view type is the layout resource id itself, which lets onCreateViewHolder inflate it
     * directly.
     */
    override fun getItemViewType(position: Int): Int {
        return availableModules[position]
    }

    /**
     * Defers to RecyclerView's default, which is NO_ID unless stable ids are supplied.
     */
    override fun getItemId(position: Int): Long {
        return super.getItemId(position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        // The view type is inflated as a layout resource.
        val view = inflater.inflate(viewType, parent, false)

        var viewHolder: RecyclerView.ViewHolder? = null

        when (viewType) {
            R.layout.flight_details_v2_header -> {
                viewHolder = HeaderViewHolder(view)
            }
            R.layout.list_item_myflight_flight_flightdetails -> {
                viewHolder = FlightViewHolder(view)
            }
            R.layout.flight_details_flightstatistics -> {
                viewHolder = FlightStatisticsViewHolder(view)
            }
            R.layout.flight_details_v2_terminalgate -> {
                viewHolder = TerminalGateViewHolder(view)
            }
            // Both airport layouts share one holder type. Bind picks the airport by view type.
            R.layout.flight_details_v2_departureairport,
            R.layout.flight_details_v2_arrivalairport -> {
                viewHolder = AirportViewHolder(view)
            }
            R.layout.flight_details_v2_airline_list -> {
                viewHolder = AirlineViewHolder(view)
            }
            R.layout.flight_details_v2_boarding_pass -> {
                viewHolder = BoardingPassViewHolder(view)
            }
            // The aircraft and seat map layouts share InfoViewHolder and differ only in how they
            // are bound.
            R.layout.flight_details_v2_plane,
            R.layout.flight_details_seatmaps_item -> {
                viewHolder = InfoViewHolder(view)
            }
            R.layout.flight_details_nativead,
            R.layout.flight_details_native_ad,
            R.layout.flight_details_native_ad_bigimage,
            R.layout.sample_nativead_bannerstyle -> {
                viewHolder = NativeAdAdapter.NativeAdViewHolder(view)
            }
            R.layout.flight_details_note -> {
                viewHolder = NoteViewHolder(view)
            }
            R.layout.flight_details_flight_compensation -> {
                viewHolder = CompensationViewHolder(view)
            }
            R.layout.flight_details_baggage_claim -> {
                viewHolder = BaggageClaimViewHolder(view)
            }
            else -> {
                // Any id put in enabledModules without a branch here throws, so each new module
                // needs a holder case.
                throw IllegalArgumentException("Illegal ViewType!")
            }
        }


        return viewHolder
    }

    /**
     * Index of the first card row, written by checkAvailableModules.
     */
    internal var cardBeginPos = 0

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        val res = holder.itemView.resources


        // Only the last row gets a 24dp bottom margin. Its mainContent view must sit in a
        // FrameLayout, because of the cast.
        if (position == itemCount - 1) {
            if (holder.itemView.findViewById<View>(R.id.mainContent) != null) {
                val mainContent = holder.itemView.findViewById<View>(R.id.mainContent)
                val lp = mainContent!!.layoutParams as FrameLayout.LayoutParams
                lp.bottomMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24f, res.displayMetrics).toInt()
            }
        }

        // Every layout at or after cardBeginPos must contain topcolor and botcolor views, since
        // the lookup results are used without a null check.
        if (position >= cardBeginPos) {
            holder.itemView.findViewById<View>(R.id.topcolor).setBackgroundColor(Color.parseColor("#e1e5ef"))
            holder.itemView.findViewById<View>(R.id.botcolor).setBackgroundColor(Color.parseColor("#e1e5ef"))
        }

        when (getItemViewType(position)) {
            R.layout.flight_details_v2_header -> {
                holder as HeaderViewHolder

                // The header is transparent when it is the first row and blue anywhere else.
                holder.itemView.setBackgroundColor(res.getColor(if (position == 0) android.R.color.transparent else R.color.app_interaction_blue))

                val marginSide = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12f, res.displayMetrics).toInt()
                holder.flightcode.setPadding(marginSide, 0, marginSide, 0)
                holder.flightcode.text = "${flight?.displayedFlightCode}"
                // Tracked flights get white text on the tracked background. Untracked flights get
                // dark text on the untracked background.
                holder.flightcode.setTextColor(Color.parseColor(if (flight!!.isBeingTracked) "#FFFFFF" else "#373c40"))
                holder.flightcode.background = res.getDrawable(if (flight!!.isBeingTracked) R.drawable.flight_details_v2_header_background_tracked else R.drawable.flight_details_v2_header_background_untracked)
                holder.flightstatus.setText(FlightStatus.getLegacyStatus(flight!!.flightStatus).resId)
                holder.outOfDateIcon.visibility = if (flight!!.isOutOfDateForTimeInterval(3600_000)) View.VISIBLE else View.GONE

                // Tapping the out-of-date icon explains what probably happened, based on the
                // current time.
                holder.outOfDateIcon.setOnClickListener {

                    val now = ZonedDateTime.now()
                    // If arrival is already past, the flight has probably landed. If departure is
                    // past but arrival is still ahead, it is probably en route. For example,
                    // departing at 10:00, arriving at 12:00 and now 11:00 gives en route.
                    // Otherwise the result is 0 and no dialog is shown.
                    val msgRes = when {
                        flight!!.arrivalInfo.mostAccurateTime!!.isBefore(now) -> R.string.flight_details_error_probably_landed
                        flight!!.departureInfo.mostAccurateTime!!.isBefore(now) -> if (flight!!.arrivalInfo.mostAccurateTime!!.isAfter(now)) R.string.flight_details_error_probably_enroute else 0
                        else -> 0
                    }

                    if (msgRes == 0) {
                        return@setOnClickListener
                    }

                    AlertDialog.Builder(holder.itemView.context)
                            .setTitle(msgRes)
                            .setMessage(R.string.flight_details_error_outdatedinfo_message)
                            .setPositiveButton(android.R.string.yes, DialogClickListener)
                            .show()
                }
            }
            R.layout.list_item_myflight_flight_flightdetails -> {
                holder as FlightViewHolder
                holder.itemView.setBackgroundColor(Color.parseColor("#FFFFFF"))

                // The shared flight container fills the times, status and progress, and this row
                // then adds the localized medium-style dates.
                holder.bindFlight(flight!!)

                holder.itemView.findViewById<TextView>(R.id.departure_date).text = DateTimeFormatter.ofLocalizedDate(FormatStyle.MEDIUM).format(flight!!.departureInfo.mostAccurateTime)
                holder.itemView.findViewById<TextView>(R.id.arrival_date).text = DateTimeFormatter.ofLocalizedDate(FormatStyle.MEDIUM).format(flight!!.arrivalInfo.mostAccurateTime)
            }
            R.layout.flight_details_flightstatistics -> {
                holder as FlightStatisticsViewHolder
                holder.itemView.setBackgroundColor(Color.parseColor("#FFFFFF"))

                // Distance between the two airports' coordinates in kilometres. All four
                // coordinates must be non-null.
                val distanceInKm = DistanceUtility.getDistanceInKilometersFromLatLng(departureAirport!!.latitude!!.toDouble(), departureAirport!!.longitude!!.toDouble(), arrivalAirport!!.latitude!!.toDouble(), arrivalAirport!!.longitude!!.toDouble())
                // The stored value "0", which is also the default, selects miles, and any other
                // integer selects kilometres. A value that is not an integer throws.
                val useMiles = PreferenceManager.getDefaultSharedPreferences(holder.itemView.context).getString("pref_application_distance_unit", "0")!!.toInt() == 0
                val distance = if (useMiles) DistanceUtils.kilometersToMiles(distanceInKm) else distanceInKm
                // %.0f rounds to a whole number. For example, 1234.6 km is shown as "1235 km".
                holder.distance.text = String.format("%.0f ${if (useMiles) "mi" else "km"}",distance)


                // Duration is arrival minus departure in epoch seconds. For example, a 2.5 hour
                // flight gives 9000 seconds.
                holder.duration.text = DateUtils.getTimeString(holder.itemView.context, (flight!!.arrivalInfo.mostAccurateTime!!.toEpochSecond() - flight!!.departureInfo.mostAccurateTime!!.toEpochSecond()).toInt())

                // Remaining time is "--" before departure or for cancelled and scheduled flights,
                // zero once arrival is past, and otherwise the seconds left until arrival.
                if (flight!!.departureInfo.mostAccurateTime!!.isAfter(ZonedDateTime.now()) || listOf(FlightStatus.Cancelled, FlightStatus.Scheduled).contains(flight?.flightStatus)) {
                    holder.remainingTime.text = "--"
                } else if (flight!!.arrivalInfo.mostAccurateTime!!.isBefore(ZonedDateTime.now())) {
                    holder.remainingTime.text = DateUtils.getTimeString(holder.itemView.context, 0)
                } else {
                    holder.remainingTime.text = DateUtils.getTimeString(holder.itemView.context, (flight!!.arrivalInfo.mostAccurateTime!!.toEpochSecond() - System.currentTimeMillis() / 1000).toInt())
                }

            }
            R.layout.flight_details_v2_terminalgate -> {
                holder as TerminalGateViewHolder
                holder.itemView.setBackgroundColor(Color.parseColor("#FFFFFF"))

                // A missing terminal or gate is shown as "--".
                holder.depTerminal.text = flight!!.departureInfo.mostAccurateTerminal ?: "--"
                holder.arrTerminal.text = flight!!.arrivalInfo.mostAccurateTerminal ?: "--"

                holder.depGate.text = flight!!.departureInfo.mostAccurateGate ?: "--"
                holder.arrGate.text = flight!!.arrivalInfo.mostAccurateGate ?: "--"
            }
            R.layout.flight_details_v2_arrivalairport,
            R.layout.flight_details_v2_departureairport -> {
                val airport = if (getItemViewType(position) == R.layout.flight_details_v2_departureairport) departureAirport!! else arrivalAirport!!

                holder as AirportViewHolder

                var imgUri = ""
                // Airports with a classification below 3 get their own image, keyed by airport id.
                // All others get a shared generic image.
                if (airport.classification!! < 3) {
                    imgUri = "http://flightassets.example/assets/v0/metadata/airport/" +
                            "ipad" + "/" + airport.id + "_1.jpg"
                } else {
                    imgUri = "http://flightassets.example/assets/v0/metadata/airport/" +
                            "ipad/" + "unknown_2.jpg"
                }

                CrGraphicsManager.loadBitmap(imgUri, holder.image)

                bindInfoViewHolder(holder,
                        if (getItemViewType(position) == R.layout.flight_details_v2_departureairport) R.string.departure_airport else R.string.arrival_airport,
                        airport.name!!)

                holder.weatherViewHolder.progressBar.visibility = View.VISIBLE

                val weekDayFormat = DateTimeFormatter.ofPattern("EEE")
                // Follows the device's 24-hour setting, falling back to a 12-hour clock with
                // AM/PM.
                val timeFormat = DateTimeFormatter.ofPattern(if (DateUtils.is24HourFormat(context)) "HH:mm" else "hh:mm a")

                val tempFlightTimeInfo = if (getItemViewType(position) == R.layout.flight_details_v2_departureairport) flight!!.departureInfo else flight!!.arrivalInfo

                // Shows the current time in the zone of the matching departure or arrival info.
                // ZoneId.of throws if timeZoneOffset is not a valid zone id.
                val time = ZonedDateTime.now(ZoneId.of(tempFlightTimeInfo.timeZoneOffset))
                holder.localtime.text = holder.itemView.context.getString(R.string.local_time_params, weekDayFormat.format(time), timeFormat.format(time))

                // The weather views stay hidden behind the progress bar until
                // AirportWeatherRunnable, started next with this holder, handles them.
                holder.weatherViewHolder.progressBar.visibility = View.VISIBLE
                holder.weatherViewHolder.weatherImage.visibility = View.INVISIBLE
                holder.weatherViewHolder.weatherTemp.visibility = View.INVISIBLE

                AsyncHelper.run(AirportWeatherRunnable(airport, holder))

                val tint = holder.itemView.context.resources.getColor(R.color.details_action_button_icon_color)
                // Tints the top compound drawable (index 1), which is where ActionViewHolder
                // placed each icon.
                DrawableCompat.setTint(holder.actionViewHolder.info.compoundDrawables[1], tint)

                // The listeners below capture this airport, so each button reports the airport of
                // its own row.
                val airportToUse = airport
                holder.actionViewHolder.info.setOnClickListener {
                    listenerInterface!!.airportClicked(airportToUse)
                }
                // The info button appears only when the airport has a summary.
                holder.actionViewHolder.info.visibility = if (airport.summary == null) View.GONE else View.VISIBLE

                // This intent is only used to check whether the maps app can navigate. The button
                // is hidden when nothing resolves, and a tap goes to navClicked.
                val googleNavIntent = Intent(Intent.ACTION_VIEW, Uri.parse("google.navigation:q=${airport.latitude},${airport.longitude}"))
                googleNavIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                googleNavIntent.setPackage("com.google.android.apps.maps")
                holder.actionViewHolder.nav.visibility = if (googleNavIntent.resolveActivity(context.packageManager) == null) View.GONE else View.VISIBLE
                DrawableCompat.setTint(holder.actionViewHolder.nav.compoundDrawables[1], tint)
                holder.actionViewHolder.nav.setOnClickListener {
                    listenerInterface!!.navClicked(airportToUse)
                }

                val hasWebsite = !(StringUtils.isNull(airport.website))
                holder.actionViewHolder.website.visibility = if (hasWebsite) View.VISIBLE else View.GONE
                DrawableCompat.setTint(holder.actionViewHolder.website.compoundDrawables[1], tint)
                holder.actionViewHolder.website.setOnClickListener {
                    listenerInterface!!.webClicked(airportToUse)
                }

                // The map button is hidden when the map list is null or empty.
                val hasMap = !(airport.mapList == null || airport.mapList!!.size == 0)
                holder.actionViewHolder.map.visibility = if (hasMap) View.VISIBLE else View.GONE
                DrawableCompat.setTint(holder.actionViewHolder.map.compoundDrawables[1], tint)
                holder.actionViewHolder.map.setOnClickListener {
                    listenerInterface!!.mapClicked(airportToUse)
                }
            }
            R.layout.flight_details_v2_airline_list -> {
                holder as AirlineViewHolder

                // A fresh AirlinesAdapter is built on each bind and given all of the flight's
                // codes.
                val adapter = AirlinesAdapter(listenerInterface!!)
                adapter.setHasStableIds(true)
                holder.recyclerView.adapter = adapter
                holder.recyclerView.setHasFixedSize(true)

                if (flight?.flightCodes != null) {
                    adapter.setModels(flight!!.flightCodes)
                }
            }
            R.layout.flight_details_v2_boarding_pass -> {
                // Nothing to bind here. The click handling is attached once in
                // BoardingPassViewHolder's init.
                holder as BoardingPassViewHolder
            }
            R.layout.flight_details_v2_plane -> {
                holder as InfoViewHolder

                // The aircraft image loads only when an image name exists. The name must be
                // non-null for the subtitle.
                if (aircraft!!.image != null) {
                    CrGraphicsManager.loadBitmap("http://flightassets.example/assets/v0/metadata/aircraft/ipad3x/" + aircraft!!.image + "_1.jpg",
                            holder.image)
                }

                holder.title.setText(R.string.dictionary_aircraft)
                holder.subTitle.text = aircraft!!.name


                bindInfoViewHolder(holder, R.string.dictionary_aircraft, aircraft!!.name!!)
                holder.button.setOnClickListener {
                    listenerInterface!!.airplaneClicked(aircraft!!)
                }
            }
            R.layout.flight_details_seatmaps_item,
            -> {
                holder as InfoViewHolder

                holder.image.scaleType = ImageView.ScaleType.CENTER_CROP

                // The real seat map loads only when the seat map product was bought or the user is
                // subscribed. Otherwise a placeholder drawable is shown.
                if (App.inAppPurchaseManager.isSkuPurchased(SkuContainer.getSkuForSkuId("com.flistholding.flightplus.seatmaps")) ||  App.inAppPurchaseManager.isSubbed()) {
                    CrGraphicsManager.loadBitmap("http://flightassets.example/assets/v0/metadata/seatmaps/" + seatMap!!.airline_id + "_" + seatMap!!.aircraft_id + ".png",
                            holder.image,
                            false,
                            null,
                            true)
                } else {
                    CrGraphicsManager.loadBitmap(R.drawable.seat_map, holder.image)
                }

                bindInfoViewHolder(holder, R.string.dictionary_airplane, R.string.dictionary_seatmap)
                holder.button.setOnClickListener {
                    listenerInterface!!.seatMapsClicked(seatMap)
                }
            }
            R.layout.flight_details_native_ad,
            R.layout.flight_details_native_ad_bigimage -> {
                holder as NativeAdAdapter.NativeAdViewHolder

                // With no ad loaded yet, the holder is left as inflated.
                if (nativeAds.getOrNull(0) == null) {
                    return
                }

                // In the big-image layout, attribution 0 is used when the ad has video or images,
                // and attribution 1 otherwise. The standard layout always uses attribution 0.
                if (getItemViewType(position) == R.layout.flight_details_native_ad_bigimage) {
                    if (nativeAds[0].videoController.hasVideoContent() || nativeAds[0].images.isNotEmpty()) {
                        holder.setAdAttribution(0, true)
                        holder.setAdAttribution(1, false)
                    } else {
                        holder.setAdAttribution(1, true)
                        holder.setAdAttribution(0, false)
                    }
                } else {
                    holder.setAdAttribution(0, true)
                }

                holder.bindViewHolder(nativeAds[0])
                holder.bindSecondAction("Remove Ad", View.OnClickListener {
                    listenerInterface?.secondaryAdButtonClicked()
                })

                // The remote config value picks the styling. 1 or 3 shows the secondary action and
                // view8. 2 or 3 makes the main button white with blue text. 3 also makes the
                // secondary button blue with white text. For example, 2 hides the secondary action
                // and restyles only the main button.
                val nativeAdsVariantId = FirebaseRemoteConfig.getInstance().getLong("native_ads_ab_grouping")

                holder.secondaryAction?.isVisible = nativeAdsVariantId == 1L || nativeAdsVariantId == 3L

                val nativeAdRoot = holder.placeHolderRoot

                if (nativeAdRoot != null) {
                    val view8: View? = nativeAdRoot.findViewById(R.id.view8)
                    view8?.isVisible = nativeAdsVariantId == 1L || nativeAdsVariantId == 3L
                }

                if (nativeAdsVariantId == 2L || nativeAdsVariantId == 3L) {
                    holder.action?.let { button ->
                        (button as? MaterialButton)?.setStrokeColorResource(R.color.gray_native_ad_stroke)
                        button.setBackgroundColor(Color.parseColor("#ffffff"))
                        button.setTextColor(Color.parseColor("#347cff"))
                    }
                }

                if (nativeAdsVariantId == 3L) {
                    holder.secondaryAction?.let { button ->
                        (button as? MaterialButton)?.strokeColor = null
                        button.setBackgroundColor(Color.parseColor("#347cff"))
                        button.setTextColor(Color.parseColor("#ffffff"))
                    }
                }
            }
            R.layout.flight_details_note -> {
                holder as NoteViewHolder

                // The note body is hidden when there is no note, and the button then reads "add"
                // instead of "edit".
                holder.noteRoot.visibility = if (flight!!.note == null) View.GONE else View.VISIBLE
                holder.text.text = flight!!.note?.note
                holder.text.setOnClickListener(NoteTextClickListener(holder))
                // The More button is offered only for notes longer than two lines.
                holder.moreButton.visibility = if (holder.text.lineCount > 2) View.VISIBLE else View.GONE
                holder.moreButton.setOnClickListener(NoteMoreClickListener(holder))
                holder.noteButton.text = res.getString(if (flight!!.note == null) R.string.add_note else R.string.edit_note)
                holder.noteButton.setOnClickListener {
                    listenerInterface?.moreNoteTapped()
                }

                // A collapsed note with more than two lines is clipped to 65dp. Every other case
                // wraps its content.
                run {
                    val textView = holder.noteRoot
                    val lp = textView.layoutParams
                    lp.height = if (noteCollapsed) {
                        if (holder.text.lineCount > 2) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 65f, res.displayMetrics).toInt() else ViewGroup.LayoutParams.WRAP_CONTENT
                    } else {
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    }
                    textView.layoutParams = lp
                }

                // The More button's bottom margin is 8.5dp when collapsed and 4dp when expanded.
                // It applies only when the button sits in a FrameLayout.
                run {
                    val textView = holder.moreButton
                    val lp = textView.layoutParams

                    if (lp is FrameLayout.LayoutParams) {
                        lp.bottomMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, if (noteCollapsed) 8.5f else 4f, res.displayMetrics).toInt()
                    }
                    textView.layoutParams = lp
                }
            }
            R.layout.flight_details_baggage_claim -> {
                holder as BaggageClaimViewHolder

                // When a baggage claim value exists, the row gets the gradient background, a white
                // title and the white belt background. Without one, the row is white with a grey
                // title and "--".
                if (StringUtils.isNull(flight!!.arrivalInfo.mostAccurateBaggageClaim)) {
                    holder.itemView.setBackgroundColor(res.getColor(R.color.White))
                } else {
                    holder.itemView.background = res.getDrawable(R.drawable.gradientbranding)
                }

                holder.baggageBeltTitle.setTextColor(if (StringUtils.isNull(flight!!.arrivalInfo.mostAccurateBaggageClaim)) Color.parseColor("#768595") else Color.parseColor("#FFFFFF"))
                holder.baggageBelt.background = res.getDrawable(if (StringUtils.isNull(flight!!.arrivalInfo.mostAccurateBaggageClaim)) R.drawable.flight_details_terminalgate_background else R.drawable.flight_details_terminalgate_background_white)
                holder.baggageBelt.text = flight!!.arrivalInfo.mostAccurateBaggageClaim ?: "--"
            }
            else -> {
            }
        }
    }

    /**
     * Fills the title from a string resource and the subtitle from a ready-made string.
     */
    fun bindInfoViewHolder(infoViewHolder: InfoViewHolder, @StringRes title: Int, subtitle: String) {
        infoViewHolder.title.setText(title)
        infoViewHolder.subTitle.text = subtitle
    }

    /**
     * Same as the overload above, but the subtitle is also a string resource.
     */
    fun bindInfoViewHolder(infoViewHolder: InfoViewHolder, @StringRes title: Int, subtitle: Int) {
        infoViewHolder.title.setText(title)
        infoViewHolder.subTitle.setText(subtitle)
    }

    override fun getItemCount(): Int {
        return availableModules.size
    }

    /**
     * Tapping the More label toggles the note between collapsed and expanded.
     */
    inner class NoteMoreClickListener(private val holder: NoteViewHolder) : View.OnClickListener {
        override fun onClick(v: View) {
            holder.toggleCollapsedState()
        }
    }

    /**
     * Tapping the note text toggles it the same way as the More label.
     */
    inner class NoteTextClickListener(private val holder: NoteViewHolder) : View.OnClickListener {

        override fun onClick(v: View) {
            holder.toggleCollapsedState()
        }
    }

    /**
     * The host implements this to handle row actions. Airport, aircraft and airline callbacks
     * receive the model of the tapped row.
     */
    interface ListenerInterface {
        fun airportClicked(airport: Airport)
        fun seatMapsClicked(seatMap: SeatMap?)
        fun airplaneClicked(aircraft: Aircraft)
        fun boardingPassClicked(boardingPass: FlightBoardingPass)
        fun compensationClicked()
        fun compensationDismissed()
        fun trackButtonClicked(): Boolean
        fun shareButtonClicked()
        fun tripButtonClicked()
        fun airlineClicked(airline: Airline)
        fun secondaryAdButtonClicked()
        fun webClicked(airport: Airport)
        fun mapClicked(airport: Airport)
        fun navClicked(airport: Airport)
        fun moreNoteTapped()
    }

    inner class FlightViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * Wraps the same item view in the shared flight container holder, which owns the departure
         * and arrival sections, status and progress bar.
         */
        var flightContainer: MyFlightsFlightContainerViewHolder = MyFlightsFlightContainerViewHolder(view)

        fun bindFlight(flight: FlightV2) {
            bindFlightSections(flight.departureInfo, flightContainer.departure)
            bindFlightSections(flight.arrivalInfo, flightContainer.arrival, true)

            // Progress is a fraction scaled to a percentage, so 0.42 becomes 42.
            flightContainer.flightProgress.progress = (flight.progress * 100).toInt()
            flightContainer.flightStatus.text = itemView.resources.getString(flight.flightStatus.resId)
            // The status label is hidden when the flight data is out of date.
            flightContainer.flightStatus.visibility = if (flight.isOutOfDateForTimeInterval(3600_000)) View.GONE else View.VISIBLE

            // The status is also hidden for scheduled and cancelled flights, for flights in the
            // air more than 5 minutes after departure, and for flights at the gate more than 30
            // minutes after arrival. The last two need a non-null mostAccurateTime.
            if (flight.flightStatus == FlightStatus.Scheduled || flight.flightStatus == FlightStatus.Cancelled) {
                flightContainer.flightStatus.visibility = View.GONE
            } else if (flight.flightStatus == FlightStatus.InAir && flight.departureInfo.mostAccurateTime?.plusMinutes(5)!!.isBefore(ZonedDateTime.now())) {
                flightContainer.flightStatus.visibility = View.GONE
                flightContainer.flightProgress.setOnTouchListener(FlightTouchListener)
                return
            } else if (flight.flightStatus == FlightStatus.ArrivatedAtGate && flight.arrivalInfo.mostAccurateTime?.plusMinutes(30)!!.isBefore(ZonedDateTime.now())) {
                flightContainer.flightStatus.visibility = View.GONE
            }

            flightContainer.flightProgress.setOnTouchListener(FlightTouchListener)
        }

        /**
         * Right-aligns only when exactly one true value is passed. A horizontal bias of 1 pushes
         * city, airport id and time to the right edge, and the container's itemView must be a
         * ConstraintLayout.
         */
        fun bindFlightSections(flightInfo: FlightTimeInfoV2, containerToBind: MyFlightsLocationContainer, vararg rightAligned: Boolean) {
            if (rightAligned.size == 1 && rightAligned[0]) {
                val set = ConstraintSet()
                set.clone(containerToBind.itemView as ConstraintLayout)
                set.setHorizontalBias(R.id.city, 1f)
                set.setHorizontalBias(R.id.airportId, 1f)
                set.setHorizontalBias(R.id.time, 1f)

                val layout = containerToBind.itemView as ConstraintLayout
                set.applyTo(layout)
            }

            containerToBind.airportId.text = flightInfo.airportId

            containerToBind.airportCity.text = flightInfo.city
            containerToBind.time.setText(Flight.timeTexts(itemView.context, flightInfo))
            // The AM/PM label is hidden on 24-hour devices.
            containerToBind.amPm.visibility = if (DateUtils.is24HourFormat(itemView.context)) View.GONE else View.VISIBLE
            containerToBind.amPm.setText(Flight.timeTextsAMPM(itemView.context, flightInfo))
            containerToBind.time.setText(Flight.timeTexts(itemView.context, flightInfo))
        }
    }

    inner class TerminalGateViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val depTerminal = view.findViewById<TextView>(R.id.departureTerminalNumber)
        val depGate = view.findViewById<TextView>(R.id.departureGateNumber)
        val arrTerminal = view.findViewById<TextView>(R.id.arrivalTerminalNumber)
        val arrGate = view.findViewById<TextView>(R.id.arrivalGateNumber)
    }

    inner class BaggageClaimViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val baggageBelt = view.findViewById<TextView>(R.id.baggageclaim_value)
        val baggageBeltTitle = view.findViewById<TextView>(R.id.baggageclaim_text)
    }

    /**
     * Not an inner class, since it needs nothing from the adapter.
     */
    class FlightStatisticsViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val distance = itemView.findViewById<TextView>(R.id.distanceValue)
        val duration = itemView.findViewById<TextView>(R.id.durationValue)
        val remainingTime = itemView.findViewById<TextView>(R.id.remainingValue)

    }

    /**
     * The click listener is attached once at creation. adapter gives that listener access to the
     * enclosing adapter.
     */
    inner class BoardingPassViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val adapter get() = this@FlightDetailsV2Adapter


        init {
            itemView.setOnClickListener(BoardingPassViewHolderClickListener(this))
        }
    }

    class HeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val flightcode = itemView.findViewById<TextView>(R.id.flightcode)
        val flightstatus = itemView.findViewById<TextView>(R.id.flightstatus)

        val outOfDateIcon = itemView.findViewById<ImageView>(R.id.outofdate_image)
    }

    /**
     * Every layout bound with this holder must contain the title, subtitle, image and button ids.
     * It is open so AirportViewHolder can extend it.
     */
    open inner class InfoViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val title: TextView = itemView.findViewById(R.id.title)
        val subTitle: TextView = itemView.findViewById(R.id.subtitle)
        val image: ImageView = itemView.findViewById(R.id.image)
        val button: Button = itemView.findViewById(R.id.button)
    }

    inner class AirportViewHolder(itemView: View) : InfoViewHolder(itemView) {
        val linearLayout = itemView.findViewById<LinearLayout>(R.id.contentlist)
        /**
         * Relies on the order of children in contentlist: child 0 is the weather block and child 2
         * is the action row.
         */
        val weatherViewHolder = WeatherViewHolder(linearLayout.getChildAt(0))
        val localtime = itemView.findViewById<TextView>(R.id.localtime)
        val actionViewHolder = ActionViewHolder(linearLayout.getChildAt(2))
    }

    inner class AirlineViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val codeShareHeader = itemView.findViewById<TextView>(R.id.codeshare_title)
        val recyclerView = itemView.findViewById<RecyclerView>(R.id.recyclerView)
    }

    /**
     * Each icon is set as a top compound drawable, which is why bind tints compoundDrawables[1].
     * The map button uses the generic button id.
     */
    inner class ActionViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val info = itemView.findViewById<Button>(R.id.details_info_button)
        val nav = itemView.findViewById<Button>(R.id.details_direction_button)
        val map = itemView.findViewById<Button>(R.id.button)
        val website = itemView.findViewById<Button>(R.id.details_website_button)

        init {
            info.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_info_actionbar, 0, 0)
            nav.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_navigation_actionbar, 0, 0)
            map.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_map_actionbar, 0, 0)
            website.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_website_actionbar, 0, 0)
        }
    }

    /**
     * Both buttons get their listeners once at creation. adapter gives those listeners access to
     * the enclosing adapter.
     */
    inner class CompensationViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val adapter get() = this@FlightDetailsV2Adapter
        val ctaButton: Button = itemView.findViewById<Button>(R.id.compensation_cta)
        val neverAgainButton: Button = itemView.findViewById<Button>(R.id.compensation_neveragain)

        init {
            ctaButton.setOnClickListener(CompensationClickListener(this))
            neverAgainButton.setOnClickListener(CompensationDismissListener(this))
        }
    }

    inner class NoteViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val noteRoot = itemView.findViewById<LinearLayout>(R.id.note_root)
        val text: MultiLineFadeTextView = itemView.findViewById(R.id.flight_details_note)
        val moreButton: TextView = itemView.findViewById(R.id.flight_details_note_more)
        val noteButton: Button = itemView.findViewById(R.id.note_button)

        /**
         * Does nothing unless More is showing and the note has more than two lines. Otherwise it
         * flips the shared flag and applies the same height, margin and More or Less label that
         * bind uses.
         */
        fun toggleCollapsedState() {

            if (moreButton.visibility != View.VISIBLE || text.lineCount <= 2) {
                return
            }

            noteCollapsed = !noteCollapsed

            val noteRoot = noteRoot
            val lp = noteRoot.layoutParams
            lp.height = if (noteCollapsed) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 65f, itemView.resources.displayMetrics).toInt() else ViewGroup.LayoutParams.WRAP_CONTENT
            moreButton.text = if (noteCollapsed) "More" else "Less"
            noteRoot.layoutParams = lp

            run {
                val textView = moreButton
                val lp = textView.layoutParams

                if (lp is FrameLayout.LayoutParams) {
                    lp.bottomMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, if (noteCollapsed) 8.5f else 4f, itemView.resources.displayMetrics).toInt()
                }
                textView.layoutParams = lp
            }
        }
    }

    companion object {
        /**
         * The first of these ids found in availableModules sets cardBeginPos.
         */
        val cardItems = listOf(
            R.layout.flight_details_seatmaps_item,
            R.layout.flight_details_v2_plane,
            R.layout.flight_details_v2_departureairport,
            R.layout.flight_details_v2_arrivalairport
        )

        /**
         * These ad layouts are removed whenever ads are off or the last load failed.
         */
        val adItems = listOf(
            R.layout.flight_details_native_ad,
            R.layout.flight_details_native_ad_bigimage
        )
    }
}
