/*
 * Shows a full-window picker of airports, grouped as favorites, recents and all airports, and
 * passes the tapped airport to a listener. onViewCreated wraps a ListPickerAirportAdapter in a
 * NativeAdAdapter. An IO coroutine then loads favorites from MyFlightsDatabase and recents from
 * RecentsListStorageHelper, whose ids are looked up in StaticFlightInfoDatabase, together with all
 * airports, and hands them to the adapter on the main thread. Each keystroke runs a new query
 * chosen by the text's length, and a result is dropped once the text has changed. Taps reach
 * onAirportSelected, whose listener comes from createInstance or, failing that, from the host
 * activity; the flags survive recreation through the saved bundle, the listener does not.
 */
package com.cysanor.theflighttracker.features.search

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView

import androidx.fragment.app.DialogFragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.cysanor.advertfwk.NativeAdAdapter
import com.cysanor.impalaanalyticsframework.AnalyticsManager
import com.cysanor.theflighttracker.App
import com.cysanor.theflighttracker.R
import com.cysanor.theflighttracker.activities.MainActivity
import com.cysanor.theflighttracker.database.MyFlightsDatabase
import com.cysanor.theflighttracker.database.StaticFlightInfoDatabase
import com.cysanor.theflighttracker.database.models.Airport
import com.cysanor.theflighttracker.shared.fragments.RefreshListener
import com.cysanor.theflighttracker.util.GradientStyles
import com.cysanor.theflighttracker.util.ItemClickSupport
import com.cysanor.theflighttracker.util.RecentsListStorageHelper

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Dialog Fragment that shows a searchable list of airports you can pick from: favorites, recents
 * and all airports. Shown from the search fields it fills "departure" or "arrival"; shown as a
 * screen it hands the airport to the host activity.
 */
class ListPickerAirportFragment : DialogFragment(), RefreshListener, AirportSelectionListener {

    /**
     * Set by createInstance or, in onActivityCreated, from the host activity; while it is null a
     * selection only dismisses the dialog, and only if that is allowed.
     */
    private var listener: AirportSelectionListener? = null
    /**
     * Holds the airports; the RecyclerView uses adAdapter instead, so click positions count ad
     * slots and must be mapped back through getChildPosition.
     */
    private var adapter: ListPickerAirportAdapter? = null
    private var adAdapter: NativeAdAdapter? = null

    /**
     * True closes the picker after a selection; false also makes onStart report the screen to
     * analytics.
     */
    var allowDismiss = false
    /**
     * When true, onViewCreated focuses the filter and forces the soft keyboard up.
     */
    var showKeyboard = false
    /**
     * Shows favorites only while the filter is empty; typing hides them whatever this is.
     */
    var showFavorites = true
    /**
     * "departure" or "arrival" when the picker fills a search field, null when it is a screen.
     */
    var departureOrArrival: String? = null

