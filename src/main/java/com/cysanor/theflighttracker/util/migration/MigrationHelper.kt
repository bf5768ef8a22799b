/*
 * Works out whether flights remain in the old cache, offers the user a one-time dialog to recover
 * them, and converts one 1.x flight record into the 2.x flight model. Callers check
 * shouldShowMigrationPopup before calling showMigrationPopup. The popup saves the user's answer in
 * the default shared preferences, and on "Retrieve Flights" it queues a unique MigrateOldWorker
 * job. migrate1xFlightTo2xFlight maps the ids, codes, times, gates and status, and returns null if
 * any step throws.
 */
package com.cysanor.theflighttracker.util.migration

import android.content.Context

import androidx.appcompat.app.AlertDialog
import androidx.preference.PreferenceManager
import androidx.work.Data
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager

import com.cysanor.theflighttracker.bll.flights.SearchFlightsRepository as FlightBll
import com.cysanor.theflighttracker.bll.flights.flightsapiv2.AircraftId
import com.cysanor.theflighttracker.bll.flights.flightsapiv2.FlightCodeV2
import com.cysanor.theflighttracker.bll.flights.flightsapiv2.FlightStatus
import com.cysanor.theflighttracker.bll.flights.flightsapiv2.FlightTimeInfoV2
import com.cysanor.theflighttracker.bll.flights.flightsapiv2.FlightTimes
import com.cysanor.theflighttracker.bll.flights.flightsapiv2.FlightV2
import com.cysanor.theflighttracker.jobs.MigrateOldWorker

import java.util.TreeSet

import org.threeten.bp.Instant
import org.threeten.bp.ZoneId
import org.threeten.bp.ZoneOffset
import org.threeten.bp.ZonedDateTime

object MigrationHelper {

    /**
     * Preference key set when the user presses either button; once it is true, showMigrationPopup
     * returns at once and the dialog never reappears.
     */
    const val MIGRATION_POPUP_SHOWN = "shownMigrationPopup"
    /**
     * Written only by the Retrieve button, together with MIGRATION_POPUP_SHOWN.
     */
    const val MANUAL_MIGRATION_EXECUTED = "migratedManually3"
    const val SETTINGS_MANUAL_MIGRATION_DISMISSED = "dismissedSettingsMigration3"

    /**
     * Returns true only when the "FLIGHTS_ALL" cache item exists and its data holds at least one
     * id; a missing item or an empty set gives false.
     */
    fun shouldShowMigrationPopup(context: Context): Boolean {
        val db = CrCentralCacheDatabase(context)
        val item = db.getCacheItem("FLIGHTS_ALL")
        // The database is closed before the item is inspected, so only the returned item is used
        // after this point.
        db.closeDb()
        if (item != null) {
            val ids = item.data as TreeSet<String>
            val result = ids.isNotEmpty()
            return result
        }
        return false
    }

    fun showMigrationPopup(context: Context) {
        val prefs = PreferenceManager.getDefaultSharedPreferences(context)
        if (prefs.getBoolean(MIGRATION_POPUP_SHOWN, false)) {
            return
        }

        val builder = AlertDialog.Builder(context)
        builder.setTitle("Lost your flights after the update?")
        builder.setMessage(
            "You can retrieve old flights by tapping retrieve flights below or by going to settings.\n\n" +
                    "If you didn't have a problem with migration, please disregard this message."
        )

        // commit writes synchronously, so both flags are stored before the worker is queued.
        builder.setPositiveButton("Retrieve Flights") { _, _ ->
            prefs
                .edit()
                .putBoolean(MIGRATION_POPUP_SHOWN, true)
                .putBoolean(MANUAL_MIGRATION_EXECUTED, true)
                .commit()
            // The worker gets a TOAST flag as its input data.
            val constraints = Data.Builder()
                .putBoolean("TOAST", true)
                .build()

            val extractJob = OneTimeWorkRequestBuilder<MigrateOldWorker>()
                .setInputData(constraints)
                .build()


            // With KEEP, if work named "MigrateFlights" is already pending or running, this
            // request is dropped, so repeated taps do not start a second migration.
            WorkManager
                .getInstance()
                .beginUniqueWork("MigrateFlights", ExistingWorkPolicy.KEEP, extractJob)
                .enqueue()
        }

        // Dismiss sets only the popup flag and leaves MANUAL_MIGRATION_EXECUTED unset.
        builder.setNegativeButton("Dismiss") { _, _ ->
            prefs
                .edit()
                .putBoolean(MIGRATION_POPUP_SHOWN, true)
                .commit()
        }

        builder.show()
    }

