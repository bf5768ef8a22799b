package com.cysanor.framework.core.general.datetime;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * Approximate sunrise and sunset calculation. Angles are in degrees and times are in hours of the
 * day.
 */
public class SunTimesCalculator {

    public static SunTimes getSunTimesForDate(Date date, double latitude, double longitude, TimeZone timeZone)
    {
        Date[] times  = calculateSunTimes(date, latitude, longitude, timeZone);
        // calculateSunTimes returns sunrise at index 0 and sunset at index 1.
        Date rise     = times[0];
        Date set      = times[1];
        return new SunTimes(rise, set);
    }

    /* ------------- Internal Methods ------------- */

    /**
     * Converts a calendar date to a julian day number.
     * @param month   java.util.Calendar month (0 - 11)
     * @param day     Day of Month
     */
    public static int getJulianDateWithYear (int year, int month, int day)
    {
        int jd;

        int uyear  = year;
        int umonth = month + 1;
        int uday   = day;

        // January and February are treated as months 13 and 14 of the previous year, so any leap
        // day falls at the end of the counted year.
        if (umonth <= 2)
        {
            uyear  = uyear - 1;
            umonth = umonth + 12;
        }

        double a = Math.floor(uyear / 100.0);
        double b = 2 - a + Math.floor( a / 4 );

        // The int cast drops the fractional .5 of the julian day.
        jd = (int)(Math.floor( (uyear + 4716) * 365.25 ) + Math.floor( (umonth + 1) * 30.6001 ) + uday + b - 1524.5);

        return jd;
    }

    /**
     * fixangle()
     * should fix all degrees to be between 0 and 360 (2PI)
     */
    public static double fixangle(double a)
    {
        // Because of floor, the result lies in [0, 360) for finite input. For example, -30 gives
        // 330.
        double v = a - 360.0 * (Math.floor(a / 360.0));

        if (v < 0)
            v += 360.0;

        return v;
    }

    /**
     * fixhour()
     * should fix all hours to be between 0 and 24
     */
    public static double fixhour(double a)
    {
        // For example, 25.5 gives 1.5 and -1 gives 23.
        double v = a - 24.0 * (Math.floor(a / 24.0));

        if (v < 0)
            v += 24.0;

        return v;
    }

    /**
     * Sine of an angle given in degrees.
     */
    public static double dsin(double d)
    {
        return (Math.sin(dtr(d)));
    }

    /**
     * Cosine of an angle given in degrees.
     */
    public static double dcos(double d)
    {
        return (Math.cos(dtr(d)));
    }

    /**
     * Tangent of an angle given in degrees.
     */
    public static double dtan(double d)
    {
        return (Math.tan(dtr(d)));
    }

    /**
     * Here X is the sine of an angle. This function calculates
     * the angle that has the sine X and returns it in degrees.
     */
    public static double darcsin(double x)
    {
        return (rtd(Math.asin(x)));
    }

    /**
     * Here X is the cosine of an angle. This function calculates
     * the angle that has the cosine X and returns it in degrees.
     */
    public static double darccos(double x)
    {
        return (rtd(Math.acos(x)));
    }

    /**
     * Inverse tangent of x / y, taking the quadrant into account,
     * returned in degrees in the range -180 - 180.
     */
    public static double darctan2(double x, double y)
    {
        return (rtd(Math.atan2(x, y)));
    }

    /**
     * Inverse cotangent, returned in degrees.
     */
    public static double darccot(double x)
    {
        // When x is 0, 1/0 is Infinity and the result is 90.
        return (rtd(Math.atan(1 / x)));
    }

    /**
     * Degrees to radians
     */
    public static double dtr(double d)
    {
        return (d * Math.PI) / 180.0;
    }

    /**
     * Radians to degrees
     */
    public static double rtd(double x)
    {
        return (x * 180.0) / Math.PI;
    }

    /**
     * Hours from the first time to the second, wrapped to 0 - 24.
     */
    public static double timeDiffBetween(double time1, double time2)
    {
        double diff = fixhour(time2 - time1);

        return diff;
    }

