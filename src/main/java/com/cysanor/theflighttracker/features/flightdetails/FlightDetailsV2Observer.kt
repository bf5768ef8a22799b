/*
 * Reacts to each new FlightV2 for the details screen by swapping it into the fragment and then
 * filling the screen in stages. A coroutine on the IO dispatcher reads airports, terminal maps,
 * aircraft and seat maps from the static database. It switches to the main thread to set the
 * header, hand the results to the fragment's adapter, drop card layouts that have no data, and
 * refresh the tracking state. Each call cancels the previous load job, so only the latest update
 * finishes its work. Each call also re-registers a single observer for boarding-pass scan results,
 * which shows a snackbar and then resets the value to NoOp.
 */
package com.cysanor.theflighttracker.features.flightdetails

import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import com.google.android.material.snackbar.BaseTransientBottomBar
import com.cysanor.theflighttracker.R
import com.cysanor.theflighttracker.bll.flights.flightsapiv2.FlightV2
import com.cysanor.theflighttracker.database.StaticFlightInfoDatabase
import com.cysanor.theflighttracker.features.boardingpass.SuccessCode
import com.cysanor.theflighttracker.shared.view.CustomSnackbar
import com.cysanor.theflighttracker.util.FlightDetailSettingsHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Works on the fragment through self, reading and writing its flight, adapter, view models and
 * view; most steps that touch views first re-check that the fragment is still attached.
 */
internal class FlightDetailsV2Observer(val self: FlightDetailsV2Fragment) : Observer<FlightV2> {
    /**
     * Job of the latest database load, kept so that the next update can cancel it.
     */
    private var loadJob: Job? = null

