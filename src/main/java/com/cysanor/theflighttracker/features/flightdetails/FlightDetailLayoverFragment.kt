/*
 * Shows a flight with layovers as a list of legs and acts on all legs together: open one leg's
 * details, track or untrack every leg, or add every leg to trips. The `flights` list is restored
 * in onCreate and then read by the view setup, by the database check in onStart, by tracking and
 * by trip confirmation, so onCreate must have filled it first. The `tracking` flag starts false,
 * is set from a background database count in onStart and is flipped by trackButtonClicked. That
 * method blocks its caller on a latch until the background work ends. Trip confirmation runs in a
 * coroutine that writes the trips and then updates the UI on the main dispatcher.
 */
package com.cysanor.theflighttracker.features.flightdetails

import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView
import com.cysanor.framework.core.async.AsyncHelper
import com.cysanor.impalaanalyticsframework.AnalyticsManager
import com.cysanor.theflighttracker.App
import com.cysanor.theflighttracker.R
import com.cysanor.theflighttracker.activities.MainActivity
import com.cysanor.theflighttracker.bll.flights.flightsapiv2.FlightV2
import com.cysanor.theflighttracker.database.FlightTrackUtils
import com.cysanor.theflighttracker.database.MyFlightsDatabase
import com.cysanor.theflighttracker.features.trips.TripPopup
import com.cysanor.theflighttracker.features.trips.TripPopupListener
import com.cysanor.theflighttracker.shared.models.Trip
import com.cysanor.theflighttracker.util.ItemClickSupport
import com.google.android.material.snackbar.Snackbar
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.threeten.bp.format.DateTimeFormatter
import org.threeten.bp.format.FormatStyle
import java.util.concurrent.CountDownLatch
import java.util.concurrent.atomic.AtomicBoolean

class FlightDetailLayoverFragment : Fragment(), TripPopupListener {

    /**
     * Lateinit: if neither saved state nor arguments hold "flights", the first read throws
     * UninitializedPropertyAccessException.
     */
    lateinit var flights: ArrayList<FlightV2>
    lateinit var adapter: FlightDetailLayoverAdapter

    /**
     * True when every leg is stored as tracked; written both on background threads and on the UI
     * thread.
     */
    internal var tracking: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Saved state wins over arguments, so a recreated fragment gets back the list stored in
        // onSaveInstanceState under the same "flights" key.
        if(savedInstanceState != null){
            flights = savedInstanceState.getSerializable("flights") as ArrayList<FlightV2>
        }else if(arguments != null){
            flights = arguments?.getSerializable("flights") as ArrayList<FlightV2>
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putSerializable("flights", flights)
    }