    /**
     * Real display height minus usable height, e.g. real 2280 and usable 2154 give 126; 0 when the
     * navigation bar takes no space. Needs an attached activity.
     */
    private val softButtonsBarHeight: Int
        get() {
            val metrics = DisplayMetrics()
            activity!!.windowManager.defaultDisplay.getMetrics(metrics)
            val usableHeight = metrics.heightPixels
            activity!!.windowManager.defaultDisplay.getRealMetrics(metrics)
            val realHeight = metrics.heightPixels
            return if (realHeight > usableHeight) realHeight - usableHeight else 0
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (savedInstanceState != null) {
            allowDismiss = savedInstanceState.getBoolean("allowDismiss")
            showKeyboard = savedInstanceState.getBoolean("showKeyboard")
            // Defaults to true when the key is missing, matching the field.
            showFavorites = savedInstanceState.getBoolean("showFavorites", true)
            departureOrArrival = savedInstanceState.getString("departureOrArrival")
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        if (activity == null) return

        // Without a listener (a screen, or after recreation) the host activity gets the airport
        if (listener == null && activity is AirportSelectionListener) {
            listener = activity as AirportSelectionListener
        }
    }

    override fun onStart() {
        super.onStart()

        // The cast requires the host to be MainActivity.
        if (activity != null) {
            (activity as MainActivity).showBottombar()
        }

        if (!allowDismiss && activity != null) {
            AnalyticsManager.firebaseInstance?.setCurrentScreen(activity!!, "Airport Picker", "ListPickerAirportFragment")
        }

        // Subscribers and ad-free users get no native ads; refresh applies the same rule later.
        if (App.inAppPurchaseManager.isSubbed || App.inAppPurchaseManager.isAdFree) {
            adAdapter?.setShowAds(false)
        }
    }

    override fun onResume() {
        super.onResume()

        // Runs only when shown as a dialog: full width, real height minus navigation and status
        // bars, e.g. 2280 - 126 - 63 = 2091 pixels; the null background drops the default dialog
        // frame.
        val dialog = dialog ?: return
        val metrics = DisplayMetrics()
        activity!!.windowManager.defaultDisplay.getRealMetrics(metrics)
        dialog.window?.setLayout(metrics.widthPixels,
                metrics.heightPixels - softButtonsBarHeight - (activity as MainActivity).statusBarHeight)
        dialog.window?.setBackgroundDrawable(null)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        // The listener is not saved, so after recreation only the host-activity fallback in
        // onActivityCreated can supply one.
        outState.putBoolean("allowDismiss", allowDismiss)
        outState.putBoolean("showKeyboard", showKeyboard)
        outState.putBoolean("showFavorites", showFavorites)
        outState.putString("departureOrArrival", departureOrArrival)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.list_picker_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val filter = view.findViewById<EditText>(R.id.adapter_filter_edittext)
        (filter as TextView).hint = getString(R.string.list_picker_search_airport_hint)

        val recyclerView = view.findViewById<RecyclerView>(R.id.list_picker_recyclerview)
        recyclerView.setHasFixedSize(true)
        recyclerView.itemAnimator = null
        recyclerView.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)

        adapter = ListPickerAirportAdapter(this, departureOrArrival)
        adapter!!.setShowFavorites(showFavorites)
        // Every later position the RecyclerView reports includes the ad rows this wrapper inserts.
        adAdapter = NativeAdAdapter(adapter!!, R.layout.sample_nativead_bannerstyle)
        recyclerView.adapter = adAdapter
        ItemClickSupport.addTo(recyclerView)
                ?.setOnItemClickListener(object : ItemClickSupport.OnItemClickListener {
                    override fun onItemClicked(recyclerView: RecyclerView, position: Int, v: View) {
                        // Ad rows are ignored.
                        if (adAdapter!!.isAdPosition(position))
                            return

                        // Headers and the favorites carousel have no airport
                        val airport = try {
                            adapter!!.getProperAirport(adAdapter!!.getChildPosition(position))
                        } catch (ignored: IndexOutOfBoundsException) {
                            null
                        } ?: return

                        // The 0 passed here is not used; onAirportSelected computes its own
                        // gradient index.
                        onAirportSelected(airport, departureOrArrival, 0)
                    }
                })

        // Load favorites, recents and all airports off the main thread
        lifecycleScope.launch(Dispatchers.IO) {
            // The fragment may have been removed before this coroutine runs, and context!! below
            // needs it attached.
            if (!isAdded || activity == null || this@ListPickerAirportFragment.view == null) return@launch

            val favorites = MyFlightsDatabase.getDatabase().favoriteAirport.allAirports()
            val recents = ArrayList<Airport>()
            for (recentAirportId in RecentsListStorageHelper.getRecentAirports(context!!)) {
                // Null ids are skipped, and so are ids with no airport row (the let).
                recentAirportId ?: continue
                StaticFlightInfoDatabase.database.airportDao().loadUngroupedAirportWithId(recentAirportId)?.let { recents.add(it) }
            }
            val airports = StaticFlightInfoDatabase.database.airportDao().loadAllAirports()

            withContext(Dispatchers.Main) {
                view.findViewById<View>(R.id.progressbar).visibility = View.GONE
                // The full list is set only if nothing has been typed yet; otherwise the filter's
                // own query result stays. Recents and favorites are set either way.
                if (filter.text.isEmpty()) adapter!!.setModels(airports)
                adapter!!.setRecents(recents)
                adapter!!.favorites = favorites
                adAdapter!!.notifyDataSetChanged()
            }
        }

        // Matches the clear button to any text already in the filter, such as restored text.
        view.findViewById<View>(R.id.clear_search).visibility = if (filter.text.isNotEmpty()) View.VISIBLE else View.GONE

        filter.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {}

            override fun onTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {
                view.findViewById<View>(R.id.clear_search).visibility = if (charSequence.isNotEmpty()) View.VISIBLE else View.GONE
                val text = charSequence.toString()

                lifecycleScope.launch(Dispatchers.IO) {
                    // 3 characters can be an IATA code and 4 an ICAO code; any text matches names
                    // and cities
                    val dao = StaticFlightInfoDatabase.database.airportDao()
                    // "LHR" (3 characters) searches IATA, name and city with "%LHR%"; "EGLL" (4)
                    // joins the ICAO query with the name/city query, and distinctBy on id removes
                    // airports found by both; an empty filter reloads all airports; any other
                    // length searches names and cities only.
                    val airports = when (text.length) {
                        0 -> dao.loadAllAirports()
                        3 -> dao.loadAllAirportsContainingIATAOrNameOrCity("%$text%")
                        4 -> dao.loadAllAirportsContainingICAOOrNameOrCity("%$text%") + dao.loadAllAirportsContainingNameOrCity("%$text%")
                        else -> dao.loadAllAirportsContainingNameOrCity("%$text%")
                    }.distinctBy { it.id }

                    withContext(Dispatchers.Main) {
                        // A slower earlier query that finishes after newer typing is discarded
                        // here, so it cannot overwrite the newer list.
                        if (filter.text.toString() != text) return@withContext
                        // Favorites and recents show only while nothing is typed
                        adapter!!.setShowFavorites(text.isEmpty() && showFavorites)
                        adapter!!.setShowRecents(text.isEmpty())
                        adapter!!.setModels(airports)
                        adAdapter!!.notifyDataSetChanged()
                    }
                }
            }

            override fun afterTextChanged(editable: Editable) {}
        })
        view.findViewById<View>(R.id.clear_search).setOnClickListener {
            // setText("") fires onTextChanged with empty text, which reloads all airports and
            // brings favorites and recents back.
            filter.setText("")
            it.visibility = View.GONE
        }

        if (showKeyboard) {
            filter.requestFocus()
            val imm = context!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0)
        }
    }

    /**
     * Ads show only when the user is neither ad-free nor subscribed.
     */
    override fun refresh() {
        adAdapter?.setShowAds(!App.inAppPurchaseManager.isAdFree && !App.inAppPurchaseManager.isSubbed)
    }

    /**
     * A tapped airport (from the list or the favorites carousel) goes to the listener with a
     * gradient index taken from the favorites count, as the airline picker does.
     */
    override fun onAirportSelected(airport: Airport, departureOrArrival: String?, gradientStyle: Int) {
        if (listener != null) {
            val softKeyboardState = (activity as MainActivity?)?.softKeyboardState
            // toggleSoftInput is called only while MainActivity reports the keyboard visible, so
            // the toggle hides it.
            if (softKeyboardState?.isKeyboardVisible == true) {
                val imm = context!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0)
            }
            // With 7 favorites and 5 GradientStyles the index is 7 % 5 = 2; the gradientStyle
            // argument is ignored and departureOrArrival is passed on unchanged.
            listener!!.onAirportSelected(airport, departureOrArrival, adapter!!.favorites.size % GradientStyles.values().size)
        }

        if (allowDismiss) {
            // Allows state loss, so it does not throw if the selection comes after the state was
            // saved.
            dismissAllowingStateLoss()
        }
    }

    companion object {

        /**
         * The listener is stored only in a field and is lost if the fragment is recreated.
         */
        fun createInstance(listener: AirportSelectionListener, allowDismiss: Boolean, departure: Boolean, showKeyboard: Boolean, showFavorites: Boolean): DialogFragment {
            val dialogFragment = ListPickerAirportFragment()
            dialogFragment.listener = listener
            dialogFragment.allowDismiss = allowDismiss
            // A picker made here is always "departure" or "arrival"; null arises only for one
            // created otherwise.
            dialogFragment.departureOrArrival = if (departure) "departure" else "arrival"
            dialogFragment.showKeyboard = showKeyboard
            dialogFragment.showFavorites = showFavorites
            return dialogFragment
        }
    }
}
