/*
 * Stores and reads Airline rows in the SQLite table `airline` through Room. The constructor builds
 * three statement adapters (insert, delete by id, update by id) that bind Airline's sixteen fields
 * to numbered parameters, and insertAirline, deleteAirline and updateAirline each run one adapter
 * inside a transaction of its own. Reads come in three forms: a blocking full list, a LiveData
 * list that Room's invalidation tracker re-queries after writes to `airline`, and a lookup of one
 * row by id that yields null when nothing matches. Every read maps columns by name into Airline's
 * constructor, reading gradientStyle as a nullable Integer and every other column as a String.
 */
package com.cysanor.theflighttracker.database.dal;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.cysanor.theflighttracker.database.models.Airline;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Implements FavoriteAirlineDao on top of one RoomDatabase; all methods share that database and
 * the three adapters built in the constructor.
 */
public final class FavoriteAirlineDao_Impl implements FavoriteAirlineDao {
    /**
     * Database that every query, adapter and transaction in this class goes through.
     */
    private final RoomDatabase __db;
    /**
     * Insert adapter; because its SQL uses OR ABORT, an insert that breaks a constraint of the
     * table throws instead of overwriting the existing row.
     */
    private final EntityInsertionAdapter<Airline> __insertionAdapterOfAirline;
    /**
     * Delete adapter; it matches rows by id alone, so the other fields of the Airline passed in
     * play no part.
     */
    private final EntityDeletionOrUpdateAdapter<Airline> __deletionAdapterOfAirline;
    /**
     * Update adapter that writes all sixteen columns to the row whose id matches the entity's id.
     */
    private final EntityDeletionOrUpdateAdapter<Airline> __updateAdapterOfAirline;

