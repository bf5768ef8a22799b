/*
 * Implements the note DAO on Room. Insert, delete and update adapters are built in the
 * constructor, and each write runs in its own transaction. All reads go through __read, which
 * copies the id, flightId and note columns of each row into a FlightNote. The per-flight reads
 * share the query from __forFlight and keep only the first row. The blocking ones release the
 * query when done, while the Flow and LiveData ones keep it to re-run on changes to the
 * FlightNotes table.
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

import com.cysanor.theflighttracker.database.models.FlightNote;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import kotlinx.coroutines.flow.Flow;

/**
 * Data access for the `FlightNotes` table (the interface's notes). Notes are found by their
 * flightId column; id is the row key, and an id of 0 lets SQLite assign one.
 */
public final class NoteDao_Impl implements NoteDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<FlightNote> __insertionAdapterOfFlightNote;

  private final EntityDeletionOrUpdateAdapter<FlightNote> __deletionAdapterOfFlightNote;

  private final EntityDeletionOrUpdateAdapter<FlightNote> __updateAdapterOfFlightNote;

  public NoteDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // OR REPLACE overwrites the stored row when a note's id already exists, e.g. inserting id 3
    // twice leaves one row holding the second note's text.
    this.__insertionAdapterOfFlightNote = new EntityInsertionAdapter<FlightNote>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `FlightNotes` (`id`,`flightId`,`note`) VALUES (nullif(?, 0),?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, FlightNote value) {
        stmt.bindLong(1, value.getId());
        stmt.bindString(2, value.getFlightId());
        stmt.bindString(3, value.getNote());
      }
    };
    this.__deletionAdapterOfFlightNote = new EntityDeletionOrUpdateAdapter<FlightNote>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `FlightNotes` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, FlightNote value) {
        stmt.bindLong(1, value.getId());
      }
    };
    // Binding the id both as the SET value and as the WHERE key keeps each note on its own row; OR
    // ABORT fails the statement on a constraint conflict, and updateNote then rolls back.
    this.__updateAdapterOfFlightNote = new EntityDeletionOrUpdateAdapter<FlightNote>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `FlightNotes` SET `id` = ?,`flightId` = ?,`note` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, FlightNote value) {
        stmt.bindLong(1, value.getId());
        stmt.bindString(2, value.getFlightId());
        stmt.bindString(3, value.getNote());
        stmt.bindLong(4, value.getId());
      }
    };
  }

  @Override
  public long insertNote(final FlightNote note) {
    // Throws when called inside a suspending Room transaction on this thread; otherwise the insert
    // is undone by endTransaction if it throws before setTransactionSuccessful.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      long _result = __insertionAdapterOfFlightNote.insertAndReturnId(note);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteNote(final FlightNote note) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Matches by id alone; the note's flightId and text play no part in the delete.
      __deletionAdapterOfFlightNote.handle(note);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteNotes(final List<FlightNote> note) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Deletes each note by id inside one transaction, so the batch is committed together or not
      // at all.
      __deletionAdapterOfFlightNote.handleMultiple(note);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateNote(final FlightNote note) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfFlightNote.handle(note);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public FlightNote noteForFlightSequential(final String flightId) {
    // Returns the first note stored for flightId, or null when there is none; a null flightId
    // binds NULL and so also yields null.
    final RoomSQLiteQuery _statement = __forFlight(flightId);
    __db.assertNotSuspendingTransaction();
    try {
      return __first(__read(_statement));
    } finally {
      _statement.release();
    }
  }

  @Override
  public Flow<FlightNote> noteForFlightFlow(final String flightId) {
    final RoomSQLiteQuery _statement = __forFlight(flightId);
    // The callable runs outside a transaction and is re-run on each change to FlightNotes,
    // returning null while the flight has no note.
    return CoroutinesRoom.createFlow(__db, false, new String[]{"FlightNotes"}, new Callable<FlightNote>() {
      @Override
      public FlightNote call() throws Exception {
        return __first(__read(_statement));
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public LiveData<FlightNote> noteForFlight(final String flightId) {
    final RoomSQLiteQuery _statement = __forFlight(flightId);
    return __db.getInvalidationTracker().createLiveData(new String[]{"FlightNotes"}, false, new Callable<FlightNote>() {
      @Override
      public FlightNote call() throws Exception {
        return __first(__read(_statement));
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public List<FlightNote> notesForFlights(final List<String> flightIds) {
    // One placeholder per id: two ids give IN (?,?) bound at positions 1 and 2; a null id is bound
    // as NULL and matches nothing; an empty list yields IN (), matching no row.
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT * FROM FlightNotes WHERE flightId IN (");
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
  public LiveData<List<FlightNote>> allNotes() {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM FlightNotes", 0);
    return __db.getInvalidationTracker().createLiveData(new String[]{"FlightNotes"}, false, new Callable<List<FlightNote>>() {
      @Override
      public List<FlightNote> call() throws Exception {
        return __read(_statement);
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * Query shared by the per-flight reads; whoever calls it must release the returned statement.
   */
  private static RoomSQLiteQuery __forFlight(final String flightId) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM FlightNotes WHERE flightId = ?", 1);
    if (flightId == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, flightId);
    }
    return _statement;
  }

  /**
   * Null for no rows; only the first row counts, so further notes for the same flight are never
   * returned by these reads.
   */
  private static FlightNote __first(final List<FlightNote> _list) {
    return _list.isEmpty() ? null : _list.get(0);
  }

  /**
   * Closes the cursor but does not release the query, which its callers do, letting the LiveData
   * and Flow callables run the same query many times.
   */
  private List<FlightNote> __read(final RoomSQLiteQuery _statement) {
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Columns are located by name, so the mapping does not depend on the column order of SELECT
      // *.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfFlightId = CursorUtil.getColumnIndexOrThrow(_cursor, "flightId");
      final int _cursorIndexOfNote = CursorUtil.getColumnIndexOrThrow(_cursor, "note");
      final List<FlightNote> _result = new ArrayList<FlightNote>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        _result.add(new FlightNote(_cursor.getLong(_cursorIndexOfId), _cursor.getString(_cursorIndexOfFlightId), _cursor.getString(_cursorIndexOfNote)));
      }
      return _result;
    } finally {
      _cursor.close();
    }
  }
}
