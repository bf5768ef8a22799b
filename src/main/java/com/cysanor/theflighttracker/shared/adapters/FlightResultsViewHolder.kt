/*
 * Holds one flight search result row and splits the row's LinearLayout by child position into a
 * header, alternating flight and layover sections, a footer and an action bar. The init block
 * calls bindAll, which looks these views up once. The bind methods then fill the cached views.
 * bindHeader and bindHeaderStatus style the header, bindFlight fills one flight section from a
 * group's first departure and last arrival, and bindActions wires the buttons. Pressing track
 * re-runs bindHeaderStatus with the listener's answer, so the header colours and the button label
 * follow the tracked state.
 */
package com.cysanor.theflighttracker.shared.adapters

import android.graphics.Color
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.cysanor.theflighttracker.R
import com.cysanor.theflighttracker.bll.flights.flightsapiv2.FlightGroup
import com.cysanor.theflighttracker.bll.flights.flightsapiv2.FlightStatus
import com.cysanor.theflighttracker.bll.flights.flightsapiv2.FlightTimeInfoV2
import com.cysanor.theflighttracker.bll.flights.flightsapiv2.FlightV2
import com.cysanor.theflighttracker.bll.flights.flightsapiv2.LegacyFlightStatus
import com.cysanor.theflighttracker.shared.models.Flight
import com.cysanor.theflighttracker.shared.view.VerticalMarqueeTextView
import com.cysanor.theflighttracker.util.DateUtils

import kotlinx.android.extensions.LayoutContainer

import org.threeten.bp.ZonedDateTime

class FlightResultsViewHolder(override val containerView: View) : RecyclerView.ViewHolder(containerView), LayoutContainer {

    /**
     * Wraps the list's first child, which must be a ConstraintLayout or the cast in rootView
     * throws.
     */
    inner class HeaderContainer(val view: View) {
        val rootView = view as ConstraintLayout
        val flightCode = view.findViewById(com.flistholding.flightpluspremium.R.id.flightcode) as TextView
        val flightStatus = this.view.findViewById(com.flistholding.flightpluspremium.R.id.flightstatus) as TextView
        // Out of date image
        val outOfDateIcon = this.view.findViewById(com.flistholding.flightpluspremium.R.id.outofdate_image) as ImageView
        val lineslant = this.view.findViewById(R.id.imageView3) as ImageView
    }

    /**
     * Assigned in bindAll, so reading it before bindAll has run throws
     * UninitializedPropertyAccessException.
     */
    lateinit var headerContainer: HeaderContainer

    /**
     * Indexed by section position, so bindFlight's index counts flight sections only, not list
     * children.
     */
    var flightContainers = arrayListOf<FlightContainer>()
    var layoverContainers = arrayListOf<LayoverContainer>()

    inner class LocationContainer(val containerView: View) {
        val airportId = containerView.findViewById(com.flistholding.flightpluspremium.R.id.airportId) as TextView
        val airportCity = containerView.findViewById(com.flistholding.flightpluspremium.R.id.city) as TextView
        val time = containerView.findViewById(R.id.time) as VerticalMarqueeTextView
        val amPm = containerView.findViewById(R.id.amPm) as VerticalMarqueeTextView
    }

    /**
     * Each flight section must contain both a departure and an arrival child view.
     */
    inner class FlightContainer(containerView: View) {
        val departure = LocationContainer(containerView.findViewById(com.flistholding.flightpluspremium.R.id.departure))
        val arrival = LocationContainer(containerView.findViewById(com.flistholding.flightpluspremium.R.id.arrival))
    }

    inner class LayoverContainer(containerView: View) {
        val layoverTime = containerView.findViewById(R.id.layover_duration) as TextView
    }

    lateinit var flightLayoverFooterContainer: FlightLayoverFooterContainer

    lateinit var list: LinearLayout
    lateinit var actions: ConstraintLayout
    lateinit var trackFlightButton: Button
    lateinit var detailsButton: Button

    init {
        bindAll()
    }


