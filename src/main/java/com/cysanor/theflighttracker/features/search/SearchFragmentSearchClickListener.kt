/*
 * Handles the search button. It checks the current search model against the fragment's toolbar
 * state, then builds the results header and an analytics bundle. It updates the toolbar's route
 * and date text, marks the fragment as searching and hands the search runnable to AsyncHelper.
 * Route searches and code searches take separate branches, and each clears the other mode's
 * fields. Every step reads the fragment's recentSearchViewModel through !!, so it must be non-null
 * when a click arrives.
 */
package com.cysanor.theflighttracker.features.search

import android.os.Bundle
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import com.cysanor.framework.core.async.AsyncHelper
import com.cysanor.impalaanalyticsframework.AnalyticsManager
import com.cysanor.theflighttracker.R
import com.cysanor.theflighttracker.util.StringUtils
import org.threeten.bp.Instant
import org.threeten.bp.format.DateTimeFormatter
import org.threeten.bp.format.FormatStyle

class SearchFragmentSearchClickListener internal constructor(
        internal val searchFragment: SearchFragment,
        private val rootView: View
) : View.OnClickListener {

    /**
     * The bundle gets search_type and parameters and is logged as search_performed; an invalid
     * case returns before anything is logged or changed.
     */
    override fun onClick(view: View) {
        val bundle = Bundle()

        //Check for missing required values before searching
        when (searchFragment.state) {
            // A route search needs at least one of departure, arrival or airline; it shows an
            // error and stops only when all three are null.
            SearchFragment.ToolbarState.Route -> if (searchFragment.recentSearchViewModel!!.currentModel.departureId == null && searchFragment.recentSearchViewModel!!.currentModel.arrivalId == null && searchFragment.recentSearchViewModel!!.currentModel.airlineCode == null) {
                Toast.makeText(searchFragment.context, R.string.search_flight_error_noairportsselected, Toast.LENGTH_LONG).show()
                return //Return without performing search
            }
            // For Unknown and Code, an error is shown only if both the airline part and the number
            // are missing, so either one is enough to go on. Any other state skips validation.
            SearchFragment.ToolbarState.Unknown, SearchFragment.ToolbarState.Code ->
                if (StringUtils.isNull(searchFragment.recentSearchViewModel!!.currentModel.flightCodeAirlineCode) && searchFragment.recentSearchViewModel!!.currentModel.flightCodeNumber == null) {
                    Toast.makeText(searchFragment.context, R.string.search_flight_error_nocompleteflightcode, Toast.LENGTH_LONG).show()
                    return
                }
            else -> {
            }
        }

        //analytics
        var analytics = ""
        // Only Route takes this branch; every other state, Unknown included, is logged as by_code.
        // The parameters string is built from space-separated tokens: for example, departure and
        // airline set while departing gives dep_airport airline by_departure_date.
        if (searchFragment.state == SearchFragment.ToolbarState.Route) {
            bundle.putString("search_type", "by_route")
            if (searchFragment.recentSearchViewModel!!.currentModel.departureId != null) {
                analytics += "dep_airport "
            }
            if (searchFragment.recentSearchViewModel!!.currentModel.arrivalId != null) {
                analytics += "arr_airport "
            }
            if (searchFragment.recentSearchViewModel!!.currentModel.airlineCode != null) {
                analytics += "airline "
            }

            //set header
            searchFragment.searchResultsHeader =
                if (searchFragment.recentSearchViewModel!!.currentModel.departureId != null || searchFragment.recentSearchViewModel!!.currentModel.arrivalId != null) {
                    // With any airport set, a missing display code shows as ...; for example,
                    // departure LHR with no arrival gives from LHR and to .... With only an
                    // airline set, the header is just its display code.
                    val from =
                        if (searchFragment.recentSearchViewModel!!.currentModel.departureDisplayCode != null) searchFragment.recentSearchViewModel!!.currentModel.departureDisplayCode else "..."

                    val to =
                        if (searchFragment.recentSearchViewModel!!.currentModel.arrivalDisplayCode != null) searchFragment.recentSearchViewModel!!.currentModel.arrivalDisplayCode else "..."
                    if (searchFragment.recentSearchViewModel!!.currentModel.airlineCode != null) {
                        searchFragment.getString(
                            R.string.recent_search_flight_header_with_airline,
                            from,
                            to,
                            searchFragment.recentSearchViewModel!!.currentModel.airlineDisplayCode
                        )
                    } else {
                        searchFragment.getString(R.string.recent_search_flight_header, from, to)
                    }
                } else {
                    searchFragment.recentSearchViewModel!!.currentModel.airlineDisplayCode
                }

            val toolbar = rootView.findViewById<Toolbar>(R.id.toolbar)
            val route = toolbar.findViewById<TextView>(R.id.route)
            route.text = searchFragment.searchResultsHeader

            //clear invisible value
            val layout =
                searchFragment.requireView().findViewById<ConstraintLayout>(R.id.recent_search_airline)
            // A hidden airline section drops its airline code; this runs after the analytics and
            // header above have already read it.
            if (layout.visibility == View.GONE) {
                searchFragment.recentSearchViewModel!!.currentModel.airlineCode = null
            }
            searchFragment.clearCodeFields()
        } else { //by code
            bundle.putString("search_type", "by_code")
            if (searchFragment.recentSearchViewModel!!.currentModel.flightCodeAirlineCode != null) {
                analytics += "airline "
            }
            if (searchFragment.recentSearchViewModel!!.currentModel.flightCodeNumber != null) {
                analytics += "flight_number "
            }

            //set header
            val builder = StringBuilder()
            if (!searchFragment.recentSearchViewModel!!.currentModel.flightCodeAirlineDisplayCode.isNullOrEmpty()) {
                builder.append(searchFragment.recentSearchViewModel!!.currentModel.flightCodeAirlineDisplayCode)
            }

            // The space is added only after an airline part, so airline BA with number 123 gives
            // BA 123, while a lone number gives 123.
            if (builder.isNotEmpty()) builder.append(" ")

            searchFragment.recentSearchViewModel!!.currentModel.flightCodeNumber?.let {number ->
                builder.append(number)
            }

            searchFragment.searchResultsHeader = builder.toString()
            val toolbar = rootView.findViewById<Toolbar>(R.id.toolbar)
            val route = toolbar.findViewById<TextView>(R.id.route)
            route.text = searchFragment.searchResultsHeader
            searchFragment.clearRouteFields()
        }
        if (searchFragment.recentSearchViewModel!!.currentModel.departing) {
            analytics += "by_departure_date"
        } else {
            analytics += "by_arrival_date"
        }
        bundle.putString("parameters", analytics)
        //logs the search event to firebase
        AnalyticsManager.firebaseInstance?.logEvent("search_performed", bundle)

        //update dates
        searchFragment.recentSearchViewModel!!.currentModel.updatedDate = Instant.now()
        // The second header line is the model's date in the short localized format of the default
        // locale.
        searchFragment.searchResultsHeader2 = DateTimeFormatter.ofLocalizedDate(FormatStyle.SHORT).format(searchFragment.recentSearchViewModel!!.currentModel.date)
        val toolbar = rootView.findViewById<Toolbar>(R.id.toolbar)
        val date = toolbar.findViewById<TextView>(R.id.date)
        date.text = searchFragment.searchResultsHeader2
        // requireView throws if the fragment has no view; the toolbar is forced visible and fully
        // opaque whatever state it was left in.
        val toolbar2 = searchFragment.requireView().findViewById<Toolbar>(R.id.toolbar)
        toolbar2.visibility = View.VISIBLE
        val alpha = searchFragment.requireView().findViewById<Toolbar>(R.id.toolbar)
        alpha.alpha = 1f

        //run search
        searchFragment.searching = true
        // searching is set before the runnable starts; the runnable receives this listener, which
        // exposes searchFragment as an internal field.
        AsyncHelper.run(SearchFragmentSearchRunnable(this))
    }
}
