/*
 * Shows trips in a list with an extra new-trip row at position 0, so getCount is the trip count
 * plus one and row p shows trip p−1. getItemViewType picks a layout per row. Tapping a trip row
 * flips its checkbox and updates mSelection, which getView reads each time a row is redrawn.
 */
package com.cysanor.theflighttracker.features.trips

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.CheckBox
import android.widget.TextView

import com.cysanor.theflighttracker.R
import com.cysanor.theflighttracker.shared.models.Trip

/**
 * Lists trips the user can select by tapping them, preceded by an item for a new trip.
 */
class AddToTripArrayAdapter(context: Context) : ArrayAdapter<Trip>(context, R.layout.trip_item_new) {
    /**
     * Holds the checked trips outside the views, so a recycled row gets its checkbox state back
     * when it is rebound.
     */
    private val mSelection: MutableList<Trip> = mutableListOf()
    override fun getCount(): Int {
        return super.getCount() + 1
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view: View
        // The tag holds the layout id the view was inflated from, so a view is reused only for a
        // row of the same layout.
        if (convertView != null && convertView.tag == getItemViewType(position)) {
            view = convertView
        } else {
            view = LayoutInflater.from(parent.context).inflate(getItemViewType(position), parent, false)
            view.tag = getItemViewType(position)

        }
        when (getItemViewType(position)) {
            R.layout.addtotrip_existingtrip -> {
                // Shifted by one for the new-trip row, so row 3 shows trip 2.
                view.findViewById<TextView>(R.id.text)?.text = getItem(position-1)!!.tripName
                view.findViewById<CheckBox>(R.id.checkbox)?.isChecked = mSelection.contains(getItem(position-1))
                view.setOnClickListener { view ->
                    val checkbox = view.findViewById<CheckBox>(R.id.checkbox)

                    checkbox.isChecked = !view.findViewById<CheckBox>(R.id.checkbox).isChecked

                    // The checkbox's new state decides the change: checked adds the trip,
                    // unchecked removes it.
                    if (view.findViewById<CheckBox>(R.id.checkbox).isChecked){
                        mSelection.add(getItem(position-1)!!)
                    } else {
                        mSelection.remove(getItem(position-1))
                    }
                }
            }
            R.layout.addtotrip_newtrip -> {
                view.setOnClickListener {  }
            }
        }

        return view
    }

    /**
     * The layout resource id serves as the view type and is the layout getView inflates.
     */
    override fun getItemViewType(position: Int): Int {
        return when (position){
            0 -> R.layout.addtotrip_newtrip
            else -> R.layout.addtotrip_existingtrip
        }
    }
}