    /**
     * Expects child 0 to be the header, the last two children to be the footer and the actions,
     * and the children in between to alternate flight and layover sections. For example, with 7
     * children, i runs from 1 to 4: flights sit at 1 and 3, layovers at 2 and 4, the footer at 5
     * and the actions at 6. The lists are cleared first so that calling it again does not add
     * duplicates.
     */
    fun bindAll() {
        flightContainers.clear()
        layoverContainers.clear()

        //1. Header
        list = containerView.findViewById(R.id.list) as LinearLayout
        val headerContent = list.getChildAt(0)
        headerContainer = HeaderContainer(headerContent)

        val itemCount = list.childCount
        //2. Flights & Layovers
        for (i in 1 until (itemCount - 2)) //Excludes the footer and actions items
        {
            // Odd positions are flights and even positions are layovers, so every layover sits
            // between two flights.
            if (i % 2 == 1) {
                flightContainers.add(FlightContainer(list.getChildAt(i)))
            } else {
                layoverContainers.add(LayoverContainer(list.getChildAt(i)))
            }
        }

        //3. Footer
        val flightLayoverFooterContent = list.getChildAt(list.childCount - 2)
        flightLayoverFooterContainer = FlightLayoverFooterContainer(flightLayoverFooterContent)

        //4. Actions
        val actionsView = list.getChildAt(list.childCount - 1)
        actions = actionsView as ConstraintLayout
        trackFlightButton = actions.findViewById(R.id.track_flight_button)
        detailsButton = actions.findViewById(R.id.flight_details_button)
    }

    fun bindHeader(flight: FlightV2, layoverFlight: Boolean) {
        // The out-of-date icon is never shown on layover flights, even when their data is stale.
        val showOutOfDate = !layoverFlight && flight.isOutOfDateForTimeInterval(3600000L)
        headerContainer.outOfDateIcon.visibility = if (showOutOfDate) View.VISIBLE else View.GONE

        headerContainer.flightCode.text = flight.displayedFlightCode.toString()
        // The status text comes from the legacy status mapping's string resource.
        headerContainer.flightStatus.setText(FlightStatus.getLegacyStatus(flight.flightStatus).resId)
        headerContainer.flightStatus.visibility = if (layoverFlight) View.GONE else View.VISIBLE
    }

    /**
     * When tracked, the header gets the en-route drawable, light icons and light text. When
     * untracked, it gets a flat colour and dark icons. The track button label flips to match.
     */
    fun bindHeaderStatus(tracked: Boolean) {
        val resources = containerView.context.resources
        val bgDrawable = if (tracked) resources.getDrawable(R.drawable.flight_item_enroute) else null
        val slantDrawableId = if (tracked) R.drawable.ic_ticketwings_light else R.drawable.ic_ticketwings_dark
        val flightCodeColor = if (tracked) Color.parseColor("#ffffff") else Color.parseColor("#373c40")
        val flightStatusColor = if (tracked) Color.parseColor("#ffffff") else Color.parseColor("#373c40")
        headerContainer.rootView.background = bgDrawable
        // Assigning a null background clears the drawable, so a plain colour is set in its place.
        if (bgDrawable == null) {
            headerContainer.rootView.setBackgroundColor(Color.parseColor("#f9fafb"))
        }
        headerContainer.flightCode.setTextColor(flightCodeColor)
        headerContainer.flightStatus.setTextColor(flightStatusColor)
        headerContainer.lineslant.setImageResource(slantDrawableId)
        this.trackFlightButton.text = containerView.resources.getString(if (tracked) R.string.flight_action_untrackflight else R.string.flight_action_trackflight)

        headerContainer.outOfDateIcon.setImageDrawable(ContextCompat.getDrawable(containerView.context, if (tracked) R.drawable.ic_info_ondark else R.drawable.ic_info_onlight))
    }

    /**
     * Shows a multi-leg group as one trip, from the first leg's departure to the last leg's
     * arrival. An index past flightContainers or an empty flights list throws.
     */
    fun bindFlight(flight: FlightGroup, index: Int) {
        val flightContainer = flightContainers[index]


        val departureAirport = flight.flights[0].departureInfo
        bindFlightSections(departureAirport, flightContainer.departure)

        val arrivalAirport = flight.flights[flight.flights.size - 1].arrivalInfo
        bindFlightSections(arrivalAirport, flightContainer.arrival, true)
    }

