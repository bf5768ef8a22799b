/*
 * Runs the flight search screen, where a search is built either by route (departure and arrival
 * airports plus an optional airline) or by flight code, then given a date. Recent searches are
 * listed below the inputs, with native ads mixed into the list. Every input callback edits
 * recentSearchViewModel.currentModel in place, calls updateUI to redraw the inputs from a model,
 * and calls removeResults so that stale results disappear. Starting a search saves currentModel as
 * a recent search and posts it to the activity-scoped SearchResultsViewModel. The observer
 * registered in onStart then calls updateFlights, and FlightsObserver either shows a "nothing
 * found" dialog or adds or updates a child fragment tagged "Results". Observers are added in
 * onStart and removed in onStop, and scanning a boarding pass runs a camera permission flow.
 */
package com.cysanor.theflighttracker.features.search

import android.Manifest
import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.transition.AutoTransition
import androidx.transition.TransitionManager
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.button.MaterialButton
import com.google.android.material.tabs.TabLayout
import com.cysanor.advertfwk.NativeAdAdapter
import com.cysanor.framework.core.async.AsyncHelper
import com.cysanor.framework.core.social.rating.ReviewManager
import com.cysanor.impalaanalyticsframework.AnalyticsManager
import com.cysanor.theflighttracker.App
import com.cysanor.theflighttracker.R
import com.cysanor.theflighttracker.activities.MainActivity
import com.cysanor.theflighttracker.bll.flights.flightsapiv2.FlightCodeV2
import com.cysanor.theflighttracker.bll.flights.flightsapiv2.FlightGroup
import com.cysanor.theflighttracker.bll.flights.flightsapiv2.SearchV2Model
import com.cysanor.theflighttracker.database.MyFlightsDatabase
import com.cysanor.theflighttracker.database.StaticFlightInfoDatabase
import com.cysanor.theflighttracker.database.models.Airline
import com.cysanor.theflighttracker.database.models.Airport
import com.cysanor.theflighttracker.features.boardingpass.CameraFragment
import com.cysanor.theflighttracker.features.searchresults.SearchResultsFragment
import com.cysanor.theflighttracker.features.searchresults.SearchResultsViewModel
import com.cysanor.theflighttracker.features.subscription.SubscriptionAlertPopup
import com.cysanor.theflighttracker.shared.fragments.RefreshListener
import com.cysanor.theflighttracker.util.RecentsListStorageHelper
import com.cysanor.theflighttracker.util.TapTargetHelper
import java.util.Locale
import kotlin.math.abs
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.threeten.bp.LocalDate
import org.threeten.bp.format.DateTimeFormatter
import org.threeten.bp.temporal.ChronoField

/**
 * Implements the callback interfaces of the airport, airline, date and advanced-search dialogs and
 * of the recent-search list, so each picker reports its choice straight back here. Both view
 * models are nullable but force-unwrapped in most methods, so every callback assumes onCreate has
 * already run.
 */
class SearchFragment : Fragment(), AdvancedSearchDialogFragment.OnDismissListener, AirportSelectionListener, AirlineSelectionListener, DatePickerDialogFragment.DatePickerListener, RecentSearchesAdapter.RecentSearchClickListener, RefreshListener {
    /**
     * List of recent searches; its adapter is adAdapter, not adapter.
     */
    private var recyclerView: RecyclerView? = null
    /**
     * Holds the recent search rows and reports row taps to selectedRecentSearchItem.
     */
    private var adapter: RecentSearchesAdapter? = null
    /**
     * Wraps adapter to mix ad rows into the list. refresh and onStart switch its ads on or off
     * according to purchase state.
     */
    private var adAdapter: NativeAdAdapter? = null

    /**
     * Scoped to this fragment. Its currentModel is the search being edited, and it is internal so
     * SearchFragmentSearchRunnable can read it.
     */
    internal var recentSearchViewModel: RecentSearchViewModel? = null
    /**
     * Scoped to the activity, so the same instance is shared with any other fragment that asks the
     * activity's provider for it.
     */
    internal var searchResultsViewModel: SearchResultsViewModel? = null

    /**
     * Short pulse, a zoom up followed by a zoom down, played on the filled input fields when a
     * recent search is picked.
     */
    private var inputFieldAnimation: AnimatorSet? = null
    /**
     * Compared by reference with each list the LiveData delivers, to tell a newly loaded list
     * apart from the same list delivered again.
     */
    private var lastAppliedSearches: List<SearchV2Model>? = null

    /**
     * When set before the view exists, onViewCreated copies it into the collapsed toolbar's route
     * text. searchResultsHeader2 goes into its date text in the same way.
     */
    var searchResultsHeader: String? = null
    var searchResultsHeader2: String? = null

    /**
     * onViewCreated resets it to false. Setting it to true before the queued tutorial coroutine
     * runs stops the boarding-pass hint from showing.
     */
    var skipTutorial: Boolean = false
    /**
     * While true, FlightsObserver treats the next flights emission as the answer to a new search
     * and clears the flag. While false, emissions only refresh an existing results fragment.
     */
    internal var searching: Boolean = false
    /**
     * Date shown in the date row. It is written into each model applied from the recent list, and
     * it is the date preselected in the date picker.
     */
    private var flightDate: LocalDate = LocalDate.now()
    /**
     * Filled by selectedRecentSearchItem with the fields the chosen search sets. Every frame of
     * the pulse scales each view in it.
     */
    private val viewsToAnimate = ArrayList<View>()

    /**
     * The input mode that is currently visible. toggleToolbar keeps it equal to
     * currentModel.state, and updateUI picks its clear-icon branch from this field.
     */
    internal var state = ToolbarState.Route
    /**
     * Whether the app bar is expanded. It is saved in instance state, and the offset listener
     * updates it as the header fades.
     */
    private var expanded: Boolean = true
    /**
     * Length in milliseconds of every AutoTransition this fragment starts.
     */
    internal var duration = 150

    /**
     * Checked by requiredPermissionsGranted and requested before the boarding-pass camera opens.
     */
    private val REQUIRED_PERMISSIONS = arrayOf(Manifest.permission.CAMERA)

    /**
     * The tabs select only Route and Code. toggleToolbar treats every state other than Route like
     * Code when it selects a tab and shows clear icons, but hides both input groups unless the
     * state is Code.
     */
    enum class ToolbarState {
        Route, Code, TripIt, Unknown
    }

    /**
     * Animates the app bar to the given state and stores it. requireView makes this throw if the
     * fragment has no view.
     */
    fun setToolbarState(expanded: Boolean) {
        this.expanded = expanded
        val root = requireView()
        val appbar = root.findViewById<AppBarLayout>(R.id.recent_search_appbarLayout)
        appbar.setExpanded(expanded, true)
    }

