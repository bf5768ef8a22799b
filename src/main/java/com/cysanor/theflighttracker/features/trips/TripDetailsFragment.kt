/*
 * Shows one trip's flights in a list under a collapsible MotionLayout header, with the trip name
 * as title and a thumbnail based on the last list entry's arrival airport. The trip id comes from
 * arguments or saved state, and onCreate uses it to build a trip-scoped MyFlightViewModel plus an
 * activity-scoped snackbar model. onStart attaches observers for the trip, the combined list and
 * pending snackbar text, and onStop removes them and resets the window flags, so observers exist
 * only while the fragment is started. onViewCreated builds the adapter, restores header progress,
 * wires the overflow menu (add flight, delete, rename) and swipe-to-remove, then asks the model to
 * refresh layovers. Renames, removals and undo write the mutated Trip back through the trip DAO on
 * background coroutines.
 */
package com.cysanor.theflighttracker.features.trips

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.view.menu.MenuBuilder
import androidx.appcompat.view.menu.MenuPopupHelper
import androidx.constraintlayout.motion.widget.MotionLayout
import androidx.core.graphics.drawable.DrawableCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.navigation.findNavController
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.snackbar.Snackbar
import com.cysanor.framework.core.graphics.CrGraphicsManager
import com.cysanor.impalaanalyticsframework.AnalyticsManager
import com.cysanor.theflighttracker.App
import com.cysanor.theflighttracker.R
import com.cysanor.theflighttracker.activities.MainActivity
import com.cysanor.theflighttracker.bll.flights.flightsapiv2.FlightV2
import com.cysanor.theflighttracker.database.MyFlightsDatabase
import com.cysanor.theflighttracker.database.StaticFlightInfoDatabase
import com.cysanor.theflighttracker.database.TripUtils
import com.cysanor.theflighttracker.features.myflights.FlightListViewModelProvider
import com.cysanor.theflighttracker.features.myflights.FlightType
import com.cysanor.theflighttracker.features.myflights.MyFlightViewModel
import com.cysanor.theflighttracker.features.myflights.MyFlightsAdapterListener
import com.cysanor.theflighttracker.features.myflights.MyFlightsListTouchHelper
import com.cysanor.theflighttracker.shared.adapters.MyFlightsFlightsAdapter
import com.cysanor.theflighttracker.shared.models.SharedSnackbarViewModel
import com.cysanor.theflighttracker.shared.models.Trip
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class TripDetailsFragment : Fragment(), MyFlightsAdapterListener {

    // Models
    private lateinit var adapter: MyFlightsFlightsAdapter
    /**
     * Latest Trip emitted by tripLiveData; null until the first emission, so every menu action and
     * swipe handler reaches it through a null check.
     */
    var trip: Trip? = null
    /**
     * -1 means no id was supplied; onCreate throws if it is still -1 after reading saved state and
     * arguments.
     */
    private var tripId: Int = -1
    /**
     * Header MotionLayout progress, updated by the transition listener and applied in
     * onViewCreated so the collapse state survives view recreation.
     */
    private var progress = 0f

    // ViewModels
    private lateinit var tripDetailsViewModel: MyFlightViewModel
    private lateinit var sharedSnackbarViewModel: SharedSnackbarViewModel

    // =================================================================================================
    // Lifecycle
    // =================================================================================================
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Saved state is read first and arguments are applied after it, so when arguments exist
        // their tripId replaces the saved one; arguments without the key yield -1.
        var tempTripId = savedInstanceState?.getInt("tripId")
        progress = savedInstanceState?.getFloat("layoutScrollPercentage") ?: 0f
        arguments?.let {
            tempTripId = it.getInt("tripId", -1)
            // Falls back to the value already read from saved state, which itself defaulted to 0.
            progress = it.getFloat("layoutScrollPercentage", progress)
        }
        tripId = tempTripId ?: -1

        if (tripId == -1) {
            // Nothing on this screen can load without a trip id, so creation fails outright.
            throw java.lang.IllegalArgumentException("Critical Error: No Trip Found")
        }

        // The factory binds the model to FlightType.Trips and this tripId; because the provider is
        // scoped to the fragment, the same model instance is returned across configuration
        // changes.
        tripDetailsViewModel = ViewModelProvider(this, FlightListViewModelProvider(App.app!!, FlightType.Trips, tripId)).get(MyFlightViewModel::class.java)
        // Scoped to the activity, like All flights' which posts the "added to trip" text.
        sharedSnackbarViewModel = ViewModelProvider(requireActivity()).get(SharedSnackbarViewModel::class.java)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt("tripId", tripId)
        // State can be saved after the view is gone; in that case no progress is written and the
        // next onCreate falls back to arguments or 0.
        if (view != null) {
            val root = requireView().findViewById<MotionLayout>(R.id.root)
            outState.putFloat("layoutScrollPercentage", root.progress)
        }
    }

    override fun onStart() {
        super.onStart()

        activity?.let {
            AnalyticsManager.firebaseInstance?.setCurrentScreen(it, "Trip Details", "TripDetailsFragment")
        }
        //Make bottom tab bar hidden
        (activity as? MainActivity)?.hideBottombar()

        val window = activity?.window
        // Lets the layout draw behind the status bar; onStop clears these flags to 0 and restores
        // the primary dark status bar color.
        window?.decorView?.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        // statusBarColor is only available from API 21.
        if (Build.VERSION.SDK_INT >= 21) {
            window?.statusBarColor = resources.getColor(R.color.very_slightly_translucent_black)
        }

        // Observers are added in onStart and removed in onStop, so each start attaches exactly one
        // set with the fragment as lifecycle owner.
        tripDetailsViewModel.tripLiveData.observe(this, Observer<Trip> {
            trip = it
            if (view != null) {
                trip?.let {
                    val titleText = requireView().findViewById<TextView>(R.id.textView16)
                    titleText.text = it.tripName
                }
            }
        })

        tripDetailsViewModel.combinedLiveData.observe(this, Observer {
            // The adapter is assigned in onViewCreated, which runs before onStart, so it is
            // initialized by the time this observer fires.
            adapter.setModels(it)
            // The thumbnail choice runs on the IO dispatcher because the non-empty branch reads
            // the airport from the static flight info database.
            lifecycleScope.launch(Dispatchers.IO) {
                // The list carries layout ids as header and placeholder rows, so an empty list or
                // one holding the empty-list row means the trip has no flights and gets the
                // placeholder thumbnail.
                if (it.isEmpty() || it.contains(R.layout.empty_list)) {
                    withContext(Dispatchers.Main) {
                        if (view == null) return@withContext
                        CrGraphicsManager.loadBitmap(R.drawable.notrip_thumbnail,
                                requireView().findViewById<ImageView>(R.id.imageView6))
                    }
                } else {
                    // The last entry decides the thumbnail; if it is not a FlightV2, or its
                    // arrival info, airport id or airport record is missing, the coroutine ends
                    // and the current image is left as it is.
                    val flight = it.last() as? FlightV2 ?: return@launch
                    val arrivalInfo = flight.arrivalInfo ?: return@launch
                    val airportId = arrivalInfo.airportId ?: return@launch
                    val ap = StaticFlightInfoDatabase.getDatabase().airportDao().loadAirportWithId(airportId)
                            ?: return@launch
                    withContext(Dispatchers.Main) {
                       // The airport lookup ran on the IO dispatcher, so the fragment may have
                       // been detached or its view destroyed meanwhile, and requireView would
                       // then throw.
                       if (!isAdded || view == null) return@withContext

                        // Airports whose classification is below 3 get an image named by their
                        // airport id, all others get one shared fallback image; classification is
                        // force-unwrapped and throws if null.
                        CrGraphicsManager.loadBitmap(if (ap.classification!! < 3) "http://flightassets.example/assets/v0/metadata/airport/ipad/${ap.id}_1.jpg" else "http://flightassets.example/assets/v0/metadata/airport/ipad/unknown_2.jpg",
                                requireView().findViewById<ImageView>(R.id.imageView6))
                    }

                }
            }
        })

        sharedSnackbarViewModel.snackbarData.observe(this, Observer {
            // The posted text is cleared before showing it, so a later re-observe, which would
            // receive LiveData's last value, does not show the same snackbar again.
            if (!isAdded) return@Observer
            it?:return@Observer
            sharedSnackbarViewModel.postSnackbarData(null)
            Snackbar.make(requireView(), it, Snackbar.LENGTH_LONG).show()
        })
    }

    override fun onStop() {
        super.onStop()
        val window = activity?.window
        window?.decorView?.systemUiVisibility = 0
        if (Build.VERSION.SDK_INT >= 21) {
            window?.statusBarColor = resources.getColor(R.color.colorPrimaryDark)
        }
        // Pairs with the observe calls in onStart; without this, each restart would add another
        // observer to the same model.
        tripDetailsViewModel.tripLiveData.removeObservers(this)
        tripDetailsViewModel.combinedLiveData.removeObservers(this)
        sharedSnackbarViewModel.snackbarData.removeObservers(this)
    }

    // =================================================================================================
    // Views
    // =================================================================================================
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.trip_details_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Set up flights list
        adapter = MyFlightsFlightsAdapter(this)
        // The adapter shows the flight count and no header buttons on this screen, unlike its
        // other uses.
        adapter.setHasStableIds(true)
        adapter.showMyFlightCount(true)
        adapter.showHeaderButtons(false)
        view.findViewById<RecyclerView>(R.id.list_container).adapter = adapter

        val root = view.findViewById<MotionLayout>(R.id.root)
        // Applies progress from saved state or arguments before the transition listener below
        // starts tracking changes.
        root.progress = progress

        // Set up layout
        view.findViewById<ImageView>(R.id.back_arrow).setOnClickListener {
            activity?.onBackPressed()
        }
        view.findViewById<MotionLayout>(R.id.root).setTransitionListener(object : MotionLayout.TransitionListener {
            override fun onTransitionCompleted(motionLayout: MotionLayout?, currentId: Int) {
            }

            override fun onTransitionStarted(motionLayout: MotionLayout?, startId: Int, endId: Int) {
            }

            override fun onTransitionTrigger(motionLayout: MotionLayout?, triggerId: Int, positive: Boolean, progress: Float) {
            }

            override fun onTransitionChange(motionLayout: MotionLayout?, startId: Int, endId: Int, progress: Float) {
                // The inner MotionLayout view2 mirrors the outer root's progress, so both animate
                // together; the value is also copied to the field read by onViewCreated.
                view.findViewById<MotionLayout>(R.id.view2).progress = progress
                this@TripDetailsFragment.progress = progress
            }

        })

        view.findViewById<ImageView>(R.id.more_dropdown).setOnClickListener {
            val popup: MenuPopupHelper
            val menu = MenuBuilder(context)
            MenuInflater(context).inflate(R.menu.trip_details_menu, menu)

            popup = MenuPopupHelper(it.context, menu, it)
            // setForceShowIcon makes the menu items' icons appear in the popup.
            popup.setForceShowIcon(true)

            menu.setCallback(object : MenuBuilder.Callback {
                override fun onMenuModeChange(menu: MenuBuilder) {
                }

                override fun onMenuItemSelected(menu: MenuBuilder, item: MenuItem): Boolean {
                    when (item.itemId) {
                        R.id.trip_details_addflight -> {
                            val bundle = Bundle()
                            // The whole Trip is passed serialized; it is null if tripLiveData has
                            // not emitted yet.
                            bundle.putSerializable("trip", trip)
                            findNavController().navigate(R.id.action_tripDetailsFragment_to_allFlightsListFragment, bundle)
                        }
                        R.id.trip_details_changephoto -> {
                        }
                        R.id.trip_details_deletetrip -> {
                            AlertDialog.Builder(context!!)
                                    .setTitle(R.string.trip_delete)
                                    .setMessage(R.string.trip_delete_confirmation)
                                    .setPositiveButton(android.R.string.yes) { _, _ ->
                                        trip?.let { trip -> TripUtils.deleteTrip(trip) }
                                        // Navigates up after the confirmation whether or not a
                                        // Trip was loaded; this uses the view passed to
                                        // onViewCreated.
                                        view.findNavController().navigateUp()
                                    }
                                    .setNegativeButton(android.R.string.no){ _, _ ->}
                                    .show()
                        }
                        R.id.trip_details_renametrip -> {
                            // The EditText is wrapped in a FrameLayout so its layout params can
                            // carry side margins inside the dialog.
                            val input = EditText(context)
                            input.setText(trip?.tripName)
                            val container = FrameLayout(context!!)
                            container.addView(input)
                            val params = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                            // Converts 16dp to pixels for the current screen; for example, at
                            // density 2.0 the margin is 32 px.
                            val margin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16f, resources.displayMetrics).toInt()
                            params.rightMargin = margin
                            params.leftMargin = margin
                            input.layoutParams = params

                            context?.let { context ->
                                AlertDialog.Builder(context).setTitle(R.string.trip_rename)
                                        .setView(container)
                                        .setPositiveButton(android.R.string.yes) { _, _ ->
                                            trip?.tripName = input.text.toString()
                                            if (trip != null) {
                                                GlobalScope.launch {
                                                    trip?.let { MyFlightsDatabase.getDatabase().tripDao.insertTrip(it) }
                                                }
                                            }
                                        }
                                        .setNegativeButton(android.R.string.no) { _, _ -> }
                                        .show()
                            }
                        }
                    }
                    return false
                }
            })
            popup.show()
        }
        // Needs the list view inflated above, so it is called at the end of onViewCreated.
        bindItemTouchHelper()
        tripDetailsViewModel.refreshLayovers()
    }

    // =================================================================================================
    // Touch Helper
    // =================================================================================================
    fun bindItemTouchHelper() {
        val touchHelper = MyFlightsListTouchHelper(object : ItemTouchHelper.Callback() {
            override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
                // View types are layout ids; only flight rows may be swiped, either way, while
                // header and placeholder rows return 0 and cannot be swiped or dragged.
                if (viewHolder.itemViewType == R.layout.list_item_myflight_new) {
                    return makeMovementFlags(0, ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT)
                } else {
                    return 0
                }
            }

            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
                // The position is read right away, before the coroutine, because the holder may be
                // rebound once the list changes.
                val position = viewHolder.adapterPosition

                val flight = adapter.getFlightAtPosition(position)

                GlobalScope.launch(Dispatchers.IO) {
                    trip?.let {
                        // Mutates the Trip object held by this fragment, then writes the whole
                        // trip back through the DAO.
                        it.flightIds.remove(flight.flightId)
                        MyFlightsDatabase.getDatabase().tripDao.insertTrip(it)
                    }

                    // The database write ran on IO, so the fragment may be detached or its view
                    // gone before the snackbar can be shown.
                    withContext(Dispatchers.Main) {
                       if (!isAdded || view == null) return@withContext

                        val view = requireView()

                        // The message is built with the plural resource for a count of one flight.
                        Snackbar.make(view.findViewById(R.id.list_container), resources.getString(R.string.snackbar_flight_removed, resources.getQuantityString(R.plurals.trip_flightcount_text, 1, 1)), Snackbar.LENGTH_LONG)
                                .setAction(R.string.dictionary_undo) {

                                    GlobalScope.launch(Dispatchers.IO) {
                                        trip?.let {
                                            // Undo adds the same flight back to the trip held when
                                            // the action is tapped and saves it again on the IO
                                            // dispatcher.
                                            it.addFlight(flight)
                                            MyFlightsDatabase.getDatabase().tripDao.insertTrip(it)
                                        }
                                    }
                                }
                                .show()
                    }
                }
            }

            override fun onChildDraw(c: Canvas, recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, dX: Float, dY: Float, actionState: Int, isCurrentlyActive: Boolean) {
                super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive)

                // Paints the item's full bounds in the delayed color behind the row on every swipe
                // frame.
                val background = ColorDrawable()
                background.setBounds(viewHolder.itemView.left, viewHolder.itemView.top, viewHolder.itemView.right, viewHolder.itemView.bottom)
                background.color = resources.getColor(R.color.myflight_delayed_color)
                background.draw(c)

                // With no offset and no active touch the row is back in place, so the painted area
                // is erased with CLEAR.
                if (dX == 0f && !isCurrentlyActive) {
                    // Clear the background once the item is back in place
                    val paint = Paint()
                    paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
                    c.drawRect(viewHolder.itemView.left.toFloat(), viewHolder.itemView.top.toFloat(), viewHolder.itemView.right.toFloat(), viewHolder.itemView.bottom.toFloat(), paint)
                } else {
                    // Draw the delete icon, vertically centered, on both sides of the item
                    val xMark = resources.getDrawable(R.drawable.ic_delete_black_24dp)
                    DrawableCompat.setTint(xMark, Color.parseColor("#FFFFFF"))
                    val itemHeight = viewHolder.itemView.bottom - viewHolder.itemView.top
                    val intrinsicWidth = xMark.intrinsicWidth
                    val intrinsicHeight = xMark.intrinsicHeight
                    val xMarkMargin = viewHolder.itemView.width * .05f
                    // Top and bottom both evaluate to the item's vertical midpoint, and the bounds
                    // below extend half the icon height either side; for an item spanning 200 to
                    // 300 with a 48 px icon, the icon spans 226 to 274.
                    val xMarkTop = ((viewHolder.itemView.bottom - itemHeight * .50f).toInt())
                    val xMarkBottom = (viewHolder.itemView.bottom - itemHeight * .50f).toInt()
                    // The right icon sits 5% of the item width in from the right edge; for a 1000
                    // px wide row with right edge 1000 and a 48 px icon, it spans 902 to 950.
                    val xMarkLeft = (viewHolder.itemView.right - xMarkMargin).toInt() - intrinsicWidth
                    val xMarkRight = (viewHolder.itemView.right - xMarkMargin).toInt()
                    xMark.setBounds(xMarkLeft, ((xMarkTop - (intrinsicHeight * .50)).toInt()), xMarkRight, ((xMarkBottom + (intrinsicHeight * .50))).toInt())
                    xMark.draw(c)
                    // The same icon is drawn again, mirrored at the same margin from the left
                    // edge.
                    val xMarkLeft2 = (viewHolder.itemView.left + xMarkMargin).toInt()
                    val xMarkRight2 = (viewHolder.itemView.left + xMarkMargin).toInt() + intrinsicWidth
                    xMark.setBounds(xMarkLeft2, (xMarkTop - (intrinsicHeight * .50)).toInt(), xMarkRight2, (xMarkBottom + (intrinsicHeight * .50)).toInt())
                    xMark.draw(c)
                }
            }

            override fun onMove(recyclerView: RecyclerView, p1: RecyclerView.ViewHolder, p2: RecyclerView.ViewHolder): Boolean {
                // getMovementFlags grants no drag directions, so a drag never reaches this method.
                return true;
            }

        })
        // Runs from onViewCreated, where the fragment's view is already set.
        touchHelper.attachToRecyclerView(view?.findViewById(R.id.list_container))
    }

    companion object {
        /**
         * Only the trip id goes into the arguments, so the header progress starts at 0 for a fresh
         * instance.
         */
        fun createInstance(trip: Trip): TripDetailsFragment {
            val fragment = TripDetailsFragment()
            val bundle = Bundle()
            bundle.putInt("tripId", trip.id)

            fragment.arguments = bundle

            return fragment
        }
    }

    /**
     * Passes the flight id, the serialized flight and the screen name used as previous_screen to
     * the flight details destination.
     */
    override fun myFlightTapped(flight: FlightV2) {
        val bundle = Bundle()
        bundle.putString("flightId", flight.flightId)
        bundle.putSerializable("flight", flight)
        bundle.putString("previous_screen", "Trip Details")
        findNavController().navigate(R.id.action_global_flightDetailsV2Fragment, bundle)
    }
}
