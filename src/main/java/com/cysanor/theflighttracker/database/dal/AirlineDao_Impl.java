/*
 * Maps rows of the SQLite table airline to Airline objects and back through Room, implementing
 * AirlineDao with one update method and a set of read queries. Each read takes a pooled
 * RoomSQLiteQuery, binds its arguments by 1-based position, runs it through DBUtil.query on the
 * shared RoomDatabase, looks up the sixteen column indexes by name and copies each row field by
 * field into the sixteen-argument Airline constructor. The cursor is closed and the statement
 * released in a finally block, so neither is left open when reading throws. The update goes
 * through one EntityDeletionOrUpdateAdapter built in the constructor and runs inside its own
 * transaction. Every method runs synchronously and blocks the calling thread until SQLite answers.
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

import com.cysanor.theflighttracker.database.models.Airline;

import java.util.ArrayList;
import java.util.List;

/**
 * All methods go through the one database handle passed to the constructor, and their SQL and
 * column names are written out in full, so they must stay in step with the airline table. A
 * renamed or dropped column makes getColumnIndexOrThrow throw at the first read, and a change to
 * the update's column list means the bind slots have to be renumbered to match.
 */
public final class AirlineDao_Impl implements AirlineDao {
  /**
   * Database that every query and the update transaction run against; the update adapter is built
   * on this same instance, so reads and writes always reach the same database.
   */
  private final RoomDatabase __db;

  /**
   * Created once in the constructor and reused for every updateAirline call; it supplies the
   * UPDATE text and fills its placeholders from an Airline through bind.
   */
  private final EntityDeletionOrUpdateAdapter<Airline> __updateAdapterOfAirline;

