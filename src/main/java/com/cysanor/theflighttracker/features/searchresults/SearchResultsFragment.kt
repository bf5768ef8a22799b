/*
 * Shows a list of flight search results, with native ads mixed in by wrapping the flight adapter
 * inside a NativeAdAdapter. Flights arrive in the fragment arguments under "flights". updateModels
 * sorts them by scheduled departure and hands them to the flight adapter. In onStart a
 * remote-config group picks the ad unit id, and ads are requested only for users with no
 * subscription and no ad-free purchase; onStop removes the observer under that same id. Row taps
 * come back through clickedTrack, which toggles tracking for every flight in a group, and
 * clickedDetails, which opens a detail screen.
 */
package com.cysanor.theflighttracker.features.searchresults

import android.graphics.Color
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.findNavController
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.button.MaterialButton
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.cysanor.advertfwk.AdReceiver
import com.cysanor.advertfwk.BindListener
import com.cysanor.advertfwk.NativeAdAdapter
import com.cysanor.impalaanalyticsframework.AnalyticsManager
import com.cysanor.theflighttracker.App
import com.cysanor.theflighttracker.R
import com.cysanor.theflighttracker.activities.MainActivity
import com.cysanor.theflighttracker.bll.flights.flightsapiv2.FlightGroup
import com.cysanor.theflighttracker.database.FlightTrackUtils
import com.cysanor.theflighttracker.database.MyFlightsDatabase
import com.cysanor.theflighttracker.features.subscription.SubscriptionDialogFragment
import com.cysanor.theflighttracker.shared.adapters.SearchResultsClickListener
import com.cysanor.theflighttracker.shared.adapters.SearchResultsFlightsAdapter
import com.cysanor.theflighttracker.shared.fragments.RefreshListener

import java.io.Serializable

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

