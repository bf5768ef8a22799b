/*
 * Builds the row list for a flights screen from four LiveData sources: flights, layovers, notes
 * and boarding passes. The filter picks the flight source, and for trips the flights follow the
 * chosen trip. Each source writes its latest list into a MergeContainer, and a merged list is
 * posted only once all four have delivered. The merged list mixes layout ids for header and empty
 * rows, flights, and connectors between flights joined by a layover. The refresh methods re-read
 * the display preferences and post a new list only when a setting changed.
 */
package com.cysanor.theflighttracker.features.myflights

import android.app.Application
import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import androidx.preference.PreferenceManager
import com.cysanor.theflighttracker.R
import com.cysanor.theflighttracker.bll.flights.flightsapiv2.FlightV2
import com.cysanor.theflighttracker.database.MyFlightsDatabase
import com.cysanor.theflighttracker.database.models.FlightNote
import com.cysanor.theflighttracker.database.models.Layover
import com.cysanor.theflighttracker.features.boardingpass.FlightBoardingPass
import com.cysanor.theflighttracker.shared.models.LayoverConnector
import com.cysanor.theflighttracker.shared.models.Trip

/**
 * tripId only matters through tripLiveData, and that trip drives the flight list only under
 * FlightType.Trips.
 */
class MyFlightViewModel(val app: Application, val filter: FlightType, val tripId: Int = -1) : ViewModel() {
    val tripLiveData = MyFlightsDatabase.getDatabase().tripDao.getTripWithTripIdLiveData(tripId)

    private val flights: LiveData<List<FlightV2>> = when (filter) {
        FlightType.MyFlights ->  MyFlightRepository.myRelevantFlights
        FlightType.AllFlights -> MyFlightRepository.myFlights
        // Each new trip value switches to a query for that trip's flightIds; a null trip queries
        // with an empty id list.
        FlightType.Trips -> Transformations.switchMap(tripLiveData) { trip: Trip? ->
            MyFlightsDatabase.getDatabase().flightDao.getMyFlightsLiveData(trip?.flightIds ?: emptyList())
        }
    }
    private val layovers = MyFlightRepository.myLayovers
    private val notes = MyFlightsDatabase.getDatabase().noteDao.allNotes()
    private val boardingPasses = MyFlightsDatabase.getDatabase().mapBoardingPassInfoDao.allPasses()
    val trips = MyFlightRepository.myTripsReverseOrder

    private val mediatorLiveData = MediatorLiveData<List<Any>>()
    val combinedLiveData: LiveData<List<Any>> get() = mediatorLiveData
    val mergeContainer = MergeContainer(app.applicationContext, filter)

    init {
        // Only merge once every source has delivered a value.
        mediatorLiveData.addSource(flights) {
            mergeContainer.flights = it
            val atomicNovel = mergeContainer.allComponents
            // allComponents is rebuilt on every read, so this check sees the field just set; with
            // postValue, a newer post replaces one not yet delivered.
            if (atomicNovel.all { it != null }) {
                mediatorLiveData.postValue(mergeContainer.merge())
            }
        }
        mediatorLiveData.addSource(layovers) {
            mergeContainer.layovers = it
            val atomicNovel = mergeContainer.allComponents
            if (atomicNovel.all { it != null }) {
                mediatorLiveData.postValue(mergeContainer.merge())
            }
        }
        mediatorLiveData.addSource(notes) {
            mergeContainer.notes = it
            val atomicNovel = mergeContainer.allComponents
            if (atomicNovel.all { it != null }) {
                mediatorLiveData.postValue(mergeContainer.merge())
            }
        }
        mediatorLiveData.addSource(boardingPasses) {
            mergeContainer.boardingPasses = it
            val atomicNovel = mergeContainer.allComponents
            if (atomicNovel.all { it != null }) {
                mediatorLiveData.postValue(mergeContainer.merge())
            }
        }
    }

    fun refreshTrips() {
        val showTrips = filter == FlightType.MyFlights && PreferenceManager.getDefaultSharedPreferences(app.applicationContext).getBoolean("pref_application_show_trips", true)
        // Unlike the source handlers, this posts without waiting for every source, so with flights
        // still null the list holds only header rows and the empty_list marker.
        if (mergeContainer.showTrips == showTrips) return

        mergeContainer.showTrips = showTrips
        mediatorLiveData.postValue(mergeContainer.merge())
    }

