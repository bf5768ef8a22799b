/*
 * Stores and reads layovers, each a row linking a start flight id to an end flight id. Inserts and
 * deletes each run in their own transaction. The reads share __read to turn rows into Layover
 * objects, and getAllForFlightIds finds every layover that touches any of the given flights.
 */
package com.cysanor.theflighttracker.database.dal;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.cysanor.theflighttracker.database.models.Layover;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Data access for the `layover` table (the interface's layovers, with flightIdOrigin and
 * flightIdDestination as startFlight and endFlight). A null id lets SQLite assign the key.
 */
public final class LayoverDao_Impl implements LayoverDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<Layover> __insertionAdapterOfLayover;

  private final EntityDeletionOrUpdateAdapter<Layover> __deletionAdapterOfLayover;

  /**
   * A reusable compiled DELETE FROM layover, taken with acquire and handed back with release
   * around each deleteAll.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public LayoverDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfLayover = new EntityInsertionAdapter<Layover>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR ABORT INTO `layover` (`id`,`startFlight`,`endFlight`) VALUES (?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Layover value) {
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getId());
        }
        // startFlight and endFlight go through bindString, which rejects null, so both must be set
        // before inserting.
        stmt.bindString(2, value.getStartFlight());
        stmt.bindString(3, value.getEndFlight());
      }
    };
    this.__deletionAdapterOfLayover = new EntityDeletionOrUpdateAdapter<Layover>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `layover` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Layover value) {
        // With a null id the WHERE becomes id = NULL, which is never true, so an unsaved layover
        // deletes nothing.
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getId());
        }
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM layover";
      }
    };
  }

  @Override
  public long insert(final Layover layover) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns the new row's SQLite row id. On a constraint conflict the insert throws and the
      // transaction rolls back.
      long _result = __insertionAdapterOfLayover.insertAndReturnId(layover);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<Long> insert(final List<Layover> layover) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Ids come back in the same order as the input list, and one failing row rolls back the
      // whole batch.
      List<Long> _result = __insertionAdapterOfLayover.insertAndReturnIdsList(layover);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final List<Layover> layovers) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // All deletions share one transaction, so they succeed or fail together.
      __deletionAdapterOfLayover.handleMultiple(layovers);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final Layover layover) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfLayover.handle(layover);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // The statement is acquired before the transaction and released in finally after it ends, so
    // it goes back to the shared slot even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      // The count of deleted rows is dropped, as deleteAll returns nothing.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public List<Layover> getAll() {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM layover", 0);
    __db.assertNotSuspendingTransaction();
    try {
      return __read(_statement);
    } finally {
      _statement.release();
    }
  }

  @Override
  public LiveData<List<Layover>> getAllLiveData() {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM layover", 0);
    // The LiveData reruns __read each time the layover table changes, so the statement is kept and
    // released only in finalize.
    return __db.getInvalidationTracker().createLiveData(new String[]{"layover"}, false, new Callable<List<Layover>>() {
      @Override
      public List<Layover> call() throws Exception {
        return __read(_statement);
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * The id list is bound twice: once for startFlight and once for endFlight.
   */
  @Override
  public List<Layover> getAllForFlightIds(final List<String> flightIds) {
    // For ids [F1, F2] the SQL ends in startFlight IN (?,?) OR endFlight IN (?,?), with F1, F2,
    // F1, F2 bound at positions 1 to 4.
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT * FROM layover WHERE startFlight IN (");
    StringUtil.appendPlaceholders(_stringBuilder, flightIds.size());
    _stringBuilder.append(") OR endFlight IN (");
    StringUtil.appendPlaceholders(_stringBuilder, flightIds.size());
    _stringBuilder.append(")");
    // Twice the list size, since each id fills one placeholder in each IN list.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_stringBuilder.toString(), 2 * flightIds.size());
    int _argIndex = 1;
    // _argIndex is not reset between passes, so the second pass continues at size + 1 and fills
    // the endFlight list.
    for (int _pass = 0; _pass < 2; _pass++) {
      for (String _item : flightIds) {
        if (_item == null) {
          _statement.bindNull(_argIndex);
        } else {
          _statement.bindString(_argIndex, _item);
        }
        _argIndex ++;
      }
    }
    __db.assertNotSuspendingTransaction();
    try {
      // A layover whose start and end flights are both in the list matches both conditions but
      // comes back once, since the WHERE selects each row at most once.
      return __read(_statement);
    } finally {
      _statement.release();
    }
  }

  /**
   * Column indexes are looked up once by name before the loop; the caller owns the statement and
   * releases it.
   */
  private List<Layover> __read(final RoomSQLiteQuery _statement) {
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfStartFlight = CursorUtil.getColumnIndexOrThrow(_cursor, "startFlight");
      final int _cursorIndexOfEndFlight = CursorUtil.getColumnIndexOrThrow(_cursor, "endFlight");
      final List<Layover> _result = new ArrayList<Layover>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        // The id is checked for SQL NULL so that it maps to a null Long rather than a number.
        final Long _tmpId = _cursor.isNull(_cursorIndexOfId) ? null : _cursor.getLong(_cursorIndexOfId);
        _result.add(new Layover(_tmpId, _cursor.getString(_cursorIndexOfStartFlight), _cursor.getString(_cursorIndexOfEndFlight)));
      }
      return _result;
    } finally {
      _cursor.close();
    }
  }
}
