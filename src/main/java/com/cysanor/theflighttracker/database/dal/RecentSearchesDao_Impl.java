/*
 * Stores SearchV2Model rows in the `searches` table of a Room database and reads them back. The
 * constructor builds three adapters once, for insert, delete-by-id and update-by-id, plus one
 * shared statement for delete-all. Each adapter turns a model into bound parameters. Every write
 * runs in its own transaction, which is marked successful only after the statement returns. Each
 * read builds a fresh query and maps every cursor row into a new SearchV2Model, converting date,
 * toolbar state and instant through Converters. The bind order and the read mapping follow the
 * same ten-column layout, so a column change has to be made in both places.
 */
package com.cysanor.theflighttracker.database.dal;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.cysanor.theflighttracker.bll.flights.flightsapiv2.SearchV2Model;
import com.cysanor.theflighttracker.features.search.SearchFragment;
import com.cysanor.theflighttracker.util.Converters;

import java.util.ArrayList;
import java.util.List;

import org.threeten.bp.Instant;
import org.threeten.bp.LocalDate;

/**
 * Every public method first calls Room's assertNotSuspendingTransaction. This check rejects the
 * blocking call if it is made while a coroutine-based transaction is open on the database.
 */
public final class RecentSearchesDao_Impl implements RecentSearchesDao {
  /**
   * All adapters and queries are bound to this database. Its transactions wrap every write.
   */
  private final RoomDatabase __db;

  /**
   * Binds the ten placeholders in the same order as the column list of its INSERT statement.
   */
  private final EntityInsertionAdapter<SearchV2Model> __insertionAdapterOfSearchV2Model;

  private final EntityDeletionOrUpdateAdapter<SearchV2Model> __deletionAdapterOfSearchV2Model;

  private final EntityDeletionOrUpdateAdapter<SearchV2Model> __updateAdapterOfSearchV2Model;

  private final SharedSQLiteStatement __preparedStmtOfClearRecentSearches;

