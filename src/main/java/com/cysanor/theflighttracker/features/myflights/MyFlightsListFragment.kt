/*
 * Shows the user's tracked flights and trips in a RecyclerView and lets a swipe untrack a flight,
 * with an undo that restores it. onCreate obtains the view models, and onViewCreated builds the
 * flight adapter, wraps it in a native ad adapter and attaches the swipe helper. onStart
 * subscribes to the flight, trip and snackbar LiveData and registers the ad wrapper for ads, and
 * onStop undoes both. onStart reads adapter and flightAdAdapter, so it relies on onViewCreated
 * having run first. Tap callbacks from the adapter lead to navigation, guarded so that they only
 * fire while this fragment is the current destination.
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
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ProgressBar

import androidx.appcompat.app.AlertDialog
import androidx.core.graphics.drawable.DrawableCompat
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.snackbar.Snackbar
import com.cysanor.advertfwk.NativeAdAdapter
import com.cysanor.impalaanalyticsframework.AnalyticsManager
import com.cysanor.theflighttracker.App
import com.cysanor.theflighttracker.R
import com.cysanor.theflighttracker.activities.MainActivity
import com.cysanor.theflighttracker.bll.flights.flightsapiv2.FlightV2
import com.cysanor.theflighttracker.database.FlightTrackUtils
import com.cysanor.theflighttracker.database.MyFlightsDatabase
import com.cysanor.theflighttracker.shared.adapters.MyFlightsFlightsAdapter
import com.cysanor.theflighttracker.shared.fragments.RefreshListener
import com.cysanor.theflighttracker.shared.models.SharedSnackbarViewModel
import com.cysanor.theflighttracker.shared.models.Trip

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class MyFlightsListFragment : Fragment(), RefreshListener,
    MyFlightsAdapterListener {

    /**
     * Scoped to this fragment through a factory that selects the MyFlights flight type.
     */
    private lateinit var flightsViewModel: MyFlightViewModel
    /**
     * Scoped to the activity, so it is shared with anything else that reads it from the same
     * activity.
     */
    private lateinit var sharedSnackbarViewModel : SharedSnackbarViewModel

    /**
     * Set in onViewCreated; the observers added in onStart push data into it.
     */
    lateinit var adapter : MyFlightsFlightsAdapter


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The view models are assigned only when an activity is attached.
        if (activity != null)
        {
            val factory =
                FlightListViewModelProvider(
                    activity!!.application,
                    FlightType.MyFlights
                )
            flightsViewModel =
                ViewModelProvider(this, factory).get(MyFlightViewModel::class.java)
            sharedSnackbarViewModel =
                ViewModelProvider(activity!!).get(SharedSnackbarViewModel::class.java)
        }

    }


    override fun onStart() {
        super.onStart()

        activity?.let {
            AnalyticsManager.firebaseInstance?.setCurrentScreen(it, "My Flights", "MyFlightsListFragment")
        }

        (activity as MainActivity).showBottombar()

        // The first delivery of combined data fills the list and hides the loading spinner; the
        // isAdded guard skips updates that arrive while the fragment is detached.
        flightsViewModel.combinedLiveData.observe(this,
            Observer {
                if (!isAdded)
                {
                    return@Observer
                }
                adapter.setModels(it)
                this.view?.findViewById<ProgressBar?>(R.id.data_progressBar)?.isVisible = false
            })

        flightsViewModel.trips.observe(this,
            Observer {
                if (!isAdded)
                {
                    return@Observer
                }

                adapter.setTripModels(it)
            })

        // A non-null value is a message to show once on the list.
        sharedSnackbarViewModel.snackbarData.observe(this, Observer {

            if (!isAdded)
            {
                return@Observer
            }

            if (it != null)
            {
                // The stored value is cleared before showing, because LiveData replays its latest
                // value to a new observer and would otherwise show the same message again on the
                // next onStart.
                sharedSnackbarViewModel.postSnackbarData(null)
                Snackbar.make(this.view!!.findViewById(R.id.list_container), it, Snackbar.LENGTH_LONG).show()
            }
        })


        // Ads are requested only when the user has neither a subscription nor the ad-free
        // purchase; the same test decides visibility in refresh.
        if (!App.inAppPurchaseManager.isSubbed())
        {
            if (!App.inAppPurchaseManager.isAdFree())
            {
                App.advertisementManager.addObserver(flightAdAdapter!!, getString(R.string.ads_native_myflights))
                // Asks for a single ad for the My Flights placement; the wrapper receives it as an
                // observer registered just above.
                App.advertisementManager.requestAds(getString(R.string.ads_native_myflights), 1)
            }
        }
    }


    override fun onStop() {
        super.onStop()
        // Observers are removed here because onStart adds new ones on every start; without this
        // each restart would add another observer.
        flightsViewModel.combinedLiveData.removeObservers(this)
        flightsViewModel.trips.removeObservers(this)
        sharedSnackbarViewModel.snackbarData.removeObservers(this)
        flightAdAdapter?.let { App.advertisementManager.removeObserver(it, getString(R.string.ads_native_myflights)) }
    }

    /**
     * Wraps adapter and is the adapter set on the RecyclerView, so positions seen by the touch
     * callback belong to the wrapper, not to adapter.
     */
    var flightAdAdapter : NativeAdAdapter? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.myflights_list_fragment, container, false)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        (activity as MainActivity).removeBadgeFromBottombar(1)


        adapter = MyFlightsFlightsAdapter(this)

        // The flight adapter goes inside the ad wrapper, so ad rows are mixed into the list
        // between flight rows.
        flightAdAdapter = NativeAdAdapter(adapter, R.layout.native_ad_flightlists, 2, 5, false)
        adapter.itemUpdateReceiver = flightAdAdapter
        adapter.setHasStableIds(true)
        flightAdAdapter?.setHasStableIds(true)
        view.findViewById<RecyclerView>(R.id.list_container).adapter = flightAdAdapter


        val simpleItemTouchCallback = object : ItemTouchHelper.Callback() {
            override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
                // Only rows of the list_item_myflight_new view type can be swiped, in either
                // direction, and no row can be dragged; returning 0 locks every other row, such as
                // trip rows and ad rows.
                if (viewHolder.itemViewType == R.layout.list_item_myflight_new)
                {
                    return makeMovementFlags(
                        0,
                        ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT
                    )
                }
                return 0
            }

            override fun onMove(
                recyclerView: RecyclerView,
                viewHolder: RecyclerView.ViewHolder,
                target: RecyclerView.ViewHolder
            ): Boolean {
                // Dragging is never enabled by getMovementFlags, so this is not reached during
                // normal use.
                return true
            }

            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
                // Converts the wrapper position to a position in the flight adapter; a null result
                // stops the swipe handling.
                val childPosition = flightAdAdapter?.getChildPosition(viewHolder.adapterPosition) ?: return
                val flight = adapter.getFlightAtPosition(childPosition)
                GlobalScope.launch(Dispatchers.IO) {
                    // The trips holding the flight are read before unTrackFlight runs, so the undo
                    // still knows which trips held the flight.
                    val trips = MyFlightsDatabase.database.tripDao.getTripsWithFlightId(flight.flightId)
                    FlightTrackUtils.unTrackFlight(flight)
                    withContext(Dispatchers.Main) {
                        // The database work may finish after the fragment is detached, and
                        // getString and resources need an attached fragment.
                        if (!isAdded)
                        {
                            return@withContext
                        }
                        Snackbar.make(
                            view.findViewById(R.id.list_container),
                            getString(
                                R.string.snackbar_flight_removed,
                                resources.getQuantityString(R.plurals.trip_flightcount_text, 1, 1)
                            ),
                            Snackbar.LENGTH_LONG
                        ).setAction(R.string.dictionary_undo) {
                            // Undo: the trips are fetched again by id so that their current flight
                            // lists are used, the flight id is added back to each one, they are
                            // saved, and tracking starts again.
                            GlobalScope.launch(Dispatchers.IO) {

                                // Insert flight back into the trips and tracking
                                val stupidTrips = ArrayList<String>()
                                for (trip in trips)
                                {
                                    stupidTrips.add(trip.id.toString())
                                }
                                // For example, if the flight belonged to trips 3 and 7, the query
                                // gets "3" and "7" and both trips get the flight id back.
                                val tripsWithTripIds =
                                    MyFlightsDatabase.database.tripDao.getTripsWithTripIds(stupidTrips)
                                for (trip in tripsWithTripIds)
                                {
                                    trip.apply {
                                        flightIds.add(flight.flightId)
                                    }
                                }
                                MyFlightsDatabase.database.tripDao.insertTrips(tripsWithTripIds)
                                AnalyticsManager.firebaseInstance?.logEvent("flight_tracked_from_undo_untrack", null)
                                FlightTrackUtils.trackFlight(flight)
                            }
                        }.show()
                    }
                }
            }

            override fun onChildDraw(
                c: Canvas,
                recyclerView: RecyclerView,
                viewHolder: RecyclerView.ViewHolder,
                dX: Float,
                dY: Float,
                actionState: Int,
                isCurrentlyActive: Boolean
            ) {
                // super moves the row by dX; the drawing below goes onto the canvas behind the
                // moved row, so it shows in the uncovered area.
                super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive)

                // Fills the row's whole area with the delayed colour on every frame while a swipe
                // is in progress.
                val background =
                    ColorDrawable()
                background.bounds = Rect(
                    viewHolder.itemView.left,
                    viewHolder.itemView.top,
                    viewHolder.itemView.right,
                    viewHolder.itemView.bottom
                )
                background.color = resources.getColor(R.color.myflight_delayed_color)
                background.draw(c)

                // Swipe has settled: clear the background again
                if (dX == 0f && !isCurrentlyActive)
                {
                    val paint = Paint()
                    paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
                    c.drawRect(
                        viewHolder.itemView.left.toFloat(),
                        viewHolder.itemView.top.toFloat(),
                        viewHolder.itemView.right.toFloat(),
                        viewHolder.itemView.bottom.toFloat(),
                        paint
                    )
                    return
                }

                // The white delete icon is drawn at both edges, so it shows on whichever side the
                // swipe uncovers.
                val deleteDrawable = resources.getDrawable(R.drawable.ic_delete_black_24dp)
                DrawableCompat.setTint(
                    deleteDrawable,
                    Color.parseColor("#FFFFFF")
                )
                // y is the row's vertical centre: for top 100 and bottom 300 it is 300 - 200 * 0.5
                // = 200.
                val y = (viewHolder.itemView.bottom - (viewHolder.itemView.bottom - viewHolder.itemView.top) * 0.5f).toInt()
                // The icons sit 5% of the row width in from each edge: for left 0 and width 1000,
                // rightX is 950 and leftX is 50.
                val rightX = (viewHolder.itemView.right - viewHolder.itemView.width * 0.05f).toInt()
                val leftX = (viewHolder.itemView.left + viewHolder.itemView.width * 0.05f).toInt()
                // The icon's right edge is rightX and it is centred on y; for a 48 by 48 icon in
                // the example it covers x 902..950 and y 176..224.
                deleteDrawable.bounds = Rect(
                    (rightX - deleteDrawable.intrinsicWidth).toInt(),
                    (y - deleteDrawable.intrinsicHeight * 0.5).toInt(),
                    rightX.toInt(),
                    (y + deleteDrawable.intrinsicHeight * 0.5).toInt()
                )
                deleteDrawable.draw(c)
                // The same drawable is moved so that its left edge is leftX before being drawn a
                // second time.
                deleteDrawable.bounds = Rect(
                    leftX.toInt(),
                    (y - deleteDrawable.intrinsicHeight * 0.5).toInt(),
                    (leftX + deleteDrawable.intrinsicWidth).toInt(),
                    (y + deleteDrawable.intrinsicHeight * 0.5).toInt()
                )
                deleteDrawable.draw(c)
            }
        }
        val itemTouchHelper = MyFlightsListTouchHelper(simpleItemTouchCallback)
        itemTouchHelper.attachToRecyclerView(view.findViewById(R.id.list_container))


        // Asks the view model to reload layovers and trips each time the view is created.
        flightsViewModel.refreshLayovers()
        flightsViewModel.refreshTrips()
    }


    override fun refresh()
    {
        // Ads are shown only when neither the ad-free purchase nor a subscription is active, the
        // same condition as in onStart.
        flightAdAdapter?.setShowAds(!App.inAppPurchaseManager.isAdFree() && !App.inAppPurchaseManager.isSubbed())
    }

    companion object {
        fun newInstance(): Fragment = MyFlightsListFragment()
    }

    /**
     * The flight is passed both as its id string and as a serialized object.
     */
    override fun myFlightTapped(flight: FlightV2) {
        val bundle = Bundle()
        bundle.putString("flightId", flight.flightId)
        bundle.putSerializable("flight", flight)
        findNavController().navigate(R.id.action_global_flightDetailsV2Fragment, bundle)
    }

    override fun showAllFlightsTapped() {
        // Taps are ignored unless this fragment is the current destination, because these action
        // ids belong to it and navigating with them from another destination fails.
        val currentNavDestinationId = findNavController().currentDestination?.id ?: return
        if (currentNavDestinationId != R.id.myFlightsListFragment) return

        findNavController().navigate(R.id.action_myFlightsListFragment_to_allFlightsListFragment)
    }

    override fun myTripTapped(trip: Trip) {
        val currentNavDestinationId = findNavController().currentDestination?.id ?: return
        if (currentNavDestinationId != R.id.myFlightsListFragment) return

        val bundle = Bundle()
        bundle.putInt("tripId", trip.id)
        findNavController().navigate(R.id.action_myFlightsListFragment_to_tripDetailsFragment, bundle)
    }

    override fun showAllTripsTapped() {
    }

    override fun newTripTapped() {
        // Builds a text field filling the dialog width (-1 is MATCH_PARENT, -2 is WRAP_CONTENT)
        // with 16 dp side margins, converted to pixels for the screen density.
        val editText = EditText(context)
        val container = FrameLayout(context ?: throw NullPointerException())
        container.addView(editText)
        val params =
            FrameLayout.LayoutParams(-1, -2)
        val margin = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            16f,
            resources.displayMetrics
        ).toInt()
        params.leftMargin = margin
        params.rightMargin = margin
        editText.layoutParams = params

        // No dialog is shown if the fragment has no context.
        AlertDialog.Builder(context ?: return)
            .setTitle(R.string.trip_create_new_trip)
            .setView(container)
            .setPositiveButton(android.R.string.yes) { _, _ ->
                val currentNavDestinationId = findNavController().currentDestination?.id ?: return@setPositiveButton
                if (currentNavDestinationId != R.id.myFlightsListFragment) return@setPositiveButton

                // The trip is created from whatever was typed, including empty text, and is passed
                // to the all-flights list with the newTrip flag so flights can be chosen for it.
                val newTrip = Trip(
                    editText.text.toString()
                )

                val bundle = Bundle()
                bundle.putSerializable("trip", newTrip)
                bundle.putBoolean("newTrip", true)
                findNavController().navigate(R.id.action_myFlightsListFragment_to_allFlightsListFragment, bundle)
            }
            .setNegativeButton(android.R.string.no) { _, _ ->

            }
            .show()
    }
}
