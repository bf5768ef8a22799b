/*
 * Combines the stored flights, layovers and notes into one list for display, with flights joined
 * by a layover placed next to each other. Each source's observer writes its latest list into the
 * shared MergeContainer. It posts a new merge result only once the lists that merge needs are
 * present: flights and layovers wait for each other, and notes wait for both. refreshLayovers
 * re-reads the show-layovers preference and re-merges only when it changed. The posted list mixes
 * Flight, LayoverConnector and a layout resource Int, so its consumer must tell items apart by
 * type.
 */
package com.cysanor.theflighttracker.features.myflights

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.preference.PreferenceManager
import com.cysanor.theflighttracker.App
import com.cysanor.theflighttracker.R
import com.cysanor.theflighttracker.database.MyFlightsDatabase
import com.cysanor.theflighttracker.database.models.FlightNote
import com.cysanor.theflighttracker.database.models.Layover
import com.cysanor.theflighttracker.shared.models.Flight
import com.cysanor.theflighttracker.shared.models.LayoverConnector

class AllFlightsViewModel(app : Application) : AndroidViewModel(app) {

    private val flights : LiveData<List<Flight>> = MyFlightRepository.getMyFlights()
    private val layovers : LiveData<List<Layover>> = MyFlightRepository.getMyLayovers()
    private val notes : LiveData<List<FlightNote>> = MyFlightsDatabase.getDatabase().getNoteDao().allNotes()

    val mergeContainer : MergeContainer

    /**
     * A MediatorLiveData observes its sources only while it has an active observer itself, so no
     * merging happens until the UI observes getCombinedLiveData.
     */
    private val combinedLiveData : MediatorLiveData<List<Any>> = MediatorLiveData()

    init {
        val app_context = this.getApplication<App>().applicationContext

        mergeContainer = MergeContainer(app_context)

        // postValue delivers on the main thread, and if several posts land before delivery only
        // the last one is seen.
        combinedLiveData.addSource(flights, androidx.lifecycle.Observer {
            mergeContainer.flights = it
            if(mergeContainer.layovers!=null){
                combinedLiveData.postValue(mergeContainer.merge())
            }
        })
        combinedLiveData.addSource(layovers, androidx.lifecycle.Observer {
            mergeContainer.layovers = it
            if(mergeContainer.flights!=null){
                combinedLiveData.postValue(mergeContainer.merge())
            }
        })
        // Notes arriving first are only stored; the next merge started by flights or layovers
        // picks them up.
        combinedLiveData.addSource(notes, androidx.lifecycle.Observer {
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
     * Holds the latest list from each source. Null means that source has not delivered yet, which
     * the observers use to tell "not loaded" from "empty". showLayovers is read once at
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

            // The note is written into each Flight object, so the source's own objects change. The
            // first note with a matching flightId wins, and a flight with none gets null, clearing
            // an old note.
            if(notes!=null && flights!=null){
                for(flight in flights!!){
                    flight.note = notes?.find {
                        it.flightId == flight.flightId
                    }
                }
            }

            // Example: flights [A,B,C] with layovers A→B and B→C give A, connector(A,B), B,
            // connector(B,C), C. With flights [B,A] and layover A→B, B is listed first, so A is
            // followed by no connector.
            if(layovers!=null && showLayovers) {
                val remainingLayovers = ArrayList(layovers!!)
                // flights that still start a chain; connected flights are removed from it
                val flight_working_list = ArrayList(flights!!)
                // This is a full copy, so a chain can still find a flight already listed; such a
                // flight is not followed or listed again.
                val flight_iterate_list = ArrayList(flights!!)
                var i = 0
                while(i < flight_working_list.size) {
                    val flight = flight_working_list[i]
                    merged.add(flight)
                    // Only the first layover starting at a flight is followed, so each chain is a
                    // single line.
                    var layover: Layover? = remainingLayovers.firstOrNull {it.startFlight == flight.flightId}
                    var previousFlight:Flight = flight

                    while(layover!=null){
                        val next_flight = flight_iterate_list.firstOrNull{it.flightId==layover?.endFlight}
                        // An indexOf above i means the flight is still waiting to be listed. -1
                        // means an earlier chain already took it, and i or lower means it is
                        // already listed; both end the chain, which also stops cycles.
                        if(next_flight!=null && flight_working_list.indexOf(next_flight) > i){
                            merged.add(LayoverConnector(
                                previousFlight,
                                next_flight
                            ))
                            merged.add(next_flight)
                            // The removed flight sat after i, so positions up to i do not shift
                            // and i++ stays correct.
                            flight_working_list.remove(next_flight)
                            previousFlight = next_flight
                            // Dropping the used layover lets each layover produce at most one
                            // connector.
                            remainingLayovers.remove(layover)
                            layover = remainingLayovers.firstOrNull { it.startFlight == previousFlight.flightId}
                        }
                        else {
                            break
                        }
                    }
                    i++
                }

            }
            else {
                // With layovers hidden or not loaded, flights keep their source order with no
                // connectors.
                merged.addAll(flights!!)
            }
            // An empty flight list still yields one item, the empty_list layout id, as a
            // placeholder row.
            if(flights!!.isEmpty()){
                merged.add(R.layout.empty_list)
            }
            return merged
        }
    }
}
