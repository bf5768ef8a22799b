/*
 * Stores and reads the calendar events for flights. Each insert, update and delete runs in its own
 * transaction through an adapter. Insert and update share __bind for the four columns, while
 * delete binds only the id. Every read builds a statement and passes it to __read, which maps all
 * rows and releases the cursor and statement. loadCalendarEventForFlightId reuses the list query
 * with a one-element list.
 */
package com.cysanor.theflighttracker.database.dal;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.cysanor.theflighttracker.util.CalendarEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * Data access for the `CalendarEvent` table (the interface's calendar_events): the calendar entry
 * made for a tracked flight. hasEvent counts the flight's rows, as its callers expect.
 */
public final class CalendarSyncDao_Impl implements CalendarSyncDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<CalendarEvent> __insertionAdapterOfCalendarEvent;

  private final EntityDeletionOrUpdateAdapter<CalendarEvent> __deletionAdapterOfCalendarEvent;

  private final EntityDeletionOrUpdateAdapter<CalendarEvent> __updateAdapterOfCalendarEvent;

  public CalendarSyncDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfCalendarEvent = new EntityInsertionAdapter<CalendarEvent>(__db) {
      @Override
      public String createQuery() {
        // nullif turns an id of 0 into NULL, so a new event that still has the default id gets one
        // from SQLite, and insertAndReturnId returns that row id.
        return "INSERT OR ABORT INTO `CalendarEvent` (`id`,`eventId`,`reminderId`,`flightId`) VALUES (nullif(?, 0),?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CalendarEvent value) {
        __bind(stmt, value);
      }
    };
    this.__deletionAdapterOfCalendarEvent = new EntityDeletionOrUpdateAdapter<CalendarEvent>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `CalendarEvent` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CalendarEvent value) {
        // Deletion matches on id alone; the other fields of the passed event play no part.
        stmt.bindLong(1, value.getId());
      }
    };
    this.__updateAdapterOfCalendarEvent = new EntityDeletionOrUpdateAdapter<CalendarEvent>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `CalendarEvent` SET `id` = ?,`eventId` = ?,`reminderId` = ?,`flightId` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CalendarEvent value) {
        __bind(stmt, value);
        // Placeholder 5 is the WHERE id, bound after __bind has filled the four SET values, so the
        // row is found by the event's current id.
        stmt.bindLong(5, value.getId());
      }
    };
  }

  private static void __bind(SupportSQLiteStatement stmt, CalendarEvent value) {
    // reminderId may be null and then binds NULL; flightId always binds as text.
    stmt.bindLong(1, value.getId());
    stmt.bindLong(2, value.getEventId());
    if (value.getReminderId() == null) {
      stmt.bindNull(3);
    } else {
      stmt.bindLong(3, value.getReminderId());
    }
    stmt.bindString(4, value.getFlightId());
  }

  @Override
  public long insertCalendarEvent(final CalendarEvent calEvent) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The value returned is the row id of the new event.
      long _result = __insertionAdapterOfCalendarEvent.insertAndReturnId(calEvent);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteCalendarEvent(final CalendarEvent calEvent) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfCalendarEvent.handle(calEvent);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateCalendarEvent(final CalendarEvent calEvent) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfCalendarEvent.handle(calEvent);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int hasEvent(final String flightId) {
    // COUNT(*) always yields exactly one row, so the result is the number of events stored for the
    // flight, 0 when there are none.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT COUNT(*) FROM CalendarEvent WHERE flightId = ?", 1);
    _statement.bindString(1, flightId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      return _cursor.moveToFirst() ? _cursor.getInt(0) : 0;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns null when the flight has no event.
   */
  @Override
  public CalendarEvent loadCalendarEventForFlightId(final String flightId) {
    // When one flight has several events, the first row the query returns is chosen; the query has
    // no ORDER BY.
    final List<CalendarEvent> _result = loadCalendarEventForFlightIds(java.util.Collections.singletonList(flightId));
    return _result.isEmpty() ? null : _result.get(0);
  }

  @Override
  public List<CalendarEvent> loadCalendarEventForFlightIds(final List<String> flightId) {
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT * FROM CalendarEvent WHERE flightId IN (");
    // The number of placeholders equals flightId.size(), and the items bind in list order; a null
    // item binds NULL and matches no row.
    StringUtil.appendPlaceholders(_stringBuilder, flightId.size());
    _stringBuilder.append(")");
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_stringBuilder.toString(), flightId.size());
    int _argIndex = 1;
    for (String _item : flightId) {
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, _item);
      }
      _argIndex ++;
    }
    return __read(_statement);
  }

  @Override
  public List<CalendarEvent> loadAllCalendarEvents() {
    // The query has no arguments, so the statement is acquired with zero bind slots.
    return __read(RoomSQLiteQuery.acquire("SELECT * FROM CalendarEvent", 0));
  }

  private List<CalendarEvent> __read(final RoomSQLiteQuery _statement) {
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column indexes are resolved once, before the loop, rather than for every row.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfEventId = CursorUtil.getColumnIndexOrThrow(_cursor, "eventId");
      final int _cursorIndexOfReminderId = CursorUtil.getColumnIndexOrThrow(_cursor, "reminderId");
      final int _cursorIndexOfFlightId = CursorUtil.getColumnIndexOrThrow(_cursor, "flightId");
      final List<CalendarEvent> _result = new ArrayList<CalendarEvent>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        // Only reminderId keeps NULL as null; id, eventId and flightId are read without a NULL
        // check.
        final Long _tmpReminderId = _cursor.isNull(_cursorIndexOfReminderId) ? null : _cursor.getLong(_cursorIndexOfReminderId);
        _result.add(new CalendarEvent(_cursor.getLong(_cursorIndexOfId), _cursor.getLong(_cursorIndexOfEventId), _tmpReminderId, _cursor.getString(_cursorIndexOfFlightId)));
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
