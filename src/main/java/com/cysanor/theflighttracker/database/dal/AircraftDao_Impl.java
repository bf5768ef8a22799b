/*
 * Looks up one aircraft by id. The id is bound as the single argument, the first matching row is
 * mapped column by column into an Aircraft, and the cursor and pooled statement are released
 * whether or not mapping succeeds. Static helpers turn SQL NULL into a Java null for text, integer
 * and float columns.
 */
package com.cysanor.theflighttracker.database.dal;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import com.cysanor.theflighttracker.database.models.Aircraft;

/**
 * Read-only lookup in the aircraft table.
 */
public final class AircraftDao_Impl implements AircraftDao {
  private final RoomDatabase __db;

  public AircraftDao_Impl(RoomDatabase __db) {
    this.__db = __db;
  }

  /**
   * Returns the row for this id, or null when none exists.
   */
  @Override
  public Aircraft loadAircraftWithId(final String id) {
    final String _sql = "SELECT * FROM aircraft WHERE id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null id binds SQL NULL, and `id = NULL` matches no row, so the method then returns null.
    if (id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, id);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final Aircraft _result;
      // Only the first row is read; id is the table's primary key, so at most one row can match.
      if(_cursor.moveToFirst()) {
        // avgSpeed is read as a double, while wingspan, length and height go through __float.
        _result = new Aircraft(_cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "id")),
            __string(_cursor, "plane_class"), __string(_cursor, "name"), __string(_cursor, "engine"),
            __isNull(_cursor, "avgSpeed") ? null : _cursor.getDouble(CursorUtil.getColumnIndexOrThrow(_cursor, "avgSpeed")),
            __int(_cursor, "wideBody"), __string(_cursor, "wikipedia"), __string(_cursor, "image"),
            __int(_cursor, "nr_of_images"), __string(_cursor, "summary"),
            __float(_cursor, "wingspan"), __float(_cursor, "length"), __float(_cursor, "height"),
            __int(_cursor, "seating_capacity"), __int(_cursor, "crew"), __int(_cursor, "range"));
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * getColumnIndexOrThrow throws IllegalArgumentException when the column is absent, so a renamed
   * column fails loudly here.
   */
  private static boolean __isNull(Cursor cursor, String column) {
    return cursor.isNull(CursorUtil.getColumnIndexOrThrow(cursor, column));
  }

  private static String __string(Cursor cursor, String column) {
    return __isNull(cursor, column) ? null : cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, column));
  }

  /**
   * The isNull check matters because Cursor.getInt returns 0 for NULL, which could not be told
   * apart from a real zero.
   */
  private static Integer __int(Cursor cursor, String column) {
    return __isNull(cursor, column) ? null : cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, column));
  }

  private static Float __float(Cursor cursor, String column) {
    return __isNull(cursor, column) ? null : cursor.getFloat(CursorUtil.getColumnIndexOrThrow(cursor, column));
  }
}