    /**
     * Computes the sun's declination and the equation of time for a julian day.
     */
    public static double[] sunPosition(double t)
    {
        double D, g, L, EL, oblecl;

        double[] returnVca = new double[2];

        // Days elapsed since julian day 2451545.0.
        D = t - 2451545.0;
        // mean anomaly
        g = fixangle((357.529 + (0.98560028 * D)));
        // mean longitude
        L = fixangle((280.459 + (0.98564736 * D)));
        // ecliptic longitude
        EL = fixangle((L + (1.915 * dsin(g)) + (0.020 * dsin(2 * g))));

        // obliquity of the ecliptic
        oblecl = 23.439 - (0.00000036 * D);

        // Right ascension, converted from degrees to hours by dividing by 15 (360 degrees over 24
        // hours).
        double alpha = darctan2( (dcos(oblecl) * dsin(EL)), dcos(EL)) / 15.0;
        alpha = fixhour(alpha);
        double delta = darcsin(dsin(oblecl) * dsin(EL));

        returnVca[0] = delta;
        // Mean longitude in hours minus right ascension. It is not wrapped, so it may fall
        // anywhere in (-24, 24).
        returnVca[1] = (L / 15.0) - alpha;

        return returnVca;
    }

    /**
     * This function computes the Equation of Time.
     */
    public static double equationOfTime(double t)
    {
        double[] returnVca = sunPosition(t);
        double c = returnVca[1];

        return c;
    }

    /**
     * This function computes the Sun's declination.
     */
    public static double sunDeclination(double t)
    {
        double[] returnVca = sunPosition(t);
        double d = returnVca[0];

        return d;
    }

    /**
     * Compute mid-day time
     */
    public static double computeMidDay(double localTime, double longitude)
    {
        // Only the sum localTime + longitude is used, as a julian day. calculateSunTimes passes
        // the day fraction and the julian day.
        double t = equationOfTime(localTime + longitude);
        double z = fixhour(12 - t);

        return z;
    }

    /**
     * Computes the time at which the sun reaches the angle g.
     */
    public static double computeTimeWithG(double g, double localTime, double longitude, double latitude)
    {
        double d, z, t, v;

        d = sunDeclination(localTime + longitude);

        z = computeMidDay(localTime, longitude);

        // Hour angle in hours. When the acos argument falls outside [-1, 1], as on days with no
        // rise or set, the result is NaN.
        t = (1 / 15.0)
                * darccos(((-dsin(g) - (dsin(d) * dsin(latitude)))
                / (dcos(d) * dcos(latitude))));

        // Angles above 90 give a time before midday; all other angles give a time after it.
        v = z + (g > 90.0 ? -t : t);

        return v;
    }

    public static int calculateJulianDate(Date date, TimeZone timeZone)
    {
        Calendar calendar = GregorianCalendar.getInstance();
        ((GregorianCalendar)calendar).setTimeZone(timeZone);
        calendar.setTime(date);
        return getJulianDateWithYear(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
    }

    public static Date dateFromDouble(Date initialDate, double hoursDouble, TimeZone timeZone)
    {

        Calendar calendar = GregorianCalendar.getInstance();
        ((GregorianCalendar)calendar).setTimeZone(timeZone);
        calendar.setTime(initialDate);
        // An input of exactly 0 does not keep the given day; the calendar is moved to the first
        // day of the epoch year instead.
        if(hoursDouble == 0)
        {
            calendar.set(Calendar.HOUR, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.YEAR, 1970);
            calendar.set(Calendar.MONTH, 0);
            calendar.set(Calendar.DAY_OF_MONTH, 1);

            return calendar.getTime();
        }
        else
        {
            // Adds 1/120 h (30 s) so the floor below rounds to the nearest minute. For example,
            // 6.4958 becomes 6.5042, which gives 06:30.
            hoursDouble += (1d/120d);


            hoursDouble = fixhour(hoursDouble);
            int hours = (int) Math.floor(hoursDouble);
            int minutes = (int) Math.floor((hoursDouble - hours) * 60);
            // Seconds and milliseconds are carried over from initialDate.
            calendar.set(Calendar.HOUR_OF_DAY, hours);
            calendar.set(Calendar.MINUTE, minutes);
            return calendar.getTime();
        }
    }

    public static Date[] calculateSunTimes(Date date, double latitude, double longitude, TimeZone timeZone)
    {
        // get julian date from java Date Object
        double julianDate = calculateJulianDate(date, timeZone);

        // Sunrise calculation
        double sunrise = computeTimeWithG(179.6667, 0.25, julianDate, latitude);

        // Sunset calculation
        double sunset = computeTimeWithG(0.833, 0.75, julianDate, latitude);

        // shift from solar time at this longitude to the time zone's local time
        double offset = DateTimeUtility.secondsFromGMTForDate(timeZone) / 3600.0 - (longitude / 15.0);

        // Rise and set are converted by an offset in hours. For example, a zone at +3600 s at
        // longitude 15 gives 1 - 1 = 0.
        return new Date[]{ dateFromDouble(date, sunrise + offset, timeZone),
                dateFromDouble(date, sunset + offset, timeZone) };
    }

    public double nightPortion(double angle)
    {
        // For example, 18 gives 0.3.
        return angle * (1.0 / 60.0);
    }
}
