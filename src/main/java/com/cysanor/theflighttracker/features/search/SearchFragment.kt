package com.cysanor.theflighttracker.features.search

import android.content.DialogInterface
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import com.flistholding.flightpluspremium.R
import com.cysanor.theflighttracker.bll.flights.flightsapiv2.FlightCodeV2
import com.cysanor.theflighttracker.bll.flights.flightsapiv2.FlightGroup
import com.cysanor.theflighttracker.database.MyFlightsDatabase
import com.cysanor.theflighttracker.database.StaticFlightInfoDatabase
import com.cysanor.theflighttracker.features.searchresults.SearchResultsFragment
import com.cysanor.theflighttracker.features.searchresults.SearchResultsViewModel

class SearchFragment : Fragment() {

    private var searching = false

    private var recentSearchViewModel: RecentSearchViewModel? = null
    private var searchResultsViewModel: SearchResultsViewModel? = null
    private var searchButton: TextView? = null


    /**
     * The enabled state and the text color are always set together so they stay in sync.
     */
    private fun setSearchButton(enabled: Boolean) {
        searchButton?.isEnabled = enabled
        searchButton?.setTextColor(
                if (enabled)
                    resources.getColor(R.color.search_button_enabled, null)
                else
                    resources.getColor(R.color.search_button_disabled, null))
    }

    private inner class DialogSubmittedRunnable internal constructor(private val airlineCode: String, private val text: TextView, private val flightCode: String, private val flightCodeIcon: ImageView, private val flightCodeClear: ImageView) : Runnable {
        override fun run() {
            val db = StaticFlightInfoDatabase.database
            val airlineDao = db.airlineDao()
            val airline = airlineDao.loadAirlineWithIataOrIcao(airlineCode)
            // isAdded is checked again inside the posted block, because the fragment can be
            // detached between posting the block and running it on the UI thread.
            if (isAdded) {
                activity!!.runOnUiThread {
                    if (isAdded && activity != null) {
                        setSearchButton(true)
                        // Shows the code as typed, e.g. "KL" and "1234" become "KL 1234".
                        text.text = airlineCode + " " + flightCode
                        flightCodeIcon.setColorFilter(resources.getColor(com.cysanor.theflighttracker.R.color.recent_search_input_icon_filled))
                        flightCodeClear.visibility = View.VISIBLE
                    }
                }
            }
            recentSearchViewModel?.let { model ->
                model.currentModel.id = 0L
                model.modelTouched = true
                // If no airline matches the IATA/ICAO lookup, the typed code stands in for the id,
                // display code and name.
                model.currentModel.flightCodeAirlineCode = airline?.id ?: airlineCode
                // A blank number is stored as null. Any other text must be numeric, or parseInt
                // throws NumberFormatException, e.g. "1234" becomes 1234.
                model.currentModel.flightCodeNumber = if (flightCode.isNotBlank()) Integer.parseInt(flightCode) else null
                model.currentModel.flightCodeAirlineDisplayCode = airline?.code ?: airlineCode
                model.currentModel.flightCodeAirlineName = airline?.name ?: airlineCode
            }
        }
    }

    // Stores the current search in the recent searches and hands it to the results view model
    private inner class SaveRecentSearchRunnable : Runnable {
        override fun run() {
            // A non-zero id means the row already exists, so it is updated. Otherwise a new row is
            // inserted.
            if (recentSearchViewModel!!.currentModel.id != 0L) {
                MyFlightsDatabase.getDatabase().recentSearchesDao.updateRecentSearch(recentSearchViewModel!!.currentModel)
            } else {
                MyFlightsDatabase.getDatabase().recentSearchesDao.insertRecentSearch(recentSearchViewModel!!.currentModel)
            }
            // The results view model is handed the model only after the database write has been
            // issued.
            searchResultsViewModel!!.updateRecentSearchModel(recentSearchViewModel!!.currentModel)
        }
    }

