/*
 * Moves a user's data from the old cache database into the newer flight databases and preferences,
 * as a background WorkManager job. doWork first tries to refresh the saved flight ids through
 * SearchFlightsCompanion. Ids it cannot refresh are loaded as old cached flight objects and
 * converted with MigrationHelper. Both groups go through trackNewFlights, which also carries trip
 * and note data over from preferences. After that, doWork migrates recent and favorite airports
 * and airlines, renames the settings keys, writes version 2 and calls onStop on the cache manager.
 * When the TOAST input flag is set, it posts a result toast to the main thread.
 */
package com.cysanor.theflighttracker.jobs

import android.content.Context
import android.database.sqlite.SQLiteConstraintException
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.preference.PreferenceManager
import android.widget.Toast

import androidx.work.Worker
import androidx.work.WorkerParameters

import com.cysanor.framework.core.cache.CrCentralCacheManager
import com.cysanor.framework.core.general.support.CrLimitHashSet
import com.cysanor.framework.core.general.support.CrLimitLinkedList
import com.cysanor.theflighttracker.R
import com.cysanor.theflighttracker.bll.flights.flightsapiv2.FlightV2
import com.cysanor.theflighttracker.bll.flights.flightsapiv2.SearchFlightsCompanion
import com.cysanor.theflighttracker.database.FlightTrackUtils
import com.cysanor.theflighttracker.database.MyFlightsDatabase
import com.cysanor.theflighttracker.database.StaticFlightInfoDatabase
import com.cysanor.theflighttracker.database.models.FlightNote
import com.cysanor.theflighttracker.shared.models.Flight
import com.cysanor.theflighttracker.shared.models.Trip
import com.cysanor.theflighttracker.util.GradientStyles
import com.cysanor.theflighttracker.util.RecentsListStorageHelper
import com.cysanor.theflighttracker.util.migration.CrCentralCacheDatabase
import com.cysanor.theflighttracker.util.migration.MigrationHelper
import com.cysanor.theflighttracker.util.migration.Flight as OldFlight

import java.util.HashSet
import java.util.LinkedList
import java.util.TreeSet

class MigrateOldWorker(context : Context, workerParams : WorkerParameters) : Worker(context, workerParams) {