    /**
     * Any exception is caught, its stack trace printed, and null returned, so callers must handle
     * null as "not convertible". Causes include a non-numeric flight number, a malformed code
     * share and an offset outside ±18 hours.
     */
    fun migrate1xFlightTo2xFlight(flight: Flight): FlightV2? {
        try {
            val id = com.cysanor.theflighttracker.shared.models.Flight.convertFlightIdToV2Format(flight.flightId)
            val flightCode = FlightCodeV2(flight.airlineId, flight.flightNumber.toInt())
            val codeShares = arrayListOf<FlightCodeV2>()

            // codeShares
            flight.codeShares.forEach {
                // Each code share is split on a space, and the last character of the number part
                // is dropped, so "AB 123x" gives airline "AB" and number 123. A value without a
                // space throws an index error and the whole conversion returns null.
                val split = it.toString().split(" ")
                val airlineId = split[0]
                val flightNumber = split[1].dropLast(1).toInt()
                codeShares.add(
                    FlightCodeV2(airlineId, flightNumber)
                )
            }

            // Milliseconds divided by 1000 drop any fraction of a second. The offset in hours
            // times 3600 gives seconds, so 5.5 becomes 19800 and the zone UTC+05:30.
            val departureTime = ZonedDateTime.ofInstant(
                Instant.ofEpochSecond(flight.departureDate.time / 1000),
                ZoneId.ofOffset("UTC", ZoneOffset.ofTotalSeconds((flight.departureTimeZoneOffset * 3600).toInt()))
            )

            // The actual departure uses the same departure offset as the scheduled one.
            val departureTimeActual = ZonedDateTime.ofInstant(
                Instant.ofEpochSecond(flight.actualDepartureDate.time / 1000),
                ZoneId.ofOffset("UTC", ZoneOffset.ofTotalSeconds((flight.departureTimeZoneOffset * 3600).toInt()))
            )

            // Terminal and gate go into both the scheduled and the actual departure entries.
            val scheduledDeparture = FlightTimes(
                departureTime,
                null,
                null,
                flight.departureTerminal,
                flight.departureGate,
                null,
                null
            )

            val actualDeparture = FlightTimes(
                departureTimeActual,
                null,
                null,
                flight.departureTerminal,
                flight.departureGate,
                null,
                null
            )

            // The zone is kept as its string id, such as "UTC+05:30", or "UTC" for a zero offset.
            val departureInfo = FlightTimeInfoV2(
                flight.departureAirportId,
                scheduledDeparture,
                null,
                actualDeparture,
                null,
                ZoneId.ofOffset(
                    "UTC",
                    ZoneOffset.ofTotalSeconds((flight.departureTimeZoneOffset * 3600).toInt())
                ).id
            )

            // Arrival mirrors departure but uses the arrival offset for every time and for the
            // zone id.
            val arrivalTime = ZonedDateTime.ofInstant(
                Instant.ofEpochSecond(flight.arrivalDate.time / 1000),
                ZoneId.ofOffset("UTC", ZoneOffset.ofTotalSeconds((flight.arrivalTimeZoneOffset * 3600).toInt()))
            )

            val arrivalTimeActual = ZonedDateTime.ofInstant(
                Instant.ofEpochSecond(flight.actualArrivalDate.time / 1000),
                ZoneId.ofOffset("UTC", ZoneOffset.ofTotalSeconds((flight.arrivalTimeZoneOffset * 3600).toInt()))
            )


            val scheduledArrival = FlightTimes(
                arrivalTime,
                null,
                null,
                flight.arrivalTerminal,
                flight.arrivalGate,
                null,
                null
            )

            val actualArrival = FlightTimes(
                arrivalTimeActual,
                null,
                null,
                flight.arrivalTerminal,
                flight.arrivalGate,
                null,
                null
            )

            val arrivalInfo = FlightTimeInfoV2(
                flight.arrivalAirportId,
                scheduledArrival,
                null,
                actualArrival,
                null,
                ZoneId.ofOffset(
                    "UTC",
                    ZoneOffset.ofTotalSeconds((flight.arrivalTimeZoneOffset * 3600).toInt())
                ).id
            )

            // Active maps to InAir and Landed to ArrivatedAtGate. Diverted, Redirected,
            // DataNeeded, NotOperational and null all become Unknown, so those distinctions are
            // lost.
            val flightStatus = when (flight.flightStatusOnServer) {
                null -> FlightStatus.Unknown
                FlightBll.FlightStatus.Scheduled -> FlightStatus.Scheduled
                FlightBll.FlightStatus.Active -> FlightStatus.InAir
                FlightBll.FlightStatus.Landed -> FlightStatus.ArrivatedAtGate
                FlightBll.FlightStatus.Cancelled -> FlightStatus.Cancelled
                FlightBll.FlightStatus.Diverted -> FlightStatus.Unknown
                FlightBll.FlightStatus.Redirected -> FlightStatus.Unknown
                FlightBll.FlightStatus.DataNeeded -> FlightStatus.Unknown
                FlightBll.FlightStatus.NotOperational -> FlightStatus.Unknown
                FlightBll.FlightStatus.Unknown -> FlightStatus.Unknown
            }

            // Both the planned and the actual aircraft ids are carried over.
            val aircraftId = AircraftId(flight.aircraftId, flight.actualAircraftId)

            return FlightV2(
                id,
                flightCode,
                codeShares,
                departureInfo,
                arrivalInfo,
                flightStatus,
                aircraftId,
                null,
            )
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }
    }

    private enum class DepArr{
        Departure, Arrival, Diverted
    }

}
