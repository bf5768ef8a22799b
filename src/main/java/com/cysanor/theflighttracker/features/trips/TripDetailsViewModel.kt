/*
 * Builds the display list for a single trip: the trip's flights, their notes and any layovers
 * between them, with chained flights placed together. The trip row drives the flight query through
 * switchMap, so editing the trip's flight ids re-queries its flights. Each source's observer
 * stores its list in the shared MergeContainer and posts a merge once flights and layovers are
 * both present; notes wait for both. refreshLayovers re-merges only when the show-layovers
 * preference changed. Items are Flight, LayoverConnector or layout resource Ints, with a header id
 * placed first whenever there are flights.
 */
package com.cysanor.theflighttracker.features.trips

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.Transformations
import androidx.preference.PreferenceManager
import com.cysanor.theflighttracker.App
import com.cysanor.theflighttracker.R
import com.cysanor.theflighttracker.database.MyFlightsDatabase
import com.cysanor.theflighttracker.database.models.FlightNote
import com.cysanor.theflighttracker.database.models.Layover
import com.cysanor.theflighttracker.features.myflights.MyFlightRepository
import com.cysanor.theflighttracker.shared.models.Flight
import com.cysanor.theflighttracker.shared.models.LayoverConnector
import com.cysanor.theflighttracker.shared.models.Trip

class TripDetailsViewModel(app : Application, val tripId: Int ) : AndroidViewModel(app) {

    var tripLiveData : LiveData<Trip> =
        MyFlightsDatabase.getDatabase().getTripDao().getTripWithTripIdLiveData(tripId)

    /**
     * Each new trip value replaces the previous flight query. A null trip passes an empty id list.
     */
    private var tripFlightsLiveData : LiveData<List<Flight>> = Transformations.switchMap(tripLiveData) { trip ->

        MyFlightsDatabase.getDatabase().getFlightDao().getMyFlightsLiveData(trip?.flightIds ?: ArrayList())
    }

    /**
     * These are all stored layovers, not only this trip's. A layover only yields a connector when
     * both of its flights are among the trip's flights, because the next flight is looked up in
     * that list.
     */
    private var flightsLayoverData : LiveData<List<Layover>> =
        MyFlightRepository.getMyLayovers()
    private var notesData : LiveData<List<FlightNote>> = MyFlightsDatabase.getDatabase().getNoteDao().allNotes()

    val mergeContainer: MergeContainer

    private val combinedLiveData : MediatorLiveData<List<Any>> = MediatorLiveData()

    init {
        val app_context = app.applicationContext

        mergeContainer = MergeContainer(app_context)

        combinedLiveData.addSource(tripFlightsLiveData, androidx.lifecycle.Observer {
            mergeContainer.flights = it
            if(mergeContainer.layovers!=null){
                combinedLiveData.postValue(mergeContainer.merge())
            }
        })
        combinedLiveData.addSource(flightsLayoverData, androidx.lifecycle.Observer {
            mergeContainer.layovers = it
            if(mergeContainer.flights!=null){
                combinedLiveData.postValue(mergeContainer.merge())
            }
        })
        // Notes arriving before flights and layovers are only stored and are used by the next
        // merge.
        combinedLiveData.addSource(notesData, androidx.lifecycle.Observer {
            mergeContainer.notes = it
            if(mergeContainer.flights!=null && mergeContainer.layovers!=null){
                combinedLiveData.postValue(mergeContainer.merge())
            }
        })
    }

    fun getCombinedLiveData() : LiveData<List<Any>> {
        return combinedLiveData
    }

    fun refreshLayovers(){
        val preferences: SharedPreferences =
            PreferenceManager.getDefaultSharedPreferences(getApplication<App>().applicationContext)
        val showLayovers = preferences.getBoolean("pref_application_show_layovers", true)

        // The cached value was read with the same key and default, so an unchanged setting posts
        // nothing.
        if (mergeContainer.showLayovers == showLayovers) {
            return
        } else {
            mergeContainer.showLayovers = showLayovers
            combinedLiveData.postValue(mergeContainer.merge())
        }
    }

    /**
     * Null in a list field means that source has not delivered yet. showLayovers is read once at
     * construction and afterwards changed only by refreshLayovers.
     */
    class MergeContainer(val context: Context) {

        var flights : List<Flight>? = null
        var layovers : List<Layover>? = null
        var notes : List<FlightNote>? = null

        var showLayovers = PreferenceManager.getDefaultSharedPreferences(context)
            .getBoolean("pref_application_show_layovers", true)

        /**
         * Attaches the notes to the flights and, when layovers are shown,
         * places flights connected by a layover right after each other
         * with a LayoverConnector between them.
         */
        fun merge() : List<Any> {

            val merged : ArrayList<Any> = ArrayList()

            if(flights == null) {
                return merged
            }

            // Notes are written into the Flight objects themselves. A flight with no matching note
            // gets null.
            if(notes!=null && flights!=null){
                for(flight in flights!!){
                    flight.note = notes?.find {
                        it.flightId == flight.flightId
                    }
                }
            }

            // The header id goes before any flight, so it is always the first item when the trip
            // has flights.
            if(flights!!.size!=0) {
                merged.add(R.layout.myflights_header)
            }

            if(layovers!=null && showLayovers) {
                val remainingLayovers = ArrayList(layovers!!)
                // flights that still start a chain; connected flights are removed from it
                val flight_working_list = ArrayList(flights!!)
                // This is a full copy, so a lookup can still find a flight that is already listed.
                // The indexOf check below then rejects that flight.
                val flight_iterate_list = ArrayList(flights!!)
                var i = 0
                while(i < flight_working_list.size) {
                    val flight = flight_working_list[i]
                    merged.add(flight)
                    // Example: trip flights [A,B] with layover A→B give header, A, connector(A,B),
                    // B.
                    var layover: Layover? = remainingLayovers.firstOrNull {it.startFlight == flight.flightId}
                    var previousFlight:Flight = flight

                    while(layover!=null){
                        val next_flight = flight_iterate_list.firstOrNull{it.flightId==layover?.endFlight}
                        // An index above i means the flight is still unlisted. Otherwise the chain
                        // stops, which also ends any cycle of layovers.
                        if(next_flight!=null && flight_working_list.indexOf(next_flight) > i){
                            merged.add(LayoverConnector(
                                previousFlight,
                                next_flight
                            ))
                            merged.add(next_flight)
                            // The removed flight sat after i, so i still points past the current
                            // flight after i++.
                            flight_working_list.remove(next_flight)
                            previousFlight = next_flight
                            remainingLayovers.remove(layover)
                            layover = remainingLayovers.firstOrNull { it.startFlight == previousFlight.flightId}
                        }
                        else {
                            break
                        }
                    }
                    i++
                }

                // The first flight is never removed, so the working list is empty only when the
                // trip has no flights. With layovers hidden, an empty trip gives an empty list
                // with no empty_list item.
                if(flight_working_list.size==0){
                    merged.add(R.layout.empty_list)
                }
            }
            else {
                merged.addAll(flights!!)
            }
            return merged
        }
    }
}