    private inner class FlightsObserver<T> : Observer<MutableList<FlightGroup>> {
        override fun onChanged(flightGroups: MutableList<FlightGroup>?) {
            // Only the first emission after a search opens the dialog or the results screen. Later
            // emissions only refresh an existing results fragment. The flag is cleared first so
            // that every later emission takes the else branch.
            if (searching) {
                searching = false
                activity!!.runOnUiThread(object : Runnable {
                    override fun run() {
                        recentSearchViewModel!!.loadLatestModels()
                    }
                })

                // A null or empty result shows the dialog instead of the results. The appended
                // word says what was searched for and ends with a period.
                if (flightGroups == null || flightGroups.isEmpty()) {
                    val stringToAppend =
                            when (recentSearchViewModel!!.currentModel.state) {
                                ToolbarState.Code -> context?.getString(com.cysanor.theflighttracker.R.string.dictionary_flightcode) + '.'
                                ToolbarState.Route -> context?.getString(com.cysanor.theflighttracker.R.string.dictionary_airport) + '.'
                                else -> ""
                            }

                    val builder = AlertDialog.Builder(context!!)
                    builder.setTitle(com.cysanor.theflighttracker.R.string.search_flight_nothing_found_title)
                    builder.setMessage(getString(com.cysanor.theflighttracker.R.string.search_flight_nothing_found_text, stringToAppend))
                    builder.setPositiveButton(android.R.string.yes, null)
                    builder.create().show()
                } else {
                    setToolbarState(false)

                    var displayedFlightCode: FlightCodeV2? = null
                    when (recentSearchViewModel!!.currentModel.state) {
                        ToolbarState.Route -> {
                            // route searches keep each flight's own code
                            if (recentSearchViewModel!!.currentModel.airlineCode != null
                                && recentSearchViewModel!!.currentModel.airlineDisplayCode != null
                                && recentSearchViewModel!!.currentModel.airlineName != null) {
                            }
                        }
                        ToolbarState.Code -> {
                            if (recentSearchViewModel!!.currentModel.flightCodeAirlineCode != null
                                && recentSearchViewModel!!.currentModel.flightCodeAirlineDisplayCode != null
                                && recentSearchViewModel!!.currentModel.flightCodeNumber != null) {

                                displayedFlightCode = FlightCodeV2(
                                        recentSearchViewModel!!.currentModel.flightCodeAirlineCode,
                                        recentSearchViewModel!!.currentModel.flightCodeNumber).apply
                                {
                                    airlineDisplayCode = recentSearchViewModel!!.currentModel.flightCodeAirlineDisplayCode
                                    airlineName = recentSearchViewModel!!.currentModel.flightCodeAirlineName
                                }
                            }
                        }
                    }

                    // A code search stamps the searched code, with its display code and airline
                    // name, onto every returned flight. Other states leave each flight's own code
                    // in place.
                    if (displayedFlightCode != null && !displayedFlightCode.airlineDisplayCode.isNullOrBlank() && displayedFlightCode.flightNumber != null) {
                        for (flightGroup in flightGroups)
                            for (flight in flightGroup.flights)
                                flight.displayedFlightCode = displayedFlightCode
                    }


                    // The results fragment is looked up by the "Results" tag so that repeated
                    // searches reuse it instead of stacking new ones.
                    if (childFragmentManager.findFragmentByTag("Results") != null) {
                        // update the results fragment with new data
                        val searchResultsFragment = childFragmentManager.findFragmentByTag("Results") as? SearchResultsFragment
                        searchResultsFragment?.updateModels(flightGroups)
                    } else {
                        // This requires the results view model to already hold a recent search
                        // model (see SaveRecentSearchRunnable). Otherwise the !! throws.
                        val fragment = SearchResultsFragment.newInstance(searchResultsViewModel!!.recentSearchModel.value!!.id, flightGroups)
                        childFragmentManager
                                .beginTransaction()
                                .replace(R.id.fragment_container, fragment, "Results")
                                .commit()
                    }
                }
            } else {
                // Without an active search, the data is applied only if a results fragment is
                // already shown. Here flightGroups is assumed non-null.
                if (childFragmentManager.findFragmentByTag("Results") != null) {
                    // update the results fragment with new data
                    val searchResultsFragment = childFragmentManager.findFragmentByTag("Results") as? SearchResultsFragment
                    searchResultsFragment?.updateModels(flightGroups!!)

                    // Repeats the code-search stamping so refreshed flights keep showing the
                    // searched code.
                    var displayedFlightCode: FlightCodeV2? = null
                    when (recentSearchViewModel!!.currentModel.state) {
                        ToolbarState.Code -> {
                            if (recentSearchViewModel!!.currentModel.flightCodeAirlineCode != null
                                && recentSearchViewModel!!.currentModel.flightCodeAirlineDisplayCode != null
                                && recentSearchViewModel!!.currentModel.flightCodeNumber != null) {

                                displayedFlightCode = FlightCodeV2(
                                        recentSearchViewModel!!.currentModel.flightCodeAirlineCode,
                                        recentSearchViewModel!!.currentModel.flightCodeNumber).apply
                                {
                                    airlineDisplayCode = recentSearchViewModel!!.currentModel.flightCodeAirlineDisplayCode
                                    airlineName = recentSearchViewModel!!.currentModel.flightCodeAirlineName
                                }
                            }
                        }
                        else -> {
                        }
                    }

                    if (displayedFlightCode != null && !displayedFlightCode.airlineDisplayCode.isNullOrBlank() && displayedFlightCode.flightNumber != null) {
                        for (flightGroup in flightGroups!!)
                            for (flight in flightGroup.flights)
                                flight.displayedFlightCode = displayedFlightCode
                    }
                }
            }
        }
    }

    private object NoOpClickListenerA : DialogInterface.OnClickListener {
        override fun onClick(di: DialogInterface, i: Int) {

        }
    }

    private object NoOpClickListenerB : DialogInterface.OnClickListener {
        override fun onClick(di: DialogInterface, i: Int) {

        }
    }


}
