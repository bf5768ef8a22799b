/*
 * Room database exposing DAOs for airlines, airports, aircraft, countries, timezones, terminal
 * maps and seat maps, kept as a single instance in the companion. getDatabase(context) must run
 * first to build it; the no-argument getDatabase and the database property return that same
 * instance afterwards. When Room first creates the file, the onCreate callback fills it by
 * executing the bundled sqldump.sql inside one transaction.
 */
package com.cysanor.theflighttracker.database

import android.content.Context

import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteDatabase

import com.cysanor.theflighttracker.database.dal.AircraftDao
import com.cysanor.theflighttracker.database.dal.AirlineDao
import com.cysanor.theflighttracker.database.dal.AirportDao
import com.cysanor.theflighttracker.database.dal.CountryDao
import com.cysanor.theflighttracker.database.dal.SeatMapDao
import com.cysanor.theflighttracker.database.dal.TerminalMapDao
import com.cysanor.theflighttracker.database.dal.TimezoneDao

import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader

abstract class StaticFlightInfoDatabase: RoomDatabase() {
    companion object {
        private var instance: StaticFlightInfoDatabase? = null
        
        fun getDatabase(): StaticFlightInfoDatabase {
            // Throws until getDatabase(context) has built the instance.
            if (instance == null) throw IllegalStateException("Must call getDatabase(Context context) at least once before calling getDatabase()!")
            return instance!!
        }

        /**
         * The same instance as getDatabase(), for callers that read it as a property.
         */
        @get:JvmName("database")
        val database: StaticFlightInfoDatabase get() = getDatabase()

        fun getDatabase(context: Context): StaticFlightInfoDatabase {
            if (instance == null) {
                // Built only on the first call, so later contexts are ignored. With
                // fallbackToDestructiveMigration, a version change that has no migration makes
                // Room drop and recreate the tables instead of failing.
                instance = Room.databaseBuilder(context, StaticFlightInfoDatabase::class.java, "flightapp.db").fallbackToDestructiveMigration().addCallback(object: RoomDatabase.Callback() {
                    override fun onCreate(db: SupportSQLiteDatabase) {
                        try {
                            super.onCreate(db)
                            val context = context
                            BufferedReader(InputStreamReader(context.assets.open("sqldump.sql"))).use { reader ->
                                var readLine: String?
                                db.beginTransaction()
                                // Each line is run as its own statement, so every statement in
                                // sqldump.sql has to fit on one line.
                                while (reader.readLine().also { readLine = it } != null) {
                                    db.execSQL(readLine)
                                }
                                // Without this mark, endTransaction would roll back every insert.
                                db.setTransactionSuccessful()
                                db.endTransaction()
                                reader.close()
                            }
                        }
                        catch (e: IOException) {

                        }
                    }
                }).build()
            }
            return instance!!
        }
        
        /**
         * Only clears the reference; the next getDatabase(context) builds a fresh instance.
         */
        fun removeInstance() {
            instance = null
        }
    }

    abstract fun airlineDao(): AirlineDao
    abstract fun airportDao(): AirportDao
    abstract fun aircraftDao(): AircraftDao
    abstract fun countryDao(): CountryDao
    abstract fun timezoneDao(): TimezoneDao
    abstract fun terminalMapDao(): TerminalMapDao
    abstract fun SeatMapDao(): SeatMapDao
}
