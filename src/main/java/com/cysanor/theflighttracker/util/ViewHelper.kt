/*
 * Fills flight time views from scheduled and actual times: vertical marquee views get a list of
 * coloured text items, and plain TextViews get one coloured string. Each setter does nothing when
 * handed a null view and falls back to the 12-hour "h:mm a" pattern when no formatter is given.
 * Marquee colours come from theme attributes resolved into one reused TypedValue, so its
 * resourceId must be read right after each resolveAttribute call. The plain setter uses the green
 * and red colour resources instead. Early or on-time values get the early or green colour, and
 * late values get the delayed or red colour.
 */
package com.cysanor.theflighttracker.util

import android.util.TypedValue
import android.widget.TextView
import com.cysanor.theflighttracker.R
import com.cysanor.theflighttracker.shared.view.VerticalMarqueeTextItem
import com.cysanor.theflighttracker.shared.view.VerticalMarqueeTextView
import java.text.DateFormat
import java.util.Date
import java.util.Locale
import kotlin.math.abs
import org.threeten.bp.ZonedDateTime
import org.threeten.bp.format.DateTimeFormatter

object ViewHelper {

    val TAG: String = "ViewHelper"

    /**
     * Builds one or two items. The scheduled time always comes first, in the early colour. The
     * actual time is added only when it differs from the schedule, in the early colour when before
     * and the delayed colour when after. A null actual time, or one equal to the schedule, leaves
     * just the scheduled item.
     */
    fun setVerticalMarqueeTextViewWithTime(textView: VerticalMarqueeTextView?, scheduledDate: ZonedDateTime, actualDate: ZonedDateTime?, dateFormatter: DateTimeFormatter?, timezoneOffset: Float) {
        if(textView != null) {
            var formatter = dateFormatter
            if(formatter == null) {
                formatter = DateTimeFormatter.ofPattern("h:mm a")
            }

            val list = ArrayList<VerticalMarqueeTextItem>()

            val context = textView.context
            val typedValue = TypedValue()
            context.theme.resolveAttribute(R.attr.color_text_flight_early, typedValue, true)

            list.add(VerticalMarqueeTextItem(formatter.format(scheduledDate), context.resources.getColor(typedValue.resourceId)))
            val actualDate = actualDate
            if(actualDate != null) {
                if (actualDate.isBefore(scheduledDate)) {
                    context.theme.resolveAttribute(R.attr.color_text_flight_early, typedValue, true)
                    list.add(VerticalMarqueeTextItem(formatter.format(actualDate), context.resources.getColor(typedValue.resourceId)))
                } else if (actualDate.isAfter(scheduledDate)) {
                    context.theme.resolveAttribute(R.attr.color_text_flight_delayed, typedValue, true)
                    list.add(VerticalMarqueeTextItem(formatter.format(actualDate), context.resources.getColor(typedValue.resourceId)))
                }
            }


            textView.setText(list)
        }
    }