    /**
     * If ad adapter had been set, will change setShowAds to true/false based on if user is subscribed or has purchased add free version
     */
    override fun refresh() {
        // Ads are shown only when the user has neither the ad-free purchase nor a subscription.
        if (adAdapter != null) {
            adAdapter!!.setShowAds(!App.inAppPurchaseManager.isAdFree && !App.inAppPurchaseManager.isSubbed)
        }
        // childFragmentManager is used only while the fragment is attached. The refresh is passed
        // on to the results child when it implements RefreshListener.
        if (isAdded && activity != null) {
            val fm = childFragmentManager.findFragmentByTag("Results")
            if (fm is RefreshListener) {
                (fm as RefreshListener).refresh()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Fragment scope, so the edited search lives exactly as long as this fragment.
        recentSearchViewModel = ViewModelProviders.of(this).get(RecentSearchViewModel::class.java)
        // Activity scope, so results and the posted search model survive this fragment being
        // replaced.
        searchResultsViewModel = ViewModelProviders.of(requireActivity()).get(SearchResultsViewModel::class.java)
    }

    override fun onStart() {
        super.onStart()

        // Casts the host to MainActivity, so this screen assumes it is hosted there.
        if (activity != null)
            (activity as MainActivity).showBottombar()

        activity?.let {
            AnalyticsManager.firebaseInstance?.setCurrentScreen(it, "Search & Search History", "SearchFragment")
        }

        // Reacts to each list that loadLatestModels publishes. The list itself is shown, and the
        // first entry may become the editable search.
        recentSearchViewModel!!.recentSearchModelLiveData.observe(this, object: Observer<List<SearchV2Model>> {
            override fun onChanged(recentSearches: List<SearchV2Model>) {
                // The models go to the inner adapter, but the wrapping ad adapter is the one
                // notified, because it owns the row positions the RecyclerView sees.
                adapter!!.setModels(recentSearches)
                adAdapter!!.notifyDataSetChanged()

                if (recentSearches.isNotEmpty()) {
                    val recycler = requireView().findViewById<RecyclerView>(R.id.recent_search_recyclerview)
                    recycler.visibility = View.VISIBLE

                    // A new list instance replaces currentModel with a copy of the newest entry.
                    // The same instance again, as LiveData hands the last value to an observer
                    // added in onStart, keeps the user's unsaved edits. For example, after leaving
                    // and returning with a departure changed, the else branch redraws that edited
                    // model.
                    if (recentSearches !== lastAppliedSearches) {
                        lastAppliedSearches = recentSearches
                        // The date is written into the list entry before it is copied, so the copy
                        // carries the date shown on screen rather than the stored one.
                        recentSearches[0].date = flightDate
                        recentSearchViewModel!!.currentModel = recentSearches[0].copy()
                        recentSearches[0].copyOtherParams(recentSearchViewModel!!.currentModel)
                        updateUI(recentSearches[0], true)
                    } else {
                        // Redraws the kept edits. overrideDate true still takes flightDate from
                        // currentModel.date.
                        updateUI(recentSearchViewModel!!.currentModel, true)
                    }
                } else {
                    val recycler = requireView().findViewById<RecyclerView>(R.id.recent_search_recyclerview)
                    // INVISIBLE rather than GONE keeps the list's space in the layout while it is
                    // empty.
                    recycler.visibility = View.INVISIBLE
                }

            }
        })

        // Refresh the flights whenever a search model is posted
        searchResultsViewModel!!.recentSearchModel.observe(this, object: Observer<SearchV2Model> {
            // The posted search model drives the actual search. A null value is ignored, so
            // clearing the model does not start a request.
            override fun onChanged(recentSearch: SearchV2Model?) {
                if(recentSearch == null)
                    return

                // Results come back through the flights LiveData to FlightsObserver.
                searchResultsViewModel!!.updateFlights()
            }

        })

        // Observe the search results
        searchResultsViewModel!!.flights.observe(this, FlightsObserver())
        // Hides ads for paid users each time the screen starts, in addition to refresh.
        if (App.inAppPurchaseManager.isSubbed || App.inAppPurchaseManager.isAdFree) {
            if (adAdapter != null)
                adAdapter!!.setShowAds(false)
        }
    }

    override fun onStop() {
        super.onStop()
        // Removes every observer this fragment owns, so the new ones added by the next onStart do
        // not pile up and fire twice.
        if (recentSearchViewModel != null) {
            recentSearchViewModel!!.recentSearchModelLiveData.removeObservers(this)
        }

        if (searchResultsViewModel != null) {
            searchResultsViewModel!!.recentSearchModel.removeObservers(this)
            searchResultsViewModel!!.flights.removeObservers(this)
        }
    }

    override fun onResume() {
        super.onResume()
        // A dialog left from before recreation still points at the old fragment. Handing it this
        // instance lets its submit reach onDialogSubmitted. It is looked up in the parent manager
        // because that is where it was added.
        if (fragmentManager!!.findFragmentByTag("AdvancedSearch") != null) {
            val fragment = fragmentManager!!.findFragmentByTag("AdvancedSearch")
            (fragment as AdvancedSearchDialogFragment).updateListener(this)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        // Read back in onViewCreated to restore the app bar without animation.
        outState.putBoolean("expanded", expanded)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        // The main layout supplies toolbarRootLayout, and both input layouts are then added into
        // it.
        val view = inflater.inflate(R.layout.search_recent_fragment, container, false)

        val toolbarRootGroup = view.findViewById<ConstraintLayout>(R.id.toolbarRootLayout) as ViewGroup

        // Both the route/code and route input layouts are attached at once. toggleToolbar later
        // shows only the group that matches the mode.
        inflater.inflate(R.layout.search_recent_fragment_route_code, toolbarRootGroup, true)
        inflater.inflate(R.layout.search_recent_fragment_route_input, toolbarRootGroup, true)

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Lets the boarding-pass tutorial run on every new view unless a caller sets the flag
        // again.
        skipTutorial = false

        val button = view.findViewById<Button>(R.id.button5)
        // Starts the advanced toggle with the down arrow, matching the collapsed advanced section.
        button.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_arrow_down, 0, 0, 0)
        if (savedInstanceState != null) {
            // Defaults to expanded when the saved state has no value.
            expanded = savedInstanceState.getBoolean("expanded", true)
        }

        val root = requireView()
        val appbar = root.findViewById<AppBarLayout>(R.id.recent_search_appbarLayout)
        // No animation, so a restored collapsed header does not visibly scroll.
        appbar.setExpanded(expanded, false)

        // Set initial date in UI to today
        var dateSummary = getString(R.string.search_flight_departing_time, DateTimeFormatter.ofPattern("EE, dd MMM yyyy", Locale.getDefault()).format(LocalDate.now()))
        // Shows the formatted current date under the departing label, before any search is
        // applied. The pattern gives abbreviated weekday, two-digit day, abbreviated month and
        // four-digit year.
        val desText = requireView().findViewById<TextView>(R.id.recent_search_date)
        desText.text = dateSummary

        // Header strings set on the fragment before creation are applied to the collapsed toolbar.
        if (searchResultsHeader != null) {
            val tv = view.findViewById<Toolbar>(R.id.toolbar).findViewById<TextView>(R.id.route)
            tv.text = searchResultsHeader
        }
        if (searchResultsHeader2 != null) {
            val tv = view.findViewById<Toolbar>(R.id.toolbar).findViewById<TextView>(R.id.date)
            tv.text = searchResultsHeader2
        }

        // recent_search_recyclerview, the list of past searches.
        recyclerView = view.findViewById(com.flistholding.flightpluspremium.R.id.recent_search_recyclerview)

        // Lets the RecyclerView skip relayout of itself when items change.
        recyclerView!!.setHasFixedSize(true)
        val dividerItemDecoration = DividerItemDecoration(requireContext(), DividerItemDecoration.VERTICAL)
        // Spaces rows with a custom drawable instead of the default divider line.
        dividerItemDecoration.setDrawable(resources.getDrawable(R.drawable.itemdecoratorspacer))
        recyclerView!!.addItemDecoration(dividerItemDecoration)
        recyclerView!!.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)

        // This fragment receives row taps through selectedRecentSearchItem.
        adapter = RecentSearchesAdapter(this)
        // Wraps the recents adapter and inserts native ad rows using the given banner layout.
        adAdapter = NativeAdAdapter(adapter!!, R.layout.sample_nativead_bannerstyle)
        // Gives the inner adapter a reference to the wrapper, so changes can be passed through it.
        adapter!!.receiver = adAdapter
        adapter!!.setHasStableIds(true)
        adAdapter!!.setHasStableIds(true)
        // The wrapper, not the inner adapter, is attached, so ad rows take part in layout.
        recyclerView!!.adapter = adAdapter

        val departure = view.findViewById<TextView>(R.id.recent_search_departure_name)
        // Departure and arrival both open the same picker under the tag "AirportPicker", which
        // onAirportSelected uses to dismiss it. The two calls differ only in the second flag.
        departure.setOnClickListener {
            val airportListCardFragment = ListPickerAirportFragment.createInstance(this, true, true, true, true)
            airportListCardFragment.show(fragmentManager!!, "AirportPicker")
        }

        val arrival = view.findViewById<TextView>(R.id.recent_search_arrival_name)
        arrival.setOnClickListener {
            val listPickerAirportFragment = ListPickerAirportFragment.createInstance(this, true, false, true, true)
            listPickerAirportFragment.show(fragmentManager!!, "AirportPicker")
        }

        val airline = view.findViewById<TextView>(R.id.recent_search_airline_text)
        airline.setOnClickListener {
            val airlinePicker = ListPickerAirlineFragment.createInstance(this, true, true)
            airlinePicker.show(fragmentManager!!, "AirlinePicker")
        }

        // Opens the date picker set to flightDate and to the current departing/arriving choice.
        // onDateConfirmed receives the result.
        view.findViewById<ConstraintLayout>(R.id.recent_search_departure).setOnClickListener {
            val datePicker = DatePickerDialogFragment.createInstance(this)
            val args = Bundle()
            args.putBoolean("timeSet", true)
            args.putInt("year", flightDate.get(ChronoField.YEAR))
            // The picker takes a zero-based month, and onDateConfirmed adds one back. March is
            // MONTH_OF_YEAR 3, is passed as 2, comes back as 2 and becomes month 3 again.
            args.putInt("month", flightDate.get(ChronoField.MONTH_OF_YEAR) - 1)
            args.putInt("day", flightDate.get(ChronoField.DAY_OF_MONTH))
            args.putBoolean("departing", recentSearchViewModel!!.currentModel.departing)
            datePicker.arguments = args
            datePicker.show(fragmentManager!!, "DatePicker")
        }

        val toolbarRootLayout = view.findViewById<ConstraintLayout>(R.id.toolbarRootLayout)
        // Pixel heights for the collapsed, simple and advanced header sizes, used as animator
        // ranges.
        val collapsedHeight = resources.getDimension(R.dimen.recent_search_header_collapsed).toInt()
        val min = resources.getDimension(R.dimen.recent_search_header_simple).toInt()
        val max = resources.getDimension(R.dimen.recent_search_header_advanced).toInt()

        // Runs from the simple to the advanced header height over 200 ms, feeding each value to
        // its listener together with toolbarRootLayout.
        val heightAnimator = ValueAnimator.ofInt(min, max)
        heightAnimator.duration = 200
        heightAnimator.addUpdateListener(SearchFragmentToolbarHeightListener(toolbarRootLayout))

        // The same for the range from the collapsed height to the simple height.
        val collapseAnimator = ValueAnimator.ofInt(collapsedHeight, min)
        collapseAnimator.duration = 200
        collapseAnimator.addUpdateListener(SearchFragmentToolbarHeightSecondListener(toolbarRootLayout))

        inputFieldAnimation = AnimatorSet()
        // Pivots at half of each field's measured size so that scaling grows around the centre.
        departure.pivotX = departure.width * 0.5f
        departure.pivotY = departure.height * 0.5f
        arrival.pivotX = arrival.width * 0.5f
        arrival.pivotY = arrival.height * 0.5f

        // First half of the pulse, scale 1.0 to 1.05 in 200 ms, applied to both axes of every view
        // in viewsToAnimate.
        val zoomUpAnimator = ValueAnimator.ofFloat(1.0f, 1.05f)
        zoomUpAnimator.duration = 200
        zoomUpAnimator.addUpdateListener { animation ->
            for (i in viewsToAnimate.indices) {
                viewsToAnimate[i].scaleX = animation.animatedValue as Float
                viewsToAnimate[i].scaleY = animation.animatedValue as Float
            }
        }

        // Second half, 1.05 back to 1.0. Played in sequence, the whole pulse takes 400 ms.
        val zoomDownAnimator = ValueAnimator.ofFloat(1.05f, 1.0f)
        zoomDownAnimator.duration = 200
        zoomDownAnimator.addUpdateListener { animation ->
            for (i in viewsToAnimate.indices) {
                viewsToAnimate[i].scaleX = animation.animatedValue as Float
                viewsToAnimate[i].scaleY = animation.animatedValue as Float
            }
        }
        inputFieldAnimation!!.playSequentially(zoomUpAnimator, zoomDownAnimator)

        val swapImage = view.findViewById<ImageView>(R.id.recent_search_swap)

        // Swaps departure and arrival in the edited model, then redraws and drops the results.
        swapImage.setOnClickListener {
            if (recentSearchViewModel != null) {
                // An id of 0 makes SearchFragmentSearchRunnable insert the swapped route as a new
                // recent search instead of overwriting the stored one.
                recentSearchViewModel!!.currentModel.id = 0
                recentSearchViewModel!!.modelTouched = true
                // Arrival values are held in temporaries before they are overwritten, and then
                // become the departure values. City, display code, airport id and city id all move
                // together.
                val tempDepartureId = recentSearchViewModel!!.currentModel.arrivalId
                val tempDepartureCode = recentSearchViewModel!!.currentModel.arrivalDisplayCode
                val tempDepartureCity = recentSearchViewModel!!.currentModel.arrivalCity
                val tempCityId = recentSearchViewModel!!.currentModel.arrivalCityId

                recentSearchViewModel!!.currentModel.arrivalId = recentSearchViewModel!!.currentModel.departureId
                recentSearchViewModel!!.currentModel.arrivalCity = recentSearchViewModel!!.currentModel.departureCity
                recentSearchViewModel!!.currentModel.arrivalCityId = recentSearchViewModel!!.currentModel.departureCityId
                recentSearchViewModel!!.currentModel.arrivalDisplayCode = recentSearchViewModel!!.currentModel.departureDisplayCode

                recentSearchViewModel!!.currentModel.departureId = tempDepartureId
                recentSearchViewModel!!.currentModel.departureCity = tempDepartureCity
                recentSearchViewModel!!.currentModel.departureDisplayCode = tempDepartureCode
                recentSearchViewModel!!.currentModel.departureCityId = tempCityId
            }
            // overrideDate false keeps the chosen date, and switchToolbar defaults to true.
            updateUI(recentSearchViewModel!!.currentModel, false)
            // Results shown for the old direction no longer match the inputs.
            removeResults()
        }
        val button1 = requireView().findViewById<MaterialButton>(R.id.recent_search_searchbutton)
        // The search button starts with the not-ready text color until updateUI calls
        // setSearchButton.
        button1.setTextColor(Color.parseColor("#a8a8a8"))
        // The listener is given this fragment and the view. SearchFragmentSearchRunnable later
        // reads the view models through it.
        view.findViewById<MaterialButton>(R.id.recent_search_searchbutton).setOnClickListener(SearchFragmentSearchClickListener(this, view))

        val departureIcon = view.findViewById<ImageView>(R.id.departureIcon)
        val arrivalIcon = view.findViewById<ImageView>(R.id.arrivalIcon)
        val flightCodeIcon = view.findViewById<ImageView>(R.id.flightcode_icon)
        val airlineIcon = view.findViewById<ImageView>(R.id.recent_search_airline_icon)

        val clearDeparture = view.findViewById<ImageView>(R.id.recent_search_clear_departure)
        // Clears the departure field and the matching model fields, then redraws without changing
        // the tab.
        clearDeparture.setOnClickListener {
            departure.text = ""
            departureIcon.setColorFilter(resources.getColor(R.color.recent_search_input_icon_tint))
            // Reset to 0 so that the edited search is stored as a new recent entry.
            recentSearchViewModel!!.currentModel.id = 0
            recentSearchViewModel!!.currentModel.departureId = null
            recentSearchViewModel!!.currentModel.departureCity = null
            recentSearchViewModel!!.currentModel.departureDisplayCode = null
            clearDeparture.visibility = View.GONE
            // switchToolbar false keeps the user on the current tab.
            updateUI(recentSearchViewModel!!.currentModel, false, false)
            removeResults()
        }

        val clearArrival = view.findViewById<ImageView>(R.id.recent_search_clear_arrival)
        clearArrival.setOnClickListener {
            arrival.text = ""
            arrivalIcon.setColorFilter(resources.getColor(R.color.recent_search_input_icon_tint))
            recentSearchViewModel!!.currentModel.id = 0
            recentSearchViewModel!!.currentModel.arrivalId = null
            recentSearchViewModel!!.currentModel.arrivalCity = null
            recentSearchViewModel!!.currentModel.arrivalDisplayCode = null
            clearArrival.visibility = View.GONE
            updateUI(recentSearchViewModel!!.currentModel, false, false)
            removeResults()
        }

        val clearAirline = view.findViewById<ImageView>(R.id.recent_search_clear_airline)
        clearAirline.setOnClickListener {
            airline.text = ""
            airlineIcon.setColorFilter(resources.getColor(R.color.recent_search_input_icon_tint))
            recentSearchViewModel!!.currentModel.id = 0
            recentSearchViewModel!!.currentModel.airlineCode = null
            recentSearchViewModel!!.currentModel.airlineDisplayCode = null
            clearAirline.visibility = View.GONE
            updateUI(recentSearchViewModel!!.currentModel, false, false)
            removeResults()
        }

        val flightCodeAirlineNum = view.findViewById<TextView>(R.id.recent_search_flightcode_text)
        // Opens the advanced search dialog filled with the current airline display code and flight
        // number. Its submit comes back through onDialogSubmitted.
        flightCodeAirlineNum.setOnClickListener {
            val model = recentSearchViewModel!!.currentModel

            val bundle = Bundle()
            // Each value is passed only when set, so the dialog opens empty for a model without a
            // code.
            val airlineCode = model.flightCodeAirlineDisplayCode
            if (airlineCode != null) {
                bundle.putString("airline", airlineCode)
            }

            // The number is stored as an integer argument under "flightcode".
            val flightcode = model.flightCodeNumber
            if (flightcode != null) {
                flightcode.let { bundle.putInt("flightcode", it.toInt()) }
            }
            // The dialog gets this fragment as its dismiss listener, and onResume hands it a new
            // instance after recreation.
            val advancedSearchFragment = AdvancedSearchDialogFragment.createInstance(this)
            advancedSearchFragment.arguments = bundle

            // It is added to the parent manager's container with the tag "AdvancedSearch", which
            // onResume looks up.
            fragmentManager!!.beginTransaction().add(
                    com.flistholding.flightpluspremium.R.id.fragment_container,
                    advancedSearchFragment, "AdvancedSearch").commit()
        }

        val clearFlightcode = view.findViewById<ImageView>(R.id.recent_search_clear_flightcode)
        // clearCodeFields does not redraw, so updateUI and removeResults follow here.
        clearFlightcode.setOnClickListener {
            clearCodeFields()
            updateUI(recentSearchViewModel!!.currentModel, false, false)
            removeResults()
        }

        val tabs = view.findViewById<TabLayout>(R.id.search_recent_tabs)
        // Switches between route and code input. Only the selected callback does anything.
        tabs.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            // toggleToolbar selects a tab itself. Selecting one that is already selected lands
            // here and does nothing, which avoids a loop.
            override fun onTabReselected(tab: TabLayout.Tab) {

            }

            override fun onTabUnselected(tab: TabLayout.Tab) {
            }

            // Results are dropped only when the mode really changes, so tapping the current mode
            // keeps them.
            override fun onTabSelected(tab: TabLayout.Tab) {
                when(tab.position) {
                    // Tab position 0 is route search and position 1 is code search.
                    0 -> {//route
                        if (state != ToolbarState.Route) {
                            removeResults()
                        }
                        toggleToolbar(view, ToolbarState.Route)

                    }
                    1 -> {//code
                        if (state != ToolbarState.Code) {
                            removeResults()
                        }
                        toggleToolbar(view, ToolbarState.Code)
                    }
                }
            }

        })