    override fun onChanged(flightV2: FlightV2) {
        // Carries the displayed code over from the flight being replaced, so the header set later
        // shows the same code.
        flightV2.displayedFlightCode = self.flight.displayedFlightCode
        self.flight = flightV2
        val flight = self.flight

        // Only ever set to true here, so an update without a boarding pass leaves an earlier true
        // in place.
        flight.boardingPass?.let { self.hadBoardingPass = true }

        // Runs outside loadJob, so a later update does not cancel it.
        self.lifecycleScope.launch (
            context = Dispatchers.Main,
            block = boardingPassTutorialBlock(
                observer = this,
                flight = flight
            )
        )

        // A newer update replaces the data loaded for an older one.
        loadJob?.cancel()
        loadJob = self.lifecycleScope.launch(Dispatchers.IO) {
            if (!self.isAdded || self.activity == null || self.view == null || flight == null || self.context == null) return@launch
            // 3600000 ms is one hour, so data older than that triggers the warning.
            if (flight.isOutOfDateForTimeInterval(3600000L)) {
                // Show a snackbar informing the user that the flight information
                // might not be up-to-date.
                Handler(Looper.getMainLooper()).postDelayed({
                    // Checked again because the fragment may detach during the 200 ms delay.
                    if (self.isAdded && self.activity != null && self.view != null) self.showSnackbar()
                }, 200)
            }

            val db = StaticFlightInfoDatabase.getDatabase()

            withContext(Dispatchers.Main) {
                if (!self.isAdded || self.activity == null || self.view == null || self.context == null) return@withContext
                self.view?.findViewById<TextView>(R.id.flightdetails_header)?.text = flight!!.displayedFlightCode.toString()
            }


            // An empty or null airport id skips the lookup; a missing departureInfo throws.
            // The lookups run here and their results reach the adapter on the main thread below.
            val loadDeparture = !TextUtils.isEmpty(flight.departureInfo!!.airportId)
            val departureAirport = if (loadDeparture) db.airportDao().loadAirportWithId(flight.departureInfo!!.airportId!!) else null
            // Runs only when the airport was found, and throws if that airport has a null id.
            departureAirport?.mapList = StaticFlightInfoDatabase.getDatabase().terminalMapDao()
                    .loadTerminalMapForAirportId(departureAirport!!.id!!)
            val loadArrival = !TextUtils.isEmpty(flight.arrivalInfo!!.airportId)
            val arrivalAirport = if (loadArrival) db.airportDao().loadAirportWithId(flight.arrivalInfo!!.airportId!!) else null
            arrivalAirport?.mapList = StaticFlightInfoDatabase.getDatabase().terminalMapDao()
                    .loadTerminalMapForAirportId(arrivalAirport!!.id!!)
            // For example, an aircraftId whose most accurate id is null or empty skips both the
            // aircraft and the seat-map lookups.
            val loadAircraft = !flight.aircraftId?.getMostAccurateAircraftId().isNullOrEmpty()
            val aircraft = if (loadAircraft) db.aircraftDao().loadAircraftWithId(flight.aircraftId!!.getMostAccurateAircraftId()!!) else null
            // The seat map follows the aircraft's own id when it has one.
            val seatMap = when {
                aircraft != null && !TextUtils.isEmpty(aircraft.id) -> db.SeatMapDao().loadSeatMapForAircraftId(aircraft.id!!)
                // The aircraft is missing from the database, so the seat map is looked up by the
                // flight's own aircraft id.
                loadAircraft -> db.SeatMapDao().loadSeatMapForAircraftId(flight.aircraftId!!.getMostAccurateAircraftId()!!)
                else -> null
            }

            withContext(Dispatchers.Main) {
                // When a lookup was skipped, the adapter keeps the airport it already held.
                if (loadDeparture) self.adapter?.departureAirport = departureAirport
                if (loadArrival) self.adapter?.arrivalAirport = arrivalAirport
                if (loadAircraft) {
                    self.adapter?.aircraft = aircraft
                    self.adapter?.seatMap = seatMap
                }
            }

            withContext(Dispatchers.Main) {
                if (!self.isAdded || self.activity == null || self.view == null || self.context == null) return@withContext
                // Calls mapLoaded only when the map is ready and has not been loaded yet.
                if (!self.mapLoaded && self.mapReady) {
                    self.mapLoaded()
                }
            }

            withContext(Dispatchers.Main) {
                if (self.adapter?.aircraft == null && self.adapter?.availableModules != null) {
                    self.adapter?.availableModules?.remove(R.layout.flight_details_v2_plane) // No aircraft info available.
                }

                if (self.adapter?.aircraft == null || TextUtils.isEmpty(self.adapter!!.aircraft!!.id)) {
                    self.adapter?.availableModules?.remove(R.layout.flight_details_seatmaps_item) // No seat maps available.
                }

                // Handed to the adapter once its airports are set, since an ad callback may rebuild the
                // cards at any time and needs both. Throws if the adapter has not been created yet.
                self.adapter!!.flight = flight
            }

            withContext(Dispatchers.Main) {
                if (!self.isAdded || self.activity == null || self.view == null || self.context == null) return@withContext

                self.tracking = flight!!.isBeingTracked()

                // Tile settings are read again on every update, so a changed configuration applies
                // at the next flight refresh.
                self.adapter?.enabledModules = FlightDetailSettingsHelper.loadTileConfiguration(self.context!!)
                self.view?.findViewById<Button>(R.id.trackButton)?.text = self.getString(
                    if (flight!!.isBeingTracked()) R.string.flight_action_untrackflight else R.string.flight_action_trackflight
                )
            }
        }

        // One result observer at a time, however many flight updates arrive.
        self.boardingPassViewModel.flightBoardingPass.removeObservers(self)
        self.boardingPassViewModel.flightBoardingPass.observe(self, object : Observer<SuccessCode> {
            override fun onChanged(successCode: SuccessCode?) {
                // NoOp is the reset value written below, so it marks a result that has already
                // been shown.
                if (successCode == SuccessCode.NoOp) return
                self.view?.postDelayed({
                    // Skips silently if the view is no longer a ViewGroup when the delay ends.
                    CustomSnackbar.make(self.view as? ViewGroup ?: return@postDelayed, BaseTransientBottomBar.LENGTH_LONG).setText(
                            when(successCode) {
                                SuccessCode.Success -> R.string.scan_boarding_pass_confirmed
                                SuccessCode.Fail -> R.string.scan_boarding_pass_rejected
                                else -> R.string.flight_status_unknown
                            }
                    ).show()
                }, 200)
                // Clears the result so that re-observing on the next update, which redelivers the
                // current value, does not show the snackbar again.
                self.boardingPassViewModel.flightBoardingPass.postValue(SuccessCode.NoOp)
            }
        })
    }
}