    /**
     * Runs the whole migration in a fixed order and returns success once every step has finished.
     */
    override fun doWork(): Result {
		// Called with the context before any of the no-argument getDatabase() calls made further
		// down in this class.
		StaticFlightInfoDatabase.getDatabase(applicationContext)
        MyFlightsDatabase.getDatabase(applicationContext)
        val oldDatabase = CrCentralCacheDatabase(applicationContext)

        val flightIds = oldDatabase.getCacheItem("FLIGHTS_ALL")
        val recentAirports = oldDatabase.getCacheItem("RECENT_AIRPORTS")
        val recentAirlines = oldDatabase.getCacheItem("RECENT_AIRLINES")
        val favoriteAirports = oldDatabase.getCacheItem("FAVOURITE_AIRPORTS")
        val favoriteAirlines = oldDatabase.getCacheItem("FAVOURITE_AIRLINES")

        // Comes from the work request's input data and defaults to false, so the migration runs
        // silently unless a caller asks for feedback.
        val showToast = inputData.getBoolean("TOAST", false)

        // Worker.doWork runs on a background thread, so each Toast is posted through a Handler on
        // the main looper.
        val looper = Looper.getMainLooper()
        val mainThreadHandler = Handler(looper)

        if (flightIds != null) {
            val flights = arrayListOf<OldFlight>()
            val flightIdList =  flightIds.data as TreeSet<String>
            // A mutable copy in v2 id format; migrateFlights removes from it, in place, every id
            // the search returned.
            val flightIdListV2Converted = flightIdList.map { flightId -> Flight.convertFlightIdToV2Format(flightId) }.toMutableList()
            val flightIdCountBefore = flightIdList.size
            migrateFlights(flightIdListV2Converted)
            // Counts the flights refreshed by the search. With 5 stored ids of which 3 come back,
            // the list keeps 2 entries and this value is 5 - 2 = 3.
            val previouslyRemovedSetThisTime = flightIdCountBefore - flightIdListV2Converted.size
            for (flightId: String in flightIdList) {

                // Skips flights that the search already refreshed and tracked, so each id is
                // migrated by only one path.
                if (!flightIdListV2Converted.contains(Flight.convertFlightIdToV2Format(flightId)))
                    continue

                // Old cache entries are keyed by the id in its original, unconverted format.
                val flightPartId = "Flight_$flightId"
                val flightCacheItem = oldDatabase.getCacheItem(flightPartId)
                if (flightCacheItem != null) {  // Load flight from CacheItem
                    val f = flightCacheItem.data
                    if (f is OldFlight) {
                        flights.add(f)
                    }
                }
            }
            // Holds the converted FlightV2 objects; old flights that MigrationHelper cannot
            // convert are dropped.
            val didRemoveFlights = migrateToNewFlightModel(flights)
			trackNewFlights(didRemoveFlights)

            // Refreshed plus converted flights. With 3 refreshed and 2 converted, the toast
            // reports 5. Ids whose cache item is missing or fails to convert are not counted.
            val numberOfFlightsMigrated = previouslyRemovedSetThisTime + didRemoveFlights.size

            if (showToast)
                mainThreadHandler.post {
                    // The plural text is picked from numberOfFlightsMigrated and then inserted
                    // into the toast string.
                    Toast.makeText(applicationContext, applicationContext.resources.getString(R.string.imported_old_flights_toast, applicationContext.resources.getQuantityText(R.plurals.old_flights, numberOfFlightsMigrated)), Toast.LENGTH_LONG).show()
                }
        } else {
            if (showToast)
                mainThreadHandler.post {
                    Toast.makeText(applicationContext, R.string.no_old_flights_found, Toast.LENGTH_LONG).show()
                }
        }


        //Airports
        var recentAirportIds = CrLimitLinkedList<String>(10)
        // If the old cache has no favorites entry, or holds neither of the two types checked
        // below, this stays empty and no favorites are migrated.
        var favoriteAirportIds = LinkedList<String>()

        //Old cache item can be a set or a list depending on type.
        if (recentAirports != null) {
            val item = recentAirports.data
            // A stored HashSet is copied into a new list in the set's iteration order. A stored
            // LinkedList is cast and used as it is.
            if (item is java.util.HashSet<*>) {
                recentAirportIds = CrLimitLinkedList(10)
                recentAirportIds.addAll(item as CrLimitHashSet<String>)
            } else if (item is java.util.LinkedList<*>) {
                recentAirportIds = item as CrLimitLinkedList<String>
            }
        }

        if (favoriteAirports != null) {
            val item = favoriteAirports.data
            if (item is java.util.HashSet<*>) {
                favoriteAirportIds = LinkedList((item as HashSet<String>))
            } else if (item is java.util.LinkedList<*>) {
                favoriteAirportIds = item as LinkedList<String>
            }
        }

        // Must run after the getDatabase(applicationContext) calls at the top, because the
        // migration reads the static airport table.
        migrateAirports(recentAirportIds, favoriteAirportIds)

        //airlines

        var recentAirlineIds = CrLimitLinkedList<String>(10)
        // As with airports, an absent or unrecognised cache item leaves this empty.
        var favoriteAirlineIds = LinkedList<String>()

        //Old cache item can be a set or a list depending on type.
        if (recentAirlines != null) {
            val item = recentAirlines.data
            if (item is java.util.HashSet<*>) {
                recentAirlineIds = CrLimitLinkedList(10)
                recentAirlineIds.addAll(item as CrLimitHashSet<String>)
            } else if (item is java.util.LinkedList<*>) {
                recentAirlineIds = item as CrLimitLinkedList<String>
            }
        }

        if (favoriteAirlines != null) {
            val item = favoriteAirlines.data
            if (item is java.util.HashSet<*>) {
                favoriteAirlineIds = LinkedList((item as HashSet<String>))
            } else if (item is java.util.LinkedList<*>) {
                favoriteAirlineIds = item as LinkedList<String>
            }
        }

        // Uses the same set-or-list handling as the airport branch, applied to the airline cache
        // items.
        this.migrateAirlines(recentAirlineIds, favoriteAirlineIds)

        // Migrate Settings

        this.migrateAppSettings()

        // The version is written only after every migration step has returned. commit() writes it
        // synchronously before the worker reports success.
        val prefs = PreferenceManager.getDefaultSharedPreferences(applicationContext)
        prefs.edit().putInt("version", 2).commit()

        // Called last, after all reads from the old cache are finished.
        CrCentralCacheManager.getInstance(applicationContext).onStop()

        return Result.success()
    }

