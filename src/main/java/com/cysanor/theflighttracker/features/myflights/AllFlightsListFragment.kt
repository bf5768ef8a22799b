/*
 * Shows every tracked flight in a list with native ads mixed in, and lets the user view, remove or
 * add flights to trips. The state (Normal, Edit or Add) comes from saved state or arguments in
 * onCreate and is applied by switchState. switchState swaps the toolbar at the top of the root
 * layout and turns the adapter's edit mode on or off. Observers are registered in onStart and
 * removed in onStop. Database writes run off the main thread, and any UI work afterwards is done
 * on the main thread only while the fragment is still added.
 */
package com.cysanor.theflighttracker.features.myflights

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.core.graphics.drawable.DrawableCompat
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.snackbar.Snackbar
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.cysanor.advertfwk.BindListener
import com.cysanor.advertfwk.NativeAdAdapter
import com.cysanor.framework.core.async.AsyncHelper
import com.cysanor.framework.core.async.SyncHelper
import com.cysanor.impalaanalyticsframework.AnalyticsManager
import com.cysanor.theflighttracker.R
import com.cysanor.theflighttracker.activities.MainActivity
import com.cysanor.theflighttracker.bll.flights.flightsapiv2.FlightV2
import com.cysanor.theflighttracker.database.FlightTrackUtils
import com.cysanor.theflighttracker.database.MyFlightsDatabase
import com.cysanor.theflighttracker.features.trips.TripPopup
import com.cysanor.theflighttracker.features.trips.TripPopupListener
import com.cysanor.theflighttracker.shared.adapters.MyFlightsFlightsAdapter
import com.cysanor.theflighttracker.shared.models.SharedSnackbarViewModel
import com.cysanor.theflighttracker.shared.models.Trip

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.threeten.bp.ZonedDateTime

/**
 * Takes callbacks from the flights adapter, the trip picker popup and the ad adapter's bind step,
 * so each of them reports back here.
 */
class AllFlightsListFragment: Fragment(), MyFlightsAdapterListener, TripPopupListener, BindListener {
    lateinit var adapter: MyFlightsFlightsAdapter
    /**
     * Only set when an activity is attached in onCreate; onStart and onViewCreated use it without
     * a check.
     */
    private lateinit var allFlightsViewModel: MyFlightViewModel
    /**
     * The trip that selected flights are added to from the Add toolbar. It is null when the screen
     * was not opened for a trip.
     */
    private var trip: Trip? = null
    /**
     * Only used to log trip_created after confirm saves the trips.
     */
    var newTrip: Boolean = false
    var state : State = State.Normal

    lateinit var sharedSnackbarViewModel: SharedSnackbarViewModel

    /**
     * Wraps adapter and is what the RecyclerView actually shows, so RecyclerView positions include
     * ad rows.
     */
    lateinit var flightAdAdapter: NativeAdAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        activity?.let {
            allFlightsViewModel = ViewModelProviders.of(this, FlightListViewModelProvider(it.application, FlightType.AllFlights)).get(MyFlightViewModel::class.java)
        }

        // Scoped to the activity, so the text posted before navigateUp reaches the screen below.
        sharedSnackbarViewModel = ViewModelProviders.of(requireActivity()).get(SharedSnackbarViewModel::class.java)

