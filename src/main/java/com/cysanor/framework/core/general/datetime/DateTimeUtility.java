/*
 * Static helpers for dates and time zones. They turn a GMT day and time into time since the epoch
 * in a chosen unit, format durations and zone offsets as text, format and parse dates with
 * SimpleDateFormat patterns, and count the hours since a date. The offset helpers all go through
 * getOffsetFromTimezoneToTimezone, which adds DST savings only if DST is in force at the moment of
 * the call. Results therefore follow the current date. milliSecondsToHours and
 * milliSecondsToMinutes supply the digits for the offset strings. No state is kept, and each call
 * builds its own formatter.
 */
package com.cysanor.framework.core.general.datetime;

import com.cysanor.framework.Constants;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

@Deprecated
public class DateTimeUtility {

    /**
     * Unit codes for the timeType argument of getTimeSinceEpochGMT; any other value makes it
     * return -1.
     */
    public static final int MILLISECONDS = 0;
    public static final int SECONDS = 1;
    public static final int MINUTES = 2;
    public static final int HOURS = 3;
    public static final int DAYS = 4;

    /**
     * SimpleDateFormat patterns: HH is the 0-23 hour, hh the 1-12 hour and aa the AM/PM marker.
     */
    public static final String TIME_24H_FULL  = "HH:mm";
    public static final String TIME_12H_FULL  = "hh:mm aa";
    public static final String TIME_12H_SHORT = "hh:mm";
    public static final String TIME_12H_AMPM  = "aa";

    public static final String DATE_FORMAT_1 = "EEEE, MMM dd, yyyy";
    public static final String DATE_FORMAT_2 = "EEEE dd MMMM yyyy";

    /**
     * Gives midnight GMT at the start of the given day; month is 1-12 here.
     */
    public static long getTimeSinceEpochGMT(int timeType, int day, int month, int year)
    {
        return getTimeSinceEpochGMT(timeType, day, month, year, -1, -1, -1);
    }