    /**
     * Shows the status text first, in the secondary colour. When an actual time exists and differs
     * from the schedule, an early or delay item follows, carrying the absolute gap split into
     * days, hours and minutes.
     */
    fun setVerticalMarqueeTextViewWithStatusAndDelay(textView: VerticalMarqueeTextView?, scheduled: Date, actual: Date?, dateFormatter: DateTimeFormatter?, status: String) {
        if(textView != null) {
            val context = textView.context
            val list = ArrayList<VerticalMarqueeTextItem>()

            val typedValue: TypedValue = TypedValue()
            context.theme.resolveAttribute(R.attr.color_text_secondary, typedValue, true)
            list.add(VerticalMarqueeTextItem(status, context.resources.getColor(typedValue.resourceId)))


            var formatter = dateFormatter
            if(formatter == null) {
                formatter = DateTimeFormatter.ofPattern("h:mm a")
            }

            context.theme.resolveAttribute(R.attr.color_text_flight_early, typedValue, true)
            actual?.let {

                // Split the difference into whole days, hours and minutes
                val timeDiff: Long = abs(scheduled.time - it.time)
                // Integer division truncates before rounding, so seconds are dropped. For example,
                // a gap of 90,061,000 ms gives 1 day with 3,661,000 ms left, which is 1 hour and 1
                // minute, shown as "1d 1h 1m ".
                val days = Math.round((timeDiff / (1000L * 60 * 60 * 24)).toFloat())
                val remainingHours = timeDiff % (1000L * 60 * 60 * 24)
                val hours = Math.round((remainingHours / (1000L * 60 * 60)).toFloat())
                val minutes = Math.round((remainingHours % (1000L * 60 * 60) / (1000L * 60)).toFloat())

                // Zero parts are skipped, so a gap under one minute yields an empty string and the
                // item shows only the label and colon.
                var timeString = ""
                if(days > 0) {
                    timeString += days.toString() + "d "
                }

                if(hours > 0) {
                    timeString += hours.toString() + "h "
                }

                if(minutes > 0) {
                    timeString += minutes.toString() + "m "
                }

                // Equal times add no second item, leaving only the status.
                if(it.before(scheduled)) {
                    context.theme.resolveAttribute(R.attr.color_text_flight_early, typedValue, true)
                    val string = context.getString(R.string.dictionary_early) + ": " + timeString
                    list.add(VerticalMarqueeTextItem(string, context.resources.getColor(typedValue.resourceId)))
                } else if(it.after(scheduled)) {
                    context.theme.resolveAttribute(R.attr.color_text_flight_delayed, typedValue, true)
                    val string = context.getString(R.string.dictionary_delay) + ": " + timeString
                    list.add(VerticalMarqueeTextItem(string, context.resources.getColor(typedValue.resourceId)))
                }
            }

            textView.setText(list)
        }
    }

    /**
     * Picks one time and colour. With no actual time, the scheduled time shows in green. An
     * earlier or equal actual time shows in green, and a later one shows in red.
     */
    fun setTimeTextView(textView: TextView?, arrivalDate: ZonedDateTime, actualArrivalDate: ZonedDateTime?, dateFormatter: DateTimeFormatter?, timezoneOffset: Float) {
        if(textView != null) {
            var formatter = dateFormatter
            if(formatter == null) {
                formatter = DateTimeFormatter.ofPattern("h:mm a")
            }

            var color: Int
            var dateToDisplay: ZonedDateTime
            val context = textView.context
            if(actualArrivalDate == null) {
                color = context.resources.getColor(R.color.green)
                dateToDisplay = arrivalDate
            } else {
                if (actualArrivalDate.isBefore(arrivalDate)) {
                    color = context.resources.getColor(R.color.green)
                    dateToDisplay = actualArrivalDate
                } else if (actualArrivalDate.isAfter(arrivalDate)) {
                    color = context.resources.getColor(R.color.red)
                    dateToDisplay = actualArrivalDate
                } else {
                    color = context.resources.getColor(R.color.green)
                    dateToDisplay = actualArrivalDate
                }
            }

            textView?.setTextColor(color)
            textView?.text = formatter.format(dateToDisplay)
        }
    }
    /**
     * A null formatter leaves the text untouched. The offset is a number of hours added to the
     * epoch milliseconds, so 5.5 shifts the date by 19,800,000 ms before formatting.
     */
    fun setDateTextView(textView: TextView?, date: Date, formatter: DateFormat?, timezoneOffset: Float) {
        if(textView != null) {
            val formatter = formatter ?: return
            textView.text = formatter.format(Date(date.time + (timezoneOffset * 3600000).toInt()))
        }
    }

    /**
     * Returns the formatted string rather than setting a view. The result is uppercased with the
     * default locale, so the 12-hour form shows its AM or PM marker in capitals.
     */
    fun getTimeTextView(date: ZonedDateTime, twentyFourHours: Boolean): String {
        val formatter = if(twentyFourHours) {
            DateTimeFormatter.ofPattern("HH:mm")
        } else {
            DateTimeFormatter.ofPattern("h:mm a")
        }

        return formatter.format(date).uppercase(Locale.getDefault())
    }
}
