/*
 * Implements the boarding-pass DAO on Room. The constructor builds one insert, one delete and one
 * update adapter, and each write method runs its adapter inside its own transaction. Every read
 * binds its arguments into a RoomSQLiteQuery and passes it to __read, which turns each cursor row
 * into a FlightBoardingPass. Lookups for one flight share the query from __forFlight and keep only
 * the first row through __first. Blocking reads release their query when they return, while the
 * Flow and LiveData reads keep it to re-run on each change to the FlightBoardingPass table.
 */
package com.cysanor.theflighttracker.database.dal;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.cysanor.theflighttracker.features.boardingpass.FlightBoardingPass;
import com.cysanor.theflighttracker.util.ConvertersV2;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import kotlinx.coroutines.flow.Flow;

/**
 * Data access for the `FlightBoardingPass` table (the interface's map_boarding_passes). Passes are
 * found by their flightId column; the parsed pass is stored as ConvertersV2 JSON.
 */
public final class MapBoardingPassDao_Impl implements MapBoardingPassDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<FlightBoardingPass> __insertionAdapterOfFlightBoardingPass;

  private final EntityDeletionOrUpdateAdapter<FlightBoardingPass> __deletionAdapterOfFlightBoardingPass;

  private final EntityDeletionOrUpdateAdapter<FlightBoardingPass> __updateAdapterOfFlightBoardingPass;

  public MapBoardingPassDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // Insert adapter: nullif turns an id of 0 into NULL so SQLite picks the key, and OR REPLACE
    // overwrites the row already holding a given id, e.g. id 0 adds a row while id 5 rewrites row
    // 5.
    this.__insertionAdapterOfFlightBoardingPass = new EntityInsertionAdapter<FlightBoardingPass>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `FlightBoardingPass` (`id`,`flightId`,`boardingPass`) VALUES (nullif(?, 0),?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, FlightBoardingPass value) {
        stmt.bindLong(1, value.getId());
        stmt.bindString(2, value.getFlightId());
        stmt.bindString(3, ConvertersV2.fromMapBoardingPassInfo(value.getBoardingPass()));
      }
    };
    this.__deletionAdapterOfFlightBoardingPass = new EntityDeletionOrUpdateAdapter<FlightBoardingPass>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `FlightBoardingPass` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, FlightBoardingPass value) {
        stmt.bindLong(1, value.getId());
      }
    };
    // The id is bound twice, as the new value and in the WHERE clause, so an update never moves a
    // row to another key; OR ABORT makes a constraint conflict fail the statement.
    this.__updateAdapterOfFlightBoardingPass = new EntityDeletionOrUpdateAdapter<FlightBoardingPass>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `FlightBoardingPass` SET `id` = ?,`flightId` = ?,`boardingPass` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, FlightBoardingPass value) {
        stmt.bindLong(1, value.getId());
        stmt.bindString(2, value.getFlightId());
        stmt.bindString(3, ConvertersV2.fromMapBoardingPassInfo(value.getBoardingPass()));
        stmt.bindLong(4, value.getId());
      }
    };
  }

  @Override
  public long insertPass(final FlightBoardingPass pass) {
    // Room rejects this blocking call on a thread inside a suspending transaction; otherwise the
    // insert gets a transaction of its own, rolled back by endTransaction if it throws before
    // being marked successful.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns the row id SQLite gives the inserted row.
      long _result = __insertionAdapterOfFlightBoardingPass.insertAndReturnId(pass);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deletePass(final FlightBoardingPass pass) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Deletes the row whose id equals the pass's id; a pass with no stored row deletes nothing
      // and raises no error.
      __deletionAdapterOfFlightBoardingPass.handle(pass);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deletePasses(final List<FlightBoardingPass> pass) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Each pass is deleted by its id within this one transaction, so a failure part-way commits
      // none of them.
      __deletionAdapterOfFlightBoardingPass.handleMultiple(pass);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updatePass(final FlightBoardingPass pass) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfFlightBoardingPass.handle(pass);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public FlightBoardingPass passForFlightSequential(final String flightId) {
    // Blocking lookup returning the first row for flightId or null; a null flightId binds NULL,
    // which `=` never matches, so it also returns null.
    final RoomSQLiteQuery _statement = __forFlight(flightId);
    __db.assertNotSuspendingTransaction();
    try {
      return __first(__read(_statement));
    } finally {
      _statement.release();
    }
  }

  @Override
  public Flow<FlightBoardingPass> passForFlightFlow(final String flightId) {
    final RoomSQLiteQuery _statement = __forFlight(flightId);
    // Runs outside a transaction (false) and re-runs the same bound query whenever the
    // FlightBoardingPass table changes.
    return CoroutinesRoom.createFlow(__db, false, new String[]{"FlightBoardingPass"}, new Callable<FlightBoardingPass>() {
      @Override
      public FlightBoardingPass call() throws Exception {
        return __first(__read(_statement));
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public LiveData<FlightBoardingPass> passForFlight(final String flightId) {
    final RoomSQLiteQuery _statement = __forFlight(flightId);
    // While observed, the LiveData re-runs the query after each change to FlightBoardingPass; the
    // query stays acquired until the callable is finalized.
    return __db.getInvalidationTracker().createLiveData(new String[]{"FlightBoardingPass"}, false, new Callable<FlightBoardingPass>() {
      @Override
      public FlightBoardingPass call() throws Exception {
        return __first(__read(_statement));
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public List<FlightBoardingPass> passesForFlights(final List<String> flightIds) {
    // One placeholder per id, e.g. three ids give IN (?,?,?) bound at positions 1 to 3; an empty
    // list gives IN (), which SQLite matches to no row.
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT * FROM FlightBoardingPass WHERE flightId IN (");
    StringUtil.appendPlaceholders(_stringBuilder, flightIds.size());
    _stringBuilder.append(")");
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_stringBuilder.toString(), flightIds.size());
    int _argIndex = 1;
    for (String _item : flightIds) {
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, _item);
      }
      _argIndex ++;
    }
    __db.assertNotSuspendingTransaction();
    try {
      return __read(_statement);
    } finally {
      _statement.release();
    }
  }

  @Override
  public LiveData<List<FlightBoardingPass>> allPasses() {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM FlightBoardingPass", 0);
    return __db.getInvalidationTracker().createLiveData(new String[]{"FlightBoardingPass"}, false, new Callable<List<FlightBoardingPass>>() {
      @Override
      public List<FlightBoardingPass> call() throws Exception {
        return __read(_statement);
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * Builds the flightId lookup shared by the three single-pass reads; the caller owns the returned
   * query and must release it.
   */
  private static RoomSQLiteQuery __forFlight(final String flightId) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM FlightBoardingPass WHERE flightId = ?", 1);
    if (flightId == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, flightId);
    }
    return _statement;
  }

  /**
   * Keeps only the first row; the query has no ORDER BY, so which row comes first when several
   * share a flightId is up to SQLite.
   */
  private static FlightBoardingPass __first(final List<FlightBoardingPass> _list) {
    return _list.isEmpty() ? null : _list.get(0);
  }

  /**
   * Closes the cursor but leaves releasing the query to its caller, so the live reads can run the
   * same query again.
   */
  private List<FlightBoardingPass> __read(final RoomSQLiteQuery _statement) {
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up by name once per run and throw if a column is missing from
      // the result.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfFlightId = CursorUtil.getColumnIndexOrThrow(_cursor, "flightId");
      final int _cursorIndexOfBoardingPass = CursorUtil.getColumnIndexOrThrow(_cursor, "boardingPass");
      final List<FlightBoardingPass> _result = new ArrayList<FlightBoardingPass>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        // The stored boardingPass text is converted back into a MapBoardingPassInfo with
        // ConvertersV2, the reverse of the conversion in the write adapters.
        _result.add(new FlightBoardingPass(_cursor.getLong(_cursorIndexOfId), _cursor.getString(_cursorIndexOfFlightId), ConvertersV2.toMapBoardingPassInfo(_cursor.getString(_cursorIndexOfBoardingPass))));
      }
      return _result;
    } finally {
      _cursor.close();
    }
  }
}