  /**
   * Only stores the database and wires up the update adapter; no SQL runs here, so the DAO can be
   * created before the table holds any rows.
   */
  public AirlineDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__updateAdapterOfAirline = new EntityDeletionOrUpdateAdapter<Airline>(__db) {
      @Override
      public String createQuery() {
        // Sixteen SET placeholders cover every column in the same order as bind slots 1 to 16
        // below, and the seventeenth, in WHERE, picks the row by id. OR ABORT makes a constraint
        // violation abort this statement, back out its changes and raise an error, which reaches
        // the caller as an exception.
        return "UPDATE OR ABORT `airline` SET `id` = ?,`iata` = ?,`icao` = ?,`code` = ?,`name` = ?,`summary` = ?,`wikipedia` = ?,`facebook` = ?,`twitter` = ?,`frequentflyer` = ?,`website` = ?,`logo` = ?,`hub_airport_id` = ?,`color` = ?,`countryname` = ?,`gradientStyle` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Airline value) {
        // Each column follows the same pattern: a null field binds SQL NULL and anything else
        // binds its text, because bindString does not accept null. Slot numbers are 1-based and
        // must match the placeholder order in createQuery; for example, slot 5 fills `name` and
        // slot 13 fills `hub_airport_id`.
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
        if (value.getIata() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getIata());
        }
        if (value.getIcao() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getIcao());
        }
        if (value.getCode() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getCode());
        }
        if (value.getName() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getName());
        }
        if (value.getSummary() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getSummary());
        }
        if (value.getWikipedia() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getWikipedia());
        }
        if (value.getFacebook() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getFacebook());
        }
        if (value.getTwitter() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getTwitter());
        }
        if (value.getFrequentflyer() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getFrequentflyer());
        }
        if (value.getWebsite() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getWebsite());
        }
        if (value.getLogo() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getLogo());
        }
        if (value.getHub_airport_id() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getHub_airport_id());
        }
        if (value.getColor() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getColor());
        }
        if (value.getCountryname() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getCountryname());
        }
        // gradientStyle is the only column bound as a number. The Integer from the getter is
        // unboxed and widened to long for bindLong, so 3 is stored as the integer 3. The null
        // check must come first because unboxing null would throw NullPointerException.
        if (value.getGradientStyle() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindLong(16, value.getGradientStyle());
        }
        // Slot 17 is the key for WHERE id = ? and reuses getId, so the row is found by the id the
        // object already carries, and that same id is written back into `id`. An Airline whose id
        // matches no row changes nothing and raises no error. A null id binds NULL, and since NULL
        // equals nothing in SQL, no row matches.
        if (value.getId() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.getId());
        }
      }
    };
  }

  /**
   * Writes every field of the given Airline over the stored row that has the same id. No row is
   * inserted when the id is not present.
   */
  @Override
  public void updateAirline(Airline airline) {
    // Room's guard that throws if this blocking call is made while a suspending transaction is
    // open. It runs before beginTransaction, so a rejected call leaves no open transaction to
    // close.
    __db.assertNotSuspendingTransaction();
    // The single UPDATE is wrapped in an explicit transaction so that a failure inside handle is
    // rolled back. Every beginTransaction must be paired with exactly one endTransaction, which
    // the finally below guarantees.
    __db.beginTransaction();
    try {
      // handle binds the Airline through bind above and executes the statement. The count of
      // changed rows it returns is discarded, so a caller cannot tell from this method whether any
      // row was found.
      __updateAdapterOfAirline.handle(airline);
      // Marks the work for commit. It has to come after handle and before endTransaction; if
      // handle throws, this line is skipped and endTransaction rolls back instead.
      __db.setTransactionSuccessful();
    } finally {
      // Runs on success and on exception alike. It commits when the transaction was marked
      // successful and rolls back otherwise.
      __db.endTransaction();
    }
  }

  /**
   * Returns every stored airline as a new list, mapped with the same column-by-column copy that
   * the other list queries use.
   */
  @Override
  public List<Airline> loadAllAirlines() {
    // No WHERE and no ORDER BY, so every row comes back in whatever order SQLite scans the table;
    // a caller that needs a sorted list has to sort it.
    final String _sql = "SELECT * FROM airline";
    // Takes a statement from Room's shared pool, declared with zero arguments. It must be handed
    // back with release once reading is done, which the finally block does.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // Runs the query at once and returns a cursor over the result. From here on the cursor holds
    // database resources, which is why everything after it sits inside try/finally.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up by name once, before the row loop, so each row read is a
      // plain index access. A missing column throws IllegalArgumentException here instead of
      // yielding wrong data, which ties SELECT * to the table having all sixteen names.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfIata = CursorUtil.getColumnIndexOrThrow(_cursor, "iata");
      final int _cursorIndexOfIcao = CursorUtil.getColumnIndexOrThrow(_cursor, "icao");
      final int _cursorIndexOfCode = CursorUtil.getColumnIndexOrThrow(_cursor, "code");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfSummary = CursorUtil.getColumnIndexOrThrow(_cursor, "summary");
      final int _cursorIndexOfWikipedia = CursorUtil.getColumnIndexOrThrow(_cursor, "wikipedia");
      final int _cursorIndexOfFacebook = CursorUtil.getColumnIndexOrThrow(_cursor, "facebook");
      final int _cursorIndexOfTwitter = CursorUtil.getColumnIndexOrThrow(_cursor, "twitter");
      final int _cursorIndexOfFrequentflyer = CursorUtil.getColumnIndexOrThrow(_cursor, "frequentflyer");
      final int _cursorIndexOfWebsite = CursorUtil.getColumnIndexOrThrow(_cursor, "website");
      final int _cursorIndexOfLogo = CursorUtil.getColumnIndexOrThrow(_cursor, "logo");
      final int _cursorIndexOfHubAirportId = CursorUtil.getColumnIndexOrThrow(_cursor, "hub_airport_id");
      final int _cursorIndexOfColor = CursorUtil.getColumnIndexOrThrow(_cursor, "color");
      final int _cursorIndexOfCountryname = CursorUtil.getColumnIndexOrThrow(_cursor, "countryname");
      final int _cursorIndexOfGradientStyle = CursorUtil.getColumnIndexOrThrow(_cursor, "gradientStyle");
      // The list is presized to the row count. When no airline is stored the loop never runs, and
      // an empty list, not null, is returned.
      final List<Airline> _result = new ArrayList<Airline>(_cursor.getCount());
      // The cursor starts before the first row, so the first moveToNext lands on row 0, and the
      // loop ends when moveToNext returns false after the last row.
      while(_cursor.moveToNext()) {
        final Airline _item;
        final String _tmpId;
        // getString yields null for a NULL column, so nullable text fields pass straight into the
        // Airline without extra checks.
        _tmpId = _cursor.getString(_cursorIndexOfId);
        final String _tmpIata;
        _tmpIata = _cursor.getString(_cursorIndexOfIata);
        final String _tmpIcao;
        _tmpIcao = _cursor.getString(_cursorIndexOfIcao);
        final String _tmpCode;
        _tmpCode = _cursor.getString(_cursorIndexOfCode);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final String _tmpSummary;
        _tmpSummary = _cursor.getString(_cursorIndexOfSummary);
        final String _tmpWikipedia;
        _tmpWikipedia = _cursor.getString(_cursorIndexOfWikipedia);
        final String _tmpFacebook;
        _tmpFacebook = _cursor.getString(_cursorIndexOfFacebook);
        final String _tmpTwitter;
        _tmpTwitter = _cursor.getString(_cursorIndexOfTwitter);
        final String _tmpFrequentflyer;
        _tmpFrequentflyer = _cursor.getString(_cursorIndexOfFrequentflyer);
        final String _tmpWebsite;
        _tmpWebsite = _cursor.getString(_cursorIndexOfWebsite);
        final String _tmpLogo;
        _tmpLogo = _cursor.getString(_cursorIndexOfLogo);
        final String _tmpHub_airport_id;
        _tmpHub_airport_id = _cursor.getString(_cursorIndexOfHubAirportId);
        final String _tmpColor;
        _tmpColor = _cursor.getString(_cursorIndexOfColor);
        final String _tmpCountryname;
        _tmpCountryname = _cursor.getString(_cursorIndexOfCountryname);
        final Integer _tmpGradientStyle;
        // The nullable integer needs an explicit isNull test because getInt returns 0 for NULL,
        // which would turn an unset gradientStyle into a real 0. With the check, NULL stays null
        // and a stored 2 becomes Integer 2.
        if (_cursor.isNull(_cursorIndexOfGradientStyle)) {
          _tmpGradientStyle = null;
        } else {
          _tmpGradientStyle = _cursor.getInt(_cursorIndexOfGradientStyle);
        }
        // Arguments are passed in the constructor's positional order, which is also the column
        // order of the update statement. Swapping two String arguments here would still compile
        // but would put values into the wrong fields.
        _item = new Airline(_tmpId,_tmpIata,_tmpIcao,_tmpCode,_tmpName,_tmpSummary,_tmpWikipedia,_tmpFacebook,_tmpTwitter,_tmpFrequentflyer,_tmpWebsite,_tmpLogo,_tmpHub_airport_id,_tmpColor,_tmpCountryname,_tmpGradientStyle);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Closing the cursor frees its resources whether the loop finished or threw. The returned
      // list holds only copied values, so nothing depends on the cursor afterwards.
      _cursor.close();
      // Hands the statement back to Room's pool for reuse by a later acquire; it must not be used
      // after this.
      _statement.release();
    }
  }

  /**
   * Looks up a single airline by exact id and returns it, or null when no row has that id.
   */
  @Override
  public Airline loadAirlineWithId(String airlineId) {
    final String _sql = "SELECT * FROM airline WHERE id = ?";
    // The pooled statement is declared with one argument, the id bound into slot 1 just below.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null id binds SQL NULL, and because `id = NULL` is never true, the query finds nothing and
    // the method returns null.
    if (airlineId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, airlineId);
    }
    // The blocking-call guard runs after binding but before any SQL executes, so a rejected call
    // only leaves the acquired statement unreleased by this path.
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfIata = CursorUtil.getColumnIndexOrThrow(_cursor, "iata");
      final int _cursorIndexOfIcao = CursorUtil.getColumnIndexOrThrow(_cursor, "icao");
      final int _cursorIndexOfCode = CursorUtil.getColumnIndexOrThrow(_cursor, "code");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfSummary = CursorUtil.getColumnIndexOrThrow(_cursor, "summary");
      final int _cursorIndexOfWikipedia = CursorUtil.getColumnIndexOrThrow(_cursor, "wikipedia");
      final int _cursorIndexOfFacebook = CursorUtil.getColumnIndexOrThrow(_cursor, "facebook");
      final int _cursorIndexOfTwitter = CursorUtil.getColumnIndexOrThrow(_cursor, "twitter");
      final int _cursorIndexOfFrequentflyer = CursorUtil.getColumnIndexOrThrow(_cursor, "frequentflyer");
      final int _cursorIndexOfWebsite = CursorUtil.getColumnIndexOrThrow(_cursor, "website");
      final int _cursorIndexOfLogo = CursorUtil.getColumnIndexOrThrow(_cursor, "logo");
      final int _cursorIndexOfHubAirportId = CursorUtil.getColumnIndexOrThrow(_cursor, "hub_airport_id");
      final int _cursorIndexOfColor = CursorUtil.getColumnIndexOrThrow(_cursor, "color");
      final int _cursorIndexOfCountryname = CursorUtil.getColumnIndexOrThrow(_cursor, "countryname");
      final int _cursorIndexOfGradientStyle = CursorUtil.getColumnIndexOrThrow(_cursor, "gradientStyle");
      final Airline _result;
      // moveToFirst is false on an empty result, which leads to the null return below. When it is
      // true, only that first row is read and any further matches are ignored.
      if(_cursor.moveToFirst()) {
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        final String _tmpIata;
        _tmpIata = _cursor.getString(_cursorIndexOfIata);
        final String _tmpIcao;
        _tmpIcao = _cursor.getString(_cursorIndexOfIcao);
        final String _tmpCode;
        _tmpCode = _cursor.getString(_cursorIndexOfCode);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final String _tmpSummary;
        _tmpSummary = _cursor.getString(_cursorIndexOfSummary);
        final String _tmpWikipedia;
        _tmpWikipedia = _cursor.getString(_cursorIndexOfWikipedia);
        final String _tmpFacebook;
        _tmpFacebook = _cursor.getString(_cursorIndexOfFacebook);
        final String _tmpTwitter;
        _tmpTwitter = _cursor.getString(_cursorIndexOfTwitter);
        final String _tmpFrequentflyer;
        _tmpFrequentflyer = _cursor.getString(_cursorIndexOfFrequentflyer);
        final String _tmpWebsite;
        _tmpWebsite = _cursor.getString(_cursorIndexOfWebsite);
        final String _tmpLogo;
        _tmpLogo = _cursor.getString(_cursorIndexOfLogo);
        final String _tmpHub_airport_id;
        _tmpHub_airport_id = _cursor.getString(_cursorIndexOfHubAirportId);
        final String _tmpColor;
        _tmpColor = _cursor.getString(_cursorIndexOfColor);
        final String _tmpCountryname;
        _tmpCountryname = _cursor.getString(_cursorIndexOfCountryname);
        final Integer _tmpGradientStyle;
        if (_cursor.isNull(_cursorIndexOfGradientStyle)) {
          _tmpGradientStyle = null;
        } else {
          _tmpGradientStyle = _cursor.getInt(_cursorIndexOfGradientStyle);
        }
        _result = new Airline(_tmpId,_tmpIata,_tmpIcao,_tmpCode,_tmpName,_tmpSummary,_tmpWikipedia,_tmpFacebook,_tmpTwitter,_tmpFrequentflyer,_tmpWebsite,_tmpLogo,_tmpHub_airport_id,_tmpColor,_tmpCountryname,_tmpGradientStyle);
      } else {
        // No matching row gives null rather than an exception, so callers must null-check the
        // result.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Finds one airline whose iata equals the argument exactly, using the same single-row mapping as
   * the id lookup.
   */
  @Override
  public Airline loadAirlineWithIata(String iata) {
    // Exact match on iata. There is no ORDER BY, so if several rows share the code, which of them
    // comes first is up to SQLite.
    final String _sql = "SELECT * FROM airline WHERE iata = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // Same null rule as the id lookup: NULL never equals a stored value, so a null iata returns
    // null.
    if (iata == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, iata);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfIata = CursorUtil.getColumnIndexOrThrow(_cursor, "iata");
      final int _cursorIndexOfIcao = CursorUtil.getColumnIndexOrThrow(_cursor, "icao");
      final int _cursorIndexOfCode = CursorUtil.getColumnIndexOrThrow(_cursor, "code");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfSummary = CursorUtil.getColumnIndexOrThrow(_cursor, "summary");
      final int _cursorIndexOfWikipedia = CursorUtil.getColumnIndexOrThrow(_cursor, "wikipedia");
      final int _cursorIndexOfFacebook = CursorUtil.getColumnIndexOrThrow(_cursor, "facebook");
      final int _cursorIndexOfTwitter = CursorUtil.getColumnIndexOrThrow(_cursor, "twitter");
      final int _cursorIndexOfFrequentflyer = CursorUtil.getColumnIndexOrThrow(_cursor, "frequentflyer");
      final int _cursorIndexOfWebsite = CursorUtil.getColumnIndexOrThrow(_cursor, "website");
      final int _cursorIndexOfLogo = CursorUtil.getColumnIndexOrThrow(_cursor, "logo");
      final int _cursorIndexOfHubAirportId = CursorUtil.getColumnIndexOrThrow(_cursor, "hub_airport_id");
      final int _cursorIndexOfColor = CursorUtil.getColumnIndexOrThrow(_cursor, "color");
      final int _cursorIndexOfCountryname = CursorUtil.getColumnIndexOrThrow(_cursor, "countryname");
      final int _cursorIndexOfGradientStyle = CursorUtil.getColumnIndexOrThrow(_cursor, "gradientStyle");
      final Airline _result;
      // Only the first row is mapped; if the code is stored more than once, the other rows are
      // skipped.
      if(_cursor.moveToFirst()) {
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        final String _tmpIata;
        _tmpIata = _cursor.getString(_cursorIndexOfIata);
        final String _tmpIcao;
        _tmpIcao = _cursor.getString(_cursorIndexOfIcao);
        final String _tmpCode;
        _tmpCode = _cursor.getString(_cursorIndexOfCode);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final String _tmpSummary;
        _tmpSummary = _cursor.getString(_cursorIndexOfSummary);
        final String _tmpWikipedia;
        _tmpWikipedia = _cursor.getString(_cursorIndexOfWikipedia);
        final String _tmpFacebook;
        _tmpFacebook = _cursor.getString(_cursorIndexOfFacebook);
        final String _tmpTwitter;
        _tmpTwitter = _cursor.getString(_cursorIndexOfTwitter);
        final String _tmpFrequentflyer;
        _tmpFrequentflyer = _cursor.getString(_cursorIndexOfFrequentflyer);
        final String _tmpWebsite;
        _tmpWebsite = _cursor.getString(_cursorIndexOfWebsite);
        final String _tmpLogo;
        _tmpLogo = _cursor.getString(_cursorIndexOfLogo);
        final String _tmpHub_airport_id;
        _tmpHub_airport_id = _cursor.getString(_cursorIndexOfHubAirportId);
        final String _tmpColor;
        _tmpColor = _cursor.getString(_cursorIndexOfColor);
        final String _tmpCountryname;
        _tmpCountryname = _cursor.getString(_cursorIndexOfCountryname);
        final Integer _tmpGradientStyle;
        if (_cursor.isNull(_cursorIndexOfGradientStyle)) {
          _tmpGradientStyle = null;
        } else {
          _tmpGradientStyle = _cursor.getInt(_cursorIndexOfGradientStyle);
        }
        _result = new Airline(_tmpId,_tmpIata,_tmpIcao,_tmpCode,_tmpName,_tmpSummary,_tmpWikipedia,_tmpFacebook,_tmpTwitter,_tmpFrequentflyer,_tmpWebsite,_tmpLogo,_tmpHub_airport_id,_tmpColor,_tmpCountryname,_tmpGradientStyle);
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
   * Finds one airline whose icao equals the argument exactly.
   */
  @Override
  public Airline loadAirlinetWithIcao(String icao) {
    // Same flow as the iata lookup above: one bound argument, only the first row is read, and null
    // is returned when nothing matches.
    final String _sql = "SELECT * FROM airline WHERE icao = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null icao binds NULL, which equals no row, so the result is null.
    if (icao == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, icao);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfIata = CursorUtil.getColumnIndexOrThrow(_cursor, "iata");
      final int _cursorIndexOfIcao = CursorUtil.getColumnIndexOrThrow(_cursor, "icao");
      final int _cursorIndexOfCode = CursorUtil.getColumnIndexOrThrow(_cursor, "code");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfSummary = CursorUtil.getColumnIndexOrThrow(_cursor, "summary");
      final int _cursorIndexOfWikipedia = CursorUtil.getColumnIndexOrThrow(_cursor, "wikipedia");
      final int _cursorIndexOfFacebook = CursorUtil.getColumnIndexOrThrow(_cursor, "facebook");
      final int _cursorIndexOfTwitter = CursorUtil.getColumnIndexOrThrow(_cursor, "twitter");
      final int _cursorIndexOfFrequentflyer = CursorUtil.getColumnIndexOrThrow(_cursor, "frequentflyer");
      final int _cursorIndexOfWebsite = CursorUtil.getColumnIndexOrThrow(_cursor, "website");
      final int _cursorIndexOfLogo = CursorUtil.getColumnIndexOrThrow(_cursor, "logo");
      final int _cursorIndexOfHubAirportId = CursorUtil.getColumnIndexOrThrow(_cursor, "hub_airport_id");
      final int _cursorIndexOfColor = CursorUtil.getColumnIndexOrThrow(_cursor, "color");
      final int _cursorIndexOfCountryname = CursorUtil.getColumnIndexOrThrow(_cursor, "countryname");
      final int _cursorIndexOfGradientStyle = CursorUtil.getColumnIndexOrThrow(_cursor, "gradientStyle");
      final Airline _result;
      // Like the other single-row lookups, a second matching row would be silently left unread
      // here.
      if(_cursor.moveToFirst()) {
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        final String _tmpIata;
        _tmpIata = _cursor.getString(_cursorIndexOfIata);
        final String _tmpIcao;
        _tmpIcao = _cursor.getString(_cursorIndexOfIcao);
        final String _tmpCode;
        _tmpCode = _cursor.getString(_cursorIndexOfCode);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final String _tmpSummary;
        _tmpSummary = _cursor.getString(_cursorIndexOfSummary);
        final String _tmpWikipedia;
        _tmpWikipedia = _cursor.getString(_cursorIndexOfWikipedia);
        final String _tmpFacebook;
        _tmpFacebook = _cursor.getString(_cursorIndexOfFacebook);
        final String _tmpTwitter;
        _tmpTwitter = _cursor.getString(_cursorIndexOfTwitter);
        final String _tmpFrequentflyer;
        _tmpFrequentflyer = _cursor.getString(_cursorIndexOfFrequentflyer);
        final String _tmpWebsite;
        _tmpWebsite = _cursor.getString(_cursorIndexOfWebsite);
        final String _tmpLogo;
        _tmpLogo = _cursor.getString(_cursorIndexOfLogo);
        final String _tmpHub_airport_id;
        _tmpHub_airport_id = _cursor.getString(_cursorIndexOfHubAirportId);
        final String _tmpColor;
        _tmpColor = _cursor.getString(_cursorIndexOfColor);
        final String _tmpCountryname;
        _tmpCountryname = _cursor.getString(_cursorIndexOfCountryname);
        final Integer _tmpGradientStyle;
        if (_cursor.isNull(_cursorIndexOfGradientStyle)) {
          _tmpGradientStyle = null;
        } else {
          _tmpGradientStyle = _cursor.getInt(_cursorIndexOfGradientStyle);
        }
        _result = new Airline(_tmpId,_tmpIata,_tmpIcao,_tmpCode,_tmpName,_tmpSummary,_tmpWikipedia,_tmpFacebook,_tmpTwitter,_tmpFrequentflyer,_tmpWebsite,_tmpLogo,_tmpHub_airport_id,_tmpColor,_tmpCountryname,_tmpGradientStyle);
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
   * Returns every airline whose name matches the argument as a LIKE pattern.
   */
  @Override
  public List<Airline> loadAllAirlinesContainingName(String name) {
    // LIKE tests the argument exactly as bound, so any wildcards must be part of it. "%air%" finds
    // every name containing air, while "air" alone matches only a name equal to it, ignoring ASCII
    // letter case.
    final String _sql = "SELECT * FROM airline WHERE name LIKE ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null pattern makes LIKE evaluate to NULL for every row, so the list comes back empty.
    if (name == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, name);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfIata = CursorUtil.getColumnIndexOrThrow(_cursor, "iata");
      final int _cursorIndexOfIcao = CursorUtil.getColumnIndexOrThrow(_cursor, "icao");
      final int _cursorIndexOfCode = CursorUtil.getColumnIndexOrThrow(_cursor, "code");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfSummary = CursorUtil.getColumnIndexOrThrow(_cursor, "summary");
      final int _cursorIndexOfWikipedia = CursorUtil.getColumnIndexOrThrow(_cursor, "wikipedia");
      final int _cursorIndexOfFacebook = CursorUtil.getColumnIndexOrThrow(_cursor, "facebook");
      final int _cursorIndexOfTwitter = CursorUtil.getColumnIndexOrThrow(_cursor, "twitter");
      final int _cursorIndexOfFrequentflyer = CursorUtil.getColumnIndexOrThrow(_cursor, "frequentflyer");
      final int _cursorIndexOfWebsite = CursorUtil.getColumnIndexOrThrow(_cursor, "website");
      final int _cursorIndexOfLogo = CursorUtil.getColumnIndexOrThrow(_cursor, "logo");
      final int _cursorIndexOfHubAirportId = CursorUtil.getColumnIndexOrThrow(_cursor, "hub_airport_id");
      final int _cursorIndexOfColor = CursorUtil.getColumnIndexOrThrow(_cursor, "color");
      final int _cursorIndexOfCountryname = CursorUtil.getColumnIndexOrThrow(_cursor, "countryname");
      final int _cursorIndexOfGradientStyle = CursorUtil.getColumnIndexOrThrow(_cursor, "gradientStyle");
      // Presized to the number of matches; when nothing matches, the loop body never runs and the
      // list stays empty.
      final List<Airline> _result = new ArrayList<Airline>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Airline _item;
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        final String _tmpIata;
        _tmpIata = _cursor.getString(_cursorIndexOfIata);
        final String _tmpIcao;
        _tmpIcao = _cursor.getString(_cursorIndexOfIcao);
        final String _tmpCode;
        _tmpCode = _cursor.getString(_cursorIndexOfCode);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final String _tmpSummary;
        _tmpSummary = _cursor.getString(_cursorIndexOfSummary);
        final String _tmpWikipedia;
        _tmpWikipedia = _cursor.getString(_cursorIndexOfWikipedia);
        final String _tmpFacebook;
        _tmpFacebook = _cursor.getString(_cursorIndexOfFacebook);
        final String _tmpTwitter;
        _tmpTwitter = _cursor.getString(_cursorIndexOfTwitter);
        final String _tmpFrequentflyer;
        _tmpFrequentflyer = _cursor.getString(_cursorIndexOfFrequentflyer);
        final String _tmpWebsite;
        _tmpWebsite = _cursor.getString(_cursorIndexOfWebsite);
        final String _tmpLogo;
        _tmpLogo = _cursor.getString(_cursorIndexOfLogo);
        final String _tmpHub_airport_id;
        _tmpHub_airport_id = _cursor.getString(_cursorIndexOfHubAirportId);
        final String _tmpColor;
        _tmpColor = _cursor.getString(_cursorIndexOfColor);
        final String _tmpCountryname;
        _tmpCountryname = _cursor.getString(_cursorIndexOfCountryname);
        final Integer _tmpGradientStyle;
        if (_cursor.isNull(_cursorIndexOfGradientStyle)) {
          _tmpGradientStyle = null;
        } else {
          _tmpGradientStyle = _cursor.getInt(_cursorIndexOfGradientStyle);
        }
        _item = new Airline(_tmpId,_tmpIata,_tmpIcao,_tmpCode,_tmpName,_tmpSummary,_tmpWikipedia,_tmpFacebook,_tmpTwitter,_tmpFrequentflyer,_tmpWebsite,_tmpLogo,_tmpHub_airport_id,_tmpColor,_tmpCountryname,_tmpGradientStyle);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Searches two columns with one pattern and returns all airlines where either matches.
   */
  @Override
  public List<Airline> loadAllAirlinesContainingIATAOrName(String query) {
    // The same text is the pattern for both iata and name, so it fills two placeholders. A row
    // matching both conditions still appears once, because OR filters rows and does not join them.
    final String _sql = "SELECT * FROM airline WHERE iata LIKE ? OR name LIKE ?";
    // Two arguments are declared because the one query string is bound twice.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (query == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, query);
    }
    // The second placeholder, the name pattern, gets the same value, so one search string checks
    // both columns.
    _argIndex = 2;
    if (query == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, query);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfIata = CursorUtil.getColumnIndexOrThrow(_cursor, "iata");
      final int _cursorIndexOfIcao = CursorUtil.getColumnIndexOrThrow(_cursor, "icao");
      final int _cursorIndexOfCode = CursorUtil.getColumnIndexOrThrow(_cursor, "code");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfSummary = CursorUtil.getColumnIndexOrThrow(_cursor, "summary");
      final int _cursorIndexOfWikipedia = CursorUtil.getColumnIndexOrThrow(_cursor, "wikipedia");
      final int _cursorIndexOfFacebook = CursorUtil.getColumnIndexOrThrow(_cursor, "facebook");
      final int _cursorIndexOfTwitter = CursorUtil.getColumnIndexOrThrow(_cursor, "twitter");
      final int _cursorIndexOfFrequentflyer = CursorUtil.getColumnIndexOrThrow(_cursor, "frequentflyer");
      final int _cursorIndexOfWebsite = CursorUtil.getColumnIndexOrThrow(_cursor, "website");
      final int _cursorIndexOfLogo = CursorUtil.getColumnIndexOrThrow(_cursor, "logo");
      final int _cursorIndexOfHubAirportId = CursorUtil.getColumnIndexOrThrow(_cursor, "hub_airport_id");
      final int _cursorIndexOfColor = CursorUtil.getColumnIndexOrThrow(_cursor, "color");
      final int _cursorIndexOfCountryname = CursorUtil.getColumnIndexOrThrow(_cursor, "countryname");
      final int _cursorIndexOfGradientStyle = CursorUtil.getColumnIndexOrThrow(_cursor, "gradientStyle");
      final List<Airline> _result = new ArrayList<Airline>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Airline _item;
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        final String _tmpIata;
        _tmpIata = _cursor.getString(_cursorIndexOfIata);
        final String _tmpIcao;
        _tmpIcao = _cursor.getString(_cursorIndexOfIcao);
        final String _tmpCode;
        _tmpCode = _cursor.getString(_cursorIndexOfCode);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final String _tmpSummary;
        _tmpSummary = _cursor.getString(_cursorIndexOfSummary);
        final String _tmpWikipedia;
        _tmpWikipedia = _cursor.getString(_cursorIndexOfWikipedia);
        final String _tmpFacebook;
        _tmpFacebook = _cursor.getString(_cursorIndexOfFacebook);
        final String _tmpTwitter;
        _tmpTwitter = _cursor.getString(_cursorIndexOfTwitter);
        final String _tmpFrequentflyer;
        _tmpFrequentflyer = _cursor.getString(_cursorIndexOfFrequentflyer);
        final String _tmpWebsite;
        _tmpWebsite = _cursor.getString(_cursorIndexOfWebsite);
        final String _tmpLogo;
        _tmpLogo = _cursor.getString(_cursorIndexOfLogo);
        final String _tmpHub_airport_id;
        _tmpHub_airport_id = _cursor.getString(_cursorIndexOfHubAirportId);
        final String _tmpColor;
        _tmpColor = _cursor.getString(_cursorIndexOfColor);
        final String _tmpCountryname;
        _tmpCountryname = _cursor.getString(_cursorIndexOfCountryname);
        final Integer _tmpGradientStyle;
        if (_cursor.isNull(_cursorIndexOfGradientStyle)) {
          _tmpGradientStyle = null;
        } else {
          _tmpGradientStyle = _cursor.getInt(_cursorIndexOfGradientStyle);
        }
        _item = new Airline(_tmpId,_tmpIata,_tmpIcao,_tmpCode,_tmpName,_tmpSummary,_tmpWikipedia,_tmpFacebook,_tmpTwitter,_tmpFrequentflyer,_tmpWebsite,_tmpLogo,_tmpHub_airport_id,_tmpColor,_tmpCountryname,_tmpGradientStyle);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Same two-column pattern search as the IATA-or-name query, but testing icao in place of iata.
   */
  @Override
  public List<Airline> loadAllAirlinesContainingICAOOrName(String query) {
    // For example, the pattern "AB%" returns rows whose icao or name starts with AB, ignoring
    // ASCII letter case.
    final String _sql = "SELECT * FROM airline WHERE icao LIKE ? OR name LIKE ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (query == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, query);
    }
    // The same value goes into slot 2 for the name test.
    _argIndex = 2;
    if (query == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, query);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfIata = CursorUtil.getColumnIndexOrThrow(_cursor, "iata");
      final int _cursorIndexOfIcao = CursorUtil.getColumnIndexOrThrow(_cursor, "icao");
      final int _cursorIndexOfCode = CursorUtil.getColumnIndexOrThrow(_cursor, "code");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfSummary = CursorUtil.getColumnIndexOrThrow(_cursor, "summary");
      final int _cursorIndexOfWikipedia = CursorUtil.getColumnIndexOrThrow(_cursor, "wikipedia");
      final int _cursorIndexOfFacebook = CursorUtil.getColumnIndexOrThrow(_cursor, "facebook");
      final int _cursorIndexOfTwitter = CursorUtil.getColumnIndexOrThrow(_cursor, "twitter");
      final int _cursorIndexOfFrequentflyer = CursorUtil.getColumnIndexOrThrow(_cursor, "frequentflyer");
      final int _cursorIndexOfWebsite = CursorUtil.getColumnIndexOrThrow(_cursor, "website");
      final int _cursorIndexOfLogo = CursorUtil.getColumnIndexOrThrow(_cursor, "logo");
      final int _cursorIndexOfHubAirportId = CursorUtil.getColumnIndexOrThrow(_cursor, "hub_airport_id");
      final int _cursorIndexOfColor = CursorUtil.getColumnIndexOrThrow(_cursor, "color");
      final int _cursorIndexOfCountryname = CursorUtil.getColumnIndexOrThrow(_cursor, "countryname");
      final int _cursorIndexOfGradientStyle = CursorUtil.getColumnIndexOrThrow(_cursor, "gradientStyle");
      final List<Airline> _result = new ArrayList<Airline>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Airline _item;
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        final String _tmpIata;
        _tmpIata = _cursor.getString(_cursorIndexOfIata);
        final String _tmpIcao;
        _tmpIcao = _cursor.getString(_cursorIndexOfIcao);
        final String _tmpCode;
        _tmpCode = _cursor.getString(_cursorIndexOfCode);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final String _tmpSummary;
        _tmpSummary = _cursor.getString(_cursorIndexOfSummary);
        final String _tmpWikipedia;
        _tmpWikipedia = _cursor.getString(_cursorIndexOfWikipedia);
        final String _tmpFacebook;
        _tmpFacebook = _cursor.getString(_cursorIndexOfFacebook);
        final String _tmpTwitter;
        _tmpTwitter = _cursor.getString(_cursorIndexOfTwitter);
        final String _tmpFrequentflyer;
        _tmpFrequentflyer = _cursor.getString(_cursorIndexOfFrequentflyer);
        final String _tmpWebsite;
        _tmpWebsite = _cursor.getString(_cursorIndexOfWebsite);
        final String _tmpLogo;
        _tmpLogo = _cursor.getString(_cursorIndexOfLogo);
        final String _tmpHub_airport_id;
        _tmpHub_airport_id = _cursor.getString(_cursorIndexOfHubAirportId);
        final String _tmpColor;
        _tmpColor = _cursor.getString(_cursorIndexOfColor);
        final String _tmpCountryname;
        _tmpCountryname = _cursor.getString(_cursorIndexOfCountryname);
        final Integer _tmpGradientStyle;
        if (_cursor.isNull(_cursorIndexOfGradientStyle)) {
          _tmpGradientStyle = null;
        } else {
          _tmpGradientStyle = _cursor.getInt(_cursorIndexOfGradientStyle);
        }
        _item = new Airline(_tmpId,_tmpIata,_tmpIcao,_tmpCode,_tmpName,_tmpSummary,_tmpWikipedia,_tmpFacebook,_tmpTwitter,_tmpFrequentflyer,_tmpWebsite,_tmpLogo,_tmpHub_airport_id,_tmpColor,_tmpCountryname,_tmpGradientStyle);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Matches the one pattern against both code columns and returns every airline where either fits.
   */
  @Override
  public List<Airline> loadAllAirlinesContainingIATAOrICAO(String query) {
    // Lowercase like is the same operator as LIKE, since SQL keywords ignore case. Here the
    // pattern is tried on iata and on icao.
    final String _sql = "SELECT * FROM airline WHERE iata like ? OR icao like ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (query == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, query);
    }
    // Slot 2 carries the same pattern for the icao comparison.
    _argIndex = 2;
    if (query == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, query);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfIata = CursorUtil.getColumnIndexOrThrow(_cursor, "iata");
      final int _cursorIndexOfIcao = CursorUtil.getColumnIndexOrThrow(_cursor, "icao");
      final int _cursorIndexOfCode = CursorUtil.getColumnIndexOrThrow(_cursor, "code");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfSummary = CursorUtil.getColumnIndexOrThrow(_cursor, "summary");
      final int _cursorIndexOfWikipedia = CursorUtil.getColumnIndexOrThrow(_cursor, "wikipedia");
      final int _cursorIndexOfFacebook = CursorUtil.getColumnIndexOrThrow(_cursor, "facebook");
      final int _cursorIndexOfTwitter = CursorUtil.getColumnIndexOrThrow(_cursor, "twitter");
      final int _cursorIndexOfFrequentflyer = CursorUtil.getColumnIndexOrThrow(_cursor, "frequentflyer");
      final int _cursorIndexOfWebsite = CursorUtil.getColumnIndexOrThrow(_cursor, "website");
      final int _cursorIndexOfLogo = CursorUtil.getColumnIndexOrThrow(_cursor, "logo");
      final int _cursorIndexOfHubAirportId = CursorUtil.getColumnIndexOrThrow(_cursor, "hub_airport_id");
      final int _cursorIndexOfColor = CursorUtil.getColumnIndexOrThrow(_cursor, "color");
      final int _cursorIndexOfCountryname = CursorUtil.getColumnIndexOrThrow(_cursor, "countryname");
      final int _cursorIndexOfGradientStyle = CursorUtil.getColumnIndexOrThrow(_cursor, "gradientStyle");
      final List<Airline> _result = new ArrayList<Airline>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Airline _item;
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        final String _tmpIata;
        _tmpIata = _cursor.getString(_cursorIndexOfIata);
        final String _tmpIcao;
        _tmpIcao = _cursor.getString(_cursorIndexOfIcao);
        final String _tmpCode;
        _tmpCode = _cursor.getString(_cursorIndexOfCode);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final String _tmpSummary;
        _tmpSummary = _cursor.getString(_cursorIndexOfSummary);
        final String _tmpWikipedia;
        _tmpWikipedia = _cursor.getString(_cursorIndexOfWikipedia);
        final String _tmpFacebook;
        _tmpFacebook = _cursor.getString(_cursorIndexOfFacebook);
        final String _tmpTwitter;
        _tmpTwitter = _cursor.getString(_cursorIndexOfTwitter);
        final String _tmpFrequentflyer;
        _tmpFrequentflyer = _cursor.getString(_cursorIndexOfFrequentflyer);
        final String _tmpWebsite;
        _tmpWebsite = _cursor.getString(_cursorIndexOfWebsite);
        final String _tmpLogo;
        _tmpLogo = _cursor.getString(_cursorIndexOfLogo);
        final String _tmpHub_airport_id;
        _tmpHub_airport_id = _cursor.getString(_cursorIndexOfHubAirportId);
        final String _tmpColor;
        _tmpColor = _cursor.getString(_cursorIndexOfColor);
        final String _tmpCountryname;
        _tmpCountryname = _cursor.getString(_cursorIndexOfCountryname);
        final Integer _tmpGradientStyle;
        if (_cursor.isNull(_cursorIndexOfGradientStyle)) {
          _tmpGradientStyle = null;
        } else {
          _tmpGradientStyle = _cursor.getInt(_cursorIndexOfGradientStyle);
        }
        _item = new Airline(_tmpId,_tmpIata,_tmpIcao,_tmpCode,_tmpName,_tmpSummary,_tmpWikipedia,_tmpFacebook,_tmpTwitter,_tmpFrequentflyer,_tmpWebsite,_tmpLogo,_tmpHub_airport_id,_tmpColor,_tmpCountryname,_tmpGradientStyle);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Fetches all airlines whose id is in the given set, building the IN list to fit the number of
   * ids passed.
   */
  @Override
  public List<Airline> loadAllAirlinesWithIds(String... ids) {
    // The IN list length depends on how many ids are passed, so the SQL is assembled on each call
    // instead of being a fixed string like the other queries.
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT ");
    _stringBuilder.append("*");
    _stringBuilder.append(" FROM airline WHERE id IN (");
    // A null array fails here with NullPointerException before any SQL runs.
    final int _inputSize = ids.length;
    // Appends one ? per id, separated by commas. With three ids the finished text is SELECT * FROM
    // airline WHERE id IN (?,?,?).
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // The argument count equals the number of ids, three in that example, and sizes the pooled
    // statement.
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // Ids bind in array order to slots 1 to n. A null element binds NULL, which matches no row,
    // and a repeated id still yields its row only once, because IN only tests membership.
    for (String _item : ids) {
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, _item);
      }
      _argIndex ++;
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfIata = CursorUtil.getColumnIndexOrThrow(_cursor, "iata");
      final int _cursorIndexOfIcao = CursorUtil.getColumnIndexOrThrow(_cursor, "icao");
      final int _cursorIndexOfCode = CursorUtil.getColumnIndexOrThrow(_cursor, "code");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfSummary = CursorUtil.getColumnIndexOrThrow(_cursor, "summary");
      final int _cursorIndexOfWikipedia = CursorUtil.getColumnIndexOrThrow(_cursor, "wikipedia");
      final int _cursorIndexOfFacebook = CursorUtil.getColumnIndexOrThrow(_cursor, "facebook");
      final int _cursorIndexOfTwitter = CursorUtil.getColumnIndexOrThrow(_cursor, "twitter");
      final int _cursorIndexOfFrequentflyer = CursorUtil.getColumnIndexOrThrow(_cursor, "frequentflyer");
      final int _cursorIndexOfWebsite = CursorUtil.getColumnIndexOrThrow(_cursor, "website");
      final int _cursorIndexOfLogo = CursorUtil.getColumnIndexOrThrow(_cursor, "logo");
      final int _cursorIndexOfHubAirportId = CursorUtil.getColumnIndexOrThrow(_cursor, "hub_airport_id");
      final int _cursorIndexOfColor = CursorUtil.getColumnIndexOrThrow(_cursor, "color");
      final int _cursorIndexOfCountryname = CursorUtil.getColumnIndexOrThrow(_cursor, "countryname");
      final int _cursorIndexOfGradientStyle = CursorUtil.getColumnIndexOrThrow(_cursor, "gradientStyle");
      // Rows come back in SQLite's order, not in the order of the ids array. Ids with no stored
      // row are simply absent, so the list can be shorter than the input.
      final List<Airline> _result = new ArrayList<Airline>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Airline _item_1;
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        final String _tmpIata;
        _tmpIata = _cursor.getString(_cursorIndexOfIata);
        final String _tmpIcao;
        _tmpIcao = _cursor.getString(_cursorIndexOfIcao);
        final String _tmpCode;
        _tmpCode = _cursor.getString(_cursorIndexOfCode);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final String _tmpSummary;
        _tmpSummary = _cursor.getString(_cursorIndexOfSummary);
        final String _tmpWikipedia;
        _tmpWikipedia = _cursor.getString(_cursorIndexOfWikipedia);
        final String _tmpFacebook;
        _tmpFacebook = _cursor.getString(_cursorIndexOfFacebook);
        final String _tmpTwitter;
        _tmpTwitter = _cursor.getString(_cursorIndexOfTwitter);
        final String _tmpFrequentflyer;
        _tmpFrequentflyer = _cursor.getString(_cursorIndexOfFrequentflyer);
        final String _tmpWebsite;
        _tmpWebsite = _cursor.getString(_cursorIndexOfWebsite);
        final String _tmpLogo;
        _tmpLogo = _cursor.getString(_cursorIndexOfLogo);
        final String _tmpHub_airport_id;
        _tmpHub_airport_id = _cursor.getString(_cursorIndexOfHubAirportId);
        final String _tmpColor;
        _tmpColor = _cursor.getString(_cursorIndexOfColor);
        final String _tmpCountryname;
        _tmpCountryname = _cursor.getString(_cursorIndexOfCountryname);
        final Integer _tmpGradientStyle;
        if (_cursor.isNull(_cursorIndexOfGradientStyle)) {
          _tmpGradientStyle = null;
        } else {
          _tmpGradientStyle = _cursor.getInt(_cursorIndexOfGradientStyle);
        }
        _item_1 = new Airline(_tmpId,_tmpIata,_tmpIcao,_tmpCode,_tmpName,_tmpSummary,_tmpWikipedia,_tmpFacebook,_tmpTwitter,_tmpFrequentflyer,_tmpWebsite,_tmpLogo,_tmpHub_airport_id,_tmpColor,_tmpCountryname,_tmpGradientStyle);
        _result.add(_item_1);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns one airline whose iata or icao equals the given value exactly, or null if none does.
   */
  @Override
  public Airline loadAirlineWithIataOrIcao(String iata) {
    // One value is compared with both code columns; a row qualifies when either its iata or its
    // icao equals it.
    final String _sql = "SELECT * FROM airline WHERE iata = ? OR icao = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (iata == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, iata);
    }
    // The second slot gets the same value for the icao test.
    _argIndex = 2;
    if (iata == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, iata);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfIata = CursorUtil.getColumnIndexOrThrow(_cursor, "iata");
      final int _cursorIndexOfIcao = CursorUtil.getColumnIndexOrThrow(_cursor, "icao");
      final int _cursorIndexOfCode = CursorUtil.getColumnIndexOrThrow(_cursor, "code");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfSummary = CursorUtil.getColumnIndexOrThrow(_cursor, "summary");
      final int _cursorIndexOfWikipedia = CursorUtil.getColumnIndexOrThrow(_cursor, "wikipedia");
      final int _cursorIndexOfFacebook = CursorUtil.getColumnIndexOrThrow(_cursor, "facebook");
      final int _cursorIndexOfTwitter = CursorUtil.getColumnIndexOrThrow(_cursor, "twitter");
      final int _cursorIndexOfFrequentflyer = CursorUtil.getColumnIndexOrThrow(_cursor, "frequentflyer");
      final int _cursorIndexOfWebsite = CursorUtil.getColumnIndexOrThrow(_cursor, "website");
      final int _cursorIndexOfLogo = CursorUtil.getColumnIndexOrThrow(_cursor, "logo");
      final int _cursorIndexOfHubAirportId = CursorUtil.getColumnIndexOrThrow(_cursor, "hub_airport_id");
      final int _cursorIndexOfColor = CursorUtil.getColumnIndexOrThrow(_cursor, "color");
      final int _cursorIndexOfCountryname = CursorUtil.getColumnIndexOrThrow(_cursor, "countryname");
      final int _cursorIndexOfGradientStyle = CursorUtil.getColumnIndexOrThrow(_cursor, "gradientStyle");
      final Airline _result;
      // If the value matches one airline's iata and another airline's icao, both rows qualify, and
      // only whichever SQLite returns first is mapped.
      if(_cursor.moveToFirst()) {
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        final String _tmpIata;
        _tmpIata = _cursor.getString(_cursorIndexOfIata);
        final String _tmpIcao;
        _tmpIcao = _cursor.getString(_cursorIndexOfIcao);
        final String _tmpCode;
        _tmpCode = _cursor.getString(_cursorIndexOfCode);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final String _tmpSummary;
        _tmpSummary = _cursor.getString(_cursorIndexOfSummary);
        final String _tmpWikipedia;
        _tmpWikipedia = _cursor.getString(_cursorIndexOfWikipedia);
        final String _tmpFacebook;
        _tmpFacebook = _cursor.getString(_cursorIndexOfFacebook);
        final String _tmpTwitter;
        _tmpTwitter = _cursor.getString(_cursorIndexOfTwitter);
        final String _tmpFrequentflyer;
        _tmpFrequentflyer = _cursor.getString(_cursorIndexOfFrequentflyer);
        final String _tmpWebsite;
        _tmpWebsite = _cursor.getString(_cursorIndexOfWebsite);
        final String _tmpLogo;
        _tmpLogo = _cursor.getString(_cursorIndexOfLogo);
        final String _tmpHub_airport_id;
        _tmpHub_airport_id = _cursor.getString(_cursorIndexOfHubAirportId);
        final String _tmpColor;
        _tmpColor = _cursor.getString(_cursorIndexOfColor);
        final String _tmpCountryname;
        _tmpCountryname = _cursor.getString(_cursorIndexOfCountryname);
        final Integer _tmpGradientStyle;
        if (_cursor.isNull(_cursorIndexOfGradientStyle)) {
          _tmpGradientStyle = null;
        } else {
          _tmpGradientStyle = _cursor.getInt(_cursorIndexOfGradientStyle);
        }
        _result = new Airline(_tmpId,_tmpIata,_tmpIcao,_tmpCode,_tmpName,_tmpSummary,_tmpWikipedia,_tmpFacebook,_tmpTwitter,_tmpFrequentflyer,_tmpWebsite,_tmpLogo,_tmpHub_airport_id,_tmpColor,_tmpCountryname,_tmpGradientStyle);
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
   * Pattern version of the iata-or-icao lookup that still returns a single airline, or null.
   */
  @Override
  public Airline loadAirlineLikeIataOrIcao(String iata) {
    // The value is used as a LIKE pattern for both columns, so wildcards in it widen the match and
    // ASCII letter case is ignored.
    final String _sql = "SELECT * FROM airline WHERE iata LIKE ? OR icao LIKE ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (iata == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, iata);
    }
    // Slot 2 repeats the pattern for the icao column.
    _argIndex = 2;
    if (iata == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, iata);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfIata = CursorUtil.getColumnIndexOrThrow(_cursor, "iata");
      final int _cursorIndexOfIcao = CursorUtil.getColumnIndexOrThrow(_cursor, "icao");
      final int _cursorIndexOfCode = CursorUtil.getColumnIndexOrThrow(_cursor, "code");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfSummary = CursorUtil.getColumnIndexOrThrow(_cursor, "summary");
      final int _cursorIndexOfWikipedia = CursorUtil.getColumnIndexOrThrow(_cursor, "wikipedia");
      final int _cursorIndexOfFacebook = CursorUtil.getColumnIndexOrThrow(_cursor, "facebook");
      final int _cursorIndexOfTwitter = CursorUtil.getColumnIndexOrThrow(_cursor, "twitter");
      final int _cursorIndexOfFrequentflyer = CursorUtil.getColumnIndexOrThrow(_cursor, "frequentflyer");
      final int _cursorIndexOfWebsite = CursorUtil.getColumnIndexOrThrow(_cursor, "website");
      final int _cursorIndexOfLogo = CursorUtil.getColumnIndexOrThrow(_cursor, "logo");
      final int _cursorIndexOfHubAirportId = CursorUtil.getColumnIndexOrThrow(_cursor, "hub_airport_id");
      final int _cursorIndexOfColor = CursorUtil.getColumnIndexOrThrow(_cursor, "color");
      final int _cursorIndexOfCountryname = CursorUtil.getColumnIndexOrThrow(_cursor, "countryname");
      final int _cursorIndexOfGradientStyle = CursorUtil.getColumnIndexOrThrow(_cursor, "gradientStyle");
      final Airline _result;
      // With no match the result is null. With several matches, the first row in SQLite's order
      // wins, so a loose pattern such as "%" returns whichever matching airline comes first.
      if(_cursor.moveToFirst()) {
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        final String _tmpIata;
        _tmpIata = _cursor.getString(_cursorIndexOfIata);
        final String _tmpIcao;
        _tmpIcao = _cursor.getString(_cursorIndexOfIcao);
        final String _tmpCode;
        _tmpCode = _cursor.getString(_cursorIndexOfCode);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final String _tmpSummary;
        _tmpSummary = _cursor.getString(_cursorIndexOfSummary);
        final String _tmpWikipedia;
        _tmpWikipedia = _cursor.getString(_cursorIndexOfWikipedia);
        final String _tmpFacebook;
        _tmpFacebook = _cursor.getString(_cursorIndexOfFacebook);
        final String _tmpTwitter;
        _tmpTwitter = _cursor.getString(_cursorIndexOfTwitter);
        final String _tmpFrequentflyer;
        _tmpFrequentflyer = _cursor.getString(_cursorIndexOfFrequentflyer);
        final String _tmpWebsite;
        _tmpWebsite = _cursor.getString(_cursorIndexOfWebsite);
        final String _tmpLogo;
        _tmpLogo = _cursor.getString(_cursorIndexOfLogo);
        final String _tmpHub_airport_id;
        _tmpHub_airport_id = _cursor.getString(_cursorIndexOfHubAirportId);
        final String _tmpColor;
        _tmpColor = _cursor.getString(_cursorIndexOfColor);
        final String _tmpCountryname;
        _tmpCountryname = _cursor.getString(_cursorIndexOfCountryname);
        final Integer _tmpGradientStyle;
        if (_cursor.isNull(_cursorIndexOfGradientStyle)) {
          _tmpGradientStyle = null;
        } else {
          _tmpGradientStyle = _cursor.getInt(_cursorIndexOfGradientStyle);
        }
        _result = new Airline(_tmpId,_tmpIata,_tmpIcao,_tmpCode,_tmpName,_tmpSummary,_tmpWikipedia,_tmpFacebook,_tmpTwitter,_tmpFrequentflyer,_tmpWebsite,_tmpLogo,_tmpHub_airport_id,_tmpColor,_tmpCountryname,_tmpGradientStyle);
      } else {
        // An empty result comes back as null here, the same as in the other single-row lookups.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