    /**
     * Copies each old key to its new name only when the old key is present, so the fallback
     * defaults passed to the getters are never the value actually written. The old keys are left
     * in place. Every change is written in a single commit at the end.
     */
    private fun migrateAppSettings() {
        val pref = PreferenceManager.getDefaultSharedPreferences(applicationContext)
        val editor = pref.edit()

        if (pref.contains("pref_key_alert_settings__actual_departure"))
            editor.putBoolean("pref_alert_actual_departure", pref.getBoolean("pref_key_alert_settings__actual_departure", true))
        if (pref.contains("pref_key_alert_settings__actual_arrival"))
            editor.putBoolean("pref_alert_actual_arrival", pref.getBoolean("pref_key_alert_settings__actual_arrival", true))
        if (pref.contains("pref_key_alert_settings__gate_terminal_changes"))
            editor.putBoolean("pref_alert_gate_terminal", pref.getBoolean("pref_key_alert_settings__gate_terminal_changes", true))
        if (pref.contains("pref_key_alert_settings__scheduled_departure"))
            editor.putBoolean("pref_alert_scheduled_departure", pref.getBoolean("pref_key_alert_settings__scheduled_departure", true))
        if (pref.contains("pref_key_alert_settings__scheduled_arrival"))
            editor.putBoolean("pref_alert_scheduled_arrival", pref.getBoolean("pref_key_alert_settings__scheduled_arrival", true))
        if (pref.contains("pref_key_alert_settings__status_changes"))
            editor.putBoolean("pref_alert_status", pref.getBoolean("pref_key_alert_settings__status_changes", true))
        if (pref.contains("pref_key_alert_settings_arrival_reminder"))
            editor.putString("pref_alert_arrival_reminder", pref.getString("pref_key_alert_settings_arrival_reminder","180"))
        if (pref.contains("pref_key_alert_settings_departure_reminder"))
            editor.putString("pref_alert_departure_reminder", pref.getString("pref_key_alert_settings_departure_reminder","120"))
        if (pref.contains("pref_key_auto_delete_flights"))
            editor.putString("pref_application_auto_delete_flights", pref.getString("pref_key_auto_delete_flights", "3600000"))
        if (pref.contains("pref_key_maps_type"))
            editor.putString("pref_application_maps_type", pref.getString("pref_key_maps_type", "1"))
        if (pref.contains("pref_key_temperature_type"))
            editor.putString("pref_application_temperature_unit", pref.getString("pref_key_temperature_type", "0"))
        if (pref.contains("pref_key_distance_type"))
            editor.putString("pref_application_distance_unit", pref.getString("pref_key_distance_type", "0"))

        editor.commit()
    }

    /**
     * Recents are re-inserted in list order. Favorites are stored in the favorites table. In both
     * cases, ids that do not resolve in the static airport table are skipped.
     */
    private fun migrateAirports(recentAirports : CrLimitLinkedList<String>, favoriteAirports : LinkedList<String>) {

        for (airportId : String in recentAirports) {
            val airport = StaticFlightInfoDatabase.getDatabase().airportDao().loadAirportWithId(airportId)

            if (airport != null)
                RecentsListStorageHelper.insertRecentAirport(applicationContext, airport.id)
        }

		var favoritePosition = 0
        for (airportId : String in favoriteAirports) {
            val airport = StaticFlightInfoDatabase.getDatabase().airportDao().loadAirportWithId(airportId)
            if (airport != null) {
                // Favorites cycle through the gradient styles in turn. With 4 styles, five
                // favorites get styles 0, 1, 2, 3, 0. The %= below keeps favoritePosition inside
                // that range.
                airport.gradientStyle = favoritePosition % GradientStyles.values().size
				favoritePosition++
                favoritePosition %= GradientStyles.values().size
				// A constraint failure here means the airport is already a favorite. It is ignored
				// so that a rerun or a duplicate id does not stop the loop.
				try {
					MyFlightsDatabase.getDatabase().favoriteAirport.insertAirport(airport)
				} catch (exception: SQLiteConstraintException) {} // Airport already exists
            }
        }
    }

