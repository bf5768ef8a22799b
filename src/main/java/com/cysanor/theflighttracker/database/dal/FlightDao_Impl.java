/*
 * Reads and writes tracked flights in my_flights, flattening each FlightV2, with its departure and
 * arrival time info, into one row of 56 columns. The constructor builds the column list,
 * placeholders and SET clause once from SIDES and TIMES. __bind and the cursor converter walk the
 * same two sides and three times in the same order, so all three must change together. Writes wrap
 * each adapter call in a transaction. Reads bind arguments through __acquire or __acquireIn, then
 * run through __list, __count or __liveData, which use __read for row mapping.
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

import com.cysanor.theflighttracker.bll.flights.flightsapiv2.FlightTimeInfoV2;
import com.cysanor.theflighttracker.bll.flights.flightsapiv2.FlightTimes;
import com.cysanor.theflighttracker.bll.flights.flightsapiv2.FlightV2;
import com.cysanor.theflighttracker.util.Converters;
import com.cysanor.theflighttracker.util.ConvertersV2;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import kotlinx.coroutines.flow.Flow;

/**
 * Data access for `my_flights`, the tracked flights. The interface's queries name another schema
 * (id, date); here they run on flightId and departure_scheduled_date. The codes, aircraft, tail
 * number and delay codes are stored as ConvertersV2 JSON, the status by name, and the times as
 * ISO offset date-times (Converters). hasFlight/hasFlights count rows, as their callers expect.
 */
public final class FlightDao_Impl implements FlightDao {
  /**
   * Side prefixes, departure before arrival; the constructor, __bind and the converter all rely on
   * this order.
   */
  private static final String[] SIDES = {"departure", "arrival"};

  /**
   * Three time groups per side, each expanding to seven columns, so one side gives 4 + 3 × 7 = 25
   * columns and the table 6 + 2 × 25 = 56.
   */
  private static final String[] TIMES = {"scheduled", "estimated", "actual"};

  private final RoomDatabase __db;

  private final EntityInsertionAdapter<FlightV2> __insertionAdapterOfFlightV2;

  /**
   * Uses the same column list as the adapter above but with INSERT OR REPLACE, so a row that
   * conflicts on a unique key is deleted and the new one written.
   */
  private final EntityInsertionAdapter<FlightV2> __insertionAdapterOfFlightV2_1;

  private final EntityDeletionOrUpdateAdapter<FlightV2> __deletionAdapterOfFlightV2;

  private final EntityDeletionOrUpdateAdapter<FlightV2> __updateAdapterOfFlightV2;