    /**
     * The vararg works as an optional flag: only a single true value pushes the time and airport
     * code to the right edge, while no argument or false leaves the constraints as they were.
     */
    fun bindFlightSections(flightInfo: FlightTimeInfoV2, containerToBind: LocationContainer, vararg rightAligned: Boolean) {
        if (rightAligned.size == 1 && rightAligned[0]) {
            val constraintSetCity = ConstraintSet()
            // The set is cloned from the live layout and then applied back, so only the two biases
            // change.
            constraintSetCity.clone(containerToBind.containerView as ConstraintLayout);

            constraintSetCity.setHorizontalBias(R.id.time, 1f)
            constraintSetCity.setHorizontalBias(com.flistholding.flightpluspremium.R.id.airportId, 1f);

            constraintSetCity.applyTo(containerToBind.containerView as ConstraintLayout);
        }

        containerToBind.airportId.text = flightInfo.airportId
        containerToBind.airportCity.text = flightInfo.city
        //Hide ampm if on 24 hour format
        containerToBind.amPm.visibility =  if (DateUtils.is24HourFormat(containerView.context)) View.GONE else View.VISIBLE
        containerToBind.amPm.setText(
                Flight.timeTextsAMPM(containerView.context, flightInfo))
        containerToBind.time.setText(
                Flight.timeTexts(containerView.context, flightInfo))
    }

    /**
     * The listeners capture this group, and binding again replaces them.
     */
    fun bindActions(flight: FlightGroup, resultsClickListener: SearchResultsClickListener) {
        trackFlightButton.setOnClickListener {
            // The value clickedTrack returns is taken as the new tracked state and restyles the
            // header at once.
            bindHeaderStatus(resultsClickListener.clickedTrack(flight))
        }

        detailsButton.setOnClickListener {
            resultsClickListener.clickedDetails(flight)
        }

        headerContainer.outOfDateIcon.setOnClickListener {
            var msgResId = 0
            val now = ZonedDateTime.now()

            // Starts from the first leg's times. On multi-leg groups the loop overwrites them with
            // each leg that has not landed, so the last such leg wins. For example, with legs A
            // landed, B and C not, C's times are used. If every leg has landed, the first leg's
            // times stay.
            var departureDate: ZonedDateTime? = flight.flights[0].departureInfo.mostAccurateTime
            var arrivalDate: ZonedDateTime? = flight.flights[0].arrivalInfo.mostAccurateTime
            if (flight.flights.size > 1) {
                for (fl in flight.flights) {
                    val status = FlightStatus.getLegacyStatus(fl.flightStatus)
                    if (status !== LegacyFlightStatus.Landed) {
                        departureDate = fl.departureInfo.mostAccurateTime
                        arrivalDate = fl.arrivalInfo.mostAccurateTime
                    }
                }
            }

            // An arrival time in the past means probably landed. A departure in the past with the
            // arrival still ahead means probably en route. Otherwise msgResId stays 0 and no
            // dialog opens. The !! throws if either time is null.
            if (arrivalDate!!.isBefore(now)) {
                msgResId = R.string.flight_details_error_probably_landed
            } else if (departureDate!!.isBefore(now) && arrivalDate.isAfter(now)) {
                msgResId = R.string.flight_details_error_probably_enroute
            }
            if (msgResId == 0) return@setOnClickListener

            // The button handler is empty, so pressing it only dismisses the dialog.
            AlertDialog.Builder(containerView.context).setTitle(msgResId).setMessage(R.string.flight_details_error_outdatedinfo_message).setPositiveButton(android.R.string.yes) { dialog, which -> }.show()
        }
    }

    /**
     * Layover i pairs legs[i]'s arrival with legs[i + 1]'s departure, so legs needs at least one
     * more entry than layoverContainers or the list lookup throws.
     */
    fun bindLayovers(legs: ArrayList<Flight>) {
        val layoversCount = layoverContainers.size
        //Each layover sits between the arrival of leg i and the departure of leg i + 1:
        //leg 1 arrival <---> layover <---> leg 2 departure.
        for (i in 0 until layoversCount) {

            val overContainer = layoverContainers[i]
            val nextLegIndex = i + 1
            val nextLeg = legs[nextLegIndex]

            // Throws if the next leg has no departure date.
            val currentDeparture = nextLeg.departureInfo.date!!
            val departureTimestamp = currentDeparture.toEpochSecond()
            val currentArrival = legs[i].arrivalInfo.date!!
            val arrivalTimestamp = currentArrival.toEpochSecond()
        }
    }
}
