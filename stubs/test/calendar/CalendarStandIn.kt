package calendar

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.net.Uri
import android.provider.CalendarContract.Calendars
import android.provider.CalendarContract.Events

/**
 * Stand-in for the device's calendar provider (authority com.android.calendar), which Robolectric
 * has not: its calendars and events tables in an in-memory SQLite database, whose rows are
 * inserted, queried, updated and deleted by content URI (.../calendars, .../events, .../events/<id>).
 * A test registers it with Robolectric.setupContentProvider(CalendarStandIn::class.java, CalendarContract.AUTHORITY).
 */
class CalendarStandIn : ContentProvider() {

    private lateinit var db: SQLiteDatabase

    override fun onCreate(): Boolean {
        db = SQLiteDatabase.create(null)
        db.execSQL("CREATE TABLE calendars (${Calendars._ID} INTEGER PRIMARY KEY, ${Calendars.ACCOUNT_NAME} TEXT, ${Calendars.CALENDAR_DISPLAY_NAME} TEXT, ${Calendars.OWNER_ACCOUNT} TEXT)")
        db.execSQL("CREATE TABLE events (${Events._ID} INTEGER PRIMARY KEY, ${Events.CALENDAR_ID} INTEGER, ${Events.DTSTART} INTEGER, ${Events.DTEND} INTEGER, " +
            "${Events.TITLE} TEXT, ${Events.DESCRIPTION} TEXT, ${Events.EVENT_TIMEZONE} TEXT, ${Events.EVENT_END_TIMEZONE} TEXT)")
        return true
    }

    private fun table(uri: Uri) = uri.pathSegments[0]

    /** A URI ending in a row id selects that row only. */
    private fun rows(uri: Uri, selection: String?, args: Array<String>?): Pair<String?, Array<String>?> =
        if (uri.pathSegments.size > 1) "_id = ?" to arrayOf(uri.lastPathSegment!!) else selection to args

    override fun query(uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?, sortOrder: String?): Cursor =
        rows(uri, selection, selectionArgs).let { (where, args) -> db.query(table(uri), projection, where, args, null, null, sortOrder) }

    override fun insert(uri: Uri, values: ContentValues?): Uri = ContentUris.withAppendedId(uri, db.insertOrThrow(table(uri), null, values))

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?): Int =
        rows(uri, selection, selectionArgs).let { (where, args) -> db.update(table(uri), values, where, args) }

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int =
        rows(uri, selection, selectionArgs).let { (where, args) -> db.delete(table(uri), where, args) }

    override fun getType(uri: Uri): String? = null
}
