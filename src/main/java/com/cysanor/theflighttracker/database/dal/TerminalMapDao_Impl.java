/*
 * Returns every terminal map row in the `terminal_map` table of a Room database whose airport_id
 * matches the argument. Each row is mapped to a new TerminalMap, and the cursor and query are
 * freed in a finally block.
 */
package com.cysanor.theflighttracker.database.dal;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import com.cysanor.theflighttracker.database.models.TerminalMap;

import java.util.ArrayList;
import java.util.List;

public final class TerminalMapDao_Impl implements TerminalMapDao {
  private final RoomDatabase __db;

  public TerminalMapDao_Impl(RoomDatabase __db) {
    this.__db = __db;
  }

  @Override
  public List<TerminalMap> loadTerminalMapForAirportId(final String airportId) {
    final String _sql = "SELECT * FROM terminal_map WHERE airport_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null airport id is bound as SQL NULL. Equality with NULL never holds, so the result is
    // then an empty list.
    if (airportId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, airportId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfAirportId = CursorUtil.getColumnIndexOrThrow(_cursor, "airport_id");
      final int _cursorIndexOfOverview = CursorUtil.getColumnIndexOrThrow(_cursor, "overview");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      // The database column is spelled `filename`. Its value is read into the model's file-name
      // argument.
      final int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "filename");
      // No matching rows gives an empty list, never null. The list is presized to the row count.
      final List<TerminalMap> _result = new ArrayList<TerminalMap>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final TerminalMap _item;
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final String _tmpAirportId;
        if (_cursor.isNull(_cursorIndexOfAirportId)) {
          _tmpAirportId = null;
        } else {
          _tmpAirportId = _cursor.getString(_cursorIndexOfAirportId);
        }
        final String _tmpOverview;
        if (_cursor.isNull(_cursorIndexOfOverview)) {
          _tmpOverview = null;
        } else {
          _tmpOverview = _cursor.getString(_cursorIndexOfOverview);
        }
        final String _tmpName;
        if (_cursor.isNull(_cursorIndexOfName)) {
          _tmpName = null;
        } else {
          _tmpName = _cursor.getString(_cursorIndexOfName);
        }
        final String _tmpFileName;
        if (_cursor.isNull(_cursorIndexOfFileName)) {
          _tmpFileName = null;
        } else {
          _tmpFileName = _cursor.getString(_cursorIndexOfFileName);
        }
        // Arguments follow TerminalMap's constructor order: id, airport id, overview, name, file
        // name.
        _item = new TerminalMap(_tmpId,_tmpAirportId,_tmpOverview,_tmpName,_tmpFileName);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Both resources are released whether the loop finishes or throws.
      _cursor.close();
      _statement.release();
    }
  }
}
