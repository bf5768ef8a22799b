/*
 * Reads one row of the `timezone` table of a Room database by its integer id and maps it to a
 * Timezone, or returns null when no row has that id.
 */
package com.cysanor.theflighttracker.database.dal;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import com.cysanor.theflighttracker.database.models.Timezone;

public final class TimezoneDao_Impl implements TimezoneDao {
  private final RoomDatabase __db;

  public TimezoneDao_Impl(RoomDatabase __db) {
    this.__db = __db;
  }

  @Override
  public Timezone loadTimezoneStringWithId(final int timezoneId) {
    final String _sql = "SELECT * FROM timezone WHERE id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The int id is widened to long for binding, so every int value is passed unchanged.
    _statement.bindLong(_argIndex, timezoneId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final Timezone _result;
      // Only the first row is read. An empty cursor leads to the null result below.
      if(_cursor.moveToFirst()) {
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final String _tmpName;
        // A NULL name column becomes a null name, and the Timezone is still returned.
        if (_cursor.isNull(_cursorIndexOfName)) {
          _tmpName = null;
        } else {
          _tmpName = _cursor.getString(_cursorIndexOfName);
        }
        _result = new Timezone(_tmpId,_tmpName);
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
