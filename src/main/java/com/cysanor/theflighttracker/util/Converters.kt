/*
 * Turns app values into flat strings or longs and back again, through pairs of static methods in a
 * companion object that Java callers can reach because of @JvmStatic. Lists of strings are joined
 * with '|'. Flight codes use ',' between entries and '|' inside them. Flight legs go through JSON,
 * enum values go through their value text or name, and threeten date types use ISO formatters.
 * Each to-method reads the exact layout its from-partner writes, so changing a separator or format
 * on one side means changing the other.
 */
package com.cysanor.theflighttracker.util

import android.text.TextUtils
import com.crashlytics.android.Crashlytics
import com.cysanor.theflighttracker.bll.flights.SearchFlightsRepository.FlightEntryType
import com.cysanor.theflighttracker.bll.flights.SearchFlightsRepository.FlightStatus
import com.cysanor.theflighttracker.features.search.SearchFragment
import com.cysanor.theflighttracker.shared.models.Flight
import com.cysanor.theflighttracker.shared.models.FlightCode
import org.json.JSONArray
import org.json.JSONException
import org.threeten.bp.Instant
import org.threeten.bp.LocalDate
import org.threeten.bp.OffsetDateTime
import org.threeten.bp.ZonedDateTime
import org.threeten.bp.format.DateTimeFormatter
import java.util.Arrays
import java.util.Date
import java.util.TimeZone

