/*
 * Checks the migration from the old app's storage by building an old install by hand: a SQLite
 * cache of Java-serialized objects plus default shared preferences. It then runs MigrateOldWorker
 * as unique one-time work and reads back the Room database and the preferences. The migration that
 * App.onCreate starts is awaited first, so it runs against an empty install and is finished before
 * the old files appear. One cached flight has its old model stored and must be converted; the
 * other has only its id, so it has to come from the flight server.
 */
package com.cysanor.theflighttracker.jobs

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import androidx.preference.PreferenceManager
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import com.cysanor.framework.core.cache.CrCentralCacheManager
import com.cysanor.theflighttracker.HostRunner
import com.cysanor.theflighttracker.bll.flights.SearchFlightsRepository
import com.cysanor.theflighttracker.bll.flights.flightsapiv2.FlightStatus
import com.cysanor.theflighttracker.database.MyFlightsDatabase
import com.cysanor.theflighttracker.findFlight
import com.cysanor.theflighttracker.offMain
import com.cysanor.theflighttracker.shared.models.Flight
import com.cysanor.theflighttracker.util.migration.Flight as OldFlight
import com.cysanor.theflighttracker.waitFor
import java.io.ByteArrayOutputStream
import java.io.ObjectOutputStream
import java.io.Serializable
import java.util.Date
import java.util.TreeSet
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.threeten.bp.LocalDate
import org.threeten.bp.ZoneOffset
import org.threeten.bp.format.DateTimeFormatter

@RunWith(HostRunner::class)
class MigrateOldWorkerTest {

    private val app get() = RuntimeEnvironment.getApplication()

    /** An install of the old version: its central cache file and its preferences. */
    private fun oldInstall(items: Map<String, Serializable>, prefs: Map<String, Any>) {
        // The cache table is created without IF NOT EXISTS, so this fails if the file already
        // holds one. The database folder is made first because openOrCreateDatabase does not
        // create missing parent folders.
        SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath(CrCentralCacheManager.DATABASE_NAME).apply { parentFile!!.mkdirs() }, null).use { db ->
            db.execSQL("CREATE TABLE cache (key TEXT PRIMARY KEY, data BLOB)")
            items.forEach { (key, item) ->
                val bytes = ByteArrayOutputStream().also { ObjectOutputStream(it).use { out -> out.writeObject(item) } }.toByteArray()
                db.insert("cache", null, ContentValues().apply { put("key", key); put("data", bytes) })
            }
        }
        PreferenceManager.getDefaultSharedPreferences(app).edit().apply {
            // Any value that is not a Boolean is cast to String, so another type such as an Int
            // throws ClassCastException here.
            prefs.forEach { (key, value) -> if (value is Boolean) putBoolean(key, value) else putString(key, value as String) }
        }.commit()
    }

    @Test
    fun oldCacheFlightsAreFetchedOrConvertedAndTrackedWithTheirNotesAndSettings() {
        // App.onCreate started the migration of this (new) install; it finds no old cache.
        awaitWork(MigrateOldWorker::class.java)

        val known = findFlight("AMS", "LHR", "KL", 1001)
        val day = LocalDate.now().plusDays(5)
        // A flight the server no longer has: it is rebuilt from the cached old model.
        val gone = Flight.convertFlightIdToV1Format("${day.format(DateTimeFormatter.BASIC_ISO_DATE)}_XX_100_AMS_CDG")
        val departs = Date(day.atTime(9, 0).toInstant(ZoneOffset.ofHours(1)).toEpochMilli())
        // 80 minutes is 80 × 60,000 = 4,800,000 ms after departure, so the flight lands at 10:20
        // at UTC+1.
        val arrives = Date(departs.time + 80 * 60_000)
        val oldFlight = OldFlight(gone, "XX", "100", arrayListOf(), "AMS", departs, departs, 1f, "2", "C8",
            "CDG", arrives, arrives, 1f, "2F", null, SearchFlightsRepository.FlightStatus.Scheduled, "B738", null)
        oldInstall(
            mapOf("FLIGHTS_ALL" to TreeSet(listOf(Flight.convertFlightIdToV1Format(known.flightId), gone)), "Flight_$gone" to oldFlight),
            mapOf("TripNotes_Notes_$gone" to "Window seat", "TripNotes_Trip_${Flight.convertFlightIdToV1Format(known.flightId)}" to "London",
                "pref_key_alert_settings__status_changes" to false))

        // As the settings' import does.
        val import = OneTimeWorkRequest.Builder(MigrateOldWorker::class.java).build()
        // With KEEP, a still-unfinished request under the same unique name would make this one be
        // dropped.
        WorkManager.getInstance().beginUniqueWork("MigrateFlights", ExistingWorkPolicy.KEEP, import).enqueue()
        // isFinished is also true for a failed or cancelled run, so only the assertions below
        // catch a failed migration.
        waitFor("work finished", 20) { WorkManager.getInstance().getWorkInfoById(import.id).get()?.state?.isFinished == true }

        val db = MyFlightsDatabase.database
        val goneV2 = Flight.convertFlightIdToV2Format(gone)
        // Both flights must now be tracked under their new-style ids.
        assertEquals(setOf(known.flightId, goneV2), offMain { db.flightDao.myFlightIds() }.toSet())
        val converted = offMain { db.flightDao.getMyFlight(goneV2) }
        assertEquals(FlightStatus.Scheduled, converted.flightStatus)
        // The converted departure must keep the old model's time to the millisecond.
        assertEquals(departs.time, converted.departureInfo.mostAccurateTime!!.toInstant().toEpochMilli())
        assertEquals("Window seat", offMain { db.noteDao.noteForFlightSequential(goneV2) }!!.note)
        assertEquals(listOf(known.flightId), offMain { db.tripDao.getTripWithTripName("London") }!!.flightIds)
        val prefs = PreferenceManager.getDefaultSharedPreferences(app)
        // The default of true means the check also fails if the key was never written, so the old
        // false setting must have been carried over.
        assertFalse(prefs.getBoolean("pref_alert_status", true))
        // The default of 0 tells a missing version apart from the 2 that the migration writes.
        assertEquals(2, prefs.getInt("version", 0))
    }
}
