/*
 * Binds one FlightV2 into a list row whose LinearLayout children are found by position: the
 * header, the layover header, the flight body and, last, the action buttons. bindViewHolder drives
 * the whole row in this order: header text and stale-data icon, then header colours by tracking
 * state, then the layover header, then the departure and arrival sections, status text and
 * progress bar. The stale-data icon gets a click listener that opens a dialog about outdated
 * information. Status visibility is compared against the current clock, so rebinding the same
 * flight later can hide text that was shown before.
 */
package com.cysanor.theflighttracker.shared.adapters

import android.graphics.Color
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView

import androidx.annotation.DrawableRes
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.cysanor.theflighttracker.R
import com.cysanor.theflighttracker.bll.flights.flightsapiv2.FlightStatus
import com.cysanor.theflighttracker.bll.flights.flightsapiv2.FlightTimeInfoV2
import com.cysanor.theflighttracker.bll.flights.flightsapiv2.FlightV2
import com.cysanor.theflighttracker.bll.flights.flightsapiv2.LegacyFlightStatus
import com.cysanor.theflighttracker.shared.models.Flight
import com.cysanor.theflighttracker.util.DateUtils

import org.threeten.bp.ZonedDateTime

class MyFlightViewHolder(itemView: View)
    : RecyclerView.ViewHolder(itemView) {

    inner class HeaderContainer(var rootView : View){
        var flightCode : TextView = rootView.findViewById(R.id.flightcode)
        var date : TextView = rootView.findViewById(R.id.flightstatus)
        var lineSlant : ImageView = rootView.findViewById(R.id.imageView3)
        var outOfDateIcon : ImageView = rootView.findViewById(R.id.outofdate_image)
    }

    val editView : FrameLayout = itemView.findViewById(R.id.editView)
    val checkBox : CheckBox = itemView.findViewById(R.id.checkbox)
    val list : LinearLayout = itemView.findViewById(R.id.list)
    /**
     * Children are taken by index, so the row layout must keep this order: index 0 header, 1
     * layover header, 2 flight body, last child the actions bar.
     */
    val headerContainer = HeaderContainer(list.getChildAt(0))
    val flightContainer = MyFlightsFlightContainerViewHolder(list.getChildAt(2))
    /**
     * This looks up the same id inside the same child as flightContainer.flightStatus, so both
     * fields refer to one TextView.
     */
    val detailedFlightStatus : TextView = list.getChildAt(2).findViewById(R.id.flight_advanced_status)
    val flightProgress : SeekBar = list.getChildAt(2).findViewById(R.id.seekBar)
    val layoverHeaderContainer = FlightLayoverHeaderContainer(list.getChildAt(1))
    val actions = list.getChildAt(list.childCount-1) as ConstraintLayout
    val detailsButton : Button = actions.findViewById(R.id.flight_details_button)
    val trackFlightButton : Button = actions.findViewById(R.id.track_flight_button)

    fun bindHeader(flight : FlightV2, flightStatus : LegacyFlightStatus){
        // 3600000 ms is one hour; the icon is shown only when isOutOfDateForTimeInterval is true
        // for that interval.
        headerContainer.outOfDateIcon.visibility = if (flight.isOutOfDateForTimeInterval(3600000L)) View.VISIBLE else View.GONE
        headerContainer.flightCode.text = flight.displayedFlightCode.toString()
        headerContainer.date.text = itemView.resources.getString(flightStatus.resId)
    }

    fun bindHeaderStatus(tracked : Boolean){
        val r = itemView.context.resources

        // Tracked rows use a drawable background; untracked rows get null here, which is then
        // replaced by a flat colour below.
        var drawable = if (tracked) r.getDrawable(R.drawable.flight_item_enroute) else null

        @DrawableRes var resId = if (tracked) R.drawable.ic_ticketwings_light else R.drawable.ic_ticketwings_dark
        var flightDateColor =
            if (tracked) Color.parseColor("#ffffff") else Color.parseColor("#373c40")

        var flightDetailTextColor =
            if (tracked) Color.parseColor("#ffffff") else Color.parseColor("#373c40")

        // Assigning the background first, even when it is null, clears a drawable left from an
        // earlier binding of this recycled row before the flat colour is set.
        headerContainer.rootView.background = drawable
        if (drawable == null)
            headerContainer.rootView.setBackgroundColor(Color.parseColor("#f9fafb"))

        headerContainer.flightCode.setTextColor(flightDetailTextColor)
        headerContainer.date.setTextColor(flightDateColor)
        headerContainer.lineSlant.setImageResource(resId)


        //out of date flight icon:
        headerContainer.outOfDateIcon.setImageDrawable(ContextCompat.getDrawable(itemView.context, if (tracked) R.drawable.ic_info_ondark else R.drawable.ic_info_onlight))
    }

    /**
     * Sets the status text, then only ever hides it: the staleness check can make it visible, and
     * the status branches below can only hide it again.
     */
    fun bindFlight(flight : FlightV2){
            bindFlightSections(flight.departureInfo, flightContainer.departure)
            bindFlightSections(flight.arrivalInfo, flightContainer.arrival, true)

            detailedFlightStatus.setText(flight.flightStatus.resId)
            detailedFlightStatus.visibility = if (flight.isOutOfDateForTimeInterval(3600000L)) View.GONE else View.VISIBLE

            //disabling flight status for some app statuses...
            if(flight.flightStatus == FlightStatus.Scheduled || flight.flightStatus == FlightStatus.Cancelled){
                // flightStatus is the same TextView as detailedFlightStatus, so Scheduled and
                // Cancelled flights never show the status text.
                flightContainer.flightStatus.visibility = View.GONE

            }else
                if(flight.flightStatus == FlightStatus.InAir) {
                    // The !! throws if no departure time is known. Example: departure at 10:00
                    // gives 10:05, so the status text is hidden from 10:05 on.
                    val time = flight.departureInfo.mostAccurateTime!!.plusMinutes(5)

                    if(time.isBefore(ZonedDateTime.now())) {
                        detailedFlightStatus.visibility = View.GONE
                    }
                }else
                    if(flight.flightStatus == FlightStatus.ArrivatedAtGate) {
                        // Example: arrival at 12:00 gives 12:30, after which the status text is
                        // hidden.
                        val time = flight.arrivalInfo.mostAccurateTime!!.plusMinutes(30)

                        if(time.isBefore(ZonedDateTime.now()))
                            detailedFlightStatus.visibility = View.GONE
                    }

            // Scales progress by 100 and truncates, e.g. 0.427 becomes 42; a SeekBar's default max
            // is 100.
            flightProgress.progress = (flight.progress * 100).toInt()
            // Touches are passed to the row and then reported as consumed, so the SeekBar cannot
            // be dragged.
            flightProgress.setOnTouchListener { _, event ->
                itemView.onTouchEvent(event)
                true
            }

        // Each bind replaces the listener, so the dialog always uses the flight bound most
        // recently.
        headerContainer.outOfDateIcon.setOnClickListener {
            val now = ZonedDateTime.now()

            val departureDate = flight.departureInfo.mostAccurateTime
            val arrivalDate = flight.arrivalInfo.mostAccurateTime!!

            // 0 means no message. If arrival is still ahead and departure has not passed, no
            // dialog is shown.
            var errorTextRes = 0

            // Arrival in the past counts as landed. Otherwise a past departure with a future
            // arrival counts as en route. The departure time is dereferenced only in that second
            // case.
            if(arrivalDate.isBefore(now))
                errorTextRes = R.string.flight_details_error_probably_landed
            else
                if(departureDate!!.isBefore(now) && arrivalDate.isAfter(now))
                    errorTextRes = R.string.flight_details_error_probably_enroute

            if(errorTextRes == 0)
                return@setOnClickListener

            AlertDialog.Builder(itemView.context).setTitle(errorTextRes).setMessage(R.string.flight_details_error_outdatedinfo_message)
                .setPositiveButton(
                    android.R.string.yes
                ) { _, _ -> }
                .show()
        }
    }

    /**
     * Fills only the two time sections; status text, progress bar and header are left unchanged.
     */
    fun bindFlight(departure: FlightTimeInfoV2, arrival: FlightTimeInfoV2) {
        bindFlightSections(departure, flightContainer.departure)
        bindFlightSections(arrival, flightContainer.arrival, true)
    }

        /**
         * Only a single true argument right-aligns the section. No argument, false or several
         * arguments leave the bias as it is.
         */
        fun bindFlightSections(flightInfo : FlightTimeInfoV2, containerToBind : MyFlightsLocationContainer, vararg rightAligned : Boolean) {
            //aligning the section's views to the right
            if (rightAligned.size == 1 && rightAligned[0]) {
                // Copies the container's current constraints, sets a horizontal bias of 1 for
                // city, airport id and time, and applies the result. Bias 1 pushes each view to
                // the end side of its constraints.
                val constraintSet = ConstraintSet()
                constraintSet.clone(containerToBind.itemView as ConstraintLayout)
                constraintSet.setHorizontalBias(R.id.city, 1f)
                constraintSet.setHorizontalBias(R.id.airportId, 1f)
                constraintSet.setHorizontalBias(R.id.time, 1f)
                constraintSet.applyTo(containerToBind.itemView as ConstraintLayout)
            }

            containerToBind.airportId.text = flightInfo.airportId
            containerToBind.airportCity.text = flightInfo.city
            containerToBind.time.setText(Flight.timeTexts(itemView.context, flightInfo))
            // The AM/PM label is hidden when the device uses 24-hour time.
            containerToBind.amPm.visibility = if (DateUtils.is24HourFormat(itemView.context)) View.GONE else View.VISIBLE

            containerToBind.amPm.setText(Flight.timeTextsAMPM(itemView.context, flightInfo))
            containerToBind.time.setText(Flight.timeTexts(itemView.context, flightInfo))
    }


    fun bindViewHolder(flight : FlightV2){
        bindHeader(flight, FlightStatus.getLegacyStatus(flight.flightStatus))
        bindHeaderStatus(flight.isBeingTracked)
        // Throws if the departure time is null. The layover header gets only presence flags for
        // the note and the boarding pass.
        layoverHeaderContainer.bindView(flight.departureInfo.mostAccurateTime!!, FlightStatus.getLegacyStatus(flight.flightStatus), flight.note != null, flight.boardingPass != null)
        bindFlight(flight)
    }
}
