/*
 * Defines the app's Room database as one shared instance, plus the chain of schema migrations from
 * version 2 up to 8. getDatabase(context) must run once to build and store the instance;
 * getDatabase() and the database property only return that stored instance and throw
 * IllegalStateException before it exists, and removeInstance clears it. Room runs the registered
 * migrations in order from the installed version, and most rebuild a table by renaming it,
 * creating the new shape and copying rows across. MIGRATION_4_5 and MIGRATION_6_7 also rewrite
 * data row by row in Kotlin: they flatten legs JSON, convert flight ids, codes and time zones, and
 * move trip titles and notes.
 */
package com.cysanor.theflighttracker.database

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase

import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

import com.cysanor.theflighttracker.App
import com.cysanor.theflighttracker.bll.flights.flightsapiv2.AircraftId
import com.cysanor.theflighttracker.bll.flights.flightsapiv2.FlightCodeV2
import com.cysanor.theflighttracker.bll.flights.flightsapiv2.LegacyFlightStatus
import com.cysanor.theflighttracker.database.dal.CalendarSyncDao
import com.cysanor.theflighttracker.database.dal.FavoriteAirlineDao
import com.cysanor.theflighttracker.database.dal.FavoriteAirportDao
import com.cysanor.theflighttracker.database.dal.FlightDao
import com.cysanor.theflighttracker.database.dal.LayoverDao
import com.cysanor.theflighttracker.database.dal.MapBoardingPassDao
import com.cysanor.theflighttracker.database.dal.NoteDao
import com.cysanor.theflighttracker.database.dal.RecentSearchesDao
import com.cysanor.theflighttracker.database.dal.TripsDao
import com.cysanor.theflighttracker.shared.models.Flight
import com.cysanor.theflighttracker.shared.models.FlightLocationInfo
import com.cysanor.theflighttracker.util.Converters

import java.util.regex.Matcher
import java.util.regex.Pattern

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import org.threeten.bp.ZoneId
import org.threeten.bp.ZoneOffset

/**
 * Room generates the concrete subclass of this abstract class; callers reach it only through the
 * companion's getDatabase methods, which hand out one shared instance until removeInstance clears
 * it.
 */
abstract class MyFlightsDatabase : RoomDatabase() {
    /**
     * Each abstract DAO function or property is implemented by Room's generated subclass, so
     * adding a DAO means declaring it abstract here and letting Room supply the body.
     */
    abstract fun getFlightDao(): FlightDao
    abstract val recentSearchesDao: RecentSearchesDao
    abstract fun getFavoriteAirport(): FavoriteAirportDao
    abstract fun getFavoriteAirline(): FavoriteAirlineDao
    abstract fun getLayoverDao(): LayoverDao
    abstract fun getTripDao(): TripsDao
    abstract fun getNoteDao(): NoteDao
    abstract val mapBoardingPassInfoDao: MapBoardingPassDao
    abstract val calendarEventDao: CalendarSyncDao

    // The DAOs that callers read both as properties and through their getters.
    val flightDao: FlightDao @JvmName("flightDao") get() = getFlightDao()
    val favoriteAirport: FavoriteAirportDao @JvmName("favoriteAirport") get() = getFavoriteAirport()
    val favoriteAirline: FavoriteAirlineDao @JvmName("favoriteAirline") get() = getFavoriteAirline()
    val tripDao: TripsDao @JvmName("tripDao") get() = getTripDao()
    val noteDao: NoteDao @JvmName("noteDao") get() = getNoteDao()

