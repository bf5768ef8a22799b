/*
 * Defines the concrete Room database over nine tables: tracked flights, recent searches, airports,
 * airlines, trips, layovers, flight notes, calendar event links and boarding passes.
 * createOpenHelper wraps a RoomOpenHelper delegate that builds the schema on a fresh file, drops
 * it on destructive migration, and checks the on-disk layout against the column lists held here.
 * The invalidation tracker watches the same nine table names, and clearAllTables empties all of
 * them in one transaction. Each DAO accessor lazily builds one implementation bound to this
 * database and caches it in a volatile field, so every caller shares that instance.
 */
package com.cysanor.theflighttracker.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.cysanor.theflighttracker.database.dal.CalendarSyncDao;
import com.cysanor.theflighttracker.database.dal.CalendarSyncDao_Impl;
import com.cysanor.theflighttracker.database.dal.FavoriteAirlineDao;
import com.cysanor.theflighttracker.database.dal.FavoriteAirlineDao_Impl;
import com.cysanor.theflighttracker.database.dal.FavoriteAirportDao;
import com.cysanor.theflighttracker.database.dal.FavoriteAirportDao_Impl;
import com.cysanor.theflighttracker.database.dal.FlightDao;
import com.cysanor.theflighttracker.database.dal.FlightDao_Impl;
import com.cysanor.theflighttracker.database.dal.LayoverDao;
import com.cysanor.theflighttracker.database.dal.LayoverDao_Impl;
import com.cysanor.theflighttracker.database.dal.MapBoardingPassDao;
import com.cysanor.theflighttracker.database.dal.MapBoardingPassDao_Impl;
import com.cysanor.theflighttracker.database.dal.NoteDao;
import com.cysanor.theflighttracker.database.dal.NoteDao_Impl;
import com.cysanor.theflighttracker.database.dal.RecentSearchesDao;
import com.cysanor.theflighttracker.database.dal.RecentSearchesDao_Impl;
import com.cysanor.theflighttracker.database.dal.TripsDao;
import com.cysanor.theflighttracker.database.dal.TripsDao_Impl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Supplies the open helper, invalidation tracker, table clearing and DAO accessors that the
 * MyFlightsDatabase supertype declares; mDatabase, mCallbacks and the transaction helpers used
 * below are inherited.
 */
public final class MyFlightsDatabase_Impl extends MyFlightsDatabase {
  /**
   * Cached flight DAO, null until the first getFlightDao call; volatile so the unlocked null check
   * in the getter sees a fully constructed instance published by another thread.
   */
  private volatile FlightDao _flightDao;

  /**
   * Cached recent-searches DAO, filled on the first getRecentSearchesDao call with the same
   * double-checked pattern.
   */
  private volatile RecentSearchesDao _recentSearchesDao;

  /**
   * Cached favorite-airport DAO, filled on the first getFavoriteAirport call.
   */
  private volatile FavoriteAirportDao _favoriteAirportDao;

  /**
   * Cached favorite-airline DAO, filled on the first getFavoriteAirline call.
   */
  private volatile FavoriteAirlineDao _favoriteAirlineDao;

  /**
   * Cached note DAO, filled on the first getNoteDao call.
   */
  private volatile NoteDao _noteDao;

  /**
   * Cached trips DAO, filled on the first getTripDao call.
   */
  private volatile TripsDao _tripsDao;

  /**
   * Cached layover DAO, filled on the first getLayoverDao call.
   */
  private volatile LayoverDao _layoverDao;

  /**
   * Cached calendar-sync DAO, filled on the first getCalendarEventDao call.
   */
  private volatile CalendarSyncDao _calendarSyncDao;

  /**
   * Cached boarding-pass DAO, filled on the first getMapBoardingPassInfoDao call.
   */
  private volatile MapBoardingPassDao _mapBoardingPassDao;

