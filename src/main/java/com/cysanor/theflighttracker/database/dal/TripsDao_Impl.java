/*
 * Implements the trip DAO on Room. Writes go through the insert, delete and update adapters built
 * in the constructor, each in its own transaction. Reads are assembled from small helpers:
 * __acquire binds string arguments into a query, __list runs it once and releases it, and
 * __liveData keeps it to re-run on changes to the Trip table. __read maps each row to a Trip,
 * splitting flightIds back into a list with Converters. Single-trip lookups take the first row
 * through __first, so null means no trip matched.
 */
package com.cysanor.theflighttracker.database.dal;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.cysanor.theflighttracker.shared.models.Trip;
import com.cysanor.theflighttracker.util.Converters;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Data access for the `Trip` table (the interface's my_trips, with name as tripName). A trip's
 * flight ids are one "|"-joined TEXT value (Converters.fromStringMutableList).
 */
public final class TripsDao_Impl implements TripsDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<Trip> __insertionAdapterOfTrip;

  private final EntityDeletionOrUpdateAdapter<Trip> __deletionAdapterOfTrip;

  private final EntityDeletionOrUpdateAdapter<Trip> __updateAdapterOfTrip;

  public TripsDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfTrip = new EntityInsertionAdapter<Trip>(__db) {
      @Override
      public String createQuery() {
        // An id of 0 becomes NULL, so SQLite assigns the key of a new trip.
        return "INSERT OR REPLACE INTO `Trip` (`id`,`tripName`,`flightIds`) VALUES (nullif(?, 0),?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Trip value) {
        // Binding order follows the column list: id, tripName, then the flight ids joined into one
        // string by Converters.
        stmt.bindLong(1, value.getId());
        stmt.bindString(2, value.getTripName());
        stmt.bindString(3, Converters.fromStringMutableList(value.getFlightIds()));
      }
    };
    this.__deletionAdapterOfTrip = new EntityDeletionOrUpdateAdapter<Trip>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `Trip` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Trip value) {
        stmt.bindLong(1, value.getId());
      }
    };
    // Rewrites tripName and flightIds of the row with the trip's id; id is bound at positions 1
    // and 4 so the key stays unchanged, and OR ABORT fails the statement on a constraint conflict.
    this.__updateAdapterOfTrip = new EntityDeletionOrUpdateAdapter<Trip>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `Trip` SET `id` = ?,`tripName` = ?,`flightIds` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Trip value) {
        stmt.bindLong(1, value.getId());
        stmt.bindString(2, value.getTripName());
        stmt.bindString(3, Converters.fromStringMutableList(value.getFlightIds()));
        stmt.bindLong(4, value.getId());
      }
    };
  }

  @Override
  public void insertTrip(final Trip trip) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // No row id is returned, so a trip inserted with id 0 does not learn its generated key from
      // this call.
      __insertionAdapterOfTrip.insert(trip);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertTrips(final List<Trip> trips) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Inserts every trip inside this single transaction; OR REPLACE lets a trip with an existing
      // id overwrite that row rather than abort the batch.
      __insertionAdapterOfTrip.insert(trips);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteTrip(final Trip trip) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Deletes by id only; a trip without a stored row is ignored.
      __deletionAdapterOfTrip.handle(trip);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteTrips(final List<Trip> trips) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfTrip.handleMultiple(trips);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateTrip(final Trip trip) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfTrip.handle(trip);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<Trip> allTripsSynchronous() {
    // Blocking read of every trip, run on the calling thread.
    return __list(__acquire("SELECT * FROM Trip"));
  }

  @Override
  public LiveData<List<Trip>> allTrips() {
    return __liveData(__acquire("SELECT * FROM Trip"));
  }

  @Override
  public LiveData<List<Trip>> allTripsReversed() {
    // Same rows as allTrips, highest id first.
    return __liveData(__acquire("SELECT * FROM Trip ORDER BY id DESC"));
  }

  @Override
  public Trip getTripWithTripName(final String tripName) {
    // Exact tripName match; when several trips share the name, only the first row SQLite returns
    // is used.
    return __first(__list(__acquire("SELECT * FROM Trip WHERE tripName = ?", tripName)));
  }

  @Override
  public Trip getTripWithTripId(final int id) {
    // The int id is bound as its decimal text, e.g. 42 as "42", since __acquire binds strings
    // only.
    return __first(__list(__acquire("SELECT * FROM Trip WHERE id = ?", String.valueOf(id))));
  }

  @Override
  public LiveData<Trip> getTripWithTripIdLiveData(final int id) {
    final RoomSQLiteQuery _statement = __acquire("SELECT * FROM Trip WHERE id = ?", String.valueOf(id));
    // Unlike the other single-trip reads, the query is kept and re-run on each change to Trip, so
    // the LiveData emits null once the trip is deleted.
    return __db.getInvalidationTracker().createLiveData(new String[]{"Trip"}, false, new Callable<Trip>() {
      @Override
      public Trip call() throws Exception {
        return __first(__read(_statement));
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public Trip getTripWithFlightId(final String flightId) {
    // Substring match on the joined flightIds text: a trip matches if flightId appears anywhere in
    // it, and LIMIT 1 stops at the first such trip.
    return __first(__list(__acquire("SELECT * FROM Trip WHERE flightIds LIKE '%' || ? || '%' LIMIT 1", flightId)));
  }

  @Override
  public List<Trip> getTripsWithFlightId(final String flightId) {
    // Same substring test without a limit, returning every trip whose joined flightIds text
    // contains flightId.
    return __list(__acquire("SELECT * FROM Trip WHERE flightIds LIKE '%' || ? || '%'", flightId));
  }

  @Override
  public List<Trip> getTripsWithTripIds(final List<String> ids) {
    // One placeholder per id, so three ids give IN (?,?,?) bound from the array in order; an empty
    // list gives IN (), which SQLite matches to no row.
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT * FROM Trip WHERE id IN (");
    StringUtil.appendPlaceholders(_stringBuilder, ids.size());
    _stringBuilder.append(")");
    return __list(__acquire(_stringBuilder.toString(), ids.toArray(new String[0])));
  }

  @Override
  public int tripCount() {
    final RoomSQLiteQuery _statement = __acquire("SELECT COUNT(*) FROM Trip");
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // COUNT(*) returns one row even for an empty table, so the fallback to 0 applies only if the
      // cursor has no row at all.
      return _cursor.moveToFirst() ? _cursor.getInt(0) : 0;
    } finally {
      // Both the cursor and the query are freed here, since this method does not go through __list
      // and __read.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Binds each argument at position index + 1, because SQLite parameters count from 1; a null
   * argument is bound as NULL.
   */
  private static RoomSQLiteQuery __acquire(final String _sql, final String... _args) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _args.length);
    for (int _i = 0; _i < _args.length; _i++) {
      if (_args[_i] == null) {
        _statement.bindNull(_i + 1);
      } else {
        _statement.bindString(_i + 1, _args[_i]);
      }
    }
    return _statement;
  }

  private static Trip __first(final List<Trip> _list) {
    return _list.isEmpty() ? null : _list.get(0);
  }

  /**
   * Blocking one-shot run: asserts no suspending transaction, reads all rows, then releases the
   * query even if reading throws.
   */
  private List<Trip> __list(final RoomSQLiteQuery _statement) {
    __db.assertNotSuspendingTransaction();
    try {
      return __read(_statement);
    } finally {
      _statement.release();
    }
  }

  /**
   * The query lives as long as the callable, re-run on every change to the Trip table and released
   * on finalization.
   */
  private LiveData<List<Trip>> __liveData(final RoomSQLiteQuery _statement) {
    return __db.getInvalidationTracker().createLiveData(new String[]{"Trip"}, false, new Callable<List<Trip>>() {
      @Override
      public List<Trip> call() throws Exception {
        return __read(_statement);
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * Maps every row and closes the cursor; the caller owns the query and releases it.
   */
  private List<Trip> __read(final RoomSQLiteQuery _statement) {
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfTripName = CursorUtil.getColumnIndexOrThrow(_cursor, "tripName");
      final int _cursorIndexOfFlightIds = CursorUtil.getColumnIndexOrThrow(_cursor, "flightIds");
      final List<Trip> _result = new ArrayList<Trip>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        // Each Trip is filled through its setters, with id read from the cursor as an int.
        final Trip _item = new Trip();
        _item.setId(_cursor.getInt(_cursorIndexOfId));
        _item.setTripName(_cursor.getString(_cursorIndexOfTripName));
        _item.setFlightIds(Converters.toStringMutableList(_cursor.getString(_cursorIndexOfFlightIds)));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
    }
  }
}
