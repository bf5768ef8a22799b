/*
 * Looks up a single seat map row in the `seat_map` table of a Room database, either by aircraft id
 * or by airline id. Both methods bind one key, run the query and read only the first row into a
 * new SeatMap. They return null when nothing matches, and they free the cursor and query in a
 * finally block.
 */
package com.cysanor.theflighttracker.database.dal;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import com.cysanor.theflighttracker.database.models.SeatMap;

public final class SeatMapDao_Impl implements SeatMapDao {
  private final RoomDatabase __db;

  public SeatMapDao_Impl(RoomDatabase __db) {
    this.__db = __db;
  }

  /**
   * Finds the seat map whose aircraft_id equals the argument.
   */
  @Override
  public SeatMap loadSeatMapForAircraftId(final String aircraftId) {
    final String _sql = "SELECT * FROM seat_map WHERE aircraft_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null argument is bound as SQL NULL. In SQL, `aircraft_id = NULL` is never true, so a null
    // id always yields a null result rather than matching rows with no aircraft id.
    if (aircraftId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, aircraftId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Columns are located by name, so the query's column order does not matter. A missing column
      // throws.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfAirlineId = CursorUtil.getColumnIndexOrThrow(_cursor, "airline_id");
      final int _cursorIndexOfAircraftId = CursorUtil.getColumnIndexOrThrow(_cursor, "aircraft_id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
      final SeatMap _result;
      // The query has no ORDER BY. When several rows match, the one returned is whichever SQLite
      // yields first.
      if(_cursor.moveToFirst()) {
        final int _tmpId;
        // The id is read as a primitive int and is never treated as null.
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final String _tmpAirlineId;
        if (_cursor.isNull(_cursorIndexOfAirlineId)) {
          _tmpAirlineId = null;
        } else {
          _tmpAirlineId = _cursor.getString(_cursorIndexOfAirlineId);
        }
        final String _tmpAircraftId;
        if (_cursor.isNull(_cursorIndexOfAircraftId)) {
          _tmpAircraftId = null;
        } else {
          _tmpAircraftId = _cursor.getString(_cursorIndexOfAircraftId);
        }
        final String _tmpName;
        if (_cursor.isNull(_cursorIndexOfName)) {
          _tmpName = null;
        } else {
          _tmpName = _cursor.getString(_cursorIndexOfName);
        }
        final String _tmpUrl;
        if (_cursor.isNull(_cursorIndexOfUrl)) {
          _tmpUrl = null;
        } else {
          _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
        }
        // Arguments follow SeatMap's constructor order: id, airline id, aircraft id, name, url.
        _result = new SeatMap(_tmpId,_tmpAirlineId,_tmpAircraftId,_tmpName,_tmpUrl);
      } else {
        // No match gives null, so callers must check the result.
        _result = null;
      }
      return _result;
    } finally {
      // The cursor and the pooled query are freed even if reading a column throws.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Same lookup keyed on airline_id. It has the same first-row-only rule and returns null when
   * nothing matches.
   */
  @Override
  public SeatMap loadSeatMapForAirlineId(final String airlineId) {
    final String _sql = "SELECT * FROM seat_map WHERE airline_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null airline id never matches any row under SQL equality, so the method then returns null.
    if (airlineId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, airlineId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfAirlineId = CursorUtil.getColumnIndexOrThrow(_cursor, "airline_id");
      final int _cursorIndexOfAircraftId = CursorUtil.getColumnIndexOrThrow(_cursor, "aircraft_id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
      final SeatMap _result;
      // Only the first matching row is returned. Any other seat maps for the same airline are not
      // reached through this method.
      if(_cursor.moveToFirst()) {
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final String _tmpAirlineId;
        if (_cursor.isNull(_cursorIndexOfAirlineId)) {
          _tmpAirlineId = null;
        } else {
          _tmpAirlineId = _cursor.getString(_cursorIndexOfAirlineId);
        }
        final String _tmpAircraftId;
        if (_cursor.isNull(_cursorIndexOfAircraftId)) {
          _tmpAircraftId = null;
        } else {
          _tmpAircraftId = _cursor.getString(_cursorIndexOfAircraftId);
        }
        final String _tmpName;
        if (_cursor.isNull(_cursorIndexOfName)) {
          _tmpName = null;
        } else {
          _tmpName = _cursor.getString(_cursorIndexOfName);
        }
        final String _tmpUrl;
        if (_cursor.isNull(_cursorIndexOfUrl)) {
          _tmpUrl = null;
        } else {
          _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
        }
        _result = new SeatMap(_tmpId,_tmpAirlineId,_tmpAircraftId,_tmpName,_tmpUrl);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