        // Handles behaviour when sliding up or down
        // Changes transparency of the input header based on scroll
        // Toggles visibility of Toolbar title
        val appBarLayout = view.findViewById<AppBarLayout>(R.id.recent_search_appbarLayout)

        // Fades between the full input header and the compact toolbar as the app bar collapses.
        appBarLayout.addOnOffsetChangedListener(object : AppBarLayout.OnOffsetChangedListener {
            override fun onOffsetChanged(appBar: AppBarLayout?, verticalOffset: Int) {
                // Ignores callbacks once the fragment is detached or the app bar is missing.
                if(!isAdded || appBar == null)
                    return
                // verticalOffset runs from 0 when fully expanded down to minus this range when
                // fully collapsed.
                val heightPxv = appBar.totalScrollRange
                if(abs(verticalOffset) < 0)
                    return

                // Distance already collapsed in pixels.
                val pxdV = abs(verticalOffset) - 0
                val divisor = heightPxv - 0
                // Progress measured against half the range. With a range of 400, an offset of -100
                // gives 0.5 and -400 gives 2.0.
                val percentageV = pxdV / (divisor * 0.5f)
                // With that range, the header alpha is 1.5 at the top, 1.0 at -100, 0.5 at -200
                // and -0.5 at full collapse. The toolbar alpha is always 1 minus this value.
                val alpha = 1.5f - percentageV

                // The compact toolbar appears once 20% of the range has collapsed, which is 80 px
                // out of 400.
                view.findViewById<Toolbar>(R.id.toolbar).visibility = if (pxdV >= appBar.totalScrollRange * 0.2) View.VISIBLE else View.GONE
                view.findViewById<ConstraintLayout>(R.id.toolbarRootLayout).alpha = alpha
                view.findViewById<Toolbar>(R.id.toolbar).alpha = 1 - alpha

                // The expanded flag is true while alpha is above 0.8, meaning less than 35% of the
                // range has collapsed, which is 140 px out of 400.
                if (alpha > 0.8) {
                    expanded = true
                } else {
                    expanded = false
                }
            }

        })

