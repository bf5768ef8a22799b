/*
 * Reads and updates airports. Every public query goes through __query, __queryIn or __queryNear,
 * which bind their arguments and pass the statement to __read; there the cursor converter turns
 * each row into an Airport. The text searches share the FILTER clause and differ only in ordering
 * and row limit. Updates run inside a transaction through an adapter whose bind step is the shared
 * static __bind, so __bind has to keep the airport table's column order.
 */
package com.cysanor.theflighttracker.database.dal;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.cysanor.theflighttracker.database.models.Airport;

import java.util.ArrayList;
import java.util.List;

/**
 * Data access for the static `airport` table. The interface's queries name another schema
 * (airports, sub_code, lat/lng, color, favorite_airports); here they run on the airport table:
 * code and sub_code become iata and icao, lat/lng latitude/longitude, the color ordering is
 * dropped, and the favourites join is left out because favourites live in MyFlightsDatabase.
 */
public final class AirportDao_Impl implements AirportDao {
  /**
   * FILTER has four placeholders, and callers pass the same term four times. The term is used
   * exactly as given, so any % or _ wildcards must already be in it for a partial match.
   */
  private static final String FILTER = " FROM airport WHERE iata LIKE ? OR icao LIKE ? OR name LIKE ? OR city LIKE ?";

  private final RoomDatabase __db;

  private final EntityDeletionOrUpdateAdapter<Airport> __updateAdapterOfAirport;