class Converters {
    companion object {

        @JvmStatic
        fun fromString(string: String): TimeZone {
            return TimeZone.getTimeZone(string)
        }

        @JvmStatic
        fun fromTimeZone(timeZone: TimeZone): String {
            return "Placeholder"
        }

        @JvmStatic
        fun fromStringArray(strings: ArrayList<String>?): String {
            // Null and empty lists both become an empty string, so after a round trip they cannot
            // be told apart.
            if (strings == null || strings.size == 0) return ""
            val builder = StringBuilder()
            for (i in strings.indices) {
                builder.append(strings[i])
                if (i != strings.size - 1)
                    // The separator goes only between items, so [a, b, c] gives 'a|b|c'. An item
                    // that itself holds '|' is split into two items when read back.
                    builder.append("|")
            }
            return builder.toString()
        }

        @JvmStatic
        fun toStringArray(string: String): ArrayList<String> {
            // Splitting on the escaped regex keeps empty pieces in the middle, but dropLastWhile
            // removes trailing ones. So 'a||b' reads as [a, "", b], while 'a|b|' reads as [a, b].
            return if (TextUtils.isEmpty(string)) ArrayList<String>()
            else java.util.ArrayList(Arrays.asList<String>(*string.split("\\|".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()))
        }

        @JvmStatic
        fun fromStringMutableList(strings: MutableList<String>?): String {
            // Writes the same layout as fromStringArray, for callers that hold a MutableList.
            if (strings == null || strings.size == 0) return ""
            val builder = StringBuilder()
            for (i in strings.indices) {
                builder.append(strings[i])
                if (i != strings.size - 1)
                    builder.append("|")
            }
            return builder.toString()
        }

        @JvmStatic
        fun toStringMutableList(string: String): MutableList<String> {
            return if (TextUtils.isEmpty(string)) java.util.ArrayList<String>()
            else java.util.ArrayList(Arrays.asList<String>(*string.split("\\|".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()))
        }

        @JvmStatic
        fun fromFlightLegs(legs: ArrayList<Flight>): String? {
            // Returns null instead of a string when Flight.toJson throws a JSONException.
            return try {
                val json = Flight.toJson(legs)
                json.toString()
            } catch (e: JSONException) {
                null
            }

        }

        @JvmStatic
        fun JSONToFlightLegs(`object`: String): ArrayList<Flight> {
            var jsonObject:JSONArray?=null
            try {
                // If parsing throws, the exception is logged and jsonObject is still null when it
                // is passed to extractFlightsFromJSON.
                jsonObject = JSONArray(`object`)
            } catch (e: JSONException) {
                Crashlytics.logException(e)
            }
            return java.util.ArrayList<Flight>(Flight.extractFlightsFromJSON(jsonObject))
        }

        @JvmStatic
        fun fromTimestamp(value: Long?): Date? {
            // The Long is milliseconds since the epoch, the same unit that Date.time returns in
            // dateToTimestamp.
            return if (value == null) null else Date(value)
        }

        @JvmStatic
        fun dateToTimestamp(date: Date?): Long? {
            return date?.time
        }


        @JvmStatic
        fun flightcodesToString(flightCodes: ArrayList<FlightCode>): String {
            val builder = StringBuilder()
            if (flightCodes.size == 0) return ""

            for (i in flightCodes.indices) {
                val code = flightCodes[i]
                builder.append(code.airlineId)
                builder.append("|")
                builder.append(code.flightNumber)
                builder.append("|")
                builder.append(code.airlineDisplayCode)
                if (i != flightCodes.size - 1)
                    // For example, two codes give 'id1|num1|disp1,id2|num2|disp2'. Commas go only
                    // between entries.
                    builder.append(",")
            }
            return builder.toString()
        }

        // Entries are comma-separated; each entry is "airlineId|flightNumber[|airlineDisplayCode]"
        @JvmStatic
        fun stringToFlightCodes(flightcodes: String): ArrayList<FlightCode> {
            if(TextUtils.isEmpty(flightcodes)) return java.util.ArrayList<FlightCode>()

            val result = ArrayList<FlightCode>()
            // Empty entries left by trailing commas are dropped before parsing.
            val parts = flightcodes.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            for (part in parts) {
                val sections = part.split("\\|".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                // Each entry needs at least its first two sections. The display code is set only
                // when a third section is present.
                val flightCode = FlightCode(sections[0], sections[1])
                if(sections.size >= 3)
                    flightCode.airlineDisplayCode = sections[2]
                result.add(flightCode)
            }
            return result
        }

        @JvmStatic
        fun StringToFlightStatus(flightStatusName: String): FlightStatus {
            // The match ignores case, is made against each constant's value, and the first match
            // wins. Any text with no match, including an empty string, maps to
            // FlightStatus.Unknown.
            for (flightStatus in FlightStatus.values()) {
                if (flightStatus.value.equals(flightStatusName, ignoreCase = true)) return flightStatus
            }
            return FlightStatus.Unknown
        }
        @JvmStatic
        fun FlightStatusToString(flightStatus: FlightStatus): String {
            return flightStatus.value
        }
        @JvmStatic
        fun StringToFlightEntryType(flightStatusName: String): FlightEntryType {
            // Uses the same case-insensitive lookup as the status converter, and falls back to
            // FlightEntryType.Unknown when nothing matches.
            for (flightStatus in FlightEntryType.values()) {
                if (flightStatus.value.equals(flightStatusName, ignoreCase = true)) return flightStatus
            }
            return FlightEntryType.Unknown
        }
        @JvmStatic
        fun FlightEntryTypeToString(flightStatus: FlightEntryType): String {
            return flightStatus.value
        }
        @JvmStatic
        fun ToolbarStateToString(state: SearchFragment.ToolbarState): String {
            return state.name
        }
        @JvmStatic
        fun StringToToolbarState(state: String): SearchFragment.ToolbarState {
            // Unlike the lookups above, valueOf compares against the constant name exactly, case
            // included, and throws IllegalArgumentException for any other text.
            return SearchFragment.ToolbarState.valueOf(state)
        }

        @JvmStatic
        fun ZonedDateTimeToString(zonedDateTime: ZonedDateTime?): String? {
            val formatter = DateTimeFormatter.ISO_OFFSET_DATE_TIME
            // Only the offset is written, not a region zone ID. StringToZonedDateTime therefore
            // returns a ZonedDateTime whose zone is that fixed offset.
            return if(zonedDateTime != null) formatter.format(zonedDateTime.toOffsetDateTime()) else null
        }
        @JvmStatic
        fun StringToZonedDateTime(offsetDateTime: String?): ZonedDateTime? {
            val formatter = DateTimeFormatter.ISO_OFFSET_DATE_TIME
            // Text that is not in ISO offset form, such as a value with no offset, makes parse
            // throw a DateTimeParseException.
            return if(offsetDateTime!= null) OffsetDateTime.from(formatter.parse(offsetDateTime)).toZonedDateTime() else null
        }

        @JvmStatic
        fun InstantToString(instant: Instant?): String? {
            val formatter = DateTimeFormatter.ISO_INSTANT
            // ISO_INSTANT always writes the instant in UTC with a trailing Z.
            return if(instant != null) formatter.format(instant) else null
        }
        @JvmStatic
        fun StringToInstant(instantString:String?): Instant? {
            val formatter = DateTimeFormatter.ISO_INSTANT
            // Text that does not fit the ISO instant form makes parse throw a
            // DateTimeParseException.
            return if(instantString != null) Instant.from(formatter.parse(instantString)) else null
        }
        @JvmStatic
        fun LocalDateToString(localDate: LocalDate?): String? {
            // Writes year-month-day only, with no time or zone part.
            val formatter = DateTimeFormatter.ISO_LOCAL_DATE
            return if(localDate != null) formatter.format(localDate) else null
        }
        @JvmStatic
        fun StringToLocalDate(localDate: String?): LocalDate? {
            val formatter = DateTimeFormatter.ISO_LOCAL_DATE
            return if(localDate!= null) LocalDate.from(formatter.parse(localDate)) else null
        }

    }
}