    /**
     * Only the SQL text and the binding of each adapter are set up here; values are bound each
     * time a DAO method hands an entity to an adapter.
     */
    public FavoriteAirlineDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfAirline = new EntityInsertionAdapter<Airline>(__db) {
            @Override
            public String createQuery() {
                // The column order here fixes the parameter numbers used in bind below: id is 1
                // and gradientStyle is 16. Reordering either list without the other would write
                // values into the wrong columns.
                return "INSERT OR ABORT INTO `airline` (`id`,`iata`,`icao`,`code`,`name`,`summary`,`wikipedia`,`facebook`,`twitter`,`frequentflyer`,`website`,`logo`,`hub_airport_id`,`color`,`countryname`,`gradientStyle`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, Airline value) {
                // Each nullable field goes through bindNull when it is null rather than through
                // bindString, so a missing value is stored as SQL NULL.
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
                // Hub airport id is bound as text like the other string fields, at parameter 13 to
                // match the column list.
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
                // gradientStyle is the one numeric column: a non-null Integer unboxes and widens
                // for bindLong (3 becomes 3L). Testing for null first keeps the unboxing from
                // throwing.
                if (value.getGradientStyle() == null) {
                    stmt.bindNull(16);
                } else {
                    stmt.bindLong(16, value.getGradientStyle());
                }
            }
        };
        this.__deletionAdapterOfAirline = new EntityDeletionOrUpdateAdapter<Airline>(__db) {
            @Override
            public String createQuery() {
                // An Airline with a null id binds NULL here, and since `id = NULL` is never true
                // in SQL, such a delete removes no row.
                return "DELETE FROM `airline` WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, Airline value) {
                if (value.getId() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getId());
                }
            }
        };
        this.__updateAdapterOfAirline = new EntityDeletionOrUpdateAdapter<Airline>(__db) {
            @Override
            public String createQuery() {
                // OR REPLACE means that if the new values clash with a uniqueness constraint held
                // by a different row, SQLite deletes that other row rather than failing.
                // Parameters 1 to 16 are the new values and 17 is the id in the WHERE clause.
                return "UPDATE OR REPLACE `airline` SET `id` = ?,`iata` = ?,`icao` = ?,`code` = ?,`name` = ?,`summary` = ?,`wikipedia` = ?,`facebook` = ?,`twitter` = ?,`frequentflyer` = ?,`website` = ?,`logo` = ?,`hub_airport_id` = ?,`color` = ?,`countryname` = ?,`gradientStyle` = ? WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, Airline value) {
                // Parameters 1 to 16 follow the same order and null handling as the insert binding
                // above.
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
                if (value.getGradientStyle() == null) {
                    stmt.bindNull(16);
                } else {
                    stmt.bindLong(16, value.getGradientStyle());
                }
                // Parameter 17 comes from the same getter as parameter 1, so the WHERE clause
                // finds the row by the entity's own id and an update never changes an airline's
                // id.
                if (value.getId() == null) {
                    stmt.bindNull(17);
                } else {
                    stmt.bindString(17, value.getId());
                }
            }
        };
    }

    /**
     * Returns the SQLite row id produced by insertAndReturnId, not the text `id` column of the
     * airline.
     */
    @Override
    public long insertAirline(Airline airline) {
        // Room's check that this blocking call is not being made while a suspending transaction is
        // open.
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            long _result = __insertionAdapterOfAirline.insertAndReturnId(airline);
            // The transaction is marked successful only after the insert returns; if the insert
            // throws, this line is skipped and endTransaction rolls the insert back.
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            // Runs on both the success and the failure path, so the transaction begun above is
            // always closed.
            __db.endTransaction();
        }
    }

    @Override
    public void deleteAirline(Airline airline) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // handle runs the DELETE for this one entity. The affected-row count it returns is not
            // passed back, so this method returns the same way whether or not a row matched.
            __deletionAdapterOfAirline.handle(airline);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    /**
     * Same transaction pattern as deleteAirline; an Airline whose id is not in the table changes
     * no row and inserts nothing.
     */
    @Override
    public void updateAirline(Airline airline) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __updateAdapterOfAirline.handle(airline);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    /**
     * Runs the query at once on the calling thread and returns a snapshot; later writes are not
     * reflected in the list it returns.
     */
    @Override
    public List<Airline> allAirlines() {
        final String _sql = "SELECT * FROM airline";
        // Zero bind arguments. The statement comes from Room's pool and goes back to it through
        // release in the finally block.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        __db.assertNotSuspendingTransaction();
        // false means the cursor is not copied into memory first, and null means the query has no
        // cancellation signal; the cursor reads straight from the database until it is closed.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // Column positions are looked up by name once, before the loop. getColumnIndexOrThrow
            // throws when the result lacks a column, so a renamed column fails here instead of
            // turning into null fields.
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
            // The list is sized to the row count; an empty table gives an empty list, never null.
            final List<Airline> _result = new ArrayList<Airline>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final Airline _item;
                final String _tmpId;
                // getString returns null for a NULL column, so null fields written by the insert
                // come back as null.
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
                // gradientStyle is tested with isNull first because getInt gives 0 for NULL; this
                // way a stored NULL reads back as null and a stored 0 reads back as 0.
                if (_cursor.isNull(_cursorIndexOfGradientStyle)) {
                    _tmpGradientStyle = null;
                } else {
                    _tmpGradientStyle = _cursor.getInt(_cursorIndexOfGradientStyle);
                }
                // Arguments are positional and must follow the parameter order of Airline's
                // constructor; swapping two string columns here would compile and silently mix up
                // fields.
                _item = new Airline(_tmpId,_tmpIata,_tmpIcao,_tmpCode,_tmpName,_tmpSummary,_tmpWikipedia,_tmpFacebook,_tmpTwitter,_tmpFrequentflyer,_tmpWebsite,_tmpLogo,_tmpHub_airport_id,_tmpColor,_tmpCountryname,_tmpGradientStyle);
                _result.add(_item);
            }
            return _result;
        } finally {
            // Cursor and statement are both released in finally, so the pooled statement is
            // returned even when mapping a row throws.
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * No query runs here. The returned LiveData runs call() when it becomes active and again each
     * time the invalidation tracker reports a write to `airline`, including writes made through
     * insertAirline, deleteAirline or updateAirline.
     */
    @Override
    public LiveData<List<Airline>> allAirlinesLiveData() {
        final String _sql = "SELECT * FROM airline";
        // This statement is acquired once and reused by every rerun of call(), so unlike the other
        // reads it is not released after each query.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        // The table list names what the tracker watches, and false means each rerun of the query
        // is not wrapped in a transaction.
        return __db.getInvalidationTracker().createLiveData(new String[]{"airline"}, false, new Callable<List<Airline>>() {
            @Override
            protected void finalize() {
                _statement.release();
            }

            @Override
            public List<Airline> call() throws Exception {
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    // Indexes are looked up again on every run because each run opens a new
                    // cursor.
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
                    // A new list is made on every run, so observers receive a fresh list after
                    // each change and never one that a later refresh fills in.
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
                        // Same NULL-versus-0 handling for gradientStyle as in allAirlines.
                        if (_cursor.isNull(_cursorIndexOfGradientStyle)) {
                            _tmpGradientStyle = null;
                        } else {
                            _tmpGradientStyle = _cursor.getInt(_cursorIndexOfGradientStyle);
                        }
                        // Same positional constructor order as in allAirlines; the two mappings
                        // must be changed together.
                        _item = new Airline(_tmpId,_tmpIata,_tmpIcao,_tmpCode,_tmpName,_tmpSummary,_tmpWikipedia,_tmpFacebook,_tmpTwitter,_tmpFrequentflyer,_tmpWebsite,_tmpLogo,_tmpHub_airport_id,_tmpColor,_tmpCountryname,_tmpGradientStyle);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    // Only the cursor is closed; the statement stays acquired for the next refresh
                    // and is released by finalize.
                    _cursor.close();
                }
            }
        });
    }

    /**
     * Blocking lookup of one airline by its text id, returning null when no row matches.
     */
    @Override
    public Airline getAirlineWithId(String airlineId) {
        final String _sql = "SELECT * FROM airline WHERE id = ?";
        // One bind argument, the id, at position 1.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        // A null airlineId binds NULL, and since `id = NULL` never matches in SQL, a null id
        // always gives a null result.
        if (airlineId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, airlineId);
        }
        __db.assertNotSuspendingTransaction();
        // Same cursor options as allAirlines: not copied and not cancellable.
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
            // Only the first row is read. If two rows shared an id the rest would be ignored, and
            // with no rows moveToFirst returns false and the method returns null.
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
                // Same NULL-versus-0 handling for gradientStyle as in the list queries.
                if (_cursor.isNull(_cursorIndexOfGradientStyle)) {
                    _tmpGradientStyle = null;
                } else {
                    _tmpGradientStyle = _cursor.getInt(_cursorIndexOfGradientStyle);
                }
                _result = new Airline(_tmpId,_tmpIata,_tmpIcao,_tmpCode,_tmpName,_tmpSummary,_tmpWikipedia,_tmpFacebook,_tmpTwitter,_tmpFrequentflyer,_tmpWebsite,_tmpLogo,_tmpHub_airport_id,_tmpColor,_tmpCountryname,_tmpGradientStyle);
            } else {
                // null is the not-found result, so callers have to check for it before using the
                // airline.
                _result = null;
            }
            return _result;
        } finally {
            // Both the cursor and the pooled statement are released here on every path, including
            // when no row was found.
            _cursor.close();
            _statement.release();
        }
    }
}
