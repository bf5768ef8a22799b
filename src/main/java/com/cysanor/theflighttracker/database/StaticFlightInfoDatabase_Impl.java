/*
 * Opens and checks the reference database. createOpenHelper builds a RoomOpenHelper whose delegate
 * creates the seven tables at schema version 1 and records the identity hash; on later checks each
 * table is compared with its COLUMNS spec. TABLES and COLUMNS share one index per table, and
 * TABLES also drives dropping, clearing and change tracking. The registered callbacks run after
 * each step: onCreate once the tables exist, onOpen once the invalidation tracker is set up, and
 * onDestructiveMigration once the tables are dropped. Each DAO is made lazily, once per database
 * instance, and runs its queries through this database.
 */
package com.cysanor.theflighttracker.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.cysanor.theflighttracker.database.dal.AircraftDao;
import com.cysanor.theflighttracker.database.dal.AircraftDao_Impl;
import com.cysanor.theflighttracker.database.dal.AirlineDao;
import com.cysanor.theflighttracker.database.dal.AirlineDao_Impl;
import com.cysanor.theflighttracker.database.dal.AirportDao;
import com.cysanor.theflighttracker.database.dal.AirportDao_Impl;
import com.cysanor.theflighttracker.database.dal.CountryDao;
import com.cysanor.theflighttracker.database.dal.CountryDao_Impl;
import com.cysanor.theflighttracker.database.dal.SeatMapDao;
import com.cysanor.theflighttracker.database.dal.SeatMapDao_Impl;
import com.cysanor.theflighttracker.database.dal.TerminalMapDao;
import com.cysanor.theflighttracker.database.dal.TerminalMapDao_Impl;
import com.cysanor.theflighttracker.database.dal.TimezoneDao;
import com.cysanor.theflighttracker.database.dal.TimezoneDao_Impl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Room implementation of StaticFlightInfoDatabase over the seven reference tables that
 * assets/sqldump.sql fills (see the database's onCreate callback). airline and airport have the
 * same layout as in MyFlightsDatabase_Impl; the others follow their entity classes.
 */
public final class StaticFlightInfoDatabase_Impl extends StaticFlightInfoDatabase {
  /**
   * Order matters here: COLUMNS[i] describes TABLES[i], and dropAllTables, clearAllTables and the
   * invalidation tracker all walk this array. A new table therefore needs an entry here, one in
   * COLUMNS at the same index, and a CREATE statement in createAllTables.
   */
  private static final String[] TABLES = {"airline", "airport", "aircraft", "country", "timezone", "terminal_map", "seat_map"};

  // Each table as it is created, and as onValidateSchema expects it: "name TYPE [NOT NULL] [key]".
  private static final String[][] COLUMNS = {
    {"id TEXT NOT NULL 1", "iata TEXT", "icao TEXT", "code TEXT", "name TEXT", "summary TEXT", "wikipedia TEXT", "facebook TEXT", "twitter TEXT", "frequentflyer TEXT", "website TEXT", "logo TEXT", "hub_airport_id TEXT", "color TEXT", "countryname TEXT", "gradientStyle INTEGER"},
    {"id TEXT NOT NULL 1", "iata TEXT", "icao TEXT", "code TEXT", "name TEXT", "short_name TEXT", "latitude REAL", "longitude REAL", "elevation REAL", "city TEXT", "country_id TEXT", "state_code TEXT", "classification INTEGER", "wikipedia TEXT", "facebook TEXT", "twitter TEXT", "website TEXT", "summary TEXT", "weather_id INTEGER", "timezone_id INTEGER", "city_id INTEGER", "gradientStyle INTEGER"},
    {"id TEXT NOT NULL 1", "plane_class TEXT", "name TEXT", "engine TEXT", "avgSpeed REAL", "wideBody INTEGER", "wikipedia TEXT", "image TEXT", "nr_of_images INTEGER", "summary TEXT", "wingspan REAL", "length REAL", "height REAL", "seating_capacity INTEGER", "crew INTEGER", "range INTEGER"},
    {"id TEXT NOT NULL 1", "name TEXT NOT NULL"},
    {"id INTEGER NOT NULL 1", "name TEXT"},
    {"id INTEGER NOT NULL 1", "airport_id TEXT", "overview TEXT", "name TEXT", "filename TEXT"},
    {"id INTEGER NOT NULL 1", "airline_id TEXT", "aircraft_id TEXT", "name TEXT", "url TEXT"}
  };

  /**
   * Each DAO field starts null and is set once by its getter; volatile lets the unsynchronized
   * first check in the getter see a fully built DAO that another thread created.
   */
  private volatile AirlineDao _airlineDao;

  private volatile AirportDao _airportDao;

  private volatile AircraftDao _aircraftDao;

  private volatile CountryDao _countryDao;

  private volatile TimezoneDao _timezoneDao;

  private volatile TerminalMapDao _terminalMapDao;

  private volatile SeatMapDao _seatMapDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Delegate(1) fixes the schema version at 1; the two strings after the delegate are the
    // identity and legacy hashes that RoomOpenHelper checks against the row written into
    // room_master_table.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Column names, types and NOT NULL flags must match COLUMNS exactly, or onValidateSchema
        // reports the table as changed.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `airline` (`id` TEXT NOT NULL, `iata` TEXT, `icao` TEXT, `code` TEXT, `name` TEXT, `summary` TEXT, `wikipedia` TEXT, `facebook` TEXT, `twitter` TEXT, `frequentflyer` TEXT, `website` TEXT, `logo` TEXT, `hub_airport_id` TEXT, `color` TEXT, `countryname` TEXT, `gradientStyle` INTEGER, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `airport` (`id` TEXT NOT NULL, `iata` TEXT, `icao` TEXT, `code` TEXT, `name` TEXT, `short_name` TEXT, `latitude` REAL, `longitude` REAL, `elevation` REAL, `city` TEXT, `country_id` TEXT, `state_code` TEXT, `classification` INTEGER, `wikipedia` TEXT, `facebook` TEXT, `twitter` TEXT, `website` TEXT, `summary` TEXT, `weather_id` INTEGER, `timezone_id` INTEGER, `city_id` INTEGER, `gradientStyle` INTEGER, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `aircraft` (`id` TEXT NOT NULL, `plane_class` TEXT, `name` TEXT, `engine` TEXT, `avgSpeed` REAL, `wideBody` INTEGER, `wikipedia` TEXT, `image` TEXT, `nr_of_images` INTEGER, `summary` TEXT, `wingspan` REAL, `length` REAL, `height` REAL, `seating_capacity` INTEGER, `crew` INTEGER, `range` INTEGER, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `country` (`id` TEXT NOT NULL, `name` TEXT NOT NULL, PRIMARY KEY(`id`))");
        // timezone, terminal_map and seat_map get integer ids from SQLite's AUTOINCREMENT; the
        // first four tables have NOT NULL text ids with no default, so every inserted row must
        // supply one.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `timezone` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `terminal_map` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `airport_id` TEXT, `overview` TEXT, `name` TEXT, `filename` TEXT)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `seat_map` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `airline_id` TEXT, `aircraft_id` TEXT, `name` TEXT, `url` TEXT)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // The stored hash must stay equal to the identity hash passed to RoomOpenHelper below,
        // because later opens compare the stored value with it.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'c6b1f0e07e5f4cb2a0d1f6a3a7e9b214')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Tables are dropped by name from TABLES, and only then does each callback's
        // onDestructiveMigration run, so callbacks see the database after the drop.
        for (String _table : TABLES) {
          _db.execSQL("DROP TABLE IF EXISTS `" + _table + "`");
        }
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      // The callbacks' onCreate runs after createAllTables: that is where sqldump.sql is loaded.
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
        // mDatabase is set and the invalidation tracker is initialised before the callbacks run,
        // so queries that a callback issues in onOpen go through a tracked database.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // This runs before any migration; no FTS tables are created here, so there are no sync
        // triggers of that kind to remove.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      // Compares each table with COLUMNS and stops at the first one that differs.
      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        for (int _t = 0; _t < TABLES.length; _t++) {
          final HashMap<String, TableInfo.Column> _columns = new HashMap<String, TableInfo.Column>(COLUMNS[_t].length);
          for (String _spec : COLUMNS[_t]) {
            // For example, "id TEXT NOT NULL 1" splits into name id and type TEXT, contains NOT
            // NULL, and ends in " 1", so it becomes primary-key column 1; "name TEXT" gives a
            // nullable column that is not part of a key.
            final String[] _parts = _spec.split(" ");
            final boolean _notNull = _spec.contains("NOT NULL");
            // Only a single-column key can be expressed: the marker is either " 1" or absent.
            final int _primaryKeyPosition = _spec.endsWith(" 1") ? 1 : 0;
            _columns.put(_parts[0], new TableInfo.Column(_parts[0], _parts[1], _notNull, _primaryKeyPosition, null, TableInfo.CREATED_FROM_ENTITY));
          }
          // The expected table has empty sets of foreign keys and indices, so any index or foreign
          // key found on the existing table makes the two unequal.
          final TableInfo _info = new TableInfo(TABLES[_t], _columns, new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0));
          final TableInfo _existing = TableInfo.read(_db, TABLES[_t]);
          if (! _info.equals(_existing)) {
            // The message names the failing table and prints both descriptions; RoomOpenHelper
            // reports this text when it rejects the schema.
            return new RoomOpenHelper.ValidationResult(false, TABLES[_t] + ".\n"
                    + " Expected:\n" + _info + "\n"
                    + " Found:\n" + _existing);
          }
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "c6b1f0e07e5f4cb2a0d1f6a3a7e9b214", "5d2e7a0c3f9b4e18a6c1d0b7f2e4a953");
    // The file name comes from the Room configuration; a null name there gives an in-memory
    // database.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // With no FTS shadow tables and no views, both maps are empty, and only the seven TABLES names
    // are observed for changes.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, TABLES);
  }

  @Override
  public void clearAllTables() {
    // Room's assertion throws if this is called on the main thread.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // All seven deletes share one transaction, so a failure part way leaves every table as it
      // was.
      super.beginTransaction();
      for (String _table : TABLES) {
        _db.execSQL("DELETE FROM `" + _table + "`");
      }
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // After the transaction ends, a full WAL checkpoint followed by VACUUM gives the freed space
      // back to the file; SQLite refuses VACUUM inside a transaction, which is why an enclosing
      // open transaction skips it.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public AirlineDao airlineDao() {
    // This is double-checked lazy creation. The fast path skips locking once the DAO exists, and
    // the second check under the lock keeps two threads from each building an instance. The
    // getters below follow the same pattern.
    if (_airlineDao != null) {
      return _airlineDao;
    } else {
      synchronized(this) {
        if(_airlineDao == null) {
          _airlineDao = new AirlineDao_Impl(this);
        }
        return _airlineDao;
      }
    }
  }

  @Override
  public AirportDao airportDao() {
    if (_airportDao != null) {
      return _airportDao;
    } else {
      synchronized(this) {
        if(_airportDao == null) {
          _airportDao = new AirportDao_Impl(this);
        }
        return _airportDao;
      }
    }
  }

  @Override
  public AircraftDao aircraftDao() {
    if (_aircraftDao != null) {
      return _aircraftDao;
    } else {
      synchronized(this) {
        if(_aircraftDao == null) {
          _aircraftDao = new AircraftDao_Impl(this);
        }
        return _aircraftDao;
      }
    }
  }

  @Override
  public CountryDao countryDao() {
    if (_countryDao != null) {
      return _countryDao;
    } else {
      synchronized(this) {
        if(_countryDao == null) {
          _countryDao = new CountryDao_Impl(this);
        }
        return _countryDao;
      }
    }
  }

  @Override
  public TimezoneDao timezoneDao() {
    if (_timezoneDao != null) {
      return _timezoneDao;
    } else {
      synchronized(this) {
        if(_timezoneDao == null) {
          _timezoneDao = new TimezoneDao_Impl(this);
        }
        return _timezoneDao;
      }
    }
  }

  @Override
  public TerminalMapDao terminalMapDao() {
    if (_terminalMapDao != null) {
      return _terminalMapDao;
    } else {
      synchronized(this) {
        if(_terminalMapDao == null) {
          _terminalMapDao = new TerminalMapDao_Impl(this);
        }
        return _terminalMapDao;
      }
    }
  }

  @Override
  public SeatMapDao SeatMapDao() {
    if (_seatMapDao != null) {
      return _seatMapDao;
    } else {
      synchronized(this) {
        if(_seatMapDao == null) {
          _seatMapDao = new SeatMapDao_Impl(this);
        }
        return _seatMapDao;
      }
    }
  }
}
