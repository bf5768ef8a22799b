/*
 * Builds and shows a dialog that lists trips through AddToTripAdapter so the user can pick some.
 * The trips load on a background coroutine and reach the adapter on the main thread. The dialog
 * may already be open by then. The positive button logs an analytics event tagged with origin, but
 * only when something is selected, and then hands the selection to the listener. The negative
 * button calls reject.
 */
package com.cysanor.theflighttracker.features.trips

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.widget.LinearLayout

import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView

import com.cysanor.impalaanalyticsframework.AnalyticsManager
import com.cysanor.theflighttracker.R
import com.cysanor.theflighttracker.database.MyFlightsDatabase

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object TripPopup {
    
    /**
     * title must be non-null when passed, because setTitle receives title!!.
     */
    fun showAlertDialogPopup(context: Context, @StringRes title: Int? = R.string.add_to_trip_popup_title, listener: TripPopupListener? = null, origin: String) {
        // Set up the dialog of trips
        val view = LayoutInflater.from(context).inflate(R.layout.trippopup_list_view, null) as LinearLayout
        val adapter = AddToTripAdapter(listener)

        val triplist = view.findViewById<RecyclerView>(R.id.triplist)
        triplist.adapter = adapter
        triplist.setHasFixedSize(true)

        // The dialog is shown without waiting for this query, so the list starts empty and fills
        // in once the trips arrive.
        GlobalScope.launch {
            val trips = MyFlightsDatabase.getDatabase().getTripDao().allTripsSynchronous()
            withContext(Dispatchers.Main){adapter.models = trips}
        }

        val dialog = AlertDialog.Builder(context)
            .setTitle(title!!)
            .setView(view)
            .setPositiveButton(R.string.button_add) { _, _ ->
                if (adapter.selection.size > 0) {
                    val params = Bundle()
                    params.putString("origin", origin)
                    AnalyticsManager.firebaseInstance?.logEvent("flight_added_to_trip", params)
                }
                // confirm is called even when the selection is empty, while the event above is
                // logged only for a non-empty selection.
                listener?.confirm(adapter.selection)
            }
            .setNegativeButton(android.R.string.no) { _, _ -> listener?.reject() }
            .create()

        adapter.dialog = dialog
        dialog.show()
    }

}