    fun refreshLayovers() {
        val showLayovers = PreferenceManager.getDefaultSharedPreferences(app.applicationContext).getBoolean("pref_application_show_layovers", true)
        if (mergeContainer.showLayovers == showLayovers) return

        mergeContainer.showLayovers = showLayovers
        mediatorLiveData.postValue(mergeContainer.merge())
    }

    /**
     * The four lists stay null until their source first emits, which is what the view model's
     * all-non-null check relies on.
     */
    class MergeContainer(val context: Context, val filterType: FlightType) {
        var showLayovers = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("pref_application_show_layovers", true)
        var showTrips = filterType == FlightType.MyFlights && PreferenceManager.getDefaultSharedPreferences(context).getBoolean("pref_application_show_trips", true)
        var flights: List<FlightV2>? = null
        var layovers: List<Layover>? = null
        var notes: List<FlightNote>? = null
        var boardingPasses: List<FlightBoardingPass>? = null

        val allComponents get() = listOf(flights, layovers, notes, boardingPasses)

        /**
         * Example: MyFlights filter with trips shown and an empty flight list gives trips_header,
         * list_trips_myflights_fragment, myflights_header and empty_list.
         */
        fun merge(): List<Any> {
            val list = mutableListOf<Any>()
            if (showTrips) {
                list.add(R.layout.trips_header)
                list.add(R.layout.list_trips_myflights_fragment)
            }
            if (listOf(FlightType.MyFlights, FlightType.Trips).contains(filterType)) list.add(R.layout.myflights_header)
            // The check is true for both an empty list and null flights; with null flights the
            // next line returns the headers alone.
            if (flights?.isEmpty() != false) list.add(R.layout.empty_list)
            // In departure order, which the layover chains below rely on (My Flights' query orders by id).
            val mutableFlights = flights?.sortedBy { it.departureInfo.scheduledTime?.date?.toInstant() } ?: return list

            if (notes != null) {
                // sortedBy keeps the same FlightV2 objects, so this sets the note on the emitted
                // flights in place, and a flight without a match gets null.
                mutableFlights.forEach { flight ->
                    flight.note = notes!!.firstOrNull { it.flightId == flight.flightId }
                }
            }

            if (boardingPasses != null) {
                mutableFlights.forEach { flight ->
                    flight.boardingPass = boardingPasses!!.firstOrNull { it.flightId == flight.flightId }
                }
            }

            if (layovers != null && showLayovers) {
                val mLayovers = layovers!!.toMutableList()
                // The first copy holds flights still to be placed, so chained flights are not
                // listed twice; the second copy keeps every flight for matching end flights. An
                // end flight already listed is not followed or listed again.
                val mutableFlights1 = mutableFlights.toMutableList()
                val mutableFlights2 = mutableFlights.toMutableList()
                var mutableFlights1Index = 0

                var loop: Boolean
                // The list is indexed rather than iterated because chained flights are removed
                // from it while the loop runs.
                while (mutableFlights1Index < mutableFlights1.size) {
                    var flight = mutableFlights1[mutableFlights1Index]
                    // add the flight at the index.
                    list.add(flight)

                    // Follow the chain of layovers starting at this flight.
                    do {
                        // Only the first layover starting at this flight is tried; if its end
                        // flight doesn't qualify, the chain stops here.
                        val layover = mLayovers.firstOrNull { it.startFlight == flight.flightId }
                        if (layover == null) {
                            loop = false
                        } else {
                            loop = false
                            for (each in mutableFlights2) {
                                // Example: flights A, B, C in departure order and layover A to C
                                // give A, connector, C, B, because C's index 2 is past A's 0.
                                if (layover.endFlight == each.flightId && mutableFlights1.indexOf(each) > mutableFlights1Index) {
                                    val connector = LayoverConnector(flight, each)
                                    list.add(connector)
                                    list.add(each)
                                    mutableFlights1.remove(each)
                                    // The matched layover is dropped so later searches can't match
                                    // it again.
                                    mLayovers.remove(layover)
                                    flight = each
                                    loop = true
                                    break
                                }
                            }
                        }
                    } while (loop)

                    mutableFlights1Index++
                }
            } else {
                // When layovers are hidden or not loaded yet, flights appear in departure order
                // with no connectors.
                list.addAll(mutableFlights)
            }

            return list
        }
    }
}