  /**
   * Called by the Room base class to build the helper behind every connection: it wraps the schema
   * callbacks below in a RoomOpenHelper and hands that to the factory from the configuration.
   */
  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The 8 passed to the delegate is the schema version RoomOpenHelper compares with the file's
    // version to pick create, migrate or destructive reset. The two strings after the delegate are
    // the identity hash and the legacy hash RoomOpenHelper checks against the row in
    // room_master_table.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(8) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // my_flights is keyed by the text flightId. Departure and arrival each repeat one block of
        // date, blockDate, eventDate, terminal, gate, baggageClaim and delay columns under
        // scheduled, estimated and actual prefixes. A new field in that block therefore needs six
        // columns here and six matching entries in onValidateSchema.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `my_flights` (`flightId` TEXT NOT NULL, `displayedFlightCode` TEXT NOT NULL, `flightCodes` TEXT NOT NULL, `flightStatus` TEXT NOT NULL, `aircraftId` TEXT, `tailNumber` TEXT, `departure_airportId` TEXT NOT NULL, `departure_flightTimeDelayCodes` TEXT, `departure_timeZoneOffset` TEXT NOT NULL, `departure_divertedAirportId` TEXT, `departure_scheduled_date` TEXT, `departure_scheduled_blockDate` TEXT, `departure_scheduled_eventDate` TEXT, `departure_scheduled_terminal` TEXT, `departure_scheduled_gate` TEXT, `departure_scheduled_baggageClaim` TEXT, `departure_scheduled_delay` INTEGER, `departure_estimated_date` TEXT, `departure_estimated_blockDate` TEXT, `departure_estimated_eventDate` TEXT, `departure_estimated_terminal` TEXT, `departure_estimated_gate` TEXT, `departure_estimated_baggageClaim` TEXT, `departure_estimated_delay` INTEGER, `departure_actual_date` TEXT, `departure_actual_blockDate` TEXT, `departure_actual_eventDate` TEXT, `departure_actual_terminal` TEXT, `departure_actual_gate` TEXT, `departure_actual_baggageClaim` TEXT, `departure_actual_delay` INTEGER, `arrival_airportId` TEXT NOT NULL, `arrival_flightTimeDelayCodes` TEXT, `arrival_timeZoneOffset` TEXT NOT NULL, `arrival_divertedAirportId` TEXT, `arrival_scheduled_date` TEXT, `arrival_scheduled_blockDate` TEXT, `arrival_scheduled_eventDate` TEXT, `arrival_scheduled_terminal` TEXT, `arrival_scheduled_gate` TEXT, `arrival_scheduled_baggageClaim` TEXT, `arrival_scheduled_delay` INTEGER, `arrival_estimated_date` TEXT, `arrival_estimated_blockDate` TEXT, `arrival_estimated_eventDate` TEXT, `arrival_estimated_terminal` TEXT, `arrival_estimated_gate` TEXT, `arrival_estimated_baggageClaim` TEXT, `arrival_estimated_delay` INTEGER, `arrival_actual_date` TEXT, `arrival_actual_blockDate` TEXT, `arrival_actual_eventDate` TEXT, `arrival_actual_terminal` TEXT, `arrival_actual_gate` TEXT, `arrival_actual_baggageClaim` TEXT, `arrival_actual_delay` INTEGER, PRIMARY KEY(`flightId`))");
        // The id is an AUTOINCREMENT integer, so SQLite never reuses an id after deletion. date,
        // departing and state are the only required columns besides the id.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `searches` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `departureId` TEXT, `arrivalId` TEXT, `airlineCode` TEXT, `flightCodeAirlineCode` TEXT, `flightCodeNumber` INTEGER, `date` TEXT NOT NULL, `departing` INTEGER NOT NULL, `state` TEXT NOT NULL, `updatedDate` TEXT)");
        // airport and airline use a caller-supplied text id as primary key instead of an
        // autoincrement number, so two rows can never share an id.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `airport` (`id` TEXT NOT NULL, `iata` TEXT, `icao` TEXT, `code` TEXT, `name` TEXT, `short_name` TEXT, `latitude` REAL, `longitude` REAL, `elevation` REAL, `city` TEXT, `country_id` TEXT, `state_code` TEXT, `classification` INTEGER, `wikipedia` TEXT, `facebook` TEXT, `twitter` TEXT, `website` TEXT, `summary` TEXT, `weather_id` INTEGER, `timezone_id` INTEGER, `city_id` INTEGER, `gradientStyle` INTEGER, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `airline` (`id` TEXT NOT NULL, `iata` TEXT, `icao` TEXT, `code` TEXT, `name` TEXT, `summary` TEXT, `wikipedia` TEXT, `facebook` TEXT, `twitter` TEXT, `frequentflyer` TEXT, `website` TEXT, `logo` TEXT, `hub_airport_id` TEXT, `color` TEXT, `countryname` TEXT, `gradientStyle` INTEGER, PRIMARY KEY(`id`))");
        // Trip keeps its member flights in the single text column flightIds, not in a join table.
        // No foreign key ties these rows to my_flights.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Trip` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `tripName` TEXT NOT NULL, `flightIds` TEXT NOT NULL)");
        // layover id is the only autoincrement key here declared without NOT NULL. The matching
        // validation entry marks it notNull false, and the two must change together or validation
        // reports a mismatch.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `layover` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `startFlight` TEXT NOT NULL, `endFlight` TEXT NOT NULL)");
        // FlightNotes, CalendarEvent and FlightBoardingPass point at a flight only through a
        // required text flightId, with no index or foreign key constraint.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `FlightNotes` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `flightId` TEXT NOT NULL, `note` TEXT NOT NULL)");
        // eventId is required and reminderId may be null, so an event row can exist without a
        // reminder.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `CalendarEvent` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `eventId` INTEGER NOT NULL, `reminderId` INTEGER, `flightId` TEXT NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `FlightBoardingPass` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `flightId` TEXT NOT NULL, `boardingPass` TEXT NOT NULL)");
        // room_master_table stores the schema identity hash that Room reads on later opens to tell
        // whether the file matches this schema.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Writes the hash under a fixed row id. INSERT OR REPLACE keeps that single row current
        // even when the table survived a destructive reset, because dropAllTables does not drop
        // room_master_table. The string must equal the identity hash passed to the RoomOpenHelper
        // constructor.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '808557771532dfd087e0d9cff48bb78f')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // The drop order carries no constraint because no table declares a foreign key to another.
        _db.execSQL("DROP TABLE IF EXISTS `my_flights`");
        _db.execSQL("DROP TABLE IF EXISTS `searches`");
        _db.execSQL("DROP TABLE IF EXISTS `airport`");
        _db.execSQL("DROP TABLE IF EXISTS `airline`");
        _db.execSQL("DROP TABLE IF EXISTS `Trip`");
        _db.execSQL("DROP TABLE IF EXISTS `layover`");
        _db.execSQL("DROP TABLE IF EXISTS `FlightNotes`");
        _db.execSQL("DROP TABLE IF EXISTS `CalendarEvent`");
        _db.execSQL("DROP TABLE IF EXISTS `FlightBoardingPass`");
        // Guarded because the inherited callback list may be null.
        if (mCallbacks != null) {
          // The indexed loop reads the size once and calls callbacks in list order, after all
          // tables are already gone.
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // mDatabase is set first because the invalidation tracker setup and later base-class calls
        // work through it.
        mDatabase = _db;
        // Starts the tracker's bookkeeping on this connection before any callback runs, so the
        // tracker is ready before callback code can touch the tables.
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Capacity 56 equals the number of my_flights columns. The Column arguments are name, SQL
        // type, notNull, primary key position (1 for the key column, 0 otherwise), default value
        // and where the definition came from.
        final HashMap<String, TableInfo.Column> _columnsMyFlights = new HashMap<String, TableInfo.Column>(56);
        // notNull true and key position 1 mirror `flightId` TEXT NOT NULL and PRIMARY
        // KEY(`flightId`) in the DDL.
        _columnsMyFlights.put("flightId", new TableInfo.Column("flightId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMyFlights.put("displayedFlightCode", new TableInfo.Column("displayedFlightCode", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMyFlights.put("flightCodes", new TableInfo.Column("flightCodes", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMyFlights.put("flightStatus", new TableInfo.Column("flightStatus", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // aircraftId has no NOT NULL in the DDL, so notNull is false. A type or nullability change
        // on either side alone fails validation.
        _columnsMyFlights.put("aircraftId", new TableInfo.Column("aircraftId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMyFlights.put("tailNumber", new TableInfo.Column("tailNumber", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMyFlights.put("departure_airportId", new TableInfo.Column("departure_airportId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMyFlights.put("departure_flightTimeDelayCodes", new TableInfo.Column("departure_flightTimeDelayCodes", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // The time zone offset is required on both departure and arrival, while the diverted
        // airport and the whole scheduled, estimated and actual groups are nullable.
        _columnsMyFlights.put("departure_timeZoneOffset", new TableInfo.Column("departure_timeZoneOffset", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMyFlights.put("departure_divertedAirportId", new TableInfo.Column("departure_divertedAirportId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMyFlights.put("departure_scheduled_date", new TableInfo.Column("departure_scheduled_date", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMyFlights.put("departure_scheduled_blockDate", new TableInfo.Column("departure_scheduled_blockDate", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMyFlights.put("departure_scheduled_eventDate", new TableInfo.Column("departure_scheduled_eventDate", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMyFlights.put("departure_scheduled_terminal", new TableInfo.Column("departure_scheduled_terminal", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMyFlights.put("departure_scheduled_gate", new TableInfo.Column("departure_scheduled_gate", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMyFlights.put("departure_scheduled_baggageClaim", new TableInfo.Column("departure_scheduled_baggageClaim", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // The delay columns are the only INTEGER ones in my_flights; every other column is TEXT.
        _columnsMyFlights.put("departure_scheduled_delay", new TableInfo.Column("departure_scheduled_delay", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMyFlights.put("departure_estimated_date", new TableInfo.Column("departure_estimated_date", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMyFlights.put("departure_estimated_blockDate", new TableInfo.Column("departure_estimated_blockDate", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMyFlights.put("departure_estimated_eventDate", new TableInfo.Column("departure_estimated_eventDate", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMyFlights.put("departure_estimated_terminal", new TableInfo.Column("departure_estimated_terminal", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMyFlights.put("departure_estimated_gate", new TableInfo.Column("departure_estimated_gate", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMyFlights.put("departure_estimated_baggageClaim", new TableInfo.Column("departure_estimated_baggageClaim", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMyFlights.put("departure_estimated_delay", new TableInfo.Column("departure_estimated_delay", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMyFlights.put("departure_actual_date", new TableInfo.Column("departure_actual_date", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMyFlights.put("departure_actual_blockDate", new TableInfo.Column("departure_actual_blockDate", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMyFlights.put("departure_actual_eventDate", new TableInfo.Column("departure_actual_eventDate", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMyFlights.put("departure_actual_terminal", new TableInfo.Column("departure_actual_terminal", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMyFlights.put("departure_actual_gate", new TableInfo.Column("departure_actual_gate", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMyFlights.put("departure_actual_baggageClaim", new TableInfo.Column("departure_actual_baggageClaim", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMyFlights.put("departure_actual_delay", new TableInfo.Column("departure_actual_delay", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMyFlights.put("arrival_airportId", new TableInfo.Column("arrival_airportId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMyFlights.put("arrival_flightTimeDelayCodes", new TableInfo.Column("arrival_flightTimeDelayCodes", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMyFlights.put("arrival_timeZoneOffset", new TableInfo.Column("arrival_timeZoneOffset", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMyFlights.put("arrival_divertedAirportId", new TableInfo.Column("arrival_divertedAirportId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMyFlights.put("arrival_scheduled_date", new TableInfo.Column("arrival_scheduled_date", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMyFlights.put("arrival_scheduled_blockDate", new TableInfo.Column("arrival_scheduled_blockDate", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMyFlights.put("arrival_scheduled_eventDate", new TableInfo.Column("arrival_scheduled_eventDate", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMyFlights.put("arrival_scheduled_terminal", new TableInfo.Column("arrival_scheduled_terminal", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMyFlights.put("arrival_scheduled_gate", new TableInfo.Column("arrival_scheduled_gate", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMyFlights.put("arrival_scheduled_baggageClaim", new TableInfo.Column("arrival_scheduled_baggageClaim", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMyFlights.put("arrival_scheduled_delay", new TableInfo.Column("arrival_scheduled_delay", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMyFlights.put("arrival_estimated_date", new TableInfo.Column("arrival_estimated_date", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMyFlights.put("arrival_estimated_blockDate", new TableInfo.Column("arrival_estimated_blockDate", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMyFlights.put("arrival_estimated_eventDate", new TableInfo.Column("arrival_estimated_eventDate", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMyFlights.put("arrival_estimated_terminal", new TableInfo.Column("arrival_estimated_terminal", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMyFlights.put("arrival_estimated_gate", new TableInfo.Column("arrival_estimated_gate", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMyFlights.put("arrival_estimated_baggageClaim", new TableInfo.Column("arrival_estimated_baggageClaim", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMyFlights.put("arrival_estimated_delay", new TableInfo.Column("arrival_estimated_delay", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMyFlights.put("arrival_actual_date", new TableInfo.Column("arrival_actual_date", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMyFlights.put("arrival_actual_blockDate", new TableInfo.Column("arrival_actual_blockDate", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMyFlights.put("arrival_actual_eventDate", new TableInfo.Column("arrival_actual_eventDate", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMyFlights.put("arrival_actual_terminal", new TableInfo.Column("arrival_actual_terminal", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMyFlights.put("arrival_actual_gate", new TableInfo.Column("arrival_actual_gate", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMyFlights.put("arrival_actual_baggageClaim", new TableInfo.Column("arrival_actual_baggageClaim", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMyFlights.put("arrival_actual_delay", new TableInfo.Column("arrival_actual_delay", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // No foreign keys or indices are expected. TableInfo.read also collects indices from disk,
        // so an index added to the DDL without being listed here makes equals fail.
        final HashSet<TableInfo.ForeignKey> _foreignKeysMyFlights = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesMyFlights = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoMyFlights = new TableInfo("my_flights", _columnsMyFlights, _foreignKeysMyFlights, _indicesMyFlights);
        final TableInfo _existingMyFlights = TableInfo.read(_db, "my_flights");
        // equals compares the table name, columns, foreign keys and indices.
        if (! _infoMyFlights.equals(_existingMyFlights)) {
          // The message names the table and its mapped class, then prints both layouts for
          // diagnosis.
          return new RoomOpenHelper.ValidationResult(false, "my_flights(com.cysanor.theflighttracker.bll.flights.flightsapiv2.FlightV2).\n"
                  + " Expected:\n" + _infoMyFlights + "\n"
                  + " Found:\n" + _existingMyFlights);
        }
        // Capacity 10 equals the searches column count.
        final HashMap<String, TableInfo.Column> _columnsSearches = new HashMap<String, TableInfo.Column>(10);
        // INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL maps to notNull true and key position 1.
        _columnsSearches.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSearches.put("departureId", new TableInfo.Column("departureId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSearches.put("arrivalId", new TableInfo.Column("arrivalId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSearches.put("airlineCode", new TableInfo.Column("airlineCode", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSearches.put("flightCodeAirlineCode", new TableInfo.Column("flightCodeAirlineCode", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSearches.put("flightCodeNumber", new TableInfo.Column("flightCodeNumber", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSearches.put("date", new TableInfo.Column("date", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // departing is INTEGER NOT NULL in the DDL, hence notNull true.
        _columnsSearches.put("departing", new TableInfo.Column("departing", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSearches.put("state", new TableInfo.Column("state", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSearches.put("updatedDate", new TableInfo.Column("updatedDate", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // Same empty foreign-key and index expectations as my_flights.
        final HashSet<TableInfo.ForeignKey> _foreignKeysSearches = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSearches = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSearches = new TableInfo("searches", _columnsSearches, _foreignKeysSearches, _indicesSearches);
        // A searches table created with any extra or differently typed column fails here.
        final TableInfo _existingSearches = TableInfo.read(_db, "searches");
        if (! _infoSearches.equals(_existingSearches)) {
          return new RoomOpenHelper.ValidationResult(false, "searches(com.cysanor.theflighttracker.bll.flights.flightsapiv2.SearchV2Model).\n"
                  + " Expected:\n" + _infoSearches + "\n"
                  + " Found:\n" + _existingSearches);
        }
        // Capacity 22 equals the airport column count.
        final HashMap<String, TableInfo.Column> _columnsAirport = new HashMap<String, TableInfo.Column>(22);
        // The text id is the only required column in airport; every other column may be null.
        _columnsAirport.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAirport.put("iata", new TableInfo.Column("iata", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAirport.put("icao", new TableInfo.Column("icao", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAirport.put("code", new TableInfo.Column("code", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAirport.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAirport.put("short_name", new TableInfo.Column("short_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // latitude, longitude and elevation are the only REAL columns in airport.
        _columnsAirport.put("latitude", new TableInfo.Column("latitude", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAirport.put("longitude", new TableInfo.Column("longitude", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAirport.put("elevation", new TableInfo.Column("elevation", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAirport.put("city", new TableInfo.Column("city", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAirport.put("country_id", new TableInfo.Column("country_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAirport.put("state_code", new TableInfo.Column("state_code", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAirport.put("classification", new TableInfo.Column("classification", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAirport.put("wikipedia", new TableInfo.Column("wikipedia", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAirport.put("facebook", new TableInfo.Column("facebook", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAirport.put("twitter", new TableInfo.Column("twitter", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAirport.put("website", new TableInfo.Column("website", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAirport.put("summary", new TableInfo.Column("summary", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // weather_id, timezone_id and city_id are plain nullable integers with no foreign key
        // declared.
        _columnsAirport.put("weather_id", new TableInfo.Column("weather_id", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAirport.put("timezone_id", new TableInfo.Column("timezone_id", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAirport.put("city_id", new TableInfo.Column("city_id", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAirport.put("gradientStyle", new TableInfo.Column("gradientStyle", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAirport = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAirport = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoAirport = new TableInfo("airport", _columnsAirport, _foreignKeysAirport, _indicesAirport);
        // A missing airport table reads back empty and fails the comparison.
        final TableInfo _existingAirport = TableInfo.read(_db, "airport");
        if (! _infoAirport.equals(_existingAirport)) {
          return new RoomOpenHelper.ValidationResult(false, "airport(com.cysanor.theflighttracker.database.models.Airport).\n"
                  + " Expected:\n" + _infoAirport + "\n"
                  + " Found:\n" + _existingAirport);
        }
        // Capacity 16 equals the airline column count.
        final HashMap<String, TableInfo.Column> _columnsAirline = new HashMap<String, TableInfo.Column>(16);
        // As with airport, only the text id is required.
        _columnsAirline.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAirline.put("iata", new TableInfo.Column("iata", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAirline.put("icao", new TableInfo.Column("icao", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAirline.put("code", new TableInfo.Column("code", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAirline.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAirline.put("summary", new TableInfo.Column("summary", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAirline.put("wikipedia", new TableInfo.Column("wikipedia", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAirline.put("facebook", new TableInfo.Column("facebook", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAirline.put("twitter", new TableInfo.Column("twitter", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAirline.put("frequentflyer", new TableInfo.Column("frequentflyer", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAirline.put("website", new TableInfo.Column("website", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAirline.put("logo", new TableInfo.Column("logo", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAirline.put("hub_airport_id", new TableInfo.Column("hub_airport_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAirline.put("color", new TableInfo.Column("color", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAirline.put("countryname", new TableInfo.Column("countryname", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // gradientStyle is the only INTEGER column in airline.
        _columnsAirline.put("gradientStyle", new TableInfo.Column("gradientStyle", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAirline = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAirline = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoAirline = new TableInfo("airline", _columnsAirline, _foreignKeysAirline, _indicesAirline);
        // The existing airline layout is read fresh on each validation.
        final TableInfo _existingAirline = TableInfo.read(_db, "airline");
        if (! _infoAirline.equals(_existingAirline)) {
          return new RoomOpenHelper.ValidationResult(false, "airline(com.cysanor.theflighttracker.database.models.Airline).\n"
                  + " Expected:\n" + _infoAirline + "\n"
                  + " Found:\n" + _existingAirline);
        }
        // Trip has three columns, all required.
        final HashMap<String, TableInfo.Column> _columnsTrip = new HashMap<String, TableInfo.Column>(3);
        _columnsTrip.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrip.put("tripName", new TableInfo.Column("tripName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // flightIds is one required text value holding the trip's flights.
        _columnsTrip.put("flightIds", new TableInfo.Column("flightIds", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTrip = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTrip = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTrip = new TableInfo("Trip", _columnsTrip, _foreignKeysTrip, _indicesTrip);
        // The existing Trip layout is read fresh on each validation.
        final TableInfo _existingTrip = TableInfo.read(_db, "Trip");
        if (! _infoTrip.equals(_existingTrip)) {
          return new RoomOpenHelper.ValidationResult(false, "Trip(com.cysanor.theflighttracker.shared.models.Trip).\n"
                  + " Expected:\n" + _infoTrip + "\n"
                  + " Found:\n" + _existingTrip);
        }
        final HashMap<String, TableInfo.Column> _columnsLayover = new HashMap<String, TableInfo.Column>(3);
        // Unlike every other key here, id is notNull false, matching the layover DDL that omits
        // NOT NULL.
        _columnsLayover.put("id", new TableInfo.Column("id", "INTEGER", false, 1, null, TableInfo.CREATED_FROM_ENTITY));
        // Both flight references are required text columns.
        _columnsLayover.put("startFlight", new TableInfo.Column("startFlight", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLayover.put("endFlight", new TableInfo.Column("endFlight", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysLayover = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesLayover = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoLayover = new TableInfo("layover", _columnsLayover, _foreignKeysLayover, _indicesLayover);
        // The existing layover layout is read fresh on each validation.
        final TableInfo _existingLayover = TableInfo.read(_db, "layover");
        if (! _infoLayover.equals(_existingLayover)) {
          return new RoomOpenHelper.ValidationResult(false, "layover(com.cysanor.theflighttracker.database.models.Layover).\n"
                  + " Expected:\n" + _infoLayover + "\n"
                  + " Found:\n" + _existingLayover);
        }
        // FlightNotes has three columns, all required.
        final HashMap<String, TableInfo.Column> _columnsFlightNotes = new HashMap<String, TableInfo.Column>(3);
        _columnsFlightNotes.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        // flightId carries no index, matching the empty index set expected below.
        _columnsFlightNotes.put("flightId", new TableInfo.Column("flightId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFlightNotes.put("note", new TableInfo.Column("note", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysFlightNotes = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesFlightNotes = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoFlightNotes = new TableInfo("FlightNotes", _columnsFlightNotes, _foreignKeysFlightNotes, _indicesFlightNotes);
        // The existing FlightNotes layout is read fresh on each validation.
        final TableInfo _existingFlightNotes = TableInfo.read(_db, "FlightNotes");
        if (! _infoFlightNotes.equals(_existingFlightNotes)) {
          return new RoomOpenHelper.ValidationResult(false, "FlightNotes(com.cysanor.theflighttracker.database.models.FlightNote).\n"
                  + " Expected:\n" + _infoFlightNotes + "\n"
                  + " Found:\n" + _existingFlightNotes);
        }
        // Capacity 4 equals the CalendarEvent column count.
        final HashMap<String, TableInfo.Column> _columnsCalendarEvent = new HashMap<String, TableInfo.Column>(4);
        _columnsCalendarEvent.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        // eventId is a required integer.
        _columnsCalendarEvent.put("eventId", new TableInfo.Column("eventId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // reminderId is nullable, matching the DDL.
        _columnsCalendarEvent.put("reminderId", new TableInfo.Column("reminderId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCalendarEvent.put("flightId", new TableInfo.Column("flightId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCalendarEvent = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCalendarEvent = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCalendarEvent = new TableInfo("CalendarEvent", _columnsCalendarEvent, _foreignKeysCalendarEvent, _indicesCalendarEvent);
        // The existing CalendarEvent layout is read fresh on each validation.
        final TableInfo _existingCalendarEvent = TableInfo.read(_db, "CalendarEvent");
        if (! _infoCalendarEvent.equals(_existingCalendarEvent)) {
          return new RoomOpenHelper.ValidationResult(false, "CalendarEvent(com.cysanor.theflighttracker.util.CalendarEvent).\n"
                  + " Expected:\n" + _infoCalendarEvent + "\n"
                  + " Found:\n" + _existingCalendarEvent);
        }
        // FlightBoardingPass has three columns, all required.
        final HashMap<String, TableInfo.Column> _columnsFlightBoardingPass = new HashMap<String, TableInfo.Column>(3);
        _columnsFlightBoardingPass.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFlightBoardingPass.put("flightId", new TableInfo.Column("flightId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // boardingPass is stored as required text.
        _columnsFlightBoardingPass.put("boardingPass", new TableInfo.Column("boardingPass", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysFlightBoardingPass = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesFlightBoardingPass = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoFlightBoardingPass = new TableInfo("FlightBoardingPass", _columnsFlightBoardingPass, _foreignKeysFlightBoardingPass, _indicesFlightBoardingPass);
        // The existing FlightBoardingPass layout is read fresh on each validation.
        final TableInfo _existingFlightBoardingPass = TableInfo.read(_db, "FlightBoardingPass");
        if (! _infoFlightBoardingPass.equals(_existingFlightBoardingPass)) {
          return new RoomOpenHelper.ValidationResult(false, "FlightBoardingPass(com.cysanor.theflighttracker.features.boardingpass.FlightBoardingPass).\n"
                  + " Expected:\n" + _infoFlightBoardingPass + "\n"
                  + " Found:\n" + _existingFlightBoardingPass);
        }
        // Reached only when all nine tables matched.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "808557771532dfd087e0d9cff48bb78f", "2a9a2c36b543ff49cb11bf798365476d");
    // The configuration carries the context, the file name from the Room configuration and the
    // callback, so the factory's helper routes create, upgrade and open events into the delegate
    // above.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The factory chosen when the database was configured builds the concrete helper.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // The nine names must match the created tables. A table added to createAllTables but left out
    // here would not notify its observers.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "my_flights","searches","airport","airline","Trip","layover","FlightNotes","CalendarEvent","FlightBoardingPass");
  }

  @Override
  public void clearAllTables() {
    // Throws when called on the main thread unless main-thread queries were allowed for this
    // database.
    super.assertNotMainThread();
    // Obtains the writable database before the transaction so the deletes and the cleanup after it
    // use one connection.
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // All deletes commit together. If one throws, setTransactionSuccessful is skipped and
      // endTransaction rolls every delete back.
      super.beginTransaction();
      // DELETE without WHERE does not reset SQLite's autoincrement counters. If searches last
      // issued id 40, the next insert after clearing still gets 41.
      _db.execSQL("DELETE FROM `my_flights`");
      _db.execSQL("DELETE FROM `searches`");
      _db.execSQL("DELETE FROM `airport`");
      _db.execSQL("DELETE FROM `airline`");
      _db.execSQL("DELETE FROM `Trip`");
      _db.execSQL("DELETE FROM `layover`");
      _db.execSQL("DELETE FROM `FlightNotes`");
      _db.execSQL("DELETE FROM `CalendarEvent`");
      _db.execSQL("DELETE FROM `FlightBoardingPass`");
      // Reached only after all nine deletes succeed.
      super.setTransactionSuccessful();
    } finally {
      // Runs even after a failure, closing or rolling back the transaction before cleanup.
      super.endTransaction();
      // Forces a full write-ahead log checkpoint so the deletions reach the main file. The cursor
      // is closed at once because only the side effect matters.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite rejects VACUUM inside a transaction, so when clearAllTables runs within an outer
      // transaction the file is left uncompacted.
      if (!_db.inTransaction()) {
        // Rebuilds the file so space freed by the deletes is released.
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public FlightDao getFlightDao() {
    // The fast path reads the volatile field without a lock.
    if (_flightDao != null) {
      return _flightDao;
    } else {
      // Every DAO getter here locks the same database instance, so first calls for different DAOs
      // briefly wait on each other.
      synchronized(this) {
        // Checked again under the lock because another thread may have filled the field after the
        // unlocked check; without it two instances could be created.
        if(_flightDao == null) {
          _flightDao = new FlightDao_Impl(this);
        }
        return _flightDao;
      }
    }
  }

  @Override
  public RecentSearchesDao getRecentSearchesDao() {
    if (_recentSearchesDao != null) {
      return _recentSearchesDao;
    } else {
      synchronized(this) {
        // Rechecked under the lock so only one instance is ever stored.
        if(_recentSearchesDao == null) {
          _recentSearchesDao = new RecentSearchesDao_Impl(this);
        }
        return _recentSearchesDao;
      }
    }
  }

  @Override
  public FavoriteAirportDao getFavoriteAirport() {
    if (_favoriteAirportDao != null) {
      return _favoriteAirportDao;
    } else {
      synchronized(this) {
        // Rechecked under the lock so only one instance is ever stored.
        if(_favoriteAirportDao == null) {
          _favoriteAirportDao = new FavoriteAirportDao_Impl(this);
        }
        return _favoriteAirportDao;
      }
    }
  }

  @Override
  public FavoriteAirlineDao getFavoriteAirline() {
    if (_favoriteAirlineDao != null) {
      return _favoriteAirlineDao;
    } else {
      synchronized(this) {
        // Rechecked under the lock so only one instance is ever stored.
        if(_favoriteAirlineDao == null) {
          _favoriteAirlineDao = new FavoriteAirlineDao_Impl(this);
        }
        return _favoriteAirlineDao;
      }
    }
  }

  @Override
  public NoteDao getNoteDao() {
    if (_noteDao != null) {
      return _noteDao;
    } else {
      synchronized(this) {
        // Rechecked under the lock so only one instance is ever stored.
        if(_noteDao == null) {
          _noteDao = new NoteDao_Impl(this);
        }
        return _noteDao;
      }
    }
  }

  @Override
  public TripsDao getTripDao() {
    if (_tripsDao != null) {
      return _tripsDao;
    } else {
      synchronized(this) {
        // Rechecked under the lock so only one instance is ever stored.
        if(_tripsDao == null) {
          _tripsDao = new TripsDao_Impl(this);
        }
        return _tripsDao;
      }
    }
  }

  @Override
  public LayoverDao getLayoverDao() {
    if (_layoverDao != null) {
      return _layoverDao;
    } else {
      synchronized(this) {
        // Rechecked under the lock so only one instance is ever stored.
        if(_layoverDao == null) {
          _layoverDao = new LayoverDao_Impl(this);
        }
        return _layoverDao;
      }
    }
  }

  @Override
  public CalendarSyncDao getCalendarEventDao() {
    if (_calendarSyncDao != null) {
      return _calendarSyncDao;
    } else {
      synchronized(this) {
        // Rechecked under the lock so only one instance is ever stored.
        if(_calendarSyncDao == null) {
          _calendarSyncDao = new CalendarSyncDao_Impl(this);
        }
        return _calendarSyncDao;
      }
    }
  }

  @Override
  public MapBoardingPassDao getMapBoardingPassInfoDao() {
    if (_mapBoardingPassDao != null) {
      return _mapBoardingPassDao;
    } else {
      synchronized(this) {
        // Rechecked under the lock so only one instance is ever stored.
        if(_mapBoardingPassDao == null) {
          _mapBoardingPassDao = new MapBoardingPassDao_Impl(this);
        }
        return _mapBoardingPassDao;
      }
    }
  }
}
