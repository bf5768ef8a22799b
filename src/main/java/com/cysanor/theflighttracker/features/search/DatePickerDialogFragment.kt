/*
 * Shows a date picker dialog that opens on a date passed in the fragment arguments, or on today,
 * with two tabs that set whether the date is for departing. createInstance only attaches the
 * listener, so the caller must also set arguments before the view is built, because onViewCreated
 * reads them with non-null assertions. Tab changes update the departing flag. OK reports the
 * picker's current date and that flag, then dismisses, while Cancel dismisses without notifying
 * anyone.
 */
package com.cysanor.theflighttracker.features.search

import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.DatePicker
import android.widget.LinearLayout
import androidx.core.graphics.drawable.DrawableCompat
import androidx.fragment.app.DialogFragment
import com.google.android.material.tabs.TabLayout
import com.cysanor.theflighttracker.R
import java.util.Calendar

class DatePickerDialogFragment : DialogFragment() {

    /**
     * When null, the OK button still dismisses the dialog but reports nothing.
     */
    var listener: DatePickerListener? = null

    private var year: Int = 0
    private var month: Int = 0
    private var day: Int = 0

    private var departing: Boolean = false

    interface DatePickerListener {

        /**
         * Fired when we've confirmed the date
         */
        fun onDateConfirmed(year: Int, monthOfYear: Int, dayOfMonth: Int, departing: Boolean)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Done here because window features must be requested before the dialog's content is
        // added, which happens after this view is returned.
        dialog!!.window!!.requestFeature(Window.FEATURE_NO_TITLE)

        return inflater.inflate(R.layout.datepickerpopup, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val c: Calendar = Calendar.getInstance()
        val datePicker: DatePicker = view.findViewById<View>(R.id.date_picker) as DatePicker
        // When timeSet is false, all three values come from the current date. Month is zero-based,
        // as with Calendar.MONTH, so passed arguments must use the same base.
        val timeSet = arguments!!.getBoolean("timeSet", false)
        year = if (timeSet) arguments!!.getInt("year") else c.get(Calendar.YEAR)
        month = if (timeSet) arguments!!.getInt("month") else c.get(Calendar.MONTH)
        day = if (timeSet) arguments!!.getInt("day") else c.get(Calendar.DATE)
        // Defaults to true, which selects tab 0 below.
        departing = arguments!!.getBoolean("departing", true)
        datePicker.init(year, month, day, null)
        // This runs after init, so the picker still opens on today. The offset only sets the
        // earliest allowed day: opened on the 10th, the minimum becomes the 8th.
        c.add(Calendar.DATE, -2)
        // Up to KitKat Watch, the picker shows its calendar view instead of spinners, and no
        // minimum date is set.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT_WATCH) {
            datePicker.setSpinnersShown(false)
            val calendarView = datePicker.getCalendarView()
            calendarView.showWeekNumber = false
        } else {
            datePicker.minDate = c.timeInMillis
        }
        val tabLayout = (view.findViewById<View>(R.id.date_picker_tabs) as TabLayout)
        val len = tabLayout.tabCount
        var i = 0
        // Each tab icon gets a colour state list, so selected and unselected tabs are tinted
        // differently. Tabs without an icon are skipped.
        while (i < len) {
            val tab = (view.findViewById<View>(R.id.date_picker_tabs) as TabLayout).getTabAt(i)!!
            val icon = tab.icon
            if (icon != null) {
                val stateIcon = DrawableCompat.wrap(icon)
                DrawableCompat.setTintList(stateIcon, resources.getColorStateList(R.color.datepicker_tabs_icon_selector))
            }
            i++
        }
        (view.findViewById<View>(R.id.date_picker_tabs) as TabLayout).getTabAt(if (departing) 0 else 1)!!.select()
        (view.findViewById<View>(R.id.date_picker_tabs) as TabLayout).addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            // The listener is added after the initial select, so that select leaves the argument's
            // departing value unchanged. Positions other than 0 or 1 are ignored.
            override fun onTabSelected(tab: TabLayout.Tab) {
                when (tab.position) {
                    0 -> departing = true
                    1 -> departing = false
                }
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {
            }

            override fun onTabReselected(tab: TabLayout.Tab) {
            }
        })


        view.findViewById<View>(R.id.date_picker_cancel_button).setOnClickListener(View.OnClickListener {
            dismissAllowingStateLoss()
        })
        view.findViewById<View>(R.id.date_picker_ok_button).setOnClickListener(View.OnClickListener {
            // The date is read from the picker at click time, so the year, month and day fields
            // only ever hold the starting date.
            val year = datePicker.year
            val monthOfYear = datePicker.month
            val dayOfMonth = datePicker.dayOfMonth
            if (listener != null) {
                listener!!.onDateConfirmed(year, monthOfYear, dayOfMonth, departing)
            }
            dismissAllowingStateLoss()
        })
        // Check if we've spilled over the dialog
        // As long as our button is below the bottom of the view(not visible) then we shrink the date picker
        view.findViewById<View>(R.id.datePickerButtonContainer).post(object : Runnable {
            override fun run() {
                val y = view.findViewById<LinearLayout>(R.id.datePickerButtonContainer).y
                // Posted so it runs after layout. A button row whose top is at or beyond the
                // view's height cannot be seen.
                if (y >= view.height) {
                    // Make the datepicker the new height
                    val datePicker = view.findViewById<View>(R.id.date_picker) as DatePicker
                    val params = datePicker.layoutParams as LinearLayout.LayoutParams
                    // The new height is the picker's height minus its top offset. For example, a
                    // height of 900 with y at 120 gives 780.
                    params.height = (datePicker.height - datePicker.y).toInt()
                    datePicker.layoutParams = params
                }
            }
        })
    }

    companion object {

        fun createInstance(listener: DatePickerListener): DialogFragment {
            val datePickerDialogFragment = DatePickerDialogFragment()
            datePickerDialogFragment.listener = listener
            return datePickerDialogFragment
        }
    }
}