        val button2 = view.findViewById<Button>(R.id.button5)
        // Shows or hides the advanced airline section, animating the change across the whole view
        // tree.
        button2.setOnClickListener {
            val nextView = view.findViewById<ConstraintLayout>(R.id.recent_search_airline)

            // Animate showing or hiding the advanced section
            val transition = AutoTransition()
            transition.duration = duration.toLong()
            TransitionManager.beginDelayedTransition(nextView.rootView as ViewGroup, transition)

            // Reads the state before flipping it, so the icon and label describe what the next tap
            // will do.
            val isExpanded = nextView.visibility == View.VISIBLE
            (it as TextView).setCompoundDrawablesWithIntrinsicBounds(if (isExpanded) R.drawable.ic_arrow_down else R.drawable.ic_arrow_up_24dp, 0, 0, 0)
            (it as TextView).setText(if (isExpanded) R.string.search_flight_showadvanced else R.string.search_flight_hideadvanced)
            // The visibility flip itself is captured by the delayed transition started above.
            nextView.visibility = if (isExpanded) View.GONE else View.VISIBLE
        }

        val toolbar = view.findViewById<Toolbar>(R.id.toolbar)
        // Tapping the compact toolbar is handled by a listener given the whole view.
        toolbar.setOnClickListener(SearchFragmentAppBarClickListener(view))

        //disables dragging of the app bar
        val params = appBarLayout.layoutParams as CoordinatorLayout.LayoutParams
        // Assumes the app bar's behavior is AppBarLayout.Behavior, as the cast would fail
        // otherwise.
        val behavior = params.behavior as AppBarLayout.Behavior
        // Refuses drags on the app bar itself. It still moves through setExpanded and scrolling.
        behavior.setDragCallback(object : AppBarLayout.Behavior.DragCallback() {
            override fun canDrag(appBarLayout: AppBarLayout): Boolean {
                return false
            }
        })

        //Search Boarding Pass Button\\
        requireView().findViewById<ImageView>(R.id.scan_by_pass).setOnClickListener {

            //Bundle and analytics event
            val bundle = Bundle()
            // Analytics events from this button all carry the origin "Search".
            bundle.putString("origin", "Search")
            AnalyticsManager.firebaseInstance?.logEvent("scan_boarding_pass_tapped", bundle)

            //Check permissions
            if(!requiredPermissionsGranted()){
                //Camera access has not been granted.
                AnalyticsManager.firebaseInstance?.logEvent("camera_access_permission_presented", bundle)
                // The answer arrives in onRequestPermissionsResult, which opens the camera or
                // explains the denial.
                requestPermissions(REQUIRED_PERMISSIONS, 5678)


                // These flags are set whenever the system permission dialog is about to show, on
                // this path and on the retry path.
                ReviewManager.dontCountLaunchesUntilNextLaunch = true
                SubscriptionAlertPopup.dontCountLaunchesUntilNextLaunch = true
            } else {

                // Open the boarding pass scanner
                val bundle = Bundle()
                bundle.putSerializable("mode", CameraFragment.Mode.ScanPass)
                // Permission is already held, so the scanner opens at once in pass-scanning mode.
                findNavController().navigate(R.id.action_global_cameraFragment, bundle)
            }

        }


        //Load the recent searches
        recentSearchViewModel!!.loadLatestModels()

