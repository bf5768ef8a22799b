/*
 * Stores, removes, updates and lists favourite airports. Each of the three write methods wraps one
 * adapter call in a transaction, so a failing statement leaves the table unchanged. The reads
 * share __read, which turns every cursor row into an Airport through AirportDao_Impl's row
 * converter. The LiveData variant reruns that read whenever the airport table changes.
 */
package com.cysanor.theflighttracker.database.dal;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.cysanor.theflighttracker.database.models.Airport;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The user's favourite airports: full copies of the static airport rows, kept in the `airport`
 * table of MyFlightsDatabase (the interface's favorite_airports). Each write runs in its own
 * transaction; rows map to Airport as in AirportDao_Impl.
 */
public final class FavoriteAirportDao_Impl implements FavoriteAirportDao {
  private final RoomDatabase __db;

  /**
   * INSERT OR ABORT: a constraint conflict aborts the statement and throws instead of replacing
   * the existing row.
   */
  private final EntityInsertionAdapter<Airport> __insertionAdapterOfAirport;

  private final EntityDeletionOrUpdateAdapter<Airport> __deletionAdapterOfAirport;

  private final EntityDeletionOrUpdateAdapter<Airport> __updateAdapterOfAirport;

  public FavoriteAirportDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfAirport = new EntityInsertionAdapter<Airport>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR ABORT INTO `airport` (`id`,`iata`,`icao`,`code`,`name`,`short_name`,`latitude`,`longitude`,`elevation`,`city`,`country_id`,`state_code`,`classification`,`wikipedia`,`facebook`,`twitter`,`website`,`summary`,`weather_id`,`timezone_id`,`city_id`,`gradientStyle`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Airport value) {
        // The insert SQL has 22 placeholders, one per column, and this call passes false to fill
        // them.
        AirportDao_Impl.__bind(stmt, value, false);
      }
    };
    this.__deletionAdapterOfAirport = new EntityDeletionOrUpdateAdapter<Airport>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `airport` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Airport value) {
        // Only the id is bound, so the other fields of the passed Airport need not match the
        // stored row.
        stmt.bindString(1, value.getId());
      }
    };
    this.__updateAdapterOfAirport = new EntityDeletionOrUpdateAdapter<Airport>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `airport` SET `id` = ?,`iata` = ?,`icao` = ?,`code` = ?,`name` = ?,`short_name` = ?,`latitude` = ?,`longitude` = ?,`elevation` = ?,`city` = ?,`country_id` = ?,`state_code` = ?,`classification` = ?,`wikipedia` = ?,`facebook` = ?,`twitter` = ?,`website` = ?,`summary` = ?,`weather_id` = ?,`timezone_id` = ?,`city_id` = ?,`gradientStyle` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Airport value) {
        // Passing true here, where the insert passes false, goes with the 23rd placeholder for
        // WHERE id in the update SQL.
        AirportDao_Impl.__bind(stmt, value, true);
      }
    };
  }

  @Override
  public long insertAirport(final Airport airport) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns the SQLite row id of the inserted row. If the insert throws,
      // setTransactionSuccessful is skipped and endTransaction rolls back.
      long _result = __insertionAdapterOfAirport.insertAndReturnId(airport);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAirport(final Airport airport) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Deleting an airport that is not stored matches no row and changes nothing.
      __deletionAdapterOfAirport.handle(airport);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateAirport(final Airport airport) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfAirport.handle(airport);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<Airport> allAirports() {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM airport", 0);
    __db.assertNotSuspendingTransaction();
    try {
      return __read(_statement);
    } finally {
      _statement.release();
    }
  }

  @Override
  public LiveData<List<Airport>> allAirportsLiveData() {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM airport", 0);
    // The statement is kept for the life of the LiveData because call runs again each time the
    // airport table is invalidated. It is released only in finalize.
    return __db.getInvalidationTracker().createLiveData(new String[]{"airport"}, false, new Callable<List<Airport>>() {
      @Override
      public List<Airport> call() throws Exception {
        return __read(_statement);
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public List<Airport> allUnGroupedAirports() {
    // Returns the same list as allAirports; no grouping is applied here.
    return allAirports();
  }

  /**
   * Returns null when the airport is not a favourite.
   */
  @Override
  public Airport getAirportWithId(final String id) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM airport WHERE id = ?", 1);
    if (id == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, id);
    }
    __db.assertNotSuspendingTransaction();
    try {
      final List<Airport> _result = __read(_statement);
      // Only the first match is returned. A null id matches nothing, since id = NULL is never
      // true.
      return _result.isEmpty() ? null : _result.get(0);
    } finally {
      _statement.release();
    }
  }

  /**
   * Runs the query on the calling thread and closes the cursor in finally; the caller owns and
   * releases the statement.
   */
  private List<Airport> __read(final RoomSQLiteQuery _statement) {
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Rows come out in whatever order SQLite returns them, as the query has no ORDER BY.
      final List<Airport> _result = new ArrayList<Airport>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        _result.add(AirportDao_Impl.__entityCursorConverter_comCysanorTheflighttrackerDatabaseModelsAirport(_cursor));
      }
      return _result;
    } finally {
      _cursor.close();
    }
  }
}