    companion object {
        // Null until getDatabase(context) builds the database, and null again after
        // removeInstance; every accessor below checks it before use.
        private var instance: MyFlightsDatabase? = null
        // Matches a run of four or five alphanumeric segments, each optionally followed by one
        // underscore; MIGRATION_4_5 uses it to pick flight ids out of stored trip text. For
        // "ab_cd_ef_gh|ab_cd_ef_gh" it finds "ab_cd_ef_gh" twice, and the "|" is never part of a
        // match because it is not alphanumeric.
        val pattern: Pattern = Pattern.compile("(([a-zA-Z0-9]+_?){4,5})")
        // Matches a single underscore or a single pipe character, for splitting text on either
        // separator.
        val splitPattern: Pattern = Pattern.compile("_|\\|")
        val database: MyFlightsDatabase
            // Throws instead of building here because building needs a Context; code that reads
            // the database before any getDatabase(context) call fails at once with the message
            // below.
            @JvmName("database") get() {
                if (instance == null) {
                    throw IllegalStateException("Must call getDatabase(Context context) at least once before calling getDatabase()!")
                }
                return instance!!
            }

        // Same check as the database property: it only returns an instance that
        // getDatabase(context) has already built.
        fun getDatabase(): MyFlightsDatabase = database

        // On the first call builds the database file "myflights" and registers each migration from
        // 2→3 through 7→8; Room chains them, so a device at version 4 runs 4→5, 5→6, 6→7 and 7→8
        // in that order when the database is opened.
        fun getDatabase(context: Context): MyFlightsDatabase {
            if (instance == null) {
                instance = Room.databaseBuilder(
                        context, MyFlightsDatabase::class.java,
                        "myflights")
                        .addMigrations(MIGRATION_2_3)
                        .addMigrations(MIGRATION_3_4)
                        .addMigrations(MIGRATION_4_5)
                        .addMigrations(MIGRATION_5_6)
                        .addMigrations(MIGRATION_6_7)
                        .addMigrations(MIGRATION_7_8)
                        .build()
            }
            // A later call returns the stored instance and ignores its context argument, since
            // nothing is rebuilt while instance is set.
            return instance!!
        }

        // Only drops the stored reference; the next getDatabase(context) builds a fresh instance,
        // and the no-argument accessors throw until then.
        fun removeInstance() {
            instance = null
        }

        // Rebuilds my_flights, searches, airport and airline by rename, create, copy and drop,
        // because SQLite's ALTER TABLE cannot reshape existing columns. my_flights gains
        // airlineDisplayCode, copied in as NULL; searches gets NULL for routeSelectedAirlineId,
        // routeSelectedAirlineCode and selectedAirlineCode. airport and airline are copied column
        // for column into tables of the listed shape.
        private val MIGRATION_2_3: Migration = object : Migration(2, 3) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // All four table rebuilds share this transaction, so a failure partway never
                // leaves a table renamed to temp_* without its replacement.
                database.beginTransaction()
                try {
                    // Rename to temporary table
                    database.execSQL("ALTER TABLE my_flights RENAME TO temp_my_flights")

                    // Create new table using the current updated entity schema
                    database.execSQL("CREATE TABLE my_flights (`flightId` TEXT NOT NULL, `flightStatusOnServer` TEXT, `airlineId` TEXT, `airlineDisplayCode` TEXT, `flightNumber` TEXT, `scheduledAircraftId` TEXT, `actualAircraftId` TEXT, `flightCodesFilter` TEXT, `baggageClaim` TEXT, `codeShares` TEXT, `isNonStopFlight` INTEGER NOT NULL, `isTripItFlight` INTEGER NOT NULL, `entryType` TEXT, `showOnMap` INTEGER NOT NULL, `isHistory` INTEGER NOT NULL, `lastUpdated` TEXT, `isValidFlight` INTEGER NOT NULL, `airlineName` TEXT, `legs` TEXT, `tripTitle` TEXT, `tripNote` TEXT, `isBeingTracked` INTEGER NOT NULL, `isFlightBoardFlight` INTEGER NOT NULL, `departure_airportId` TEXT, `departure_date` TEXT, `departure_actualDate` TEXT, `departure_delay` TEXT, `departure_timeZoneOffset` REAL, `departure_city` TEXT, `departure_gate` TEXT, `departure_terminal` TEXT, `departure_airportname` TEXT, `arrival_airportId` TEXT, `arrival_date` TEXT, `arrival_actualDate` TEXT, `arrival_delay` TEXT, `arrival_timeZoneOffset` REAL, `arrival_city` TEXT, `arrival_gate` TEXT, `arrival_terminal` TEXT, `arrival_airportname` TEXT, `diverted_airportId` TEXT, `diverted_date` TEXT, `diverted_actualDate` TEXT, `diverted_delay` TEXT, `diverted_timeZoneOffset` REAL, `diverted_city` TEXT, `diverted_gate` TEXT, `diverted_terminal` TEXT, `diverted_airportname` TEXT, PRIMARY KEY(`flightId`))")

                    // Copy flights to new table from old temporary table
                    database.execSQL("INSERT INTO my_flights (flightId, flightStatusOnServer, airlineId, airlineDisplayCode, flightNumber, scheduledAircraftId, actualAircraftId, flightCodesFilter, baggageClaim, codeShares, isNonStopFlight, isTripItFlight, entryType, showOnMap, isHistory, lastUpdated, isValidFlight, airlineName, legs, tripTitle, tripNote, isBeingTracked, isFlightBoardFlight, departure_airportId, departure_date, departure_actualDate, departure_delay, departure_timeZoneOffset, departure_city, departure_gate, departure_terminal, departure_airportname, arrival_airportId, arrival_date, arrival_actualDate, arrival_delay, arrival_timeZoneOffset, arrival_city, arrival_gate, arrival_terminal, arrival_airportname, diverted_airportId, diverted_date, diverted_actualDate, diverted_delay, diverted_timeZoneOffset, diverted_city, diverted_gate, diverted_terminal, diverted_airportname)" +
                            "SELECT flightId, flightStatusOnServer, airlineId, null, flightNumber, scheduledAircraftId, actualAircraftId, flightCodesFilter, baggageClaim, codeShares, isNonStopFlight, isTripItFlight, entryType, showOnMap, isHistory, lastUpdated, isValidFlight, airlineName, legs, tripTitle, tripNote, isBeingTracked, isFlightBoardFlight, departure_airportId, departure_date, departure_actualDate, departure_delay, departure_timeZoneOffset, departure_city, departure_gate, departure_terminal, departure_airportname, arrival_airportId, arrival_date, arrival_actualDate, arrival_delay, arrival_timeZoneOffset, arrival_city, arrival_gate, arrival_terminal, arrival_airportname, diverted_airportId, diverted_date, diverted_actualDate, diverted_delay, diverted_timeZoneOffset, diverted_city, diverted_gate, diverted_terminal, diverted_airportname FROM temp_my_flights")

                    // Remove the old temporary table
                    database.execSQL("DROP TABLE temp_my_flights")

                    // Rename to temporary table
                    database.execSQL("ALTER TABLE searches RENAME TO temp_searches")

                    // Create new table using the current updated entity schema
                    database.execSQL("CREATE TABLE searches (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `routeSelectedAirlineId` TEXT, `routeSelectedAirlineCode` TEXT, `selectedAirlineId` TEXT, `selectedAirlineCode` TEXT, `flightCodeNumber` TEXT, `date` TEXT, `departing` INTEGER NOT NULL, `updatedDate` TEXT, `state` TEXT, `departure_airportId` TEXT, `departure_airportDBId` TEXT, `departure_countryId` TEXT, `departure_city` TEXT, `departure_grouped` INTEGER, `arrival_airportId` TEXT, `arrival_airportDBId` TEXT, `arrival_countryId` TEXT, `arrival_city` TEXT, `arrival_grouped` INTEGER)")

                    // Copy searches to new table from old temporary table
                    database.execSQL("INSERT INTO searches SELECT id, null, null, selectedAirlineId, null, flightCodeNumber, date, departing, updatedDate, state, departure_airportId, departure_airportDBId, departure_countryId, departure_city, departure_grouped, arrival_airportId, arrival_airportDBId, arrival_countryId, arrival_city, arrival_grouped FROM temp_searches")

                    // Remove the old temporary table
                    database.execSQL("DROP TABLE temp_searches")

                    // Rename to temporary table
                    database.execSQL("ALTER TABLE airport RENAME TO temp_airport")

                    // Create new table using the current updated entity schema
                    database.execSQL("CREATE TABLE airport (`id` TEXT NOT NULL, `iata` TEXT, `icao` TEXT, `code` TEXT, `name` TEXT, `short_name` TEXT, `summary` TEXT, `wikipedia` TEXT, `facebook` TEXT, `twitter` TEXT, `website` TEXT, `latitude` REAL, `longitude` REAL, `elevation` REAL, `city` TEXT, `country_id` TEXT, `state_code` TEXT, `classification` INTEGER, `weather_id` INTEGER, `timezone_id` INTEGER, `gradientStyle` INTEGER, PRIMARY KEY(`id`))")

                    // Copy airports to new table from old temporary table
                    database.execSQL("INSERT INTO airport SELECT id, iata, icao, code, name, short_name, summary, wikipedia, facebook, twitter, website, latitude, longitude, elevation, city, country_id, state_code, classification, weather_id, timezone_id, gradientStyle FROM temp_airport")

                    // Remove the old temporary table
                    database.execSQL("DROP TABLE temp_airport")

                    // Rename to temporary table
                    database.execSQL("ALTER TABLE airline RENAME TO temp_airline")

                    // Create new table using the current updated entity schema
                    database.execSQL("CREATE TABLE airline (`id` TEXT NOT NULL, `iata` TEXT, `icao` TEXT, `code` TEXT, `name` TEXT, `summary` TEXT, `wikipedia` TEXT, `facebook` TEXT, `twitter` TEXT, `website` TEXT, `frequentflyer` TEXT, `logo` TEXT, `hub_airport_id` TEXT, `color` TEXT, `countryname` TEXT, `gradientStyle` INTEGER, PRIMARY KEY(`id`))")

                    // Copy airlines to new table from old temporary table
                    database.execSQL("INSERT INTO airline SELECT id, iata, icao, code, name, summary, wikipedia, facebook, twitter, website, frequentflyer, logo, hub_airport_id, color, countryname, gradientStyle FROM temp_airline")

                    // Remove the old temporary table
                    database.execSQL("DROP TABLE temp_airline")

                    // Sets SQLite's user_version inside the transaction, so the new number is
                    // stored only if the transaction commits.
                    database.version = 3
                    // endTransaction in the finally block commits only when this line was reached;
                    // an exception from any statement above rolls back every rebuild.
                    database.setTransactionSuccessful()
                } catch (e: Exception) {
                    // The exception is printed and rethrown, so the upgrade does not complete.
                    e.printStackTrace()
                    throw e
                } finally {
                    database.endTransaction()
                }
            }
        }
        // Adds the layover table, which pairs a startFlight id with an endFlight id; no existing
        // data is touched.
        private val MIGRATION_3_4: Migration = object : Migration(3, 4) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // Same begin, try, finally shape as MIGRATION_2_3: a failed CREATE is rolled back,
                // printed and rethrown.
                database.beginTransaction()
                try {
                    database.execSQL(
                            "CREATE TABLE layover (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `startFlight` TEXT NOT NULL, `endFlight` TEXT NOT NULL)"
                    )
                    database.version = 4
                    database.setTransactionSuccessful()
                } catch (e: Exception) {
                    e.printStackTrace()
                    throw e
                } finally {
                    database.endTransaction()
                }
            }
        }
        // Replaces my_flights' legs column by expanding every element of each row's legs JSON
        // array into its own flight row, then rewrites each Trip's flight id text into unique ids
        // joined by "|". The old my_flights rows themselves are not copied; only flights parsed
        // from legs reach the new table.
        private val MIGRATION_4_5: Migration = object : Migration(4, 5) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.beginTransaction()
                // Reads every legs value before the table is renamed, because the rebuilt
                // my_flights has no legs column.
                val cursor: Cursor = database.query("SELECT legs FROM my_flights")
                cursor.moveToFirst()
                val returnedFlights = ArrayList<Flight?>()
                // Runs once per row; the cursor is moved in the finally block, so a row that fails
                // to parse still advances the loop, and no moveToNext follows the last row.
                for (i in 0 until cursor.count) {
                    try {
                        val legsString: String = cursor.getString(0)
                        val legs = JSONArray(legsString)
                        for (j in 0 until legs.length()) {
                            // A row whose legs array holds three objects yields three Flight
                            // objects, each later written as its own row. The two boolean
                            // arguments pass through to Flight unchanged.
                            returnedFlights.add(Flight(legs[j] as JSONObject, false, true))
                        }
                    } catch (e: JSONException) {
                        // A row whose legs text is not a valid JSON array only has its trace
                        // printed and adds no flights; with the old table dropped below, its data
                        // does not reach the new table.
                        e.printStackTrace()
                    } finally {
                        if (i < cursor.count - 1) {
                            cursor.moveToNext()
                        }
                    }
                }
                // After the cursor closes, my_flights is renamed, recreated without legs and the
                // old copy dropped with no INSERT ... SELECT between, so the new table stays empty
                // until the loop below fills it.
                cursor.close()

                //rename table to temporary table
                database.execSQL("ALTER TABLE my_flights RENAME TO temp_my_flights")

                //create new my_flights table without a legs column
                database.execSQL("CREATE TABLE my_flights (`flightId` TEXT NOT NULL, `flightStatusOnServer` TEXT, `airlineId` TEXT, `airlineDisplayCode` TEXT, `flightNumber` TEXT, `scheduledAircraftId` TEXT, `actualAircraftId` TEXT, `flightCodesFilter` TEXT, `baggageClaim` TEXT, `codeShares` TEXT, `isNonStopFlight` INTEGER NOT NULL, `isTripItFlight` INTEGER NOT NULL, `entryType` TEXT, `showOnMap` INTEGER NOT NULL, `isHistory` INTEGER NOT NULL, `lastUpdated` TEXT, `isValidFlight` INTEGER NOT NULL, `airlineName` TEXT, `tripTitle` TEXT, `tripNote` TEXT, `isBeingTracked` INTEGER NOT NULL, `isFlightBoardFlight` INTEGER NOT NULL, `departure_airportId` TEXT, `departure_date` TEXT, `departure_actualDate` TEXT, `departure_delay` TEXT, `departure_timeZoneOffset` REAL, `departure_city` TEXT, `departure_gate` TEXT, `departure_terminal` TEXT, `departure_airportname` TEXT, `arrival_airportId` TEXT, `arrival_date` TEXT, `arrival_actualDate` TEXT, `arrival_delay` TEXT, `arrival_timeZoneOffset` REAL, `arrival_city` TEXT, `arrival_gate` TEXT, `arrival_terminal` TEXT, `arrival_airportname` TEXT, `diverted_airportId` TEXT, `diverted_date` TEXT, `diverted_actualDate` TEXT, `diverted_delay` TEXT, `diverted_timeZoneOffset` REAL, `diverted_city` TEXT, `diverted_gate` TEXT, `diverted_terminal` TEXT, `diverted_airportname` TEXT, PRIMARY KEY(`flightId`))")

                //remove old my_flights temporary table
                database.execSQL("DROP TABLE temp_my_flights")



                //re-add the flights from the legs property
                for (f in returnedFlights) {
                    // f!! holds because the list only ever receives Flight objects built by the
                    // constructor above.
                    val flightCV = ContentValues()
                    flightCV.put("flightId", f!!.flightId)
                    // Status, code shares, entry type and dates are stored as the text the
                    // Converters helpers produce for them.
                    flightCV.put("flightStatusOnServer",
                            Converters.FlightStatusToString(f.flightStatusOnServer))
                    flightCV.put("airlineId", f.airlineId)
                    flightCV.put("airlineDisplayCode", f.airlineDisplayCode)
                    flightCV.put("flightNumber", f.flightNumber)
                    // SQLite matches column names without regard to case, so this key fills the
                    // scheduledAircraftId column.
                    flightCV.put("scheduledAirCraftId", f.scheduledAircraftId)
                    flightCV.put("actualAircraftId", f.actualAircraftId)
                    flightCV.put("flightCodesFilter", f.flightCodesFilter)
                    flightCV.put("baggageClaim", f.baggageClaim)
                    flightCV.put("codeShares", Converters.flightcodesToString(f.codeShares))
                    // Flags go into INTEGER NOT NULL columns as 1 or 0, so every flag is always
                    // put.
                    flightCV.put("isNonStopFlight", if (f.isNonStopFlight) 1 else 0)
                    flightCV.put("isTripItFlight", if (f.isTripItFlight) 1 else 0)
                    flightCV.put("entryType", Converters.FlightEntryTypeToString(f.entryType))
                    flightCV.put("showOnMap", if (f.showOnMap) 1 else 0)
                    flightCV.put("isHistory", if (f.isHistory) 1 else 0)
                    flightCV.put("lastUpdated", f.lastUpdated.toString())
                    flightCV.put("isValidFlight", if (f.isValidFlight) 1 else 0)
                    flightCV.put("airlineName", f.airlineName)
                    flightCV.put("tripTitle", f.tripTitle)
                    flightCV.put("tripNote", f.tripNote)
                    flightCV.put("isBeingTracked", if (f.isBeingTracked) 1 else 0)
                    flightCV.put("isFlightBoardFlight", if (f.isFlightBoardFlight) 1 else 0)
                    // Departure and arrival columns are always filled; the diverted columns are
                    // written only when the flight has a diverted location and otherwise stay
                    // NULL.
                    addAirportLocationInfo(flightCV, "departure", f.departureInfo)
                    addAirportLocationInfo(flightCV, "arrival", f.arrivalInfo)
                    if (f.diverted != null) {
                        addAirportLocationInfo(flightCV, "diverted", f.diverted!!)
                    }
                    // flightId is the primary key, so when two legs carry the same flightId the
                    // later insert replaces the earlier row and only one survives.
                    database.insert("my_flights", SQLiteDatabase.CONFLICT_REPLACE, flightCV)
                }
                // Each Trip row is read by position (0 id, 1 tripName, 2 the stored flight id
                // text) and written back under the same id with its ids normalized.
                val tripCur: Cursor = database.query("SELECT * FROM Trip")
                tripCur.moveToFirst()
                // One Matcher is reused for every trip; reset gives it the next row's text without
                // compiling the pattern again.
                val matcher: Matcher = pattern.matcher("")
                for (i in 0 until tripCur.getCount()) {
                    val tripCV = ContentValues()
                    tripCV.put("id", tripCur.getLong(0))
                    tripCV.put("tripName", tripCur.getString(1))
                    // pattern pulls each id out of this text whatever separators surround it, so
                    // for "ab_cd_ef_gh|ab_cd_ef_gh" the loop below sees "ab_cd_ef_gh" twice.
                    matcher.reset(tripCur.getString(2))
                    val temp = StringBuilder()
                    val flightIds = ArrayList<String?>()
                    while (matcher.find()) {
                        // Strips any underscore the pattern's last segment left at either end, so
                        // "ab_cd_ef_gh_" becomes "ab_cd_ef_gh".
                        val temp_flightId: String = matcher.group(0).trim('_')
                        // Skips ids already taken, so each id appears once, in order of first
                        // appearance; in the example above the stored value becomes "ab_cd_ef_gh".
                        if (flightIds.contains(temp_flightId)) {
                            continue
                        }
                        flightIds.add(temp_flightId)
                        temp.append(temp_flightId)
                        temp.append("|")
                    }
                    // drop the trailing separator, if any flight id was found
                    if (temp.isNotEmpty()) {
                        temp.setLength(temp.length - 1)
                    }
                    tripCV.put("flightIds", temp.toString())
                    // The row keeps its own id under CONFLICT_REPLACE, so it overwrites the trip
                    // it was read from rather than adding another.
                    database.insert("Trip", SQLiteDatabase.CONFLICT_REPLACE, tripCV)
                    tripCur.moveToNext()
                }
                tripCur.close()
                // The flight and trip rewrites commit together as one transaction.
                database.setTransactionSuccessful()
                database.endTransaction()
            }
        }
        // Adds the FlightNotes table and rebuilds my_flights, searches and Trip with NOT NULL
        // constraints on more columns. The searches copy writes NULL again for
        // routeSelectedAirlineId, routeSelectedAirlineCode and selectedAirlineCode, so values in
        // those columns are not carried over.
        private val MIGRATION_5_6: Migration = object : Migration(5, 6) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // INSERT ... SELECT copies by position, so each SELECT list must follow the column
                // order of its new CREATE TABLE. A row with NULL in a column that is now NOT NULL,
                // such as my_flights.flightStatusOnServer, searches.state or Trip.tripName, makes
                // its copy statement fail with a constraint error.
                database.beginTransaction()

                //create new Note table for items with non-null entries
                database.execSQL("CREATE TABLE IF NOT EXISTS FlightNotes (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `flightId` TEXT NOT NULL, `note` TEXT NOT NULL)")

                //rename table to temporary table
                database.execSQL("ALTER TABLE my_flights RENAME TO temp_my_flights")

                //create new my_flights table with new schema (updated non-null attributes)
                database.execSQL("CREATE TABLE IF NOT EXISTS my_flights (`flightId` TEXT NOT NULL, `flightStatusOnServer` TEXT NOT NULL, `airlineId` TEXT NOT NULL, `airlineDisplayCode` TEXT, `flightNumber` TEXT NOT NULL, `scheduledAircraftId` TEXT, `actualAircraftId` TEXT, `flightCodesFilter` TEXT, `baggageClaim` TEXT, `codeShares` TEXT NOT NULL, `isNonStopFlight` INTEGER NOT NULL, `isTripItFlight` INTEGER NOT NULL, `entryType` TEXT NOT NULL, `showOnMap` INTEGER NOT NULL, `isHistory` INTEGER NOT NULL, `lastUpdated` TEXT NOT NULL, `isValidFlight` INTEGER NOT NULL, `airlineName` TEXT, `tripTitle` TEXT, `tripNote` TEXT, `isBeingTracked` INTEGER NOT NULL, `isFlightBoardFlight` INTEGER NOT NULL, `departure_airportId` TEXT, `departure_date` TEXT, `departure_actualDate` TEXT, `departure_delay` TEXT, `departure_timeZoneOffset` REAL NOT NULL, `departure_city` TEXT, `departure_gate` TEXT, `departure_terminal` TEXT, `departure_airportname` TEXT, `arrival_airportId` TEXT, `arrival_date` TEXT, `arrival_actualDate` TEXT, `arrival_delay` TEXT, `arrival_timeZoneOffset` REAL NOT NULL, `arrival_city` TEXT, `arrival_gate` TEXT, `arrival_terminal` TEXT, `arrival_airportname` TEXT, `diverted_airportId` TEXT, `diverted_date` TEXT, `diverted_actualDate` TEXT, `diverted_delay` TEXT, `diverted_timeZoneOffset` REAL, `diverted_city` TEXT, `diverted_gate` TEXT, `diverted_terminal` TEXT, `diverted_airportname` TEXT, PRIMARY KEY(`flightId`))")

                //copy original table to new table
                database.execSQL("INSERT INTO my_flights " +
                        "SELECT flightId, flightStatusOnServer, airlineId, airlineDisplayCode, flightNumber, scheduledAircraftId, actualAircraftId, flightCodesFilter, baggageClaim, codeShares, isNonStopFlight, isTripItFlight, entryType, showOnMap, isHistory, lastUpdated, isValidFlight, airlineName, tripTitle, tripNote, isBeingTracked, isFlightBoardFlight, departure_airportId, departure_date, departure_actualDate, departure_delay, departure_timeZoneOffset, departure_city, departure_gate, departure_terminal, departure_airportname, arrival_airportId, arrival_date, arrival_actualDate, arrival_delay, arrival_timeZoneOffset, arrival_city, arrival_gate, arrival_terminal, arrival_airportname, diverted_airportId, diverted_date, diverted_actualDate, diverted_delay, diverted_timeZoneOffset, diverted_city, diverted_gate, diverted_terminal, diverted_airportname " +
                        "FROM temp_my_flights")

                //remove old my_flights temporary table
                database.execSQL("DROP TABLE temp_my_flights")

                //rename to temporary table
                database.execSQL("ALTER TABLE searches RENAME TO temp_searches")

                //create new searches table with updated schema (not-null state column)
                database.execSQL("CREATE TABLE IF NOT EXISTS searches (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `routeSelectedAirlineId` TEXT, `routeSelectedAirlineCode` TEXT, `selectedAirlineId` TEXT, `selectedAirlineCode` TEXT, `flightCodeNumber` TEXT, `date` TEXT, `departing` INTEGER NOT NULL, `updatedDate` TEXT, `state` TEXT NOT NULL, `departure_airportId` TEXT, `departure_airportDBId` TEXT, `departure_countryId` TEXT, `departure_city` TEXT, `departure_grouped` INTEGER, `arrival_airportId` TEXT, `arrival_airportDBId` TEXT, `arrival_countryId` TEXT, `arrival_city` TEXT, `arrival_grouped` INTEGER)")


                //copy original table to new table
                database.execSQL("INSERT INTO searches " +
                        "SELECT id, null, null, selectedAirlineId, null, flightCodeNumber, date, departing, updatedDate, state, departure_airportId, departure_airportDBId, departure_countryId, departure_city, departure_grouped, arrival_airportId, arrival_airportDBId, arrival_countryId, arrival_city, arrival_grouped " +
                        "FROM temp_searches")

                //remove old searches temp table
                database.execSQL("DROP TABLE temp_searches")

                //rename to temporary table
                database.execSQL("ALTER TABLE Trip RENAME TO temp_Trip")

                //create new trip table with a not null name
                database.execSQL("CREATE TABLE IF NOT EXISTS Trip (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `tripName` TEXT NOT NULL, `flightIds` TEXT NOT NULL)")

                //copy original table to new table
                database.execSQL("INSERT INTO Trip " +
                        "SELECT id, tripName, flightIds " +
                        "FROM temp_Trip")

                //remove old trip temporary table
                database.execSQL("DROP TABLE temp_Trip")


                // Commits only after all three table copies ran; with IF NOT EXISTS on each
                // CREATE, a rerun does not fail on a table that already exists.
                database.setTransactionSuccessful()
                database.endTransaction()
            }
        }
        // Moves my_flights to the V2 flight schema by reading each old row and building a new one,
        // then converts stored flight ids in layover, FlightNotes and Trip with
        // Flight.convertFlightIdToV2Format. Trip titles and notes from old flight rows become
        // FlightNotes rows, and searches and airport get rebuilt in new column layouts.
        private val MIGRATION_6_7: Migration = object : Migration(6, 7) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.beginTransaction()
                // Collects each flight's V2 id and note text during the flight pass; they are
                // inserted into FlightNotes only after existing notes have had their ids
                // converted, so these already-converted ids are not run through the conversion
                // again.
                val temp = ArrayList<Pair<String, String>>()

                //create new my_flights table and temporarily rename original my_flights by adding a temp suffix (will be removed later)
                database.execSQL("ALTER TABLE my_flights RENAME TO temp_my_flights")

                //new my_flights table with the V2 flight schema
                database.execSQL("CREATE TABLE IF NOT EXISTS my_flights (`flightId` TEXT NOT NULL, `displayedFlightCode` TEXT NOT NULL, `flightCodes` TEXT NOT NULL, `flightStatus` TEXT NOT NULL, `aircraftId` TEXT, `tailNumber` TEXT, `departure_airportId` TEXT NOT NULL, `departure_flightTimeDelayCodes` TEXT, `departure_timeZoneOffset` TEXT NOT NULL, `departure_divertedAirportId` TEXT, `departure_scheduled_date` TEXT, `departure_scheduled_blockDate` TEXT, `departure_scheduled_eventDate` TEXT, `departure_scheduled_terminal` TEXT, `departure_scheduled_gate` TEXT, `departure_scheduled_baggageClaim` TEXT, `departure_scheduled_delay` INTEGER, `departure_estimated_date` TEXT, `departure_estimated_blockDate` TEXT, `departure_estimated_eventDate` TEXT, `departure_estimated_terminal` TEXT, `departure_estimated_gate` TEXT, `departure_estimated_baggageClaim` TEXT, `departure_estimated_delay` INTEGER, `departure_actual_date` TEXT, `departure_actual_blockDate` TEXT, `departure_actual_eventDate` TEXT, `departure_actual_terminal` TEXT, `departure_actual_gate` TEXT, `departure_actual_baggageClaim` TEXT, `departure_actual_delay` INTEGER, `arrival_airportId` TEXT NOT NULL, `arrival_flightTimeDelayCodes` TEXT, `arrival_timeZoneOffset` TEXT NOT NULL, `arrival_divertedAirportId` TEXT, `arrival_scheduled_date` TEXT, `arrival_scheduled_blockDate` TEXT, `arrival_scheduled_eventDate` TEXT, `arrival_scheduled_terminal` TEXT, `arrival_scheduled_gate` TEXT, `arrival_scheduled_baggageClaim` TEXT, `arrival_scheduled_delay` INTEGER, `arrival_estimated_date` TEXT, `arrival_estimated_blockDate` TEXT, `arrival_estimated_eventDate` TEXT, `arrival_estimated_terminal` TEXT, `arrival_estimated_gate` TEXT, `arrival_estimated_baggageClaim` TEXT, `arrival_estimated_delay` INTEGER, `arrival_actual_date` TEXT, `arrival_actual_blockDate` TEXT, `arrival_actual_eventDate` TEXT, `arrival_actual_terminal` TEXT, `arrival_actual_gate` TEXT, `arrival_actual_baggageClaim` TEXT, `arrival_actual_delay` INTEGER, PRIMARY KEY(`flightId`))")

                //transform/move current flight data to new table format
                val flightsCursor: Cursor = database.query("SELECT * FROM temp_my_flights") //temp_my_flights will not be available after database migration completes
                if (flightsCursor == null) {
                    database.setTransactionSuccessful()
                    database.endTransaction()
                    return
                }
                // The loop reads temp_my_flights by index, following the column order
                // MIGRATION_5_6 gives my_flights: 0 flightId, 1 flightStatusOnServer, 2 airlineId,
                // 4 flightNumber, 5 and 6 aircraft ids, 8 baggageClaim, 9 codeShares, 18
                // tripTitle, 19 tripNote, 22 to 29 departure, 31 to 38 arrival, 40
                // diverted_airportId.
                flightsCursor.moveToFirst()
                var i = 0
                // i advances only after a row is inserted; a JSONException returns from migrate
                // straight away, so the rows after it are not processed.
                while (i < flightsCursor.count) {
                    try {
                        val flightCV = ContentValues()
                        val scheduledFlightCode: String = flightsCursor.getString(2)
                        // flightNumber is stored as text and must parse as an Int; a non-numeric
                        // value throws NumberFormatException, which the JSONException handler
                        // below does not catch.
                        val scheduledFlightNumberInt: Int = flightsCursor.getString(4).toInt();
                        // The legacy airlineId plus numeric flight number form the scheduled
                        // flight code, used both as displayedFlightCode and as the first entry of
                        // flightCodes.
                        val scheduledFlightCodeV2 = FlightCodeV2(scheduledFlightCode, scheduledFlightNumberInt)
                        val aircraftId = AircraftId(
                                if (flightsCursor.isNull(5)) null else flightsCursor.getString(5),
                                if (flightsCursor.isNull(6)) null else flightsCursor.getString(6))
                        val codeSharesString: String? = if (flightsCursor.isNull(9)) null else flightsCursor.getString(9)
                        // The list starts with the scheduled code so that code always comes first
                        // in the stored flightCodes, ahead of any code shares.
                        val codeShares = mutableListOf(scheduledFlightCodeV2)
                        if (codeSharesString != null) {
                            // Legacy code shares are comma-separated "airline|number" entries;
                            // Kotlin's split with a String delimiter is literal, so "|" needs no
                            // escaping. "AB|12,CD|345," splits into "AB|12", "CD|345" and a
                            // trailing "" that dropLastWhile removes, giving FlightCodeV2("AB",
                            // 12) and FlightCodeV2("CD", 345); an entry without "|" throws at
                            // index 1.
                            val codeShareArray : Array<String> = codeSharesString.split(",").dropLastWhile { it.isEmpty() }.toTypedArray()
                            for (codeShare in codeShareArray) {
                                val flightCodeParts : Array<String> = codeShare.split("|").dropLastWhile { it.isEmpty() }.toTypedArray()
                                val airlineCode : String = flightCodeParts[0]
                                val flightNumber : Int = flightCodeParts[1].toInt()
                                val newFlightCode = FlightCodeV2(airlineCode, flightNumber)
                                codeShares.add(newFlightCode)
                            }
                        }
                        // The code list is stored as JSON text written by the app's Jackson
                        // mapper.
                        flightCV.put("flightCodes", App.jacksonObjectMapper.writeValueAsString(codeShares))
                        flightCV.put("flightId", Flight.convertFlightIdToV2Format(flightsCursor.getString(0)))
                        // The legacy status text is mapped to its V2 status and stored as that
                        // status's string form.
                        val flightStatus = LegacyFlightStatus.getV2FlightStatus(flightsCursor.getString(1)).toString()
                        flightCV.put("flightStatus", flightStatus)
                        flightCV.put("displayedFlightCode", App.jacksonObjectMapper.writeValueAsString(scheduledFlightCodeV2))
                        // Both aircraft ids, either of which may be NULL, are stored together as
                        // one JSON object.
                        flightCV.put("aircraftId", App.jacksonObjectMapper.writeValueAsString(aircraftId))
                        flightCV.put("departure_airportId", if (flightsCursor.isNull(22)) null else flightsCursor.getString(22))
                        // The legacy date becomes the scheduled date and the actual date stays the
                        // actual date; terminal and gate fill the scheduled slot, and no estimated
                        // values are written.
                        flightCV.put("departure_scheduled_date", if (flightsCursor.isNull(23)) null else flightsCursor.getString(23))
                        flightCV.put("departure_actual_date", if (flightsCursor.isNull(24)) null else flightsCursor.getString(24))
                        flightCV.put("departure_scheduled_terminal", if (flightsCursor.isNull(29)) null else flightsCursor.getString(29))
                        flightCV.put("departure_scheduled_gate", if (flightsCursor.isNull(28)) null else flightsCursor.getString(28))
                        // The legacy offset is hours stored as a REAL, read as text, multiplied by
                        // 3600 and truncated to whole seconds: -5.5 gives -19800 s, offset -05:30
                        // and id "UTC-05:30", while 0 gives plain "UTC". ZoneOffset.ofTotalSeconds
                        // throws outside ±18 hours.
                        val departTimeZoneOffset = ZoneId.ofOffset("UTC", ZoneOffset.ofTotalSeconds((flightsCursor.getString(26).toFloat() * 3600).toInt()))
                        flightCV.put("departure_timeZoneOffset", departTimeZoneOffset.id)

                        flightCV.put("arrival_airportId", if (flightsCursor.isNull(31)) null else flightsCursor.getString(31))
                        flightCV.put("arrival_scheduled_date", if (flightsCursor.isNull(32)) null else flightsCursor.getString(32))
                        flightCV.put("arrival_actual_date", if (flightsCursor.isNull(33)) null else flightsCursor.getString(33))
                        flightCV.put("arrival_scheduled_terminal", if (flightsCursor.isNull(38)) null else flightsCursor.getString(38))
                        flightCV.put("arrival_scheduled_gate", if (flightsCursor.isNull(37)) null else flightsCursor.getString(37))
                        // The old flight-level baggage claim moves under the arrival's scheduled
                        // values.
                        flightCV.put("arrival_scheduled_baggageClaim", if (flightsCursor.isNull(8)) null else flightsCursor.getString(8))
                        // The legacy diverted airport is kept only as the arrival's
                        // divertedAirportId; the other diverted columns are not carried over.
                        flightCV.put("arrival_divertedAirportId", if (flightsCursor.isNull(40)) null else flightsCursor.getString(40))
                        val arrivalTimeZoneOffset = ZoneId.ofOffset("UTC", ZoneOffset.ofTotalSeconds((flightsCursor.getString(35).toFloat() * 3600).toInt()))
                        flightCV.put("arrival_timeZoneOffset", arrivalTimeZoneOffset.id)
                        flightsCursor.getString(15)
                        val tripNoteTitle: String? = if (flightsCursor.isNull(18)) null else flightsCursor.getString(18)
                        val tripNote: String? = if (flightsCursor.isNull(19)) null else flightsCursor.getString(19)
                        // Title and note are joined with " \n\n" between them: title "T" with note
                        // "N" gives "T \n\nN", title only gives "T \n\n", and when both are NULL
                        // the text stays blank and no note is queued.
                        var tempNote = ""
                        if (tripNoteTitle != null) {
                            tempNote += "$tripNoteTitle \n\n"
                        }
                        if (tripNote != null) {
                            tempNote += tripNote
                        }
                        if (!tempNote.isBlank()) {
                            // The queued note is keyed by the converted V2 id, matching the
                            // flightId of the row inserted below.
                            temp.add(Pair(Flight.convertFlightIdToV2Format(flightsCursor.getString(0)), tempNote))
                        }
                        // Two legacy rows that convert to the same V2 id collide on the primary
                        // key, and the later one replaces the earlier.
                        database.insert("my_flights", SQLiteDatabase.CONFLICT_REPLACE, flightCV)
                        flightsCursor.moveToNext()
                        i++
                    } catch (e : JSONException) {
                        e.printStackTrace()
                        return
                    }
                }
                flightsCursor.close()
                // The old table is dropped only after every row has been read and reinserted.
                database.execSQL("DROP TABLE temp_my_flights")


                // Existing layovers keep their ids; only their start and end flight ids are
                // converted in place.
                val layoverCursor: Cursor = database.query("SELECT id, startFlight, endFlight FROM layover")
                layoverCursor.moveToFirst()
                for (i in 0 until layoverCursor.count) {
                    val cv = ContentValues()
                    cv.put("startFlight", Flight.convertFlightIdToV2Format(layoverCursor.getString(1)))
                    cv.put("endFlight", Flight.convertFlightIdToV2Format(layoverCursor.getString(2)))
                    // Each update targets a single row by its own id, so only the two flight id
                    // columns change.
                    database.update("layover", SQLiteDatabase.CONFLICT_REPLACE, cv, "id = ?", arrayOf(layoverCursor.getInt(0)))
                    layoverCursor.moveToNext()
                }
                layoverCursor.close()


                // Existing notes have their flightId converted before the queued notes are added.
                val noteCursor: Cursor = database.query("SELECT id, flightId FROM FlightNotes")
                noteCursor.moveToFirst()
                for (i in 0 until noteCursor.count) {
                    val cv = ContentValues()
                    cv.put("flightId", Flight.convertFlightIdToV2Format(noteCursor.getString(1)))
                    database.update("FlightNotes", SQLiteDatabase.CONFLICT_REPLACE, cv, "id = ?", arrayOf(noteCursor.getInt(0)))
                    noteCursor.moveToNext()
                }
                noteCursor.close()


                // New note rows get auto-assigned ids since id is not put; their flightIds are
                // already in V2 form.
                for (note in temp) {
                    val cv = ContentValues()
                    cv.put("flightId", note.first)
                    cv.put("note", note.second)
                    database.insert("FlightNotes", SQLiteDatabase.CONFLICT_REPLACE, cv)
                }


                // Trip.flightIds is NOT NULL since MIGRATION_5_6, which is why the !! below holds;
                // each "|"-separated id is converted and the list rejoined with "|".
                val tripCursor: Cursor = database.query("SELECT id, flightIds FROM Trip")
                tripCursor.moveToFirst()
                for (i in 0 until tripCursor.count) {
                    val cv = ContentValues()
                    val flightIdsString: String? = tripCursor.getString(1)
                    val flightIds = flightIdsString!!.split("|")
                    var newflightIdsString = ""
                    // Only the first element is checked: "" splits into [""], so nothing is
                    // converted and dropLast(1) of "" leaves "". Otherwise each converted id gets
                    // a trailing "|", and the line below removes the last one.
                    if(flightIds[0] != "") flightIds.forEach { flightId ->  newflightIdsString += "${Flight.convertFlightIdToV2Format(flightId)}|"}
                    newflightIdsString = newflightIdsString.dropLast(1)
                    cv.put("flightIds", newflightIdsString)
                    database.update("Trip", SQLiteDatabase.CONFLICT_REPLACE, cv, "id = ?", arrayOf(tripCursor.getInt(0)))
                    tripCursor.moveToNext()
                }
                tripCursor.close()


                /**
                * Updates searches table to the new schema
                * */
                database.execSQL("ALTER TABLE searches RENAME TO temp_searches")
                // searches moves to a new layout: departure_airportDBId → departureId,
                // arrival_airportDBId → arrivalId, routeSelectedAirlineId → airlineCode,
                // selectedAirlineId → flightCodeAirlineCode. date is now NOT NULL, so a search row
                // with a NULL date makes the copy fail.
                database.execSQL("CREATE TABLE IF NOT EXISTS searches (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `departureId` TEXT, `arrivalId` TEXT, `airlineCode` TEXT, `flightCodeAirlineCode` TEXT, `flightCodeNumber` INTEGER, `date` TEXT NOT NULL, `departing` INTEGER NOT NULL, `state` TEXT NOT NULL, `updatedDate` TEXT)")
                // flightCodeNumber goes from a TEXT column into an INTEGER one; SQLite's type
                // affinity stores text that reads as an integer as an integer and keeps other text
                // unchanged.
                database.execSQL("INSERT INTO searches " +
                        "SELECT id, departure_airportDBId, arrival_airportDBId, routeSelectedAirlineId, selectedAirlineId, flightCodeNumber, date, departing, state, updatedDate " +
                        "FROM temp_searches"
                )
                database.execSQL("DROP TABLE temp_searches")


                /**
                * Updates airport table to the new schema, adding an empty city_id column
                * */
                database.execSQL("ALTER TABLE airport RENAME TO temp_airport")
                // The new airport layout reorders columns and adds city_id; because the copy is
                // positional, the SELECT list below follows this new order and fills city_id with
                // NULL.
                database.execSQL("CREATE TABLE IF NOT EXISTS airport (`id` TEXT NOT NULL, `iata` TEXT, `icao` TEXT, `code` TEXT, `name` TEXT, `short_name` TEXT, `latitude` REAL, `longitude` REAL, `elevation` REAL, `city` TEXT, `country_id` TEXT, `state_code` TEXT, `classification` INTEGER, `wikipedia` TEXT, `facebook` TEXT, `twitter` TEXT, `website` TEXT, `summary` TEXT, `weather_id` INTEGER, `timezone_id` INTEGER, `city_id` INTEGER, `gradientStyle` INTEGER, PRIMARY KEY(`id`))")
                database.execSQL("INSERT INTO airport " +
                        "SELECT id, iata, icao, code, name, short_name, latitude, longitude, elevation, city, country_id, state_code, classification, wikipedia, facebook, twitter, website, summary, weather_id, timezone_id, NULL, gradientStyle " +
                        "FROM temp_airport"
                )
                database.execSQL("DROP TABLE temp_airport")

                // Commits the whole 6→7 rewrite as one transaction: flights, layovers, notes,
                // trips, searches and airports.
                database.setTransactionSuccessful()
                database.endTransaction()
            }
        }

        //adds CalendarEvent table and FlightBoardingPass table
        private val MIGRATION_7_8: Migration = object : Migration(7, 8) {
            // Creates the CalendarEvent and FlightBoardingPass tables, both keyed by a flightId;
            // no existing table or row is changed, and IF NOT EXISTS lets a rerun pass.
            override fun migrate(database: SupportSQLiteDatabase) {
                database.beginTransaction()
                //adds CalendarEvent table
                database.execSQL(
                        "CREATE TABLE IF NOT EXISTS CalendarEvent (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `eventId` INTEGER NOT NULL, `flightId` TEXT NOT NULL, `reminderId` INTEGER)"
                )
                //adds FlightBoardingPass table
                database.execSQL(
                        "CREATE TABLE IF NOT EXISTS FlightBoardingPass (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `flightId` TEXT NOT NULL, `boardingPass` TEXT NOT NULL)"
                )
                // Both tables are created in one transaction, so either both exist after it or
                // neither does.
                database.setTransactionSuccessful()
                database.endTransaction()
            }
        }

        // Writes one location's columns into cv under a prefix, so "arrival" fills
        // arrival_airportId, arrival_airportname and the rest. In this file only MIGRATION_4_5
        // calls it, with departure, arrival and diverted info.
        fun addAirportLocationInfo(cv: ContentValues, prefix: String, info: FlightLocationInfo) {
            cv.put("${prefix}_airportId", info.airportId)
            cv.put("${prefix}_airportname", info.airportname)
            cv.put("${prefix}_timeZoneOffset", info.timeZoneOffset)
            // The comparison ignores case, so "diverted" or "Diverted" both skip these columns; a
            // diverted location gets only airport id, name and time zone offset, and its other
            // columns stay NULL.
            if (!prefix.equals("diverted", ignoreCase = true)) {
                cv.put("${prefix}_date", Converters.ZonedDateTimeToString(info.date))
                cv.put("${prefix}_actualDate", Converters.ZonedDateTimeToString(info.actualDate))
                cv.put("${prefix}_delay", Converters.ZonedDateTimeToString(info.delay))
                cv.put("${prefix}_city", info.city)
                cv.put("${prefix}_gate", info.gate)
                cv.put("${prefix}_terminal", info.terminal)
            }
        }
    }
}