        //Show the boarding pass tutorial if it has not been shown yet
        lifecycleScope.launch(Dispatchers.Main) {

            // Dispatchers.Main queues this block, so it runs after onViewCreated returns. A
            // skipTutorial set in between still stops it.
            if(skipTutorial)
                return@launch
            // Skips the tutorial when the scan button is not in the current layout.
            if(requireView().findViewById<ImageView>(R.id.scan_by_pass) == null)
                return@launch

            // The preference defaults to true, so the hint shows until that key is stored as
            // false. The same key is passed to TapTargetHelper.
            if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("TRIGGER_SEARCH_BOARDINGPASS_01", true)) {
                // Points at the scan button with the boarding-pass description, hosted by
                // MainActivity.
                TapTargetHelper.showTargetForView(activity as MainActivity, requireView().findViewById<ImageView>(R.id.scan_by_pass), R.string.search_tutorial_boardingpass_description, null, "TRIGGER_SEARCH_BOARDINGPASS_01")
            }
        }
    }

    /**
     * Returns true only when every entry in REQUIRED_PERMISSIONS is granted. An empty array would
     * give true.
     */
    private fun requiredPermissionsGranted(): Boolean {
        // Checks whether every permission needed for the camera scanner has been granted
        var result: Boolean = true

        // Checks every permission without stopping early. A single denial makes the result false.
        for(permision in REQUIRED_PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(requireContext(), permision) != PackageManager.PERMISSION_GRANTED) {
                result = false
            }
        }

        return result
    }

    /**
     * All granted opens the scanner. A denial that still allows a rationale offers to ask again.
     * Any other denial offers the app's system settings page.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        val bundle = Bundle()
        bundle.putString("origin", "Search")

        // An empty result means the request was interrupted with no answer, so nothing is shown.
        if (grantResults.isEmpty())
            return

        // Opens the scanner only when every requested permission was granted.
        if(grantResults.all{ it == PackageManager.PERMISSION_GRANTED }){

            AnalyticsManager.firebaseInstance?.logEvent("camera_access_permission_allowed", bundle)

            // GO TO CAMERA
            val bundle = Bundle()
            bundle.putSerializable("mode", CameraFragment.Mode.ScanPass)
            // Same navigation as the button's granted path.
            findNavController().navigate(R.id.action_global_cameraFragment, bundle)

        } else if (shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
            AnalyticsManager.firebaseInstance?.logEvent("camera_access_permission_denied", bundle)

            // The user denied once and may be asked again. The dialog offers a retry or a plain
            // dismiss.
            AlertDialog.Builder(requireContext())
                    .setMessage(R.string.boardingpass_permission_denied_try_again)
                    .setPositiveButton(R.string.boardingpass_permission_denied_try_again_confirm){ _: DialogInterface, _: Int ->
                        AnalyticsManager.firebaseInstance?.logEvent("camera_access_permission_presented", bundle)
                        // The same request as the button, so the result returns to this method.
                        requestPermissions(REQUIRED_PERMISSIONS, 5678)

                        ReviewManager.dontCountLaunchesUntilNextLaunch = true
                        SubscriptionAlertPopup.dontCountLaunchesUntilNextLaunch = true
                    }
                    .setNegativeButton(R.string.boardingpass_permission_denied_try_again_cancel, PermissionCancelListener)
                    .show()

        } else {
            // The system will not show the prompt again, so the user is sent to this app's details
            // page in system settings.
            AlertDialog.Builder(requireContext())
                    .setMessage(R.string.boardingpass_permission_denied_goto_settings)
                    .setPositiveButton(android.R.string.yes) { _, _ ->
                        val intent = Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.parse("package:" + App.app.getPackageName() ))
                        // The package URI and these flags open the app's own settings screen as a
                        // new task.
                        intent.addCategory(Intent.CATEGORY_DEFAULT);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent)
                    }                    .setNegativeButton(android.R.string.no, SettingsCancelListener)
                    .show()
        }
    }

    /**
     * Clears the code field's text, icon tint and clear button, and nulls the four flight-code
     * fields. It does not redraw or reset the id, so callers do that.
     */
    internal fun clearCodeFields() {
        val flightCodeAirlineNum = requireView().findViewById<TextView>(R.id.recent_search_flightcode_text)
        flightCodeAirlineNum.text = ""
        val flightCodeIcon = requireView().findViewById<ImageView>(R.id.flightcode_icon)
        flightCodeIcon.setColorFilter(resources.getColor(R.color.recent_search_input_icon_tint))
        val clearFlightCode = requireView().findViewById<ImageView>(R.id.recent_search_clear_flightcode)
        clearFlightCode.visibility = View.GONE
        // The UI is reset even when the view model is missing, and only the model update is
        // skipped.
        if (recentSearchViewModel != null) {
            recentSearchViewModel!!.currentModel.flightCodeAirlineCode = null
            recentSearchViewModel!!.currentModel.flightCodeAirlineDisplayCode = null
            recentSearchViewModel!!.currentModel.flightCodeAirlineName = null
            recentSearchViewModel!!.currentModel.flightCodeNumber = null
        }
    }

    /**
     * Empties both airport texts and tints, and nulls departure and arrival id and city plus
     * airlineCode. Display codes and city ids are left as they are.
     */
    internal fun clearRouteFields() {
        val departureIcon = requireView().findViewById<ImageView>(R.id.departureIcon)
        val arrivalIcon = requireView().findViewById<ImageView>(R.id.arrivalIcon)
        departureIcon.setColorFilter(resources.getColor(R.color.recent_search_input_icon_tint))
        arrivalIcon.setColorFilter(resources.getColor(R.color.recent_search_input_icon_tint))
        val departure = requireView().findViewById<TextView>(R.id.recent_search_departure_name)
        val arrival = requireView().findViewById<TextView>(R.id.recent_search_arrival_name)
        arrival.text = ""
        departure.text = ""
        // Model fields are cleared only when the view model exists.
        if (recentSearchViewModel != null) {
            recentSearchViewModel!!.currentModel.departureId = null
            recentSearchViewModel!!.currentModel.departureCity = null
            recentSearchViewModel!!.currentModel.arrivalId = null
            recentSearchViewModel!!.currentModel.arrivalCity = null
            recentSearchViewModel!!.currentModel.airlineCode = null
        }
    }

    /**
     * Switches the visible input group to the given mode and refreshes the clear icons, the
     * advanced toggle and the search button for that mode.
     */
    private fun toggleToolbar(view: View, state: ToolbarState) {
        this.state = state
        // Stored on the model as well, so the saved recent search remembers which mode it was made
        // in.
        recentSearchViewModel!!.currentModel.state = state

        val mainBar = view.findViewById<Group>(R.id.routetoolbargroup)
        val codeBar = view.findViewById<Group>(R.id.codetoolbargroup)

        // Every excluded view is left out of the animation, so only the two input groups and the
        // surrounding layout move.
        val transition = AutoTransition()
        transition.duration = duration.toLong()
        transition.excludeTarget(view.findViewById<ImageView>(R.id.recent_search_swap), true)
        transition.excludeTarget(view.findViewById<ImageView>(R.id.recent_search_clear_arrival), true)
        transition.excludeTarget(view.findViewById<ImageView>(R.id.recent_search_clear_departure), true)
        transition.excludeTarget(view.findViewById<TextView>(R.id.recent_search_arrival_name), true)
        transition.excludeTarget(view.findViewById<TextView>(R.id.recent_search_departure_name), true)
        transition.excludeTarget(view.findViewById<View>(R.id.recent_search_dotted_line), true)
        transition.excludeTarget(view.findViewById<ImageView>(R.id.departureIcon), true)
        transition.excludeTarget(view.findViewById<ImageView>(R.id.arrivalIcon), true)
        transition.excludeTarget(view.findViewById<ImageView>(R.id.flightcode_icon), true)
        transition.excludeTarget(view.findViewById<ImageView>(R.id.recent_search_clear_flightcode), true)
        transition.excludeTarget(view.findViewById<TextView>(R.id.recent_search_flightcode_text), true)
        transition.excludeTarget(view.findViewById<View>(R.id.frameLayout), true)
        // The ad banner is excluded only when the current layout has one.
        if (view.findViewById<View>(R.id.adBanner) != null) {
            transition.excludeTarget(view.findViewById<View>(R.id.adBanner), true)
        }
        transition.excludeTarget(view.findViewById<BottomNavigationView>(R.id.navigation), true)
        transition.excludeTarget(view.findViewById<FrameLayout>(R.id.errorbar), true)

        val nextView = view.findViewById<ConstraintLayout>(R.id.recent_search_airline)
        // Starts on the fragment root, so the visibility changes below are animated together.
        TransitionManager.beginDelayedTransition(requireView() as ViewGroup, transition)

        // Exactly one group is visible for Route or Code. For any other state both groups are
        // hidden.
        mainBar.visibility = if (state == ToolbarState.Route) View.VISIBLE else View.GONE
        codeBar.visibility = if (state == ToolbarState.Code) View.VISIBLE else View.GONE

        // Selects the tab that matches the mode. When the tab is already selected this lands in
        // onTabReselected and does nothing.
        if (state == ToolbarState.Route) {
            // Each clear icon is shown only when its airport is set.
            view.findViewById<TabLayout>(R.id.search_recent_tabs).getTabAt(0)!!.select()
            view.findViewById<ImageView>(R.id.recent_search_clear_departure).visibility = if (recentSearchViewModel!!.currentModel.departureId != null) View.VISIBLE else View.GONE
            view.findViewById<ImageView>(R.id.recent_search_clear_arrival).visibility = if (recentSearchViewModel!!.currentModel.arrivalId != null) View.VISIBLE else View.GONE
            view.findViewById<ImageView>(R.id.recent_search_clear_flightcode).visibility = View.GONE
            view.findViewById<Button>(R.id.button5).visibility = View.VISIBLE
            // The advanced section opens when an airline filter is set and closes otherwise. The
            // icon and label below then read this visibility.
            nextView.visibility = if (recentSearchViewModel!!.currentModel.airlineCode != null) View.VISIBLE else View.GONE
            // After the line above, the section is hidden exactly when airlineCode is null. In
            // that case the icon shows a down arrow and the label says "show advanced", otherwise
            // an up arrow and "hide advanced".
            view.findViewById<Button>(R.id.button5).setCompoundDrawablesWithIntrinsicBounds(if (recentSearchViewModel!!.currentModel.airlineCode == null && nextView.visibility == View.GONE) R.drawable.ic_arrow_down else R.drawable.ic_arrow_up_24dp, 0, 0, 0)
            view.findViewById<Button>(R.id.button5).setText(if (recentSearchViewModel!!.currentModel.airlineCode == null && nextView.visibility == View.GONE) R.string.search_flight_showadvanced else R.string.search_flight_hideadvanced)

            // A route search is ready when any one of departure, arrival or airline is set.
            setSearchButton(recentSearchViewModel!!.currentModel.departureId != null || recentSearchViewModel!!.currentModel.arrivalId != null || recentSearchViewModel!!.currentModel.airlineCode != null)
        } else {
            // This branch runs for Code and also for the other non-Route states.
            view.findViewById<TabLayout>(R.id.search_recent_tabs).getTabAt(1)!!.select()
            view.findViewById<ImageView>(R.id.recent_search_clear_departure).visibility = View.GONE
            view.findViewById<ImageView>(R.id.recent_search_clear_arrival).visibility = View.GONE
            // The code clear icon shows when either the airline code or the number is set.
            view.findViewById<ImageView>(R.id.recent_search_clear_flightcode).visibility = if (recentSearchViewModel!!.currentModel.flightCodeAirlineCode != null || recentSearchViewModel!!.currentModel.flightCodeNumber != null) View.VISIBLE else View.GONE
            view.findViewById<ConstraintLayout>(R.id.recent_search_airline).visibility = View.GONE
            view.findViewById<Button>(R.id.button5).visibility = View.GONE

            // A code search needs both the airline code and the flight number.
            setSearchButton(recentSearchViewModel!!.currentModel.flightCodeAirlineCode != null && recentSearchViewModel!!.currentModel.flightCodeNumber != null)
        }
    }

    /**
     * Generates Java overloads for the default switchToolbar parameter. It redraws every input
     * from searchModel and then enables or disables the search button.
     */
    @JvmOverloads
    fun updateUI(searchModel: SearchV2Model, overrideDate: Boolean, switchToolbar: Boolean = true) {
        // Callbacks may arrive after the view is destroyed, and they return here without drawing.
        if (view == null) {
            return
        }
        val departureIcon = requireView().findViewById<ImageView>(R.id.departureIcon)
        val arrivalIcon = requireView().findViewById<ImageView>(R.id.arrivalIcon)
        val flightCodeIcon = requireView().findViewById<ImageView>(R.id.flightcode_icon)
        val airlineIcon = requireView().findViewById<ImageView>(R.id.recent_search_airline_icon)
        val departureText = requireView().findViewById<TextView>(R.id.recent_search_departure_name)
        val arrivalText = requireView().findViewById<TextView>(R.id.recent_search_arrival_name)
        val flightCodeNumText = requireView().findViewById<TextView>(R.id.recent_search_flightcode_text)
        val airlineText = requireView().findViewById<TextView>(R.id.recent_search_airline_text)

        // Passing false keeps the current tab, which every in-place edit does. Applying a recent
        // search passes true so the tab follows the model's mode.
        if (switchToolbar) {
            toggleToolbar(requireView(), searchModel.state)
        }

        // Becomes the search button state. It is true in Route mode when departure, arrival or
        // airline is set, and true in Code mode when either code part is set. Code mode with only
        // a departure stays false.
        var airportHighlighted = false

        //DEPARTURE ICON, AIRPORT CITY
        if (searchModel.departureId != null) {
            // A departure counts toward readiness only in Route mode.
            airportHighlighted = searchModel.state == ToolbarState.Route
            departureIcon.setColorFilter(resources.getColor(R.color.recent_search_input_icon_filled))
        } else {
            departureIcon.clearColorFilter()
        }
        // Shown as "City (CODE)", or empty when no departure is set.
        departureText.text = if (searchModel.departureId != null) searchModel.departureCity + " (" + searchModel.departureDisplayCode + ")" else ""

        //ARRIVAL ICON, AIRPORT CITY
        if (searchModel.arrivalId != null) {
            airportHighlighted = airportHighlighted || searchModel.state == ToolbarState.Route
            arrivalIcon.setColorFilter(resources.getColor(R.color.recent_search_input_icon_filled))
        } else {
            arrivalIcon.clearColorFilter()
        }
        arrivalText.text = if (searchModel.arrivalId != null) searchModel.arrivalCity + " (" + searchModel.arrivalDisplayCode + ")" else ""

        //FLIGHTCODE ICON, FLIGHTCODE
        if (searchModel.flightCodeAirlineCode == null && searchModel.flightCodeNumber == null) {
            // The flight-code field is treated as empty only when both parts are null.
            flightCodeIcon.clearColorFilter()
            flightCodeNumText.text = ""
        } else {
            // Airline display code, a space, then the number, or nothing after the space when the
            // number is null.
            flightCodeNumText.text = searchModel.flightCodeAirlineDisplayCode + " " + (searchModel.flightCodeNumber ?: "")
            flightCodeIcon.setColorFilter(resources.getColor(R.color.recent_search_input_icon_filled))
        }

        //AIRLINE ICON, AIRLINE TEXT
        if (searchModel.airlineCode != null) {
            // Route mode with only an airline set still enables the search.
            airportHighlighted = airportHighlighted || searchModel.state == ToolbarState.Route
            airlineText.text = searchModel.airlineName + " (" + searchModel.airlineDisplayCode + ")"
            airlineIcon.setColorFilter(resources.getColor(R.color.recent_search_input_icon_filled))

            // Opens the advanced section with a transition aimed at that section alone. When no
            // airline is set it is not closed here.
            val constraint = requireView().findViewById<ConstraintLayout>(R.id.recent_search_airline)
            val transition = AutoTransition()
            transition.duration = duration.toLong()
            transition.addTarget(constraint)
            TransitionManager.beginDelayedTransition(constraint.rootView as ViewGroup, transition)
            constraint.visibility = View.VISIBLE
        } else {
            airlineText.text = ""
            airlineIcon.clearColorFilter()
        }

        // In Code mode either code part alone is enough to enable the button.
        if ((searchModel.flightCodeAirlineCode != null || searchModel.flightCodeNumber != null) && searchModel.state == ToolbarState.Code) {
            airportHighlighted = true;
        }

        // Uses this fragment's state rather than searchModel.state. When switchToolbar is true,
        // toggleToolbar has just made them equal.
        if (state == ToolbarState.Route) {

            requireView().findViewById<ImageView>(R.id.recent_search_clear_departure).visibility = if (recentSearchViewModel!!.currentModel.departureId != null) View.VISIBLE else View.GONE
            requireView().findViewById<ImageView>(R.id.recent_search_clear_arrival).visibility = if (recentSearchViewModel!!.currentModel.arrivalId != null) View.VISIBLE else View.GONE
            requireView().findViewById<ImageView>(R.id.recent_search_clear_airline).visibility = if (recentSearchViewModel!!.currentModel.airlineCode != null) View.VISIBLE else View.GONE

            // With an airline set, the toggle always shows up/hide. Without one, it follows the
            // section's current visibility.
            requireView().findViewById<Button>(R.id.button5).setCompoundDrawablesWithIntrinsicBounds(if (recentSearchViewModel!!.currentModel.airlineCode == null) (if (requireView().findViewById<ConstraintLayout>(R.id.recent_search_airline).visibility == View.GONE) R.drawable.ic_arrow_down else R.drawable.ic_arrow_up_24dp) else R.drawable.ic_arrow_up_24dp, 0, 0, 0)
            requireView().findViewById<Button>(R.id.button5).setText(if (recentSearchViewModel!!.currentModel.airlineCode == null) (if (requireView().findViewById<ConstraintLayout>(R.id.recent_search_airline).visibility == View.VISIBLE) R.string.search_flight_hideadvanced else R.string.search_flight_showadvanced) else R.string.search_flight_hideadvanced);

            // The code clear icon is always hidden in route mode.
            requireView().findViewById<ImageView>(R.id.recent_search_clear_flightcode).visibility = View.GONE

        } else {
            requireView().findViewById<ImageView>(R.id.recent_search_clear_departure).visibility = View.GONE
            requireView().findViewById<ImageView>(R.id.recent_search_clear_arrival).visibility = View.GONE
            requireView().findViewById<ImageView>(R.id.recent_search_clear_airline).visibility = View.GONE

            // In non-route modes only the code clear icon may show, and it follows the edited
            // model rather than searchModel.
            requireView().findViewById<ImageView>(R.id.recent_search_clear_flightcode).visibility = if (recentSearchViewModel!!.currentModel.flightCodeAirlineCode != null || recentSearchViewModel!!.currentModel.flightCodeNumber != null) View.VISIBLE else View.GONE
        }

        // Used when a model is applied from the recent list. The date comes from currentModel,
        // while the departing or arriving label comes from searchModel.
        if (overrideDate) {
            // Keeps flightDate equal to the applied model's date, so the picker opens on it.
            flightDate = recentSearchViewModel!!.currentModel.date
            // Same pattern as the initial label: abbreviated weekday, two-digit day, abbreviated
            // month, four-digit year.
            var dateSummary = DateTimeFormatter.ofPattern("EE, dd MMM yyyy")
            val summaryText = getString(
                if (searchModel.departing) R.string.search_flight_departing_time else R.string.search_flight_arriving_time,
                dateSummary.format(flightDate)
            )

            val desText = requireView().findViewById<TextView>(R.id.recent_search_date)
            desText.text = summaryText
        }

        //Enables the search button only when the active mode has input
        setSearchButton(airportHighlighted)

    }

    /**
     * Changes only colors. Clickability is not touched here.
     */
    fun setSearchButton(enabled: Boolean) {
        // The ready state sets both the text color and the button background color.
        if (enabled) {
            val button1 = requireView().findViewById<MaterialButton>(R.id.recent_search_searchbutton)
            button1.setTextColor(Color.parseColor("#FFFFFF"))
            requireView().findViewById<MaterialButton>(R.id.recent_search_searchbutton).setBackgroundColor(resources.getColor(R.color.recent_search_floatingactionbutton))
        } else {
            // The not-ready state changes only the text color and leaves the background as it was.
            val button1 = requireView().findViewById<MaterialButton>(R.id.recent_search_searchbutton)
            button1.setTextColor(Color.parseColor("#92c3ff"))
        }
    }

    /**
     * Receives the airline and number typed in the advanced search dialog. Both empty clears the
     * code search, and anything else is resolved against the airline database.
     */
    override fun onDialogSubmitted(airline: String, flightcode: String) {
        val flightCodeAirlineNum = requireView().findViewById<TextView>(R.id.recent_search_flightcode_text)
        val flightCodeIcon = requireView().findViewById<ImageView>(R.id.flightcode_icon)
        val clearFlightCode = requireView().findViewById<ImageView>(R.id.recent_search_clear_flightcode)

        // TextUtils.isEmpty treats null and "" alike, so two blank inputs clear everything.
        if (TextUtils.isEmpty(airline) && TextUtils.isEmpty(flightcode)) {
            flightCodeAirlineNum.text = ""
            recentSearchViewModel!!.currentModel.flightCodeAirlineCode = null
            recentSearchViewModel!!.currentModel.flightCodeNumber = null
            recentSearchViewModel!!.currentModel.flightCodeAirlineName = null
            recentSearchViewModel!!.currentModel.flightCodeAirlineDisplayCode = null
            flightCodeIcon.setColorFilter(resources.getColor(R.color.recent_search_input_icon_tint))
            clearFlightCode.visibility = View.GONE
        } else {
            // DialogSubmitTask does the database lookup and returns to the UI thread by itself
            // before touching views or the model.
            AsyncHelper.run(DialogSubmitTask(airline, flightCodeAirlineNum, flightcode, flightCodeIcon, clearFlightCode))
        }

        // Runs on both paths, so results are dropped even before the lookup finishes.
        removeResults()
    }

    /**
     * Stores the chosen airport in the departure or arrival slot named by departureOrArrival, then
     * redraws without changing tab.
     */
    override fun onAirportSelected(airport: Airport, departureOrArrival: String?, gradientStyle: Int) {
        // Records the airport in the recent airports list kept by RecentsListStorageHelper.
        RecentsListStorageHelper.insertRecentAirport(requireContext(), airport.id)
        // An id of 0 marks the edited search as new, so it is inserted rather than overwriting the
        // entry it came from.
        recentSearchViewModel!!.currentModel.id = 0

        // Both airport pickers use this tag. dismissAllowingStateLoss also works when the callback
        // arrives after state is saved.
        if (fragmentManager?.findFragmentByTag("AirportPicker") != null) {
            val airportPickerFragment = fragmentManager!!.findFragmentByTag("AirportPicker") as? ListPickerAirportFragment
            airportPickerFragment?.dismissAllowingStateLoss()
        }

        // Only "departure" and "arrival" change the model. A null or any other value leaves the
        // airports as they were but still redraws and drops results.
        if (departureOrArrival != null) {
            when(departureOrArrival) {
                "departure" -> {
                    recentSearchViewModel!!.currentModel.departureId = airport.id
                    recentSearchViewModel!!.currentModel.departureDisplayCode = airport.code
                    recentSearchViewModel!!.currentModel.departureCity = airport.city
                    recentSearchViewModel!!.currentModel.departureCityId = airport.city_id
                }
                "arrival" -> {
                    recentSearchViewModel!!.currentModel.arrivalId = airport.id
                    recentSearchViewModel!!.currentModel.arrivalDisplayCode = airport.code
                    recentSearchViewModel!!.currentModel.arrivalCity = airport.city
                    recentSearchViewModel!!.currentModel.arrivalCityId = airport.city_id
                }
            }
        }

        // Marks the current model as edited by the user.
        recentSearchViewModel!!.modelTouched = true
        // switchToolbar false keeps the current tab.
        updateUI(recentSearchViewModel!!.currentModel, false, false)

        removeResults()
    }

    /**
     * Stores the chosen airline as the route filter, updating its text and icon directly, then
     * redraws without changing tab.
     */
    override fun onAirlineSelected(airline: Airline, newGradientIndex: Int) {
        RecentsListStorageHelper.insertRecentAirline(requireContext(), airline.id)
        recentSearchViewModel!!.currentModel.id = 0;

        if ((fragmentManager!!.findFragmentByTag("AirlinePicker") != null)) {
            val airlinePickerFragment = fragmentManager!!.findFragmentByTag("AirlinePicker") as ListPickerAirlineFragment
            airlinePickerFragment.dismissAllowingStateLoss()
        }

        val airlineText = requireView().findViewById<TextView>(R.id.recent_search_airline_text)
        val airlineIcon = requireView().findViewById<ImageView>(R.id.recent_search_airline_icon)

        // Shown as "Name (CODE)", the same form updateUI uses.
        airlineText.text = airline.name + " (" + airline.code + ")"
        airlineIcon.setColorFilter(resources.getColor(R.color.recent_search_input_icon_filled));

        if (recentSearchViewModel != null) {
            recentSearchViewModel!!.currentModel.airlineCode = airline.id
            recentSearchViewModel!!.currentModel.airlineDisplayCode = airline.code
            recentSearchViewModel!!.currentModel.airlineName = airline.name
            recentSearchViewModel!!.modelTouched = true
        }

        // With airlineCode now set, updateUI opens the advanced section.
        updateUI(recentSearchViewModel!!.currentModel, false, false)
        removeResults()
    }

    /**
     * monthOfYear is zero-based, matching the arguments the date picker was opened with.
     */
    override fun onDateConfirmed(year: Int, monthOfYear: Int, dayOfMonth: Int, departing: Boolean) {
        // Adds one to get the 1-12 month that LocalDate.of expects.
        val calendar = LocalDate.of(year, monthOfYear + 1, dayOfMonth)
        val dateTimeFormatter = DateTimeFormatter.ofPattern("EE, dd MMM yyyy")

        val dateSummary: String = if (departing) {
            getString(R.string.search_flight_departing_time, dateTimeFormatter.format(calendar))
        } else {
            getString(R.string.search_flight_arriving_time, dateTimeFormatter.format(calendar))
        }

        val desText = requireView().findViewById<TextView>(R.id.recent_search_date)
        desText.text = dateSummary

        // Later pickers open on this date, and recent searches applied later take it over.
        flightDate = calendar

        if (recentSearchViewModel != null) {
            recentSearchViewModel!!.currentModel.departing = departing
            recentSearchViewModel!!.currentModel.date = calendar
        }

        // overrideDate false because the label was already set above from the confirmed date.
        updateUI(recentSearchViewModel!!.currentModel, false, false)
        removeResults()
    }

    /**
     * Applies a tapped recent search as the new editable model, switches to its mode, and pulses
     * the fields it fills.
     */
    override fun selectedRecentSearchItem(position: Int, model: SearchV2Model) {
        if (recentSearchViewModel != null) {
            // The edited model becomes a copy, so later edits leave the list entry unchanged. It
            // keeps flightDate rather than the stored date.
            recentSearchViewModel!!.currentModel = model.copy()
            recentSearchViewModel!!.currentModel.date = flightDate
            model.copyOtherParams(recentSearchViewModel!!.currentModel)
        }

        // switchToolbar defaults to true, so the tab follows the chosen search's mode.
        updateUI(model, false)
        // The pulse targets are rebuilt from scratch for each selection.
        viewsToAnimate.clear()

        // Departure and arrival pulse when set. The code field pulses only when both the airline
        // code and the number are present.
        if (model.departureId != null) {
            viewsToAnimate.add(view!!.findViewById<View>(com.flistholding.flightpluspremium.R.id.recent_search_departure_name))
        }
        if (model.arrivalId != null) {
            viewsToAnimate.add(view!!.findViewById<View>(com.flistholding.flightpluspremium.R.id.recent_search_arrival_name))
        }
        if (model.flightCodeAirlineCode != null && model.flightCodeNumber != null) {
            viewsToAnimate.add(view!!.findViewById<View>(com.flistholding.flightpluspremium.R.id.recent_search_flightcode_text))
        }
        // Scales every collected view to 1.05 and back over 400 ms.
        inputFieldAnimation!!.start()

        // Results from the previous search do not belong to the newly applied one.
        removeResults()
    }

    /**
     * Expands the header, scrolls the recent list to the top and forwards the scroll to the
     * results child.
     */
    fun scrollUp() {
        if(!isAdded || view == null)
            return

        // Expands the app bar so the inputs come back into view.
        setToolbarState(true)
        recyclerView!!.smoothScrollToPosition(0)
        val fm = childFragmentManager.findFragmentByTag("Results")

        // Anything under the "Results" tag is cast to SearchResultsFragment.
        if (fm != null) {
            (fm as SearchResultsFragment).scrollUp()
        }
    }

    /**
     * Removes the child results fragment and reports this screen to analytics again.
     */
    fun removeResults() {
        val fm = childFragmentManager.findFragmentByTag("Results")
        // The screen name is reported whether or not results were showing.
        activity?.let {
            AnalyticsManager.firebaseInstance?.setCurrentScreen(it, "Search & Search History", "SearchFragment")
        }
        if (fm != null) {
            // commit is asynchronous, so the fragment is removed on a later frame.
            childFragmentManager.beginTransaction().remove(fm).commit()
        }
    }

    /**
     * Resolves a typed airline code to an airline record and writes the code search into the model
     * on the UI thread.
     */
    private inner class DialogSubmitTask internal constructor(private val airlineCode: String, private val text: TextView, private val flightCode: String, private val flightCodeIcon: ImageView, private val flightCodeClear: ImageView) : Runnable {
        override fun run() {
            val db = StaticFlightInfoDatabase.database
            val airlineDao = db.airlineDao()
            // Matches the code against either the IATA or the ICAO code column.
            val airline = airlineDao.loadAirlineWithIataOrIcao(airlineCode)
            // Checked before posting and again on the UI thread, because the fragment can detach
            // while the lookup runs.
            if (isAdded) {
                activity!!.runOnUiThread {
                    if (isAdded && activity != null) {
                        recentSearchViewModel?.let { model ->
                            model.currentModel.id = 0L
                            model.modelTouched = true
                            // When no airline matches, the typed string is used for the id, the
                            // display code and the name. Typing a code with no match stores that
                            // same text in all three.
                            model.currentModel.flightCodeAirlineCode = airline?.id ?: airlineCode
                            // A blank number becomes null. Otherwise the text is parsed as a
                            // decimal integer.
                            model.currentModel.flightCodeNumber = if (flightCode.isNotBlank()) Integer.parseInt(flightCode) else null
                            model.currentModel.flightCodeAirlineDisplayCode = airline?.code ?: airlineCode
                            model.currentModel.flightCodeAirlineName = airline?.name ?: airlineCode
                        }
                        // Enabled unconditionally, even when only an airline was entered.
                        setSearchButton(true)
                        // Shows the typed airline text rather than the looked-up display code.
                        text.text = airlineCode + " " + flightCode
                        flightCodeIcon.setColorFilter(resources.getColor(R.color.recent_search_input_icon_filled))
                        flightCodeClear.visibility = View.VISIBLE
                    }
                }
            }
        }
    }

    /**
     * Handles each flights emission. During a search it shows the outcome, and otherwise it only
     * refreshes an existing results fragment.
     */
    private inner class FlightsObserver : Observer<List<FlightGroup>> {
        override fun onChanged(flightGroups: List<FlightGroup>?) {
            // The flag is cleared first, so only the first emission after a search can open a
            // dialog or create a results fragment.
            if (searching) {
                searching = false
                // Queues the reload of recent searches, so a search just saved shows up in the
                // list.
                activity!!.runOnUiThread(object : Runnable {
                    override fun run() {
                        recentSearchViewModel!!.loadLatestModels()
                    }
                })

                // A null or empty list means nothing was found.
                if (flightGroups == null || flightGroups.isEmpty()) {
                    // The word added to the message depends on the mode: the flight-code word for
                    // Code, the airport word for Route, and nothing otherwise.
                    val stringToAppend =
                            when (recentSearchViewModel!!.currentModel.state) {
                                ToolbarState.Code -> context?.getString(R.string.dictionary_flightcode) + '.'
                                ToolbarState.Route -> context?.getString(R.string.dictionary_airport) + '.'
                                else -> ""
                            }

                    // The dialog has a single dismiss button.
                    val builder = AlertDialog.Builder(context!!)
                    builder.setTitle(R.string.search_flight_nothing_found_title)
                    builder.setMessage(getString(R.string.search_flight_nothing_found_text, stringToAppend))
                    builder.setPositiveButton(android.R.string.yes, null)
                    builder.create().show()
                } else {
                    // Collapses the header so the results get the screen.
                    setToolbarState(false)

                    // Only the Code branch below assigns it, so a route search never restamps the
                    // flights.
                    var displayedFlightCode: FlightCodeV2? = null
                    when (recentSearchViewModel!!.currentModel.state) {
                        ToolbarState.Route -> {
                            // route searches keep each flight's own code
                            if (recentSearchViewModel!!.currentModel.airlineCode != null
                                && recentSearchViewModel!!.currentModel.airlineDisplayCode != null
                                && recentSearchViewModel!!.currentModel.airlineName != null) {
                            }
                        }
                        // Requires the airline id, the display code and the number all to be set
                        // before a code is built.
                        ToolbarState.Code -> {
                            if (recentSearchViewModel!!.currentModel.flightCodeAirlineCode != null
                                && recentSearchViewModel!!.currentModel.flightCodeAirlineDisplayCode != null
                                && recentSearchViewModel!!.currentModel.flightCodeNumber != null) {

                                // Built from the edited model, so every result is labelled with
                                // the code the user searched.
                                displayedFlightCode = FlightCodeV2(
                                        recentSearchViewModel!!.currentModel.flightCodeAirlineCode,
                                        recentSearchViewModel!!.currentModel.flightCodeNumber).apply {
                                    airlineDisplayCode = recentSearchViewModel!!.currentModel.flightCodeAirlineDisplayCode
                                    airlineName = recentSearchViewModel!!.currentModel.flightCodeAirlineName
                                }
                            }
                        }
                        else -> {
                        }
                    }

                    // Each flight in every group gets the same FlightCodeV2 instance, and only
                    // when the display code is not blank and the number is set.
                    if (displayedFlightCode != null && !displayedFlightCode.airlineDisplayCode.isNullOrBlank() && displayedFlightCode.flightNumber != null) {
                        for (flightGroup in flightGroups)
                            for (flight in flightGroup.flights)
                                flight.displayedFlightCode = displayedFlightCode
                    }


                    // An existing results fragment is reused and given the new groups, otherwise
                    // one is created.
                    if (childFragmentManager.findFragmentByTag("Results") != null) {
                        // update the results fragment with new data
                        val searchResultsFragment = childFragmentManager.findFragmentByTag("Results") as? SearchResultsFragment
                        searchResultsFragment?.updateModels(flightGroups)
                    } else {
                        // Needs a value in recentSearchModel, whose id identifies the search the
                        // results belong to.
                        val fragment = SearchResultsFragment.newInstance(searchResultsViewModel!!.recentSearchModel.value!!.id, flightGroups)
                        childFragmentManager
                                .beginTransaction()
                                .replace(com.flistholding.flightpluspremium.R.id.fragment_container, fragment, "Results")
                                .commit()
                    }
                }
            } else {
                // Without a search in progress, only an existing results fragment is refreshed.
                // There is no dialog and no new fragment.
                if (childFragmentManager.findFragmentByTag("Results") != null) {
                    // update the results fragment with new data
                    val searchResultsFragment = childFragmentManager.findFragmentByTag("Results") as? SearchResultsFragment
                    // The list is force-unwrapped here, so a null emission on this path would
                    // throw.
                    searchResultsFragment?.updateModels(flightGroups!!)

                    // Same labelling rule as above, limited to Code mode.
                    var displayedFlightCode: FlightCodeV2? = null
                    when (recentSearchViewModel!!.currentModel.state) {
                        ToolbarState.Code -> {
                            if (recentSearchViewModel!!.currentModel.flightCodeAirlineCode != null
                                && recentSearchViewModel!!.currentModel.flightCodeAirlineDisplayCode != null
                                && recentSearchViewModel!!.currentModel.flightCodeNumber != null) {

                                displayedFlightCode = FlightCodeV2(
                                        recentSearchViewModel!!.currentModel.flightCodeAirlineCode,
                                        recentSearchViewModel!!.currentModel.flightCodeNumber).apply {
                                    airlineDisplayCode = recentSearchViewModel!!.currentModel.flightCodeAirlineDisplayCode
                                    airlineName = recentSearchViewModel!!.currentModel.flightCodeAirlineName
                                }
                            }
                        }
                        else -> {
                        }
                    }

                    // Stamps the searched code on each flight after the groups have been passed to
                    // the fragment.
                    if (displayedFlightCode != null && !displayedFlightCode.airlineDisplayCode.isNullOrBlank() && displayedFlightCode.flightNumber != null) {
                        for (flightGroup in flightGroups!!)
                            for (flight in flightGroup.flights)
                                flight.displayedFlightCode = displayedFlightCode
                    }
                }
            }
        }
    }

    /**
     * Does nothing. The dialog closes by default when the negative button is clicked.
     */
    private object PermissionCancelListener : DialogInterface.OnClickListener {
        override fun onClick(di: DialogInterface, i: Int) {

        }
    }

    /**
     * Does nothing, so declining the settings offer only closes the dialog.
     */
    private object SettingsCancelListener : DialogInterface.OnClickListener {
        override fun onClick(di: DialogInterface, i: Int) {

        }
    }
}

// Stores the current search in the recent searches and hands it to the results view model
internal class SearchFragmentSearchRunnable(private val listener: SearchFragmentSearchClickListener) : Runnable {
    /**
     * Updates the stored recent search when currentModel has an id, otherwise inserts it. It then
     * posts the model, which starts the flight search through the observer registered in onStart.
     */
    override fun run() {
        val recentSearchViewModel = listener.searchFragment.recentSearchViewModel
        val searchResultsViewModel = listener.searchFragment.searchResultsViewModel
        // Any edit through the swap, clear or picker callbacks resets the id to 0, so an edited
        // search is stored as a new row.
        if (recentSearchViewModel!!.currentModel.id != 0L) {
            MyFlightsDatabase.getDatabase().recentSearchesDao.updateRecentSearch(recentSearchViewModel!!.currentModel)
        } else {
            MyFlightsDatabase.getDatabase().recentSearchesDao.insertRecentSearch(recentSearchViewModel!!.currentModel)
        }
        // Posting this model triggers updateFlights in the observer, and the answer comes back
        // through FlightsObserver.
        searchResultsViewModel!!.updateRecentSearchModel(recentSearchViewModel!!.currentModel)
    }
}