        // Saved state wins over arguments, so a restored screen keeps the state the user had
        // reached rather than dropping back to Add.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("trip")) {
                trip = savedInstanceState.getSerializable("trip") as? Trip
            }
            newTrip = savedInstanceState.getBoolean("newTrip", false)

            if (savedInstanceState.containsKey("state")) {
                state = savedInstanceState.getSerializable("state") as State
            }
        } else {
            // Any arguments at all mean the screen was opened to add flights to a trip. With no
            // arguments the state stays Normal.
            arguments?.let {
                if (it.containsKey("trip")) {
                    trip = it.getSerializable("trip") as? Trip
                }

                newTrip = it.getBoolean("newTrip", false)

                state = State.Add
            }
        }

    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // trip may be null here. On restore, containsKey still finds the key and the safe cast
        // returns null.
        outState.putSerializable("trip", trip)
        outState.putBoolean("newTrip", newTrip)
        outState.putSerializable("state", state)
    }

    enum class State {
        Normal,
        Edit,
        Add,
    }

    override fun onStart() {
        super.onStart()

        (activity as? MainActivity)?.hideBottombar()

        // Observing with the fragment as owner, then removing in onStop, keeps one observer per
        // start. Without the removal, each restart would add another observer.
        allFlightsViewModel.combinedLiveData.observe(this, Observer<List<Any>>(){
            adapter.setModels(it!!)

            // Scroll to the first flight departing within the last 24 hours or later, else to the last flight
            val compareTo = ZonedDateTime.now().minusHours(24)
            // Non-flight rows are skipped. With no flight rows at all, for example an empty list,
            // this falls back to position 0.
            val firstIndex = it.indices.firstOrNull { index ->
                val item = it[index]
                // Example: if it is now 12:00 and departures were yesterday 10:00, yesterday 13:00
                // and tomorrow, the cutoff is yesterday 12:00. The list scrolls to the yesterday
                // 13:00 flight.
                item is FlightV2 && item.departureInfo.mostAccurateTime?.isAfter(compareTo) == true
            } ?: it.indices.lastOrNull { index -> it[index] is FlightV2 } ?: 0

            view?.let { v ->
                v.findViewById<RecyclerView>(R.id.list_container).scrollToPosition(firstIndex)
                // Pulls the list back by 5% of the fragment height, so the row above the target
                // stays in sight; a 2000px view gives a 100px scroll.
                v.findViewById<RecyclerView>(R.id.list_container).scrollBy(0, -(v.height * 0.05).toInt())
            }
        })

        // Text posted by another screen before navigating back is shown here as a snackbar.
        sharedSnackbarViewModel.snackbarData.observe(this, Observer {
            if (!this.isAdded) return@Observer

            if (it != null) {
                // Clears the value first, so the same text is not shown again when the observer is
                // added on the next onStart.
                sharedSnackbarViewModel.postSnackbarData(null)

                view?.let { v -> Snackbar.make(v, it, Snackbar.LENGTH_LONG).show() }
            }
        })
    }

    override fun onStop() {
        super.onStop()
        allFlightsViewModel.combinedLiveData.removeObservers(this)
        sharedSnackbarViewModel.snackbarData.removeObservers(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflates through a fresh inflater from the context rather than the one passed in. The
        // layout is not attached to container.
        val layoutInflaterViewContext = LayoutInflater.from(context)
        return layoutInflaterViewContext.inflate(R.layout.allflights_list_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The adapter must exist before switchState below, which calls setEditMode and
        // clearSelectedModels on it.
        this.adapter = MyFlightsFlightsAdapter(this)
        this.adapter.setHasStableIds(true)

        this.flightAdAdapter = NativeAdAdapter(this.adapter, R.layout.native_ad_flightlists, 2, 5, false)
        // Lets the flights adapter pass item updates to the ad wrapper, whose positions differ
        // from its own.
        this.adapter.itemUpdateReceiver = this.flightAdAdapter
        this.flightAdAdapter.setHasStableIds(true)
        this.flightAdAdapter.setBindListener(this)

        val recyclerView = view.findViewById<RecyclerView>(R.id.list_container)
        recyclerView.adapter = this.flightAdAdapter

        switchState(state)

        bindItemTouchHelper()

        // Runs once per created view, after the list and the touch helper are in place.
        allFlightsViewModel.refreshLayovers()
    }

    /**
     * Requires the root view to be a LinearLayout whose first child is the toolbar. That child is
     * removed and replaced on every call.
     */
    fun switchState(state : State) {
        this.state = state
        val menuGroupId = when(state) {
            State.Normal -> {
                activity?.let {
                    AnalyticsManager.firebaseInstance?.setCurrentScreen(it, "All Flights", AllFlightsListFragment::class.java.simpleName)
                }
                // Leaving edit mode drops the selection. Entering Edit or Add keeps whatever is
                // already selected.
                adapter.setEditMode(false)
                adapter.clearSelectedModels()
                R.layout.toolbar_allflights_normal
            }
            State.Edit -> {
                activity?.let {
                    AnalyticsManager.firebaseInstance?.setCurrentScreen(it, "Edit Flights", AllFlightsListFragment::class.java.simpleName)
                }
                adapter.setEditMode(true)
                R.layout.toolbar_allflights_edit
            }
            State.Add -> {
                activity?.let {
                    AnalyticsManager.firebaseInstance?.setCurrentScreen(it, "Add flight(s) to Trip", AllFlightsListFragment::class.java.simpleName)
                }
                adapter.setEditMode(true)
                R.layout.toolbar_allflights_add
            }
        }

        val toolbar = layoutInflater.inflate(menuGroupId, null, false)
        // 56dp in pixels, for example 168px at a density of 3.0.
        val height = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 56F, this.resources.displayMetrics).toInt()
        toolbar.layoutParams = LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT, height)

        val linearLayout = this.view as LinearLayout
        linearLayout.removeViewAt(0)
        linearLayout.addView(toolbar, 0)

        // The new toolbar's buttons have no listeners until they are bound here.
        bindToolbar(toolbar)
    }

    /**
     * Each toolbar layout has only some of these views, so every lookup is optional and missing
     * buttons are skipped.
     */
    fun bindToolbar(view: View?) {
        view?.findViewById<Button>(R.id.button8)?.setOnClickListener {
            switchState(State.Edit)
        }

        view?.findViewById<ImageView>(R.id.back_arrow)?.setOnClickListener {
            // true means this fragment had nothing left to undo, so the activity handles back
            // itself.
            if (onBackPressed()) {
                (activity as MainActivity).onBackPressed()
            }
        }

        view?.findViewById<ImageView>(R.id.imageView8)?.setOnClickListener {
            TripPopup.showAlertDialogPopup(context!!, R.string.move_to_trip_popup_title, this@AllFlightsListFragment, "All Flights")
        }

        view?.findViewById<ImageView>(R.id.imageView9)?.setOnClickListener {
            AlertDialog.Builder(context!!)
                .setTitle(getString(R.string.delete_flights_popup_title))
                .setMessage(getString(R.string.delete_flights_popup_message))
                .setPositiveButton(android.R.string.yes) { _, _ ->
                    AsyncHelper.run(Runnable {
                        // The flights are removed on a background thread, then the snackbar and
                        // the clearing of the selection run through SyncHelper.
                        val flights = adapter.getSelectedModels() as ArrayList<FlightV2>
                        FlightTrackUtils.unTrackFlights(flights)
                        SyncHelper.run(Runnable {
                            if (!this.isAdded) return@Runnable
                            // The count is read before clearSelectedModels, so it reflects the
                            // flights that were just removed.
                            Snackbar.make(view, resources.getString(R.string.snackbar_flight_removed, resources.getQuantityString(R.plurals.trip_flightcount_text, adapter.getSelectedModels().size, adapter.getSelectedModels().size)), Snackbar.LENGTH_LONG).show()
                            adapter.clearSelectedModels()
                        })
                    })
                }
                .setNegativeButton(android.R.string.no) { _, _ ->
                    // Nothing to do here
                }.show()
        }

        view?.findViewById<ImageView>(R.id.imageView12)?.setOnClickListener {
            // Does nothing unless the screen was opened with a trip.
            trip?.let {
                val bundle = Bundle()
                bundle.putString("origin", "Trip Details")
                AnalyticsManager.firebaseInstance?.logEvent("flight_added_to_trip", bundle)

                // Saves the selected flights into this one trip through the same path the trip
                // popup uses.
                confirm(listOf(it))
            }
        }

        // Fills the selected-count label of the new toolbar right away instead of waiting for the
        // next selection change.
        updateSelection(adapter.getSelectedModels())
    }

    override fun onPostBind(holder: NativeAdAdapter.NativeAdViewHolder) {
        super.onPostBind(holder)

        val flagDestGroup = FirebaseRemoteConfig.getInstance().getLong("native_ads_ab_grouping")

        // Only remote config value 1 shows the ad's secondary action. Any other value hides it.
        holder.secondaryAction?.isVisible = (flagDestGroup == 1L)

        // The divider below the ad is only shown in group 1
        holder.placeHolderRoot?.findViewById<View>(R.id.view8)?.isVisible = (flagDestGroup == 1L)
    }

    override fun reject() {
        // Nothing to do here
    }

    /**
     * Runs on a background coroutine and returns its Job. Each trip gets every selected flight id
     * it does not already hold, so repeating the action adds no duplicates.
     */
    override fun confirm(trips: List<Trip>): Job {
        return GlobalScope.launch {
            trips.forEach { trip ->
                adapter.getSelectedModels().forEach { flight ->
                    if (!trip.flightIds.contains(flight.flightId)) {
                        trip.flightIds.add(flight.flightId)
                    }
                }
            }
            // All trips are written in one call after the ids are merged.
            MyFlightsDatabase.getDatabase().tripDao.insertTrips(trips)

            if (newTrip) {
                AnalyticsManager.firebaseInstance?.logEvent("trip_created", null)
            }

            withContext(Dispatchers.Main) {
                if (!this@AllFlightsListFragment.isAdded) return@withContext
                // With one trip the text names that trip; with more it gives a plural count. For
                // example, three flights and two trips give the plural forms for 3 and 2.
                val text = resources.getString(R.string.snackbar_flights_added_to_trip, resources.getQuantityString(R.plurals.trip_flightcount_text, adapter.getSelectedModels().size, adapter.getSelectedModels().size), if (trips.size == 1) resources.getString(R.string.trip_count_single_trip, trips[0].tripName) else resources.getQuantityString(R.plurals.trip_count, trips.size, trips.size))
                // Posted to the activity-scoped model rather than shown here, so it survives the
                // navigateUp below and the previous screen shows it.
                sharedSnackbarViewModel.postSnackbarData(text)

                if (state == State.Add) {
                    findNavController().navigateUp()
                }
            }
        }
    }

    override fun myFlightTapped(flight: FlightV2) {
        val bundle = Bundle()
        bundle.putString("flightId", flight.flightId)
        // Passes both the id and the whole flight, so the details screen has the flight's data to
        // show.
        bundle.putSerializable("flight", flight)
        findNavController().navigate(R.id.action_global_flightDetailsV2Fragment, bundle)
    }

    fun bindItemTouchHelper() {
        val itemTouchHelper = MyFlightsListTouchHelper(object : ItemTouchHelper.Callback() {
            override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {

                // Only rows with the flight layout can be swiped, in either direction. Ad and
                // other rows get no movement flags.
                return if (viewHolder.itemViewType == R.layout.list_item_myflight_new) {
                    ItemTouchHelper.Callback.makeMovementFlags(0, ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT)
                } else {
                    0
                }
            }

            override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
                // No drag flags are ever returned, so this accepts a move that never happens.
                return true
            }

            // Swipe-to-delete is off in Edit and Add, where taps select flights instead.
            override fun isItemViewSwipeEnabled(): Boolean = this@AllFlightsListFragment.state == State.Normal

            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {

                // Turns the RecyclerView position, which counts ad rows, into the position in the
                // flights adapter.
                val flight = adapter.getFlightAtPosition(flightAdAdapter.getChildPosition(viewHolder.adapterPosition))

                GlobalScope.launch(Dispatchers.IO) {
                    // Queried before unTrackFlight runs, so the undo action knows which trips held
                    // the flight at swipe time.
                    val trips = MyFlightsDatabase.getDatabase().tripDao.getTripsWithFlightId(flight.flightId)

                    FlightTrackUtils.unTrackFlight(flight)

                    withContext(Dispatchers.Main) {
                        if (!this@AllFlightsListFragment.isAdded) return@withContext
                        // The fragment is still added at this point, so view is expected to be
                        // present for the snackbar anchor.
                        val snackbar = Snackbar.make(view!!.findViewById<RecyclerView>(R.id.list_container), this@AllFlightsListFragment.resources.getString(R.string.snackbar_flight_removed, this@AllFlightsListFragment.resources.getQuantityString(R.plurals.trip_flightcount_text, 1, 1)), Snackbar.LENGTH_LONG)

                        snackbar.setAction(R.string.dictionary_undo) {
                            GlobalScope.launch(Dispatchers.IO) {
                                // Only the trip ids are kept, and current copies are reloaded at
                                // undo time, so changes made since the swipe are not overwritten
                                // by stale copies.
                                val tripIds = trips.map { it.id.toString() } as ArrayList<String>
                                val changedTrips = MyFlightsDatabase.getDatabase().tripDao.getTripsWithTripIds(tripIds)
                                changedTrips.forEach {
                                    // The flight id is appended without a contains check, unlike
                                    // in confirm.
                                    it.flightIds.add(flight.flightId)
                                }
                                MyFlightsDatabase.getDatabase().tripDao.insertTrips(changedTrips)
                                AnalyticsManager.firebaseInstance?.logEvent("flight_tracked_from_undo_untrack", null)

                                FlightTrackUtils.trackFlight(flight)
                            }
                        }
                        snackbar.show()
                    }
                }

            }

            override fun onChildDraw(c: Canvas, recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, dX: Float, dY: Float, actionState: Int, isCurrentlyActive: Boolean) {
                // The item is moved by super first. The background and icons are drawn onto the
                // same canvas at the item's full bounds.
                super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive)

                val background = ColorDrawable()

                background.bounds = Rect(viewHolder.itemView.left, viewHolder.itemView.top, viewHolder.itemView.right, viewHolder.itemView.bottom)
                background.color = this@AllFlightsListFragment.resources.getColor(R.color.myflight_delayed_color)
                background.draw(c)

                // When the row has settled back with no offset, the painted area is cleared, so no
                // coloured strip is left behind the resting item.
                if (Math.abs(dX) == 0f && !isCurrentlyActive) {
                    c.drawRect(viewHolder.itemView.left.toFloat(), viewHolder.itemView.top.toFloat(), viewHolder.itemView.right.toFloat(), viewHolder.itemView.bottom.toFloat(), Paint().apply { xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR) })
                } else {
                    val icon = this@AllFlightsListFragment.resources.getDrawable(R.drawable.ic_delete_black_24dp)
                    DrawableCompat.setTint(icon, Color.parseColor("#FFFFFF"))

                    // The vertical middle of the row: top 200 and bottom 400 give 300, and a 72px
                    // icon then spans 264 to 336.
                    val centerY = (viewHolder.itemView.bottom - (viewHolder.itemView.bottom - viewHolder.itemView.top) * 0.5f).toInt()

                    // Icons sit 5% of the width in from each edge. For a 1000px row at left 0, the
                    // right icon ends at 950 and the left icon starts at 50.
                    val xRight = (viewHolder.itemView.right - viewHolder.itemView.width * 0.05f).toInt()
                    val xLeft = (viewHolder.itemView.left + viewHolder.itemView.width * 0.05f).toInt()

                    icon.setBounds(xRight - icon.intrinsicWidth, (centerY - icon.intrinsicHeight * 0.5).toInt(), xRight, (centerY + icon.intrinsicHeight * 0.5).toInt())
                    icon.draw(c)

                    icon.setBounds(xLeft, (centerY - icon.intrinsicHeight * 0.5).toInt(), xLeft + icon.intrinsicWidth, (centerY + icon.intrinsicHeight * 0.5).toInt())
                    icon.draw(c)
                }
            }
        })

        // The helper is attached to the list. Swipes then go through the callback above.
        itemTouchHelper.attachToRecyclerView(view?.findViewById(R.id.list_container))
    }

    override fun updateSelection(list: List<FlightV2>) {
        // Only toolbars that have the count label show it; otherwise nothing changes.
        view?.findViewById<TextView>(R.id.textView20)?.text = resources.getString(R.string.selected_count, list.size)
    }

    fun onBackPressed(): Boolean {
        // Steps back one state by ordinal. Normal (-1) and Add (1) return true, so the caller
        // leaves the screen. Edit (0) switches to Normal and returns false.
        return when (val index = state.ordinal - 1) {
            -1, 1 -> true
            else -> {
                switchState(State.values()[index])
                false
            }
        }
    }

}