    /**
     * Takes the current date in the device's default zone, but counts from midnight GMT of that
     * date.
     */
    public static long getTimeSinceEpochGMT(int timeType)
    {
        Calendar cal = Calendar.getInstance();
        return getTimeSinceEpochGMT(timeType, cal.get(Calendar.DAY_OF_MONTH), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.YEAR), -1, -1, -1);
    }

    public static long getTimeSinceEpochGMT(int timeType, int day, int month, int year, int hour, int minute, int second)
    {
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss z");
        // Example: day 5, month 3, year 2020, hour 7, minute -1 and second 45 build "5-3-2020
        // 07:00:45 GMT". Any negative field becomes 00, so -1 means unspecified.
        String inputString = day + "-" + month + "-" + year;
        Date dateInMS = null;
        // CHECK HOUR
        if(hour >= 10)          inputString += " " + hour;
        else if(hour >= 0)      inputString += " " + "0" + hour;
        else                    inputString += " " + "00";
        // CHECK MINUTE
        if(minute >= 10)        inputString += ":" + minute;
        else if(minute >= 0)    inputString += ":" + "0" + minute;
        else                    inputString += ":" + "00";
        // CHECK SECOND
        if(second >= 10)        inputString += ":" + second;
        else if(second >= 0)    inputString += ":" + "0" + second;
        else                    inputString += ":" + "00";

        // GMT TIME SUFFIX
        inputString += " GMT";

        try
        {
            dateInMS = sdf.parse(inputString);
        }
        catch (ParseException e)
        {
            if(Constants.DEBUG)
                e.printStackTrace();
        }
        long timeInMS = dateInMS.getTime();

        // Each division truncates toward zero, so 36 hours after the epoch with DAYS gives 1.
        switch (timeType)
        {
            case MILLISECONDS:
                return timeInMS;
            case SECONDS:
                return timeInMS / 1000;
            case MINUTES:
                return timeInMS / (60 * 1000);
            case HOURS:
                return timeInMS / (60 * 60 * 1000);
            case DAYS:
                return timeInMS / (24 * 60 * 60 * 1000);
            default:
                return -1;
        }
    }

    /**
     * Takes milliseconds and wraps hours at 24. For example, 90,061,000 ms is 90,061 s, giving
     * seconds 1, minutes 1501 % 60 = 1 and hours 25 % 24 = 1, so "01:01:01".
     */
    public static String secondsToTimerFormat(long milliseconds)
    {
        long seconds  = ((milliseconds / 1000) % 60);
        long minutes   = (((milliseconds / 1000) / 60) % 60);
        long hours   = (((milliseconds / 1000) / 3600) % 24);

        String timeRemaining = String.format("%02d:%02d:%02d", hours, minutes, seconds);
        return timeRemaining;
    }

    /**
     * The result is positive when tz1 is ahead of tz2. For example, a zone with raw offset +1h in
     * summer time (+1h more) against GMT gives 7,200,000.
     */
    public static long getOffsetFromTimezoneToTimezone(TimeZone tz1, TimeZone tz2)
    {
        // Calculate all time related numbers
        int tz1DaylightSavings = 0;
        if(tz1.inDaylightTime(new Date()))
            tz1DaylightSavings = tz1.getDSTSavings();
        long tz1LocalOffsetFromGMT = tz1.getRawOffset() + tz1DaylightSavings;

        int tz2DaylightSavings = 0;
        if(tz2.inDaylightTime(new Date()))
            tz2DaylightSavings = tz2.getDSTSavings();
        long tz2LocalOffsetFromGMT = tz2.getRawOffset() + tz2DaylightSavings;
        return tz1LocalOffsetFromGMT - tz2LocalOffsetFromGMT;
    }

    public static long getOffsetFromTimezoneToGMT(TimeZone tz)
    {
        // GMT0 has zero offset and no DST, so the result is tz's own current offset from GMT.
        TimeZone tzGMT = TimeZone.getTimeZone("GMT0");
        return getOffsetFromTimezoneToTimezone(tz, tzGMT);
    }

    public static String getOffsetToGMTAsString(TimeZone tz)
    {
        // The sign comes from the offset and the zero-padded digits from its absolute value. For
        // example, -19,800,000 ms gives hours 5 and minutes 30, so "-05:30"; zero gives "+00:00".
        long offsetToGMTMS = getOffsetFromTimezoneToGMT(tz);
        String returnStr = "";
        if(offsetToGMTMS >= 0)
            returnStr += "+";
        else
            returnStr += "-";
        returnStr += String.format("%02d", milliSecondsToHours(Math.abs(offsetToGMTMS))) + ":" + String.format("%02d", milliSecondsToMinutes(Math.abs(offsetToGMTMS)));
        return returnStr;
    }

    public static long getOffsetToCurrentTimezone(TimeZone tz)
    {
        TimeZone currentTz = TimeZone.getDefault();
        // Positive when tz is ahead of the device's default zone.
        return getOffsetFromTimezoneToTimezone(tz, currentTz);
    }

    public static String getOffsetToCurrentTimezoneAsString(TimeZone tz)
    {
        TimeZone currentTz = TimeZone.getDefault();
        long offsetAsMS = getOffsetFromTimezoneToTimezone(tz, currentTz);
        String returnStr = "";
        // This string has no padding, no + sign and a dot separator: 5h30 gives "5.30" and -2h05
        // gives "-2.5".
        returnStr += (offsetAsMS < 0 ? "-" : "") + milliSecondsToHours(Math.abs(offsetAsMS)) + "." + milliSecondsToMinutes(Math.abs(offsetAsMS));
        return returnStr;
    }

    public static int milliSecondsToHours(long milliSeconds)
    {
        // Total whole hours, not wrapped at 24, truncated toward zero.
        int hours = (int)(milliSeconds / (1000 * 60 * 60));
        return hours;
    }

    public static int milliSecondsToMinutes(long milliSeconds)
    {
        // Only the minutes left after whole hours, which is 0-59 for non-negative input.
        int minutes = (int)(milliSeconds / (60 * 1000) % 60);
        return minutes;

    }

    public static int milliSecondsToSeconds(long milliSeconds)
    {
        // Truncates to whole seconds; the int cast bounds the result to about 68 years either way.
        int seconds = (int)((milliSeconds / 1000));
        return seconds;
    }

    /**
     * The zone's current offset from GMT in seconds, with DST savings added only while DST is in
     * force now; a +1h zone in summer time gives 7200.
     */
    public static int secondsFromGMTForDate(TimeZone timeZone)
    {
        int daylightSavings = 0;
        if(timeZone.inDaylightTime(new Date()))
            daylightSavings = timeZone.getDSTSavings();
        long timeZoneOffsetFromGMT = timeZone.getRawOffset() + daylightSavings;

        return milliSecondsToSeconds(timeZoneOffsetFromGMT);
    }

    public static final String formatDateTime(Date date, String format)
    {
        return formatDateTime(date, format, null);
    }

    public static final String formatDateTime(Date date, String format, TimeZone timeZone)
    {
        SimpleDateFormat dateFormat = new SimpleDateFormat(format);
        // With no zone given, the formatter keeps the default zone.
        if(timeZone != null)
            dateFormat.setTimeZone(timeZone);
        return dateFormat.format(date);
    }

    /**
     * Static Method Determines How Many Hours ago a date occurred
     */
    public static int getHoursAgo(Date date)
    {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);

        // Now minus the date, so a date in the future gives a negative count.
        long diff = Calendar.getInstance().getTimeInMillis() - calendar.getTimeInMillis();
        // calculate our time ago
        diff = diff / 1000; // Millis to seconds
        diff = diff / 60;   // Seconds to minutes
        diff = diff / 60;   // Minutes to hours

        return (int) diff;
    }

    public static Date parseDateStringToDate(String dateString, String format)
    {
        SimpleDateFormat formatter = new SimpleDateFormat(format);
        Date date = null;
        try
        {
            date = formatter.parse(dateString);
        }
        catch (ParseException e)
        {
            if(Constants.DEBUG)
                e.printStackTrace();
        }
        // Null when the text does not match the pattern; the stack trace prints only when
        // Constants.DEBUG is set.
        return date;
    }

}