    override fun onStart() {
        super.onStart()

        // Stops here when the fragment is not attached, before the cast to MainActivity.
        val currentActivity = activity ?: return
        AnalyticsManager.firebaseInstance?.setCurrentScreen(currentActivity, "Layover Details", "FlightDetailLayoverFragment")

        val mainActivity = activity as MainActivity
        mainActivity.hideBottombar()
        mainActivity.setBetaFeedbackButtonMargin(true)
        // The white status bar set here is put back to colorPrimaryDark in onStop.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val window = mainActivity.window
            window.statusBarColor = ContextCompat.getColor(context!!, R.color.White)
        }
        // Adds the light-status-bar flag with `or`, so the view's other visibility flags are kept
        // and the icons draw dark on the white bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val decor = view!!.systemUiVisibility
            view!!.systemUiVisibility = decor or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }

        // Show the button as "untrack" when every flight of the layover is already stored
        AsyncHelper.run {
            // Checked on the background thread because the fragment may have detached before this
            // block runs.
            if(!isAdded){
                return@run
            }
            val flightDao = MyFlightsDatabase.getDatabase().flightDao
            val flightIds = ArrayList<String>()
            for (f in flights) {
                flightIds.add(f.flightId)
            }
            // The stored count is compared with the number of legs, so a partly stored layover
            // reads as untracked: with 3 legs and 2 stored, 2 != 3 and the button keeps its
            // "track" text.
            val countDbFlights = flightDao.hasFlights(flightIds)
            if (countDbFlights == flights.size) {
                activity?.runOnUiThread {
                    tracking = true
                    // The view can be destroyed before the posted block runs, so the update is
                    // skipped then.
                    val v = view ?: return@runOnUiThread
                    (v.findViewById<View>(R.id.trackButton) as TextView).text = getString(R.string.flight_action_untrackflight)
                }
            }
        }
    }

    override fun onStop() {
        super.onStop()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val window = activity!!.window
            window.statusBarColor = resources.getColor(R.color.colorPrimaryDark)
        }

        val activity = activity ?: return
        (activity as MainActivity).setBetaFeedbackButtonMargin(false)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.flight_layover_overview, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val recyclerView = view.findViewById<View>(R.id.layover_recyclerview) as RecyclerView
        adapter = FlightDetailLayoverAdapter()
        adapter.setFlights(flights)

        val divider = DividerItemDecoration(context!!, DividerItemDecoration.VERTICAL)
        divider.setDrawable(resources.getDrawable(R.drawable.itemdecoratorgray))
        recyclerView.addItemDecoration(divider)

        recyclerView.adapter = adapter
        recyclerView.setHasFixedSize(true)

        ItemClickSupport.addTo(recyclerView)?.setOnItemClickListener(object: ItemClickSupport.OnItemClickListener{
            override fun onItemClicked(recyclerView: RecyclerView, position: Int, v: View) {
                // Only even positions hold flights; the others are layover rows
                if((position + 1) % 2 == 1){
                    val flight = adapter.getFlightAtPosition(position)
                    val args = Bundle()
                    args.putString("flightId", flight.flightId)
                    args.putSerializable("flight", flight)
                    args.putString("previous_screen", "Layover Details")
                    findNavController().navigate(R.id.action_global_flightDetailsV2Fragment, args)
                }
            } }
        )

        val titleText = view.findViewById<View>(R.id.title) as TextView
        // Title and date come from the first leg, so an empty list throws
        // IndexOutOfBoundsException here.
        titleText.text = flights[0].displayedFlightCode.toString()
        val dateText = view.findViewById<View>(R.id.date) as TextView
        dateText.text = DateTimeFormatter.ofLocalizedDate(FormatStyle.SHORT).format(flights[0].departureInfo.mostAccurateTime)

        val tripButton = view.findViewById<View>(R.id.tripButton) as Button
        tripButton.setOnClickListener(
                object : View.OnClickListener {
                    override fun onClick(v: View) {
                        tripButtonClicked()
                    }
                }
        )
        val trackButton = view.findViewById<View>(R.id.trackButton) as Button
        trackButton.setOnClickListener(
                object : View.OnClickListener {
                    override fun onClick(v: View) {
                        // The new label comes from the state that trackButtonClicked returns: true
                        // means the legs are now tracked.
                        trackButton.text = getString(if (trackButtonClicked()) R.string.flight_action_untrackflight else R.string.flight_action_trackflight)
                    }
                }
        )
        val backArrow = view.findViewById<View>(R.id.backarrow) as ImageView
        backArrow.setOnClickListener(
                object : View.OnClickListener {
                    override fun onClick(v: View) {
                        findNavController().navigateUp()
                    }

                }
        )
    }

    /**
     * Flips tracking on a background thread and tracks or untracks all legs as one group, while
     * the calling thread (the UI thread for a click) waits on the latch. It returns the new state
     * after refreshing the list.
     */
    fun trackButtonClicked():Boolean {
        val atomicBoolean = AtomicBoolean()
        val mainThread = CountDownLatch(1)
        AsyncHelper.run {
            if (tracking) {
                tracking = false
                FlightTrackUtils.unTrackFlights(flights)
                atomicBoolean.set(false)
                // The toast is posted only while the fragment is still added, because activity!!
                // would throw once it is detached.
                if(isAdded) {
                    activity!!.runOnUiThread(Runnable {
                        Toast.makeText(context, R.string.flight_toast_untracked, Toast.LENGTH_LONG).show()
                    })
                }
            } else {
                tracking = true
                val logData = Bundle()
                logData.putString("origin", "Layover Screen")
                FlightTrackUtils.trackFlights(flights, logData)
                atomicBoolean.set(true)
                if(isAdded) {
                    activity!!.runOnUiThread(Runnable {
                        // The interstitial is shown only to users who are neither subscribed nor
                        // ad-free.
                        if(!App.inAppPurchaseManager.isSubbed && !App.inAppPurchaseManager.isAdFree){
                            App.advertisementManager.triggerInterstitial(getString(R.string.ads_interstitial_flightadded))
                        }

                        Toast.makeText(context, R.string.flight_toast_tracked, Toast.LENGTH_LONG).show()
                        (activity as MainActivity).addBadgeToBottombar(1)
                    })
                }
            }
            // Counting down here releases the await below, after both the database call and the
            // flag have changed.
            mainThread.countDown()
        }
        try {
            // If the wait is interrupted, execution goes on and may read atomicBoolean before it
            // is set, and its default is false.
            mainThread.await()
        } catch (e: InterruptedException) { /* don't care */
        }

        // Redraws the rows after the tracking change.
        adapter.notifyDataSetChanged()
        return atomicBoolean.get()
    }

    fun tripButtonClicked() {
        // Passes this fragment as the TripPopupListener, so the popup reports back through confirm
        // or reject.
        TripPopup.showAlertDialogPopup(context!!, R.string.add_to_trip_popup_title, this, "Layover Flight Details")
    }

    /**
     * Adds every leg's id to each chosen trip, skipping ids the trip already holds so a repeated
     * confirm adds no duplicates, then saves the trips off the main thread. It reports the result
     * in a snackbar on the main dispatcher.
     */
    override fun confirm(trips: List<Trip>): Job {
        return GlobalScope.launch {
            for (trip in trips) {
                for (f in flights) {
                    if (!trip.flightIds.contains(f.flightId)) {
                        trip.flightIds.add(f.flightId)
                    }
                }
            }
            MyFlightsDatabase.getDatabase().tripDao.insertTrips(trips)

            withContext(Dispatchers.Main) {
                // The coroutine can outlive the fragment, so resources and the view are touched
                // only while it is added and has a view.
                if (isAdded && view != null) {
                    adapter.notifyDataSetChanged()
                    // One trip is named in the text, while several use the plural count: 3 trips
                    // pass 3 as both the quantity and the format argument.
                    val tripCountText = if(trips.size == 1) resources.getString(R.string.trip_count_single_trip, trips[0].tripName) else resources.getQuantityString(
                            R.plurals.trip_count, trips.size, trips.size
                    )
                    val text = resources.getString(R.string.snackbar_flights_added_to_trip,
                            resources.getQuantityString(R.plurals.trip_flightcount_text, flights.size, flights.size),
                            tripCountText
                    )

                    Snackbar.make(view!!.findViewById<View>(R.id.snackbar_please), text, Snackbar.LENGTH_LONG).show()
                }
            }
        }
    }

    /**
     * Dismissing the popup changes nothing.
     */
    override fun reject() {}
}