  public RecentSearchesDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfSearchV2Model = new EntityInsertionAdapter<SearchV2Model>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL, so a new model can be inserted without choosing
        // a key. When the id column is the integer primary key, SQLite then assigns one. For
        // example, id 0 is stored as NULL and id 7 is stored as 7. OR ABORT makes a constraint
        // conflict abort the statement and throw.
        return "INSERT OR ABORT INTO `searches` (`id`,`departureId`,`arrivalId`,`airlineCode`,`flightCodeAirlineCode`,`flightCodeNumber`,`date`,`departing`,`state`,`updatedDate`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SearchV2Model value) {
        // The id is a primitive long, so it is always bound as a value, never as NULL.
        stmt.bindLong(1, value.getId());
        if (value.getDepartureId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getDepartureId());
        }
        if (value.getArrivalId() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getArrivalId());
        }
        if (value.getAirlineCode() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getAirlineCode());
        }
        if (value.getFlightCodeAirlineCode() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getFlightCodeAirlineCode());
        }
        // The flight number is a nullable Integer. A present value is widened to long for binding.
        if (value.getFlightCodeNumber() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindLong(6, value.getFlightCodeNumber());
        }
        // The date is stored as the text Converters produces. A null result from the converter is
        // stored as SQL NULL.
        final String _tmp = Converters.LocalDateToString(value.getDate());
        if (_tmp == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, _tmp);
        }
        // The boolean is stored as 1 or 0. The readers below treat any non-zero value as true.
        final int _tmp_1 = value.getDeparting() ? 1 : 0;
        stmt.bindLong(8, _tmp_1);
        final String _tmp_2 = Converters.ToolbarStateToString(value.getState());
        if (_tmp_2 == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, _tmp_2);
        }
        // updatedDate is stored as text. The descending sort below therefore compares these
        // strings, not real instants.
        final String _tmp_3 = Converters.InstantToString(value.getUpdatedDate());
        if (_tmp_3 == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, _tmp_3);
        }
      }
    };
    // Matches rows by id alone. All other fields of the passed model are ignored.
    this.__deletionAdapterOfSearchV2Model = new EntityDeletionOrUpdateAdapter<SearchV2Model>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `searches` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SearchV2Model value) {
        stmt.bindLong(1, value.getId());
      }
    };
    // Binds eleven parameters: the ten column values, then the id again for the WHERE clause.
    this.__updateAdapterOfSearchV2Model = new EntityDeletionOrUpdateAdapter<SearchV2Model>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `searches` SET `id` = ?,`departureId` = ?,`arrivalId` = ?,`airlineCode` = ?,`flightCodeAirlineCode` = ?,`flightCodeNumber` = ?,`date` = ?,`departing` = ?,`state` = ?,`updatedDate` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SearchV2Model value) {
        stmt.bindLong(1, value.getId());
        if (value.getDepartureId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getDepartureId());
        }
        if (value.getArrivalId() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getArrivalId());
        }
        if (value.getAirlineCode() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getAirlineCode());
        }
        if (value.getFlightCodeAirlineCode() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getFlightCodeAirlineCode());
        }
        if (value.getFlightCodeNumber() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindLong(6, value.getFlightCodeNumber());
        }
        final String _tmp = Converters.LocalDateToString(value.getDate());
        if (_tmp == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, _tmp);
        }
        final int _tmp_1 = value.getDeparting() ? 1 : 0;
        stmt.bindLong(8, _tmp_1);
        final String _tmp_2 = Converters.ToolbarStateToString(value.getState());
        if (_tmp_2 == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, _tmp_2);
        }
        final String _tmp_3 = Converters.InstantToString(value.getUpdatedDate());
        if (_tmp_3 == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, _tmp_3);
        }
        // The same id fills both SET id and WHERE id, so an update rewrites the row in place and
        // never moves it to another key.
        stmt.bindLong(11, value.getId());
      }
    };
    // One statement is compiled once and handed out through acquire and release. Each acquire must
    // be paired with a release.
    this.__preparedStmtOfClearRecentSearches = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM searches";
        return _query;
      }
    };
  }

  /**
   * Returns the row id reported by insertAndReturnId. If the insert throws, for example on an OR
   * ABORT conflict, setTransactionSuccessful is skipped. endTransaction then rolls the change back
   * and the exception reaches the caller.
   */
  @Override
  public long insertRecentSearch(final SearchV2Model search) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      long _result = __insertionAdapterOfSearchV2Model.insertAndReturnId(search);
      // Must come before endTransaction. Without it, endTransaction rolls back the insert that has
      // just run.
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Deletes the row whose id equals search.getId(). If no row has that id, nothing changes and no
   * error is raised.
   */
  @Override
  public void deleteRecentSearch(final SearchV2Model search) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfSearchV2Model.handle(search);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Overwrites every column of the row with the model's id. If that id is absent, no row changes.
   */
  @Override
  public void updateRecentSearch(final SearchV2Model search) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfSearchV2Model.handle(search);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Removes every row from `searches` inside a single transaction.
   */
  @Override
  public void clearRecentSearches() {
    __db.assertNotSuspendingTransaction();
    // The statement is acquired before the transaction opens. It is released in the finally block
    // after the transaction ends, so it goes back even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfClearRecentSearches.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfClearRecentSearches.release(_stmt);
    }
  }

  /**
   * Returns every search with no ORDER BY, so the order is whatever SQLite yields. An empty table
   * gives an empty list, not null.
   */
  @Override
  public List<SearchV2Model> recentSearches() {
    final String _sql = "SELECT * FROM searches";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up by name once before the loop. A missing column throws here,
      // before any row is read.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfDepartureId = CursorUtil.getColumnIndexOrThrow(_cursor, "departureId");
      final int _cursorIndexOfArrivalId = CursorUtil.getColumnIndexOrThrow(_cursor, "arrivalId");
      final int _cursorIndexOfAirlineCode = CursorUtil.getColumnIndexOrThrow(_cursor, "airlineCode");
      final int _cursorIndexOfFlightCodeAirlineCode = CursorUtil.getColumnIndexOrThrow(_cursor, "flightCodeAirlineCode");
      final int _cursorIndexOfFlightCodeNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "flightCodeNumber");
      final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
      final int _cursorIndexOfDeparting = CursorUtil.getColumnIndexOrThrow(_cursor, "departing");
      final int _cursorIndexOfState = CursorUtil.getColumnIndexOrThrow(_cursor, "state");
      final int _cursorIndexOfUpdatedDate = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedDate");
      // The list is sized to the row count up front, so it does not grow while rows are added.
      final List<SearchV2Model> _result = new ArrayList<SearchV2Model>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final SearchV2Model _item;
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        final String _tmpDepartureId;
        if (_cursor.isNull(_cursorIndexOfDepartureId)) {
          _tmpDepartureId = null;
        } else {
          _tmpDepartureId = _cursor.getString(_cursorIndexOfDepartureId);
        }
        final String _tmpArrivalId;
        if (_cursor.isNull(_cursorIndexOfArrivalId)) {
          _tmpArrivalId = null;
        } else {
          _tmpArrivalId = _cursor.getString(_cursorIndexOfArrivalId);
        }
        final String _tmpAirlineCode;
        if (_cursor.isNull(_cursorIndexOfAirlineCode)) {
          _tmpAirlineCode = null;
        } else {
          _tmpAirlineCode = _cursor.getString(_cursorIndexOfAirlineCode);
        }
        final String _tmpFlightCodeAirlineCode;
        if (_cursor.isNull(_cursorIndexOfFlightCodeAirlineCode)) {
          _tmpFlightCodeAirlineCode = null;
        } else {
          _tmpFlightCodeAirlineCode = _cursor.getString(_cursorIndexOfFlightCodeAirlineCode);
        }
        // Checked for NULL first, so a missing flight number stays null instead of taking the
        // cursor's numeric default.
        final Integer _tmpFlightCodeNumber;
        if (_cursor.isNull(_cursorIndexOfFlightCodeNumber)) {
          _tmpFlightCodeNumber = null;
        } else {
          _tmpFlightCodeNumber = _cursor.getInt(_cursorIndexOfFlightCodeNumber);
        }
        final LocalDate _tmpDate;
        final String _tmp;
        // Read with no null check. Converters receives the raw value and decides what a NULL date
        // becomes.
        _tmp = _cursor.getString(_cursorIndexOfDate);
        _tmpDate = Converters.StringToLocalDate(_tmp);
        final boolean _tmpDeparting;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfDeparting);
        // Any non-zero value counts as true. For example, 1 gives true and 0 gives false.
        _tmpDeparting = _tmp_1 != 0;
        final SearchFragment.ToolbarState _tmpState;
        final String _tmp_2;
        _tmp_2 = _cursor.getString(_cursorIndexOfState);
        _tmpState = Converters.StringToToolbarState(_tmp_2);
        final Instant _tmpUpdatedDate;
        final String _tmp_3;
        _tmp_3 = _cursor.getString(_cursorIndexOfUpdatedDate);
        _tmpUpdatedDate = Converters.StringToInstant(_tmp_3);
        // Arguments follow the constructor's parameter order, which differs from nothing but must
        // stay matched to it if the model changes.
        _item = new SearchV2Model(_tmpId,_tmpDepartureId,_tmpArrivalId,_tmpAirlineCode,_tmpFlightCodeAirlineCode,_tmpFlightCodeNumber,_tmpDate,_tmpDeparting,_tmpState,_tmpUpdatedDate);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Closing the cursor and releasing the query happen in finally, so both are freed even when
      // a converter throws partway through.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Same mapping as recentSearches, but rows are ordered by updatedDate descending. Because that
   * column holds text, "newest first" holds only if the Converters format sorts chronologically as
   * a string.
   */
  @Override
  public List<SearchV2Model> recentSearchesSortedByDateDescending() {
    final String _sql = "SELECT * FROM searches ORDER BY updatedDate DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfDepartureId = CursorUtil.getColumnIndexOrThrow(_cursor, "departureId");
      final int _cursorIndexOfArrivalId = CursorUtil.getColumnIndexOrThrow(_cursor, "arrivalId");
      final int _cursorIndexOfAirlineCode = CursorUtil.getColumnIndexOrThrow(_cursor, "airlineCode");
      final int _cursorIndexOfFlightCodeAirlineCode = CursorUtil.getColumnIndexOrThrow(_cursor, "flightCodeAirlineCode");
      final int _cursorIndexOfFlightCodeNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "flightCodeNumber");
      final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
      final int _cursorIndexOfDeparting = CursorUtil.getColumnIndexOrThrow(_cursor, "departing");
      final int _cursorIndexOfState = CursorUtil.getColumnIndexOrThrow(_cursor, "state");
      final int _cursorIndexOfUpdatedDate = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedDate");
      // An empty table yields an empty list.
      final List<SearchV2Model> _result = new ArrayList<SearchV2Model>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final SearchV2Model _item;
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        final String _tmpDepartureId;
        if (_cursor.isNull(_cursorIndexOfDepartureId)) {
          _tmpDepartureId = null;
        } else {
          _tmpDepartureId = _cursor.getString(_cursorIndexOfDepartureId);
        }
        final String _tmpArrivalId;
        if (_cursor.isNull(_cursorIndexOfArrivalId)) {
          _tmpArrivalId = null;
        } else {
          _tmpArrivalId = _cursor.getString(_cursorIndexOfArrivalId);
        }
        final String _tmpAirlineCode;
        if (_cursor.isNull(_cursorIndexOfAirlineCode)) {
          _tmpAirlineCode = null;
        } else {
          _tmpAirlineCode = _cursor.getString(_cursorIndexOfAirlineCode);
        }
        final String _tmpFlightCodeAirlineCode;
        if (_cursor.isNull(_cursorIndexOfFlightCodeAirlineCode)) {
          _tmpFlightCodeAirlineCode = null;
        } else {
          _tmpFlightCodeAirlineCode = _cursor.getString(_cursorIndexOfFlightCodeAirlineCode);
        }
        final Integer _tmpFlightCodeNumber;
        if (_cursor.isNull(_cursorIndexOfFlightCodeNumber)) {
          _tmpFlightCodeNumber = null;
        } else {
          _tmpFlightCodeNumber = _cursor.getInt(_cursorIndexOfFlightCodeNumber);
        }
        final LocalDate _tmpDate;
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfDate);
        _tmpDate = Converters.StringToLocalDate(_tmp);
        final boolean _tmpDeparting;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfDeparting);
        _tmpDeparting = _tmp_1 != 0;
        final SearchFragment.ToolbarState _tmpState;
        final String _tmp_2;
        _tmp_2 = _cursor.getString(_cursorIndexOfState);
        _tmpState = Converters.StringToToolbarState(_tmp_2);
        final Instant _tmpUpdatedDate;
        final String _tmp_3;
        _tmp_3 = _cursor.getString(_cursorIndexOfUpdatedDate);
        _tmpUpdatedDate = Converters.StringToInstant(_tmp_3);
        _item = new SearchV2Model(_tmpId,_tmpDepartureId,_tmpArrivalId,_tmpAirlineCode,_tmpFlightCodeAirlineCode,_tmpFlightCodeNumber,_tmpDate,_tmpDeparting,_tmpState,_tmpUpdatedDate);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns the search whose id matches, or null when none does.
   */
  @Override
  public SearchV2Model getRecentSearchById(final long searchId) {
    final String _sql = "SELECT * FROM searches WHERE id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The single placeholder is bound at index 1.
    _statement.bindLong(_argIndex, searchId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfDepartureId = CursorUtil.getColumnIndexOrThrow(_cursor, "departureId");
      final int _cursorIndexOfArrivalId = CursorUtil.getColumnIndexOrThrow(_cursor, "arrivalId");
      final int _cursorIndexOfAirlineCode = CursorUtil.getColumnIndexOrThrow(_cursor, "airlineCode");
      final int _cursorIndexOfFlightCodeAirlineCode = CursorUtil.getColumnIndexOrThrow(_cursor, "flightCodeAirlineCode");
      final int _cursorIndexOfFlightCodeNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "flightCodeNumber");
      final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
      final int _cursorIndexOfDeparting = CursorUtil.getColumnIndexOrThrow(_cursor, "departing");
      final int _cursorIndexOfState = CursorUtil.getColumnIndexOrThrow(_cursor, "state");
      final int _cursorIndexOfUpdatedDate = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedDate");
      final SearchV2Model _result;
      // Only the first row is read. A second row with the same id, if any existed, would be
      // ignored.
      if(_cursor.moveToFirst()) {
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        final String _tmpDepartureId;
        if (_cursor.isNull(_cursorIndexOfDepartureId)) {
          _tmpDepartureId = null;
        } else {
          _tmpDepartureId = _cursor.getString(_cursorIndexOfDepartureId);
        }
        final String _tmpArrivalId;
        if (_cursor.isNull(_cursorIndexOfArrivalId)) {
          _tmpArrivalId = null;
        } else {
          _tmpArrivalId = _cursor.getString(_cursorIndexOfArrivalId);
        }
        final String _tmpAirlineCode;
        if (_cursor.isNull(_cursorIndexOfAirlineCode)) {
          _tmpAirlineCode = null;
        } else {
          _tmpAirlineCode = _cursor.getString(_cursorIndexOfAirlineCode);
        }
        final String _tmpFlightCodeAirlineCode;
        if (_cursor.isNull(_cursorIndexOfFlightCodeAirlineCode)) {
          _tmpFlightCodeAirlineCode = null;
        } else {
          _tmpFlightCodeAirlineCode = _cursor.getString(_cursorIndexOfFlightCodeAirlineCode);
        }
        final Integer _tmpFlightCodeNumber;
        if (_cursor.isNull(_cursorIndexOfFlightCodeNumber)) {
          _tmpFlightCodeNumber = null;
        } else {
          _tmpFlightCodeNumber = _cursor.getInt(_cursorIndexOfFlightCodeNumber);
        }
        final LocalDate _tmpDate;
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfDate);
        _tmpDate = Converters.StringToLocalDate(_tmp);
        final boolean _tmpDeparting;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfDeparting);
        _tmpDeparting = _tmp_1 != 0;
        final SearchFragment.ToolbarState _tmpState;
        final String _tmp_2;
        _tmp_2 = _cursor.getString(_cursorIndexOfState);
        _tmpState = Converters.StringToToolbarState(_tmp_2);
        final Instant _tmpUpdatedDate;
        final String _tmp_3;
        _tmp_3 = _cursor.getString(_cursorIndexOfUpdatedDate);
        _tmpUpdatedDate = Converters.StringToInstant(_tmp_3);
        _result = new SearchV2Model(_tmpId,_tmpDepartureId,_tmpArrivalId,_tmpAirlineCode,_tmpFlightCodeAirlineCode,_tmpFlightCodeNumber,_tmpDate,_tmpDeparting,_tmpState,_tmpUpdatedDate);
      } else {
        // No matching row gives null, not an exception, so callers must check the result.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