  public AirportDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // The update statement lists all 22 columns and then the id again for the WHERE clause, which
    // is why __bind is called with whereId true.
    this.__updateAdapterOfAirport = new EntityDeletionOrUpdateAdapter<Airport>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `airport` SET `id` = ?,`iata` = ?,`icao` = ?,`code` = ?,`name` = ?,`short_name` = ?,`latitude` = ?,`longitude` = ?,`elevation` = ?,`city` = ?,`country_id` = ?,`state_code` = ?,`classification` = ?,`wikipedia` = ?,`facebook` = ?,`twitter` = ?,`website` = ?,`summary` = ?,`weather_id` = ?,`timezone_id` = ?,`city_id` = ?,`gradientStyle` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Airport value) {
        __bind(stmt, value, true);
      }
    };
  }

  @Override
  public void updateAirport(final Airport airport) {
    // The update runs in its own transaction; if no row has the airport's id, nothing changes and
    // no error is raised.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfAirport.handle(airport);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<Airport> loadAllAirports() {
    return __query("SELECT * FROM airport");
  }

  @Override
  public Airport loadAirportWithId(final String id) {
    // __first turns an empty result into null.
    return __first(__query("SELECT * FROM airport WHERE id = ?", id));
  }

  @Override
  public List<Airport> loadAllAirportsWithIds(final String... ids) {
    // Both id-list lookups share __queryIn; duplicate ids still return their row only once,
    // because IN matches each row a single time.
    return __queryIn(ids);
  }

  @Override
  public Airport loadUngroupedAirportWithId(final String id) {
    return __first(__query("SELECT * FROM airport WHERE airport.id = ?", id));
  }

  @Override
  public Airport loadAirportWithIata(final String iata) {
    // Takes the first row whose iata, icao, name or city matches the value. There is no ordering,
    // so when several rows match, SQLite decides which one comes back.
    return __first(__query("SELECT *" + FILTER + " LIMIT 1", iata, iata, iata, iata));
  }

  @Override
  public Airport loadAirportWithIcao(final String icao) {
    return __first(__query("SELECT *" + FILTER + " LIMIT 1", icao, icao, icao, icao));
  }

  @Override
  public List<Airport> loadAllAirportsContainingCodeOrNameOrCity(final String id) {
    // These results are ordered by the code column; the related searches below order by name.
    return __query("SELECT *" + FILTER + " ORDER BY code ASC", id, id, id, id);
  }

  @Override
  public List<Airport> loadAllAirportsContainingIATAOrNameOrCity(final String id) {
    return __query("SELECT *" + FILTER + " ORDER BY name ASC", id, id, id, id);
  }

  @Override
  public List<Airport> loadAllAirportsContainingICAOOrNameOrCity(final String id) {
    return __query("SELECT * FROM airport WHERE icao LIKE ? ORDER BY name ASC", id);
  }

  @Override
  public List<Airport> loadAllAirportsContainingNameOrCity(final String id) {
    // There are two placeholders here, one for name and one for city.
    return __query("SELECT * FROM airport WHERE name LIKE ? OR city LIKE ? ORDER BY name ASC", id, id);
  }

  @Override
  public List<Airport> loadAllUnGroupedAirportsContainingIATAOrNameOrCity(final String id) {
    return __query("SELECT *" + FILTER + " ORDER BY name ASC", id, id, id, id);
  }

  @Override
  public List<Airport> loadAllUnGroupedAirportsContainingICAOOrNameOrCity(final String id) {
    return __query("SELECT * FROM airport WHERE icao LIKE ? ORDER BY name ASC", id);
  }

  @Override
  public List<Airport> loadAllUnGroupedAirportsContainingNameOrCity(final String id) {
    return __query("SELECT * FROM airport WHERE name LIKE ? OR city LIKE ? ORDER BY name ASC", id, id);
  }

  @Override
  public List<Airport> loadNearestAirports(final double lat, final double lng) {
    // Example: lat 52.3 and lng 4.8 select airports with latitude 51.8 to 52.8 and longitude 4.3
    // to 5.3. That is a box of half a degree each way, from which at most 50 airports are returned
    // in random order.
    return __queryNear("SELECT * FROM airport WHERE abs(latitude - ?) <= 0.5 AND abs(longitude - ?) <= 0.5 ORDER BY RANDOM() LIMIT 50", lat, lng);
  }

  @Override
  public List<Airport> loadUnGroupedNearestAirports(final double lat, final double lng) {
    // Same box as loadNearestAirports, but the rows are sorted by iata rather than shuffled.
    return __queryNear("SELECT * FROM airport WHERE abs(latitude - ?) <= 0.5 AND abs(longitude - ?) <= 0.5 ORDER BY iata ASC LIMIT 50", lat, lng);
  }

  @Override
  public List<Airport> loadAllUnGroupedAirports() {
    return __query("SELECT * FROM airport");
  }

  @Override
  public List<Airport> loadAllUnGroupedAirportsWithIds(final String... ids) {
    return __queryIn(ids);
  }

  private List<Airport> __queryIn(final String... ids) {
    // Exactly one placeholder is added per id, so the count of bind slots always equals
    // ids.length; the ids themselves never enter the SQL text.
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT * FROM airport WHERE id IN (");
    StringUtil.appendPlaceholders(_stringBuilder, ids.length);
    _stringBuilder.append(")");
    return __query(_stringBuilder.toString(), ids);
  }

  private List<Airport> __query(final String _sql, final String... _args) {
    // Arguments bind in order from index 1; a null argument binds SQL NULL, which matches nothing
    // under = or LIKE.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _args.length);
    int _argIndex = 1;
    for (String _item : _args) {
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, _item);
      }
      _argIndex ++;
    }
    return __read(_statement);
  }

  private List<Airport> __queryNear(final String _sql, final double lat, final double lng) {
    // Latitude binds to the first placeholder and longitude to the second, matching the order in
    // both nearest-airport queries.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    _statement.bindDouble(1, lat);
    _statement.bindDouble(2, lng);
    return __read(_statement);
  }

  private List<Airport> __read(final RoomSQLiteQuery _statement) {
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // getCount pre-sizes the list, and rows are added in cursor order, so any ORDER BY in the
      // SQL carries through.
      final List<Airport> _result = new ArrayList<Airport>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        _result.add(__entityCursorConverter_comCysanorTheflighttrackerDatabaseModelsAirport(_cursor));
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Binds the 22 columns in table order, and the id once more for a WHERE clause when asked.
   * FavoriteAirportDao_Impl writes the same columns.
   */
  static void __bind(SupportSQLiteStatement stmt, Airport value, boolean whereId) {
    // Example: with whereId false the loop stops before index 22, binding placeholders 1 to 22;
    // with true it also binds the id at placeholder 23.
    final Object[] _values = {value.getId(), value.getIata(), value.getIcao(), value.getCode(), value.getName(), value.getShortName(), value.getLatitude(), value.getLongitude(), value.getElevation(), value.getCity(), value.getCountry_id(), value.getState_code(), value.getClassification(), value.getWikipedia(), value.getFacebook(), value.getTwitter(), value.getWebsite(), value.getSummary(), value.getWeather_id(), value.getTimezone_id(), value.getCity_id(), value.getGradientStyle(), whereId ? value.getId() : null};
    for (int _i = 0; _i < (whereId ? _values.length : _values.length - 1); _i++) {
      final Object _value = _values[_i];
      if (_value == null) {
        stmt.bindNull(_i + 1);
      } else if (_value instanceof String) {
        stmt.bindString(_i + 1, (String) _value);
      } else if (_value instanceof Float) {
        stmt.bindDouble(_i + 1, (Float) _value);
      } else {
        stmt.bindLong(_i + 1, ((Number) _value).longValue());
      }
    }
  }

  private static Airport __first(final List<Airport> _list) {
    return _list.isEmpty() ? null : _list.get(0);
  }

  static Airport __entityCursorConverter_comCysanorTheflighttrackerDatabaseModelsAirport(Cursor cursor) {
    // Text columns are read through this name list, and the indices into _values follow it, so
    // _values[6] is city and _values[13] is summary. Adding a name shifts every later index used
    // below.
    final String[] _text = {"id", "iata", "icao", "code", "name", "short_name", "city", "country_id", "state_code", "wikipedia", "facebook", "twitter", "website", "summary"};
    final String[] _values = new String[_text.length];
    for (int _i = 0; _i < _text.length; _i++) {
      final int _index = CursorUtil.getColumnIndexOrThrow(cursor, _text[_i]);
      _values[_i] = cursor.isNull(_index) ? null : cursor.getString(_index);
    }
    // weather_id is read as a long and the other integer columns as ints. latitude, longitude and
    // elevation come back as floats, and NULL is kept as null throughout.
    return new Airport(_values[0], _values[1], _values[2], _values[3], _values[4], _values[5],
        __float(cursor, "latitude"), __float(cursor, "longitude"), __float(cursor, "elevation"),
        _values[6], _values[7], _values[8], __int(cursor, "classification"),
        _values[9], _values[10], _values[11], _values[12], _values[13],
        cursor.isNull(CursorUtil.getColumnIndexOrThrow(cursor, "weather_id")) ? null : cursor.getLong(CursorUtil.getColumnIndexOrThrow(cursor, "weather_id")),
        __int(cursor, "timezone_id"), __int(cursor, "city_id"), __int(cursor, "gradientStyle"));
  }

  private static Float __float(Cursor cursor, String column) {
    final int _index = CursorUtil.getColumnIndexOrThrow(cursor, column);
    return cursor.isNull(_index) ? null : cursor.getFloat(_index);
  }

  private static Integer __int(Cursor cursor, String column) {
    final int _index = CursorUtil.getColumnIndexOrThrow(cursor, column);
    return cursor.isNull(_index) ? null : cursor.getInt(_index);
  }
}