    /**
     * Follows the same pattern as migrateAirports, but looks ids up in the airline table and
     * writes to the airline recents and favorites.
     */
    private fun migrateAirlines(recentAirlines : CrLimitLinkedList<String>, favoriteAirlines : LinkedList<String>) {
        for (airlineId : String in recentAirlines) {
            val airline = StaticFlightInfoDatabase.getDatabase().airlineDao().loadAirlineWithId(airlineId)
			if (airline != null) {
                RecentsListStorageHelper.insertRecentAirline(applicationContext, airline.id)
			}
        }
		var favoritePosition = 0
        for (airlineId : String in favoriteAirlines) {
            val airline = StaticFlightInfoDatabase.getDatabase().airlineDao().loadAirlineWithId(airlineId)
            if (airline != null) {
                // Assigns styles in the same round-robin order as for airports.
                airline.gradientStyle = favoritePosition % GradientStyles.values().size
				favoritePosition++
                favoritePosition %= GradientStyles.values().size
				// An airline that is already stored as a favorite is skipped silently.
				try {
					MyFlightsDatabase.getDatabase().favoriteAirline.insertAirline(airline)
				} catch (exception: SQLiteConstraintException) { } // Airline already exists
            }
        }
    }

    /**
     * Fetches current data for the given v2 ids and tracks whatever comes back. It mutates
     * flightIds so that only the ids not returned remain. doWork relies on that mutation rather
     * than on the returned list, which is the same list object.
     */
    private fun migrateFlights(flightIds : MutableList<String>) : List<String> {
        val migratedFlights = SearchFlightsCompanion.getUpdatedFlightsSynchronous(flightIds)
        for (flight in migratedFlights) {
            // Removes one matching entry per returned flight. A returned id that was not requested
            // changes nothing.
            flightIds.remove(flight.flightId)
        }

		trackNewFlights(migratedFlights)

        return flightIds
    }

    /**
     * Converts each old flight separately; a null result omits that flight instead of failing the
     * batch.
     */
    private fun migrateToNewFlightModel(flights : List<OldFlight>) : List<FlightV2> {
        val flightsV2 = arrayListOf<FlightV2>()
        for (flight in flights) {
            val newFlight = MigrationHelper.migrate1xFlightTo2xFlight(flight)
            if (newFlight != null) {
                flightsV2.add(newFlight)
            }
        }
        return flightsV2
    }

    /**
     * Tracks every flight with a migration origin tag, then restores any trip and note saved under
     * the old per-flight preference keys.
     */
    private fun trackNewFlights(newFlights : List<FlightV2>) {
        val sharedPrefs = PreferenceManager.getDefaultSharedPreferences(applicationContext)
		val bundle = Bundle()
		bundle.putString("origin", "Automatic Flight Migration")
		FlightTrackUtils.trackFlights(newFlights, bundle)
		for (i in newFlights.indices) {
			val flight = newFlights[i]
			// The old preference keys use the v1 id, while the database rows use the v2 flightId.
			val flightId = Flight.convertFlightIdToV1Format(flight.flightId)
			val tripName = sharedPrefs.getString("TripNotes_Trip_$flightId", null)
			val noteTitle = sharedPrefs.getString("TripNotes_Title_$flightId", null)
			val noteBody = sharedPrefs.getString("TripNotes_Notes_$flightId", null)
			if (tripName != null && tripName.isNotEmpty()) {
				// Reuses an existing trip with the same name, so flights that shared a trip name
				// end up in one trip.
				var trip = MyFlightsDatabase.getDatabase().tripDao.getTripWithTripName(tripName)
				if (trip == null) {
					trip = Trip(tripName)
				}
				trip.addFlight(flight)
				MyFlightsDatabase.getDatabase().tripDao.insertTrip(trip)
			}
			var note = MyFlightsDatabase.getDatabase().noteDao.noteForFlightSequential(flight.flightId)

			/* If the flight does not have a note, create one with the title and body.
			If the flight does have a note, concatenate the data and add it to the note's body */
			if (note == null && (noteTitle != null && !noteTitle.isBlank() || noteBody != null && !noteBody.isBlank())) {
				// Null parts are dropped, but blank ones are kept. A blank title with body "x"
				// gives " \n\n x".
				note = FlightNote(flightId = flight.flightId, note = listOfNotNull(noteTitle, noteBody).joinToString(" \n\n "))
			} else if (note != null && (noteTitle != null && !noteTitle.isBlank() || noteBody != null && !noteBody.isBlank())) {
				// An existing note keeps its text, and the old content is appended after a
				// separator line.
				note.note += "\n\n -- Migrated Note From Old Version -- \n\n "
				note.note += listOfNotNull(noteTitle, noteBody).joinToString(" \n\n ")
			}
			// The note is saved only if it existed already or old title or body text was found.
			// The old preference keys are not removed.
			if (note != null) {
				MyFlightsDatabase.getDatabase().noteDao.insertNote(note)
			}
		}
    }
}
