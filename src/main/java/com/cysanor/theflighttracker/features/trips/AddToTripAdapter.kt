/*
 * Lists a "create new trip" row at position 0, followed by one checkbox row per trip in models.
 * Checkbox changes add trips to or remove them from selection. Tapping the first row opens a
 * dialog with a text field. Saving the dialog appends a Trip built from the entered text to
 * selection and passes the whole selection to the listener's confirm. Assigning models clears
 * selection and redraws every row, so adapter positions map to models[position - 1] throughout.
 */
package com.cysanor.theflighttracker.features.trips

import android.content.DialogInterface
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView

import com.cysanor.impalaanalyticsframework.AnalyticsManager
import com.cysanor.theflighttracker.R
import com.cysanor.theflighttracker.shared.models.Trip

import kotlinx.android.extensions.LayoutContainer

/**
 * The listener may be null, in which case saving a new trip reaches no one; it is only called from
 * the dialog's save button.
 */
class AddToTripAdapter(val addToTripAdapterListener: TripPopupListener?): RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * A new list discards the previous selection, so no checked trip refers to a list that is no
     * longer shown.
     */
    var models: List<Trip> = ArrayList()
        set(value) {
            field = value
            selection = ArrayList()
            notifyDataSetChanged()
        }

    /**
     * Holds the checked existing trips; it is what confirm receives, with any newly created trip
     * appended at the end.
     */
    var selection: MutableList<Trip> = ArrayList()
    var dialog: AlertDialog? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        // The view type is itself a layout resource id, so it is inflated directly; any unknown
        // type falls back to AddToTripItem.
        val view = layoutInflater.inflate(viewType, parent, false)

        return when (viewType) {
            R.layout.addtotrip_existingtrip -> AddToTripItem(view)
            R.layout.addtotrip_newtrip -> NewTripItem(view)
            else -> AddToTripItem(view)
        }
    }

    /**
     * One extra row for the "new trip" entry, so an empty models list still gives a count of 1.
     */
    override fun getItemCount(): Int {
        return 1 + models.size
    }

    override fun getItemViewType(position: Int): Int {
        when (position) {
            0 -> return R.layout.addtotrip_newtrip
        }

        return R.layout.addtotrip_existingtrip
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when(getItemViewType(position)) {
            R.layout.addtotrip_existingtrip -> {
                val addToTripItem = holder as AddToTripItem
                val textview = addToTripItem.containerView.findViewById<TextView>(R.id.text)
                // Shifts the adapter position past the first row, e.g. position 3 shows models[2].
                textview.text = models[position - 1].tripName

                // Tapping anywhere on the row flips the checkbox, which fires the change listener
                // below, so a row tap and a checkbox tap update selection the same way.
                addToTripItem.containerView.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        val checkbox = addToTripItem.containerView.findViewById<CheckBox>(R.id.checkbox)
                        checkbox.isChecked = !addToTripItem.containerView.findViewById<CheckBox>(R.id.checkbox).isChecked
                    }
                })

                // The old listener is detached before isChecked is restored; otherwise a recycled
                // view would fire the listener of the row it last showed and change that trip's
                // selection.
                addToTripItem.containerView.findViewById<CheckBox>(R.id.checkbox).setOnCheckedChangeListener(null)
                // The checked state comes from membership in selection, so it survives scrolling
                // and view recycling.
                addToTripItem.containerView.findViewById<CheckBox>(R.id.checkbox).isChecked = selection.contains(models[position - 1])
                addToTripItem.containerView.findViewById<CheckBox>(R.id.checkbox).setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
                    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                        if (isChecked){
                            selection.add(models[position - 1])
                        } else {
                            selection.remove(models[position - 1])
                        }
                    }
                })
            }
            R.layout.addtotrip_newtrip -> {
                holder as NewTripItem
                holder.containerView.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        //Add edittextview
                        val editText = EditText(holder.containerView.context)
                        editText.setSingleLine(true)
                        editText.setHint(R.string.create_trip_popup_hint)

                        val container = FrameLayout(holder.containerView.context)
                        container.addView(editText)
                        val params = FrameLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
                        // Converts 16dp to pixels using the display density, e.g. a density of 2.0
                        // gives 32 px.
                        val dimen = TypedValue.applyDimension(
                                TypedValue.COMPLEX_UNIT_DIP,
                                16f,
                                holder.containerView.resources.displayMetrics
                        ).toInt()
                        params.leftMargin = dimen
                        params.rightMargin = dimen
                        editText.layoutParams = params

                        AlertDialog.Builder(holder.containerView.context)
                                .setView(container)
                                .setTitle(R.string.trip_create_new_trip)
                                .setPositiveButton(R.string.save, object : DialogInterface.OnClickListener {
                                    override fun onClick(dialogInterface: DialogInterface?, which: Int) {
                                        // The analytics event is logged only when firebaseInstance
                                        // is non-null.
                                        AnalyticsManager.firebaseInstance?.logEvent("trip_created", null)
                                        // The new trip goes into the same list as the checked
                                        // rows, so confirm receives the existing trips plus the
                                        // created one in a single call.
                                        selection.add(Trip(editText.text.toString()))
                                        addToTripAdapterListener?.confirm(selection)
                                        dialog?.dismiss()
                                    }

                                })
                                .setNegativeButton(android.R.string.no, object : DialogInterface.OnClickListener {
                                    // Cancelling leaves selection and the listener untouched.
                                    override fun onClick(dialogInterface: DialogInterface?, which: Int) {

                                    }
                                }).show()
                    }
                })
            }
        }
    }

    /**
     * Both holders only expose containerView; all binding happens in onBindViewHolder.
     */
    class AddToTripItem(override val containerView: View) : RecyclerView.ViewHolder(containerView), LayoutContainer
    class NewTripItem(override val containerView: View) : RecyclerView.ViewHolder(containerView), LayoutContainer
}