class SearchResultsFragment : Fragment(),
    SearchResultsClickListener,
    RefreshListener,
    BindListener,
    AdReceiver {

    /**
     * Assigned in onViewCreated and also handed to the flight adapter, so it is null until the
     * view exists.
     */
    private var recyclerView : RecyclerView? = null
    private var adapter: SearchResultsFlightsAdapter? = null
    /**
     * Scoped to the host activity, so the same instance is shared with other fragments of that
     * activity.
     */
    private var searchResultsViewModel : SearchResultsViewModel? = null
    /**
     * Wraps the flight adapter and is the adapter the RecyclerView actually uses, so change
     * notifications must go through it.
     */
    private var adAdapter: NativeAdAdapter? = null
    /**
     * Kept after onStart so onStop unregisters the observer under the same id it was registered
     * with.
     */
    private var adId : String? = null
    /**
     * Nothing here clears this list, so each ad position is logged as displayed at most once for
     * the life of this fragment instance.
     */
    private val adPositionsLogged = mutableListOf<Int>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (activity != null) {
            activity?.let {
                searchResultsViewModel = ViewModelProviders.of(it).get(SearchResultsViewModel::class.java)
            }
        }
    }

    /**
     * The adId argument is ignored; every tap logs the same event with a fixed origin.
     */
    override fun onAdClicked(adId: String) {
        AnalyticsManager.firebaseInstance?.apply {
            val bundle = Bundle().apply {
                putString("origin", "Search Results")
            }
            logEvent("native_ad_cta_tapped", bundle)
        }
    }

    override fun onStart() {
        super.onStart()

        //Make sure that we're marked as the current screen
        activity?.apply {
            AnalyticsManager.firebaseInstance?.setCurrentScreen(this, "Search Results", SearchResultsFragment::class.java.simpleName)
        }

        // Groups 0 to 3 map to four test ad units; any other value, e.g. 7, falls back to the
        // default unit.
        val config = FirebaseRemoteConfig.getInstance()
        val group = config.getLong("subscription_popup_ab_grouping")
        when (group) {
            0L -> adId = getString(R.string.ads_native_search_results_AB_a)
            1L -> adId = getString(R.string.ads_native_search_results_AB_b)
            2L -> adId = getString(R.string.ads_native_search_results_AB_c)
            3L -> adId = getString(R.string.ads_native_search_results_AB_d)
            else -> adId = getString(R.string.ads_native_search_results)
        }
        // The ad adapter is registered as observer before one ad is requested, so the delivered ad
        // reaches it. The cast needs onViewCreated to have run already.
        if (!App.inAppPurchaseManager.isSubbed && !App.inAppPurchaseManager.isAdFree && adId != null) {
            App.advertisementManager.addObserver(adAdapter as AdReceiver, adId!!)
            App.advertisementManager.requestAds(adId!!, 1)
        } else {
            // Subscribed or ad-free users get the ad slots hidden instead of a request.
            adAdapter?.setShowAds(false)
        }

        (activity as? MainActivity)?.showBottombar()
    }

    override fun onStop() {
        super.onStop()

        adId?.let{
            App.advertisementManager.removeObserver(adAdapter as AdReceiver, it)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Ad resources are tied to the view's lifetime, while the adapter object itself stays
        // referenced.
        adAdapter?.destroyAds()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.search_results_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4f, resources.displayMetrics)
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0f, resources.displayMetrics)

        recyclerView = view.findViewById(R.id.search_results_recyclerview) as RecyclerView?
        recyclerView?.setHasFixedSize(true)
        recyclerView?.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)

        val itemDecor = DividerItemDecoration(context!!, RecyclerView.VERTICAL)
        val drawable = ContextCompat.getDrawable(context!!, R.drawable.itemdecoratorgray)!!
        itemDecor.setDrawable(drawable)

        recyclerView?.addItemDecoration(itemDecor)

        // On each scroll, every fully visible position is checked. For example, if first is 2 and
        // last is 6 and position 5 is an ad not yet logged, one display event is sent for it.
        recyclerView?.addOnScrollListener(object: RecyclerView.OnScrollListener(){
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)

                recyclerView?.let{
                    (it.layoutManager as? LinearLayoutManager)?.let{
                        val first = it.findFirstCompletelyVisibleItemPosition()
                        val last = it.findLastCompletelyVisibleItemPosition()

                        for (i in first..last){
                            if (adAdapter?.isAdPosition(i) == true && !adPositionsLogged.contains(i)){
                                adPositionsLogged.add(i)
                                AnalyticsManager.firebaseInstance?.apply {
                                    val bundle = Bundle().apply {
                                        putString("origin", "Search Results")
                                    }
                                    logEvent("native_ad_displayed", bundle)
                                }
                            }
                        }
                    }
                }
            }
        })

        adapter = SearchResultsFlightsAdapter(this)
        // The flight adapter is wrapped rather than replaced, so ad rows can sit between flight
        // rows using the native_ad_flightlists layout.
        adAdapter = NativeAdAdapter(adapter!!, R.layout.native_ad_flightlists, 1, 5, false, true, this)
        adAdapter?.setBindListener(this)
        // The hide-ads button logs the tap and opens the subscription dialog; fragmentManager must
        // be non-null, so the fragment must be attached.
        adAdapter?.setListener(View.OnClickListener {
            AnalyticsManager.firebaseInstance?.apply {
                val bundle = Bundle().apply {
                    putString("origin", "Search Results")
                }
                logEvent("native_ad_hide_ads_tapped", bundle)
            }
            val subscriptionDialogFragment: SubscriptionDialogFragment = SubscriptionDialogFragment.newInstance(0, "Search Results Native Ad")
            subscriptionDialogFragment.show(fragmentManager!!, "Subscription")
        })
        adAdapter?.setHasStableIds(true)
        // Sets the flight adapter's own properties, giving it references to the wrapping adapter
        // and the list it is shown in.
        adapter?.apply{
            adAdapter = this@SearchResultsFragment.adAdapter
            recyclerView = this@SearchResultsFragment.recyclerView
            setHasStableIds(true)
        }

        recyclerView?.adapter = adAdapter

        arguments?.let{
            // Arguments must carry an ArrayList of FlightGroup under "flights"; a missing entry or
            // a different list type makes this cast throw.
            val flights = it.getSerializable("flights") as ArrayList<FlightGroup>
            updateModels(flights)
        }
    }

    /**
     * runBlocking makes the caller wait for the database work on the IO dispatcher and then
     * returns the new tracked state. If the count found equals the number of ids (3 of 3), the
     * group is untracked; otherwise (2 of 3) it is tracked. A group with no flights gives 0 == 0
     * and takes the untrack branch.
     */
    override fun clickedTrack(flight : FlightGroup) : Boolean = runBlocking {
        var isTracked = false
        var message = R.string.flight_toast_error
        withContext(Dispatchers.IO){
            val allFlightIds = ArrayList<String>()
            for (f in flight.flights) {
                // Every flight in the group must have an id, or this throws.
                allFlightIds.add(f.flightId!!)
            }

            val amountFound = MyFlightsDatabase.getDatabase().getFlightDao().hasFlights(allFlightIds)

            if (amountFound == allFlightIds.size) {
                //all are being tracked, so let's remove them from tracking
                flight.isBeingTracked = false
                FlightTrackUtils.unTrackFlights(flight.flights)
                isTracked = false
                message = R.string.flight_toast_untracked
            } else {
                //not being followed, so let's follow them
                flight.isBeingTracked = true
                val bundle = Bundle().apply {
                    putString("origin", "Search Results")
                }
                FlightTrackUtils.trackFlights(flight.flights, bundle)
                isTracked = true
                message = R.string.flight_toast_tracked
            }
        }

        // In widget config mode the activity finishes after any toggle, but the toast and return
        // value below still run.
        if ((activity as? MainActivity)?.isWidgetConfigMode == true){
            activity?.finish()
        }

        if (isTracked) {
            // The interstitial is shown only for a new track, outside widget config mode, for
            // users with no purchase. The cast requires the host to be MainActivity.
            if (!(activity as MainActivity).isWidgetConfigMode
                && !App.inAppPurchaseManager.isAdFree
                && !App.inAppPurchaseManager.isSubbed) {
                App.advertisementManager.triggerInterstitial(getString(R.string.ads_interstitial_flightadded))
            }

            // The badge is added only once the first-time tutorial flag has been stored as true.
            if (PreferenceManager.getDefaultSharedPreferences(context!!).getBoolean("FIRST_TIME_TUTORIAL_SHOWN", false)) {
                (activity as MainActivity).addBadgeToBottombar(1)
            }

            (activity as MainActivity).showMyFlightTutorialIfNeeded()
        }
        Toast.makeText(context, message, Toast.LENGTH_LONG).show()

        isTracked
    }

    override fun clickedDetails(flight : FlightGroup) {
        // A multi-flight group opens the layover screen with the whole list. A single flight opens
        // the details screen with its id, the object itself and the origin label. A group with no
        // flights throws at index 0.
        if (flight.flights.size > 1) {
            val bundle = Bundle().apply {
                putSerializable("flights", flight.flights as? Serializable)
            }

            view?.findNavController()?.navigate(R.id.action_global_flightDetailLayoverFragment, bundle)
        } else {
            val bundle = Bundle().apply {
                putString("flightId", flight.flights[0].flightId)
                putSerializable("flight", flight.flights[0])
                putString("previous_screen", "Search Results")
            }

            view?.findNavController()?.navigate(R.id.action_global_flightDetailsV2Fragment, bundle)
        }
    }

    override fun refresh() {
        // Recomputes ad visibility from the current purchase state, so a purchase made while this
        // screen is open hides the ads without a new request.
        adAdapter?.setShowAds(!App.inAppPurchaseManager.isSubbed && !App.inAppPurchaseManager.isAdFree)
    }


    /**
     * Sorting always uses the first flight of each group. Kotlin's sortedBy puts null dates first
     * and keeps the input order of equal keys.
     */
    fun updateModels(flights : List<FlightGroup>){
        val preferences = searchResultsViewModel?.recentSearchModel?.value
        //sort by date regardless of the previous selection
        val flightsSorted = flights.sortedBy { it.flights[0].departureInfo.scheduledTime?.date?.let { it } }

        adapter?.setModels(flightsSorted)
        // Notifies the wrapper because it is the adapter the RecyclerView observes.
        adAdapter?.notifyDataSetChanged()
    }

    fun scrollUp(){
        // Makes calls before attach or after detach do nothing.
        if (!isAdded){
            return
        }
        recyclerView?.smoothScrollToPosition(0)
    }

    override fun onPostBind(holder: NativeAdAdapter.NativeAdViewHolder) {
        super.onPostBind(holder)

        // The remote-config group styles each bound ad. Groups 1 and 3 show the secondary action
        // and view8. Groups 2 and 3 restyle the primary action with a stroke and fixed colours,
        // and group 3 also recolours the secondary action. For example, group 0 hides the
        // secondary action and leaves the primary action as it is.
        FirebaseRemoteConfig.getInstance().getLong("native_ads_ab_grouping").let{
            holder.secondaryAction?.isVisible = it == 1L || it == 3L
            holder.placeHolderRoot?.findViewById<View>(R.id.view8)?.isVisible = it == 1L || it == 3L

            if (it == 2L || it == 3L){
                val button = holder.action as? MaterialButton
                button?.setStrokeColorResource(R.color.gray_native_ad_stroke)
                holder.action?.setBackgroundColor(Color.parseColor("#ffffff"))
                holder.action?.setTextColor(Color.parseColor("#347cff"))
            }

            if (it == 3L){
                val button = holder.secondaryAction as? MaterialButton
                button?.strokeColor = null
                holder.secondaryAction?.setBackgroundColor(Color.parseColor("#347cff"))
                holder.secondaryAction?.setTextColor(Color.parseColor("#ffffff"))
            }
        }
    }

    companion object {
        /**
         * The flights list is stored as Serializable, and onViewCreated later reads it back as an
         * ArrayList, so callers should pass an ArrayList.
         */
        fun newInstance(searchCriteriaModelId: Long, flights: List<FlightGroup>): Fragment {
            val frag = SearchResultsFragment()
            frag.arguments = Bundle().apply {
                putLong("SEARCH_MODEL_ID", searchCriteriaModelId)
                putSerializable("flights", flights as Serializable)
            }
            return frag
        }
    }
}