  public FlightDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // The six flight-level columns come first; the loop below appends each side's columns after
    // them.
    final StringBuilder _columns = new StringBuilder("`flightId`,`displayedFlightCode`,`flightCodes`,`flightStatus`,`aircraftId`,`tailNumber`");
    final StringBuilder _placeholders = new StringBuilder("?,?,?,?,?,?");
    final StringBuilder _set = new StringBuilder("`flightId` = ?,`displayedFlightCode` = ?,`flightCodes` = ?,`flightStatus` = ?,`aircraftId` = ?,`tailNumber` = ?");
    for (String _side : SIDES) {
      final List<String> _names = new ArrayList<String>();
      _names.add(_side + "_airportId");
      _names.add(_side + "_flightTimeDelayCodes");
      _names.add(_side + "_timeZoneOffset");
      _names.add(_side + "_divertedAirportId");
      for (String _time : TIMES) {
        // For example, side departure and time scheduled give departure_scheduled_date as column
        // 11. It follows the six flight columns and the four departure columns at positions 7 to
        // 10.
        for (String _field : new String[]{"date", "blockDate", "eventDate", "terminal", "gate", "baggageClaim", "delay"}) {
          _names.add(_side + "_" + _time + "_" + _field);
        }
      }
      for (String _name : _names) {
        _columns.append(",`").append(_name).append("`");
        _placeholders.append(",?");
        _set.append(",`").append(_name).append("` = ?");
      }
    }
    // _insert starts with a space so it can follow either INSERT OR ABORT or INSERT OR REPLACE.
    // _update ends with a 57th placeholder for WHERE flightId.
    final String _insert = " INTO `my_flights` (" + _columns + ") VALUES (" + _placeholders + ")";
    final String _update = "UPDATE OR ABORT `my_flights` SET " + _set + " WHERE `flightId` = ?";
    this.__insertionAdapterOfFlightV2 = new EntityInsertionAdapter<FlightV2>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR ABORT" + _insert;
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, FlightV2 value) {
        __bind(stmt, value, false);
      }
    };
    this.__insertionAdapterOfFlightV2_1 = new EntityInsertionAdapter<FlightV2>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE" + _insert;
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, FlightV2 value) {
        __bind(stmt, value, false);
      }
    };
    this.__deletionAdapterOfFlightV2 = new EntityDeletionOrUpdateAdapter<FlightV2>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `my_flights` WHERE `flightId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, FlightV2 value) {
        // Only flightId is bound. bindString rejects null, so a flight must have its id set to be
        // deleted.
        stmt.bindString(1, value.getFlightId());
      }
    };
    this.__updateAdapterOfFlightV2 = new EntityDeletionOrUpdateAdapter<FlightV2>(__db) {
      @Override
      public String createQuery() {
        return _update;
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, FlightV2 value) {
        __bind(stmt, value, true);
      }
    };
  }

  @Override
  public long insertFlight(final FlightV2 flight) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns the SQLite row id of the new row. A conflict throws, and endTransaction then rolls
      // back because the transaction was never marked successful.
      long _result = __insertionAdapterOfFlightV2.insertAndReturnId(flight);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertOrReplaceFlight(final FlightV2 flight) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfFlightV2_1.insert(flight);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertOrReplaceFlights(final List<FlightV2> flights) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The whole list goes in one transaction, so an exception on any flight rolls back all of
      // them.
      __insertionAdapterOfFlightV2_1.insert(flights);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int removeFlight(final FlightV2 flight) {
    __db.assertNotSuspendingTransaction();
    int _total = 0;
    __db.beginTransaction();
    try {
      // handle returns the number of rows deleted, which is 0 when no stored flight has this
      // flightId.
      _total +=__deletionAdapterOfFlightV2.handle(flight);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void removeFlights(final List<FlightV2> flights) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfFlightV2.handleMultiple(flights);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int updateFlight(final FlightV2 flights) {
    __db.assertNotSuspendingTransaction();
    int _total = 0;
    __db.beginTransaction();
    try {
      // Returns the number of rows whose flightId matched, 0 when the flight is not stored.
      _total +=__updateAdapterOfFlightV2.handle(flights);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int updateFlights(final List<FlightV2> flights) {
    __db.assertNotSuspendingTransaction();
    int _total = 0;
    __db.beginTransaction();
    try {
      // handleMultiple sums the rows changed for each flight. Flights that are not stored add 0,
      // so the result can be lower than the list size.
      _total +=__updateAdapterOfFlightV2.handleMultiple(flights);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public FlightV2 getMyFlight(final String flightId) {
    final List<FlightV2> _result = __list(__acquire("SELECT * FROM my_flights WHERE flightId = ?", flightId));
    return _result.isEmpty() ? null : _result.get(0);
  }

  @Override
  public Flow<FlightV2> getMyFlightF(final String flightId) {
    final RoomSQLiteQuery _statement = __acquire("SELECT * FROM my_flights WHERE flightId = ?", flightId);
    // The Flow reruns the callable each time my_flights changes, so the bound statement lives as
    // long as the callable and is released only in finalize. The emitted value is null while no
    // row matches.
    return CoroutinesRoom.createFlow(__db, false, new String[]{"my_flights"}, new Callable<FlightV2>() {
      @Override
      public FlightV2 call() throws Exception {
        final List<FlightV2> _result = __read(_statement);
        return _result.isEmpty() ? null : _result.get(0);
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public List<FlightV2> getMyFlightsFromDate(final String offsetDateTime) {
    // departure_scheduled_date holds text, so > compares strings. The argument must be in the same
    // string form that Converters.ZonedDateTimeToString writes.
    return __list(__acquire("SELECT * FROM my_flights WHERE departure_scheduled_date > ? ORDER BY flightId ASC", offsetDateTime));
  }

  @Override
  public LiveData<List<FlightV2>> getMyFlightsLiveDataFromDate(final String offsetDateTime) {
    return __liveData(__acquire("SELECT * FROM my_flights WHERE departure_scheduled_date > ? ORDER BY flightId ASC", offsetDateTime));
  }

  @Override
  public int getMyFlightCountFromDate(final String offsetDateTime) {
    // Uses the same condition as getMyFlightsFromDate, so for the same argument it gives the size
    // of that list.
    return __count(__acquire("SELECT COUNT(*) FROM my_flights WHERE departure_scheduled_date > ?", offsetDateTime));
  }

  @Override
  public List<FlightV2> myFlights() {
    // With no arguments, __acquire gets an empty array and binds nothing.
    return __list(__acquire("SELECT * FROM my_flights ORDER BY departure_scheduled_date ASC"));
  }

  @Override
  public List<FlightV2> getMyFlights(final List<String> flightIds) {
    return __list(__acquireIn("SELECT * FROM my_flights WHERE flightId IN (", flightIds));
  }

  @Override
  public LiveData<List<FlightV2>> getMyFlightsLiveData(final List<String> flightIds) {
    return __liveData(__acquireIn("SELECT * FROM my_flights WHERE flightId IN (", flightIds));
  }

  @Override
  public LiveData<List<FlightV2>> myFlightsLiveData() {
    return __liveData(__acquire("SELECT * FROM my_flights ORDER BY departure_scheduled_date ASC"));
  }

  @Override
  public List<String> myFlightIds() {
    final RoomSQLiteQuery _statement = __acquire("SELECT flightId FROM my_flights ORDER BY departure_scheduled_date ASC");
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final List<String> _result = new ArrayList<String>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        // Column 0 is flightId, the only selected column.
        _result.add(_cursor.getString(0));
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int hasFlight(final String flightId) {
    // Same query as getMyFlightCountContainingFlightId; a flight that is not stored gives 0.
    return __count(__acquire("SELECT COUNT(*) FROM my_flights WHERE flightId = ?", flightId));
  }

  @Override
  public int hasFlights(final List<String> flightIds) {
    return __count(__acquireIn("SELECT COUNT(*) FROM my_flights WHERE flightId IN (", flightIds));
  }

  @Override
  public int getMyFlightCountContainingFlightId(final String flightId) {
    return __count(__acquire("SELECT COUNT(*) FROM my_flights WHERE flightId = ?", flightId));
  }

  @Override
  public int myFlightCount() {
    return __count(__acquire("SELECT COUNT(*) FROM my_flights"));
  }

  /**
   * Binds each argument to its 1-based position, or NULL for a null one. The caller must release
   * the returned statement, as __list and __count do.
   */
  private static RoomSQLiteQuery __acquire(final String _sql, final String... _args) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _args.length);
    for (int _i = 0; _i < _args.length; _i++) {
      if (_args[_i] == null) {
        _statement.bindNull(_i + 1);
      } else {
        _statement.bindString(_i + 1, _args[_i]);
      }
    }
    return _statement;
  }

  private static RoomSQLiteQuery __acquireIn(final String _sqlStart, final List<String> _ids) {
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append(_sqlStart);
    // Adds one placeholder per id. For ids [a, b] the SQL ends in IN (?,?), with a and b bound at
    // 1 and 2. An empty list gives IN () and binds nothing.
    StringUtil.appendPlaceholders(_stringBuilder, _ids.size());
    _stringBuilder.append(")");
    return __acquire(_stringBuilder.toString(), _ids.toArray(new String[0]));
  }

  /**
   * Returns the first column of the first row, or 0 for an empty cursor. Both the cursor and the
   * statement are released here, so the statement must not be reused.
   */
  private int __count(final RoomSQLiteQuery _statement) {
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
   * Runs the read once and releases the statement, unlike __liveData, which keeps it for later
   * reruns.
   */
  private List<FlightV2> __list(final RoomSQLiteQuery _statement) {
    __db.assertNotSuspendingTransaction();
    try {
      return __read(_statement);
    } finally {
      _statement.release();
    }
  }

  /**
   * With inTransaction false, the LiveData reruns __read whenever my_flights is invalidated. The
   * statement is released only when the callable is finalized.
   */
  private LiveData<List<FlightV2>> __liveData(final RoomSQLiteQuery _statement) {
    return __db.getInvalidationTracker().createLiveData(new String[]{"my_flights"}, false, new Callable<List<FlightV2>>() {
      @Override
      public List<FlightV2> call() throws Exception {
        return __read(_statement);
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  private List<FlightV2> __read(final RoomSQLiteQuery _statement) {
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Each row becomes one FlightV2 through the converter below. When nothing matches, the list
      // is empty rather than null.
      final List<FlightV2> _result = new ArrayList<FlightV2>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        _result.add(__entityCursorConverter_comCysanorTheflighttrackerBllFlightsFlightsapiv2FlightV2(_cursor));
      }
      return _result;
    } finally {
      _cursor.close();
    }
  }

  /**
   * Binds the 56 columns in table order, then the flightId once more for the WHERE of an update.
   */
  private static void __bind(SupportSQLiteStatement stmt, FlightV2 value, boolean whereId) {
    // Values are collected first and bound in one loop, so list order is bind order: positions 1
    // to 6 hold the flight fields, 7 to 31 departure and 32 to 56 arrival.
    final List<Object> _values = new ArrayList<Object>(57);
    _values.add(value.getFlightId());
    _values.add(ConvertersV2.fromFlightCodeV2(value.getDisplayedFlightCode()));
    _values.add(ConvertersV2.fromFlightCodeV2Array(value.getFlightCodes()));
    _values.add(ConvertersV2.fromFlightStatus(value.getFlightStatus()));
    _values.add(ConvertersV2.fromAircraftId(value.getAircraftId()));
    _values.add(ConvertersV2.fromTailNumber(value.getTailNumber()));
    // Methods are called on both departure and arrival info here, so neither may be null.
    for (FlightTimeInfoV2 _info : new FlightTimeInfoV2[]{value.getDepartureInfo(), value.getArrivalInfo()}) {
      _values.add(_info.getAirportId());
      _values.add(ConvertersV2.fromDelayCodes(_info.getFlightTimeDelayCodes()));
      _values.add(_info.getTimeZoneOffset());
      _values.add(_info.getDivertedAirportId());
      for (FlightTimes _times : new FlightTimes[]{_info.getScheduledTime(), _info.getEstimatedTime(), _info.getActualTime()}) {
        // A missing time group binds NULL to all seven of its columns, which the converter reads
        // back as a null group.
        _values.add(_times == null ? null : Converters.ZonedDateTimeToString(_times.getDate()));
        _values.add(_times == null ? null : Converters.ZonedDateTimeToString(_times.getBlockDate()));
        _values.add(_times == null ? null : Converters.ZonedDateTimeToString(_times.getEventDate()));
        _values.add(_times == null ? null : _times.getTerminal());
        _values.add(_times == null ? null : _times.getGate());
        _values.add(_times == null ? null : _times.getBaggageClaim());
        _values.add(_times == null ? null : _times.getDelay());
      }
    }
    // This 57th value fills the WHERE of _update; the insert SQL has only 56 placeholders.
    if (whereId) {
      _values.add(value.getFlightId());
    }
    for (int _i = 0; _i < _values.size(); _i++) {
      final Object _value = _values.get(_i);
      // Non-null values must be a Long or a String. A Long, such as a delay, binds as an integer,
      // and anything else is cast to String.
      if (_value == null) {
        stmt.bindNull(_i + 1);
      } else if (_value instanceof Long) {
        stmt.bindLong(_i + 1, (Long) _value);
      } else {
        stmt.bindString(_i + 1, (String) _value);
      }
    }
  }

  /**
   * Rebuilds a FlightV2 from one row, reading every column by name, so column order in the cursor
   * does not matter. A missing column makes getColumnIndexOrThrow throw.
   */
  private FlightV2 __entityCursorConverter_comCysanorTheflighttrackerBllFlightsFlightsapiv2FlightV2(Cursor cursor) {
    final FlightTimeInfoV2[] _infos = new FlightTimeInfoV2[2];
    for (int _s = 0; _s < 2; _s++) {
      final FlightTimes[] _times = new FlightTimes[3];
      for (int _t = 0; _t < 3; _t++) {
        final String _prefix = SIDES[_s] + "_" + TIMES[_t] + "_";
        // The delay is read as a nullable long rather than through __string, so its index is
        // looked up separately.
        final int _delayIndex = CursorUtil.getColumnIndexOrThrow(cursor, _prefix + "delay");
        final String _date = __string(cursor, _prefix + "date");
        final String _blockDate = __string(cursor, _prefix + "blockDate");
        final String _eventDate = __string(cursor, _prefix + "eventDate");
        final String _terminal = __string(cursor, _prefix + "terminal");
        final String _gate = __string(cursor, _prefix + "gate");
        final String _baggageClaim = __string(cursor, _prefix + "baggageClaim");
        // As with a nullable @Embedded field, a group whose columns are all NULL reads as null.
        if (_date != null || _blockDate != null || _eventDate != null || _terminal != null || _gate != null || _baggageClaim != null || !cursor.isNull(_delayIndex)) {
          _times[_t] = new FlightTimes(Converters.StringToZonedDateTime(_date), Converters.StringToZonedDateTime(_blockDate),
              Converters.StringToZonedDateTime(_eventDate), _terminal, _gate, _baggageClaim,
              cursor.isNull(_delayIndex) ? null : cursor.getLong(_delayIndex));
        }
      }
      // Each side's FlightTimeInfoV2 is always created, even when all its columns are NULL; only
      // the time groups inside it may be null.
      _infos[_s] = new FlightTimeInfoV2(__string(cursor, SIDES[_s] + "_airportId"), _times[0], _times[1], _times[2],
          ConvertersV2.toDelayCodes(__string(cursor, SIDES[_s] + "_flightTimeDelayCodes")),
          __string(cursor, SIDES[_s] + "_timeZoneOffset"), __string(cursor, SIDES[_s] + "_divertedAirportId"));
    }
    final FlightV2 _item = new FlightV2(__string(cursor, "flightId"),
        ConvertersV2.toFlightCodeV2(__string(cursor, "displayedFlightCode")),
        ConvertersV2.toFlightCodeV2Array(__string(cursor, "flightCodes")),
        _infos[0], _infos[1],
        ConvertersV2.toFlightStatus(__string(cursor, "flightStatus")),
        ConvertersV2.toAircraftId(__string(cursor, "aircraftId")),
        ConvertersV2.toTailNumber(__string(cursor, "tailNumber")));
    // my_flights holds only tracked flights (FlightTrackUtils sets the flag before it stores one).
    _item.setBeingTracked(true);
    return _item;
  }

  private static String __string(Cursor cursor, String column) {
    // Maps SQL NULL to null explicitly before calling getString.
    final int _index = CursorUtil.getColumnIndexOrThrow(cursor, column);
    return cursor.isNull(_index) ? null : cursor.getString(_index);
  }
}
