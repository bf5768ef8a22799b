/*
 * Shows one airport's departures or arrivals in a list with native ads mixed in, and opens flight
 * details when a row is tapped. createInstance sets the airport id and the direction,
 * onSaveInstanceState stores them, and onCreate restores them. onViewCreated builds the flight
 * adapter, wraps it in the ad adapter and starts a search that writes into the view model's live
 * data. onStart observes that data to fill the list and hide the progress bar, and onStop stops
 * observing. The observer relies on both adapters existing, which holds because onViewCreated runs
 * before onStart.
 */
package com.cysanor.theflighttracker.features.airportdetails

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar

import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.Navigation
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.cysanor.advertfwk.NativeAdAdapter
import com.cysanor.theflighttracker.App
import com.cysanor.theflighttracker.R
import com.cysanor.theflighttracker.bll.flights.flightsapiv2.FlightV2
import com.cysanor.theflighttracker.bll.flights.flightsapiv2.SearchFlightsCompanion
import com.cysanor.theflighttracker.shared.fragments.RefreshListener
import com.cysanor.theflighttracker.util.ItemClickSupport

class AirportDetailsFlightboardFragment : Fragment(), RefreshListener {

    companion object {
        /**
         * The values are set as fields rather than as arguments, so they survive recreation only
         * through onSaveInstanceState and onCreate.
         */
        fun createInstance(airportId: String, departureOrArrival: Int): AirportDetailsFlightboardFragment {

            // 0 shows departures, anything else arrivals.
            val fragment =  AirportDetailsFlightboardFragment().apply {
                this.airportId = airportId
                this.departureOrArrival = departureOrArrival
            }
            return fragment
        }
    }

    var airportId: String? = null
    var departureOrArrival: Int = 0
    var flightBoardViewModel: FlightBoardViewModel? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The view model is scoped to this fragment, so each board instance has its own live data.
        flightBoardViewModel = ViewModelProviders.of(this).get(FlightBoardViewModel::class.java)


        // Check if null and get airport id.
        if (savedInstanceState != null) {
            // Without a saved state, the fields set by createInstance stay as they are.
            airportId = savedInstanceState.getString("airportId")
            departureOrArrival = savedInstanceState.getInt("departureOrArrival")
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("airportId", airportId)
        outState.putInt("departureOrArrival", departureOrArrival)
    }

    override fun onStart() {
        super.onStart()

        flightBoardViewModel!!.mutableLiveData.observe(this@AirportDetailsFlightboardFragment, object :
            Observer<List<FlightV2>> {
            override fun onChanged(t: List<FlightV2>?) {
                // A null value is shown as an empty board.
                val list = t ?: ArrayList()
                adapter!!.updateList(list.toMutableList())
                // The ad adapter is the one attached to the list, so it has to be told about the
                // change as well.
                adAdapter!!.notifyDataSetChanged()

                // The list data is updated even when the fragment is detached, but the views are
                // touched only while it is added.
                if (!isAdded) return

                view!!.findViewById<ProgressBar>(R.id.data_progressBar).visibility = View.GONE
                view!!.findViewById<LinearLayout>(R.id.empty_recyclerview).visibility = if (list.isEmpty()) View.VISIBLE else View.GONE
            }
        })

        // Subscribers and ad-free users get no ads, and refresh applies this check again later.
        if (App.inAppPurchaseManager.isSubbed || App.inAppPurchaseManager.isAdFree) adAdapter?.setShowAds(false)
    }

    override fun onStop() {
        super.onStop()

        flightBoardViewModel!!.mutableLiveData.removeObservers(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {

        return inflater.inflate(R.layout.flightboard_list, container, false)
    }


    private var adapter: AirportFlightBoardAdapter? = null
    private var adAdapter: NativeAdAdapter? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val flightsRecycler = view.findViewById<RecyclerView>(R.id.flightboard_recyclerview)
        flightsRecycler.layoutManager = LinearLayoutManager(this.context, RecyclerView.VERTICAL, false)
        flightsRecycler.setHasFixedSize(true)

        adapter =  AirportFlightBoardAdapter(
            if (departureOrArrival == 0) AirportFlightBoardAdapter.Mode.Departure
            else AirportFlightBoardAdapter.Mode.Arrival
        )
        @Suppress("UNCHECKED_CAST")
        adAdapter = NativeAdAdapter(adapter!! as RecyclerView.Adapter<RecyclerView.ViewHolder>, R.layout.native_ad_flightboards, 2, 6, false)


        adapter!!.apply { setHasStableIds(true) }
        adAdapter!!.apply { setHasStableIds(true) }

        flightsRecycler.adapter = adAdapter

        ItemClickSupport.addTo(flightsRecycler).setOnItemClickListener(object : ItemClickSupport.OnItemClickListener {
            override fun onItemClicked(recyclerView: RecyclerView, position: Int, v: View) {
                // Positions seen by the list include ad rows, so they are mapped back to the
                // flight adapter's own position first.
                val f =  adapter!!.getFlightAtPosition( adAdapter!!.getChildPosition(position))

                val args = Bundle()
                args.putString("flightId", f.flightId)
                args.putSerializable("flight", f)
                args.putString("previous_screen", "Airport Details")
                Navigation.findNavController(view).navigate(R.id.action_global_flightDetailsV2Fragment, args)
            }
        })

        // airportId must have been set by createInstance or restored from saved state, since !!
        // throws otherwise, and the results arrive through the live data observed in onStart.
        SearchFlightsCompanion.getFlightResultsForAirport(airportId!!, departureOrArrival, flightBoardViewModel!!.mutableLiveData)

        // Change visibility.
        view.findViewById<View>(com.flistholding.flightpluspremium.R.id.data_progressBar).visibility = View.VISIBLE
    }

    override fun refresh() {
        // Unlike onStart, this can turn ads back on when neither purchase applies.
        adAdapter?.setShowAds(!App.inAppPurchaseManager.isAdFree && !App.inAppPurchaseManager.isSubbed)
    }
}
