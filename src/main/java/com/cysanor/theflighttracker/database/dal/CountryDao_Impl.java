/*
 * Looks up one country row by its name or by its id through a shared helper, which binds the
 * single argument, runs the query on the calling thread and maps the first row to a Country.
 */
package com.cysanor.theflighttracker.database.dal;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import com.cysanor.theflighttracker.database.models.Country;

/**
 * Read-only lookups in the country table. Each returns one Country, or null when nothing matches.
 */
public final class CountryDao_Impl implements CountryDao {
  private final RoomDatabase __db;

  public CountryDao_Impl(RoomDatabase __db) {
    this.__db = __db;
  }

  @Override
  public Country getCountryByCountryName(final String name) {
    return __first("SELECT * FROM country WHERE name = ?", name);
  }

  @Override
  public Country getCountryById(final String id) {
    return __first("SELECT * FROM country WHERE id = ?", id);
  }

  /**
   * Binds _arg as parameter 1, or NULL when it is null. Since name = NULL is never true in SQL, a
   * null argument finds no row and yields null.
   */
  private Country __first(final String _sql, final String _arg) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    if (_arg == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, _arg);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final Country _result;
      // Only the first row is used. If several rows share a name, the rest are ignored.
      if(_cursor.moveToFirst()) {
        _result = new Country(_cursor.getString(_cursorIndexOfId), _cursor.getString(_cursorIndexOfName));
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
