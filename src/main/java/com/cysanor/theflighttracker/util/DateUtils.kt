/*
 * Compares ZonedDateTime values and turns a count of seconds into localized duration text. The
 * three formatters share the same split: whole hours, then the leftover minutes, then the hours
 * into days plus leftover hours. Any remaining seconds are dropped, except in the Twitter form
 * when the total is under a minute. Unit words come from string resources, so the wording depends
 * on the locale.
 */
package com.cysanor.theflighttracker.util

import android.content.Context
import android.text.format.DateFormat

import com.cysanor.theflighttracker.R

import org.threeten.bp.ZonedDateTime
import org.threeten.bp.temporal.ChronoUnit

object DateUtils {

    /**
     * Compares each value's own year and day-of-year fields without converting zones, so one
     * instant seen in two zones can give false.
     */
    fun sameDay(dateOne: ZonedDateTime, dateTwo: ZonedDateTime): Boolean {
        return if (dateOne.year == dateTwo.year) {
            dateOne.dayOfYear == dateTwo.dayOfYear
        } else {
            false
        }
    }

    // Return the difference between two dates in whole hours.
    fun hoursApart(dateOne: ZonedDateTime, dateTwo: ZonedDateTime): Long {
        // until counts only complete hours and gives a negative result when dateTwo is earlier
        // than dateOne.
        return dateOne.until(dateTwo, ChronoUnit.HOURS)
    }
    fun is24HourFormat(context: Context): Boolean {
        return DateFormat.is24HourFormat(context)
    }

    /**
     * Example: 90061 gives 25 hours and 1 minute, then 1 day and 1 hour, so the text reads as 1
     * day, 1 hour, 1 minute with singular words and a trailing space. Any input under 60 returns
     * an empty string.
     */
    fun getFullTimeString(context: Context, seconds: Int): String {
        var result = ""
        val hours = (seconds / 3600)
        val minutes = (seconds - (hours * 3600)) / 60
        if (hours > 0) {
            // Split the hours into whole days and the remaining hours.
            val days = (hours / 24)
            val hoursLeftover = hours % 24
            if (days > 0) {
                result = "$days ${if (days == 1) context.getString(R.string.day) else context.getString(R.string.days)} "
            }
            // The hours part is written even when it is zero, so 86400 seconds gives 1 day
            // followed by 0 hours.
            result = "$result$hoursLeftover ${if (hoursLeftover == 1) context.getString(R.string.hour) else context.getString(R.string.hours)} "
        }
        if (minutes > 0) {
            result = "$result$minutes ${if (minutes == 1) context.getString(R.string.minute) else context.getString(R.string.minutes)} "
        }
        return result
    }
    // Gives the duration using the shorthand day, hour and minute units
    fun getTimeString(context: Context, seconds: Int): String {
        var result = ""
        val hours = (seconds / 3600)
        val minutes = (seconds - (hours * 3600)) / 60
        if (hours > 0) {
            val days = (hours / 24)
            val hoursLeftover = hours % 24
            if (days > 0) {
                result = "$days ${context.getString(R.string.duration_days_shorthand)} "
            }
            result = "$result$hoursLeftover ${context.getString(R.string.duration_hours_shorthand)} "
        }
        if (minutes > 0) {
            // Unlike the day and hour parts, the minutes part adds no trailing space.
            result = "$result$minutes ${context.getString(R.string.duration_minutes_shorthand)}"
        }
        return result
    }

    fun getTimeStringForTwitter(context: Context, seconds: Int): String {
        var result = ""

        // Inputs below 60 leave both hours and minutes at zero, so this seconds text is what gets
        // returned.
        if (seconds < 60) {
            result = "$seconds${context.getString(R.string.duration_seconds_shorthand)} ${context.getString(R.string.duration_ago)}"
        }

        val hours = (seconds / 3600)
        val minutes = (seconds - (hours * 3600)) / 60
        // Only the largest unit is shown. Example: 7500 seconds gives 2 hours with no days, so the
        // result is 2, the hours shorthand and the ago text, and the 5 minutes are dropped.
        if (hours > 0) {
            val days = (hours / 24)
            val hoursLeftover = hours % 24
            result =
                    if (days > 0) {
                        "$days${context.getString(R.string.duration_days_shorthand)} ${context.getString(R.string.duration_ago)}"
                    } else {
                        "$hoursLeftover${context.getString(R.string.duration_hours_shorthand)} ${context.getString(R.string.duration_ago)}"
                    }
        } else if (minutes > 0) {
            result = "$minutes${context.getString(R.string.duration_minutes_shorthand)} ${context.getString(R.string.duration_ago)}"
        }
        return result
    }

}
