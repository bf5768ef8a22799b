/*
 * Shows one flight's details screen: a list of cards drawn by FlightDetailsV2Adapter, a MapView
 * with the route between the two airports, and a header with track, trip, back and overflow-menu
 * buttons. The flight arrives as a serialized FlightV2 in the arguments or the saved state, and
 * updates reach the screen through FlightDetailsViewModel's live data and a
 * FlightDetailsV2Observer given this fragment. Card taps come back through the adapter's
 * ListenerInterface methods, which open popups, dialogs, navigation destinations or outside
 * intents. Database work runs in lifecycleScope IO coroutines through helper lambda classes.
 * MapView lifecycle calls are forwarded from the fragment's own, and native ads are subscribed in
 * onStart and unsubscribed in onStop.
 */
package com.cysanor.theflighttracker.features.flightdetails

import android.Manifest
import android.app.PendingIntent
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.view.menu.MenuBuilder
import androidx.appcompat.view.menu.MenuPopupHelper
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.PolylineOptions
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.cysanor.framework.core.async.AsyncHelper
import com.cysanor.framework.core.inAppPurchases.SkuContainer
import com.cysanor.framework.core.social.rating.ReviewManager
import com.cysanor.impalaanalyticsframework.AnalyticsManager
import com.cysanor.theflighttracker.App
import com.cysanor.theflighttracker.R
import com.cysanor.theflighttracker.activities.MainActivity
import com.cysanor.theflighttracker.bll.flights.flightsapiv2.FlightV2
import com.cysanor.theflighttracker.database.MyFlightsDatabase
import com.cysanor.theflighttracker.database.models.Aircraft
import com.cysanor.theflighttracker.database.models.Airline
import com.cysanor.theflighttracker.database.models.Airport
import com.cysanor.theflighttracker.database.models.CompensationClaim
import com.cysanor.theflighttracker.database.models.FlightNote
import com.cysanor.theflighttracker.database.models.SeatMap
import com.cysanor.theflighttracker.features.boardingpass.BoardingPassFragment
import com.cysanor.theflighttracker.features.boardingpass.BoardingPassViewModel
import com.cysanor.theflighttracker.features.boardingpass.CameraFragment
import com.cysanor.theflighttracker.features.boardingpass.FlightBoardingPass
import com.cysanor.theflighttracker.features.subscription.SubscriptionAlertPopup
import com.cysanor.theflighttracker.features.subscription.SubscriptionDialogFragment
import com.cysanor.theflighttracker.features.trips.TripPopup
import com.cysanor.theflighttracker.features.trips.TripPopupListener
import com.cysanor.theflighttracker.shared.fragments.SimplePopup
import com.cysanor.theflighttracker.shared.models.Trip
import com.cysanor.theflighttracker.shared.view.CustomSnackbar
import com.cysanor.theflighttracker.util.MapUtils
import com.cysanor.theflighttracker.util.ShareReceiver
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.threeten.bp.format.DateTimeFormatter
import org.threeten.bp.format.FormatStyle
import java.util.concurrent.CountDownLatch
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Acts as the adapter's listener for card actions and as the TripPopup listener; flight and
 * flightId are set in onCreate, so every view method after it can read them.
 */
class FlightDetailsV2Fragment : Fragment(), FlightDetailsV2Adapter.ListenerInterface, TripPopupListener {

    companion object {
        /**
         * Only the camera is needed, for scanning a boarding pass; the same array is checked by
         * allPermissionsGranted and requested with request code 5678.
         */
        val REQUIRED_PERMISSIONS = arrayOf(Manifest.permission.CAMERA)
    }

    /**
     * Held and changed in place: the note dialog edits its note and compensationDismissed replaces
     * its compensationClaim.
     */
    lateinit var flight: FlightV2
    /**
     * Taken from the "flightId" argument, or from flight.flightId when that argument is absent.
     */
    lateinit var flightId: String
    var previousScreen: String? = null
    /**
     * Seeded from flight.isBeingTracked; it sets the first track-button label and is the starting
     * value handed to TrackButtonTask.
     */
    var tracking = false
    var hadBoardingPass = false
    /**
     * Created in onViewCreated; it holds the airports that mapLoaded reads and is the ad observer
     * registered in onStart, which is why onStart and onStop force-unwrap it.
     */
    var adapter: FlightDetailsV2Adapter? = null
    /**
     * Scoped to the activity, so other fragments of the same activity share this instance.
     */
    lateinit var boardingPassViewModel: BoardingPassViewModel

    /** The map is ready once getMapAsync answered; loaded once both airports are on it. */
    var mapReady = false
    /**
     * Guards against drawing the route twice from the getMapAsync callback.
     */
    var mapLoaded = false
    /**
     * Both map references are cleared in onDestroyView, so callbacks that arrive after the view is
     * gone find null and do nothing.
     */
    private var googleMap: GoogleMap? = null
    private var mapView: MapView? = null

    /**
     * The chosen native-ad unit; it stays null for subscribed or ad-free users, so onStop then
     * skips removeObserver.
     */
    private var adId: String? = null

    /**
     * Saved state wins over the arguments; both carry the keys written by onSaveInstanceState and
     * by the refresh action in showSnackbar.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val args = savedInstanceState ?: requireArguments()
        // The cast throws if "flight" is missing, so every caller must pass a FlightV2 under that
        // key.
        flight = args.getSerializable("flight") as FlightV2
        flightId = args.getString("flightId") ?: flight.flightId
        previousScreen = args.getString("previous_screen")
        tracking = flight.isBeingTracked

        // The activity-scoped provider returns the shared BoardingPassViewModel rather than one
        // owned by this fragment.
        boardingPassViewModel = ViewModelProvider(requireActivity()).get(BoardingPassViewModel::class.java)
    }

    /**
     * The keys mirror the ones onCreate reads, so a recreated fragment restores the same flight;
     * the MapView stores its own state in the same bundle.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putSerializable("flight", flight)
        outState.putString("flightId", flightId)
        outState.putString("previous_screen", previousScreen)
        mapView?.onSaveInstanceState(outState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.flight_details_v2_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The adapter is given this fragment as its listener before it is attached, so card taps
        // land in the overrides below.
        adapter = FlightDetailsV2Adapter(requireContext()).also { it.listenerInterface = this }
        val recyclerView = view.findViewById<RecyclerView>(R.id.flight_details_recyclerview)
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.adapter = adapter

        view.findViewById<TextView>(R.id.flightdetails_header).text = flight.displayedFlightCode.toString()
        view.findViewById<ImageView>(R.id.menuButton).setOnClickListener { buildUpMenu() }
        view.findViewById<ImageView>(R.id.backarrow).setOnClickListener { findNavController().navigateUp() }
        val trackButton = view.findViewById<Button>(R.id.trackButton)
        // The label reflects the current state: while tracking it offers untrack, otherwise track.
        trackButton.text = getString(if (tracking) R.string.flight_action_untrackflight else R.string.flight_action_trackflight)
        trackButton.setOnClickListener {
            // trackButtonClicked returns the new tracked state, and the label follows it; for
            // example, tapping while tracking returns false and the label goes back to track.
            trackButton.text = getString(if (trackButtonClicked()) R.string.flight_action_untrackflight else R.string.flight_action_trackflight)
        }
        view.findViewById<Button>(R.id.tripButton).setOnClickListener { tripButtonClicked() }

        // Reset for each new view, because the fragment instance can outlive its view on the back
        // stack; a leftover true would stop the new map from being drawn.
        mapReady = false
        mapLoaded = false
        mapView = view.findViewById<MapView>(R.id.flight_details_map).also {
            // MapView needs onCreate with the saved state before getMapAsync, as part of
            // forwarding the fragment lifecycle to it.
            it.onCreate(savedInstanceState)
            it.getMapAsync { map ->
                googleMap = map
                map.setOnMarkerClickListener(MapLoadedMarkerClickListener)
                mapReady = true
                // Draws only if the adapter already knows both airports and the route isn't on the
                // map yet; otherwise mapLoaded is not called from here.
                if (!mapLoaded && adapter?.departureAirport != null && adapter?.arrivalAirport != null) mapLoaded()
            }
        }

        // The factory hands flightId and flight to a view model scoped to this fragment; observing
        // with viewLifecycleOwner stops updates when the view is destroyed.
        val viewModel = ViewModelProvider(this, FlightDetailsViewModelFactory(flightId, flight)).get(FlightDetailsViewModel::class.java)
        viewModel.flightLiveData.observe(viewLifecycleOwner, FlightDetailsV2Observer(this))
    }

    override fun onStart() {
        super.onStart()
        mapView?.onStart()
        // The hard cast assumes a MainActivity host and throws with any other host.
        val mainActivity = activity as MainActivity
        AnalyticsManager.firebaseInstance?.setCurrentScreen(mainActivity, "Flight Details", "FlightDetailsV2Fragment")
        mainActivity.hideBottombar()
        mainActivity.setBetaFeedbackButtonMargin(true)

        // Ads are set up only when the user neither subscribes nor has bought ad-free; the
        // remote-config value picks the unit, so 2 gives the AB_c unit and any value other than 0
        // to 3 gives the default one.
        if (!App.inAppPurchaseManager.isSubbed && !App.inAppPurchaseManager.isAdFree) {
            // Groups 0 to 3 each get their own native ad unit, as on the search results.
            adId = getString(when (FirebaseRemoteConfig.getInstance().getLong("subscription_popup_ab_grouping")) {
                0L -> R.string.ads_native_flight_details_AB_a
                1L -> R.string.ads_native_flight_details_AB_b
                2L -> R.string.ads_native_flight_details_AB_c
                3L -> R.string.ads_native_flight_details_AB_d
                else -> R.string.ads_native_flight_details
            })
            // The adapter is registered as observer before the request, so the loaded ad reaches
            // it.
            App.advertisementManager.addObserver(adapter!!, adId!!)
            App.advertisementManager.requestAds(adId!!, 1)
        }
    }

    override fun onResume() {
        super.onResume()
        mapView?.onResume()
    }

    /**
     * The MapView is paused before the fragment's own onPause, the reverse of the order in
     * onResume.
     */
    override fun onPause() {
        mapView?.onPause()
        super.onPause()
    }

    override fun onStop() {
        super.onStop()
        mapView?.onStop()
        // Undoes the registration from onStart with the same ad unit; adId is null when no ads
        // were set up, so nothing is removed.
        adId?.let { App.advertisementManager.removeObserver(adapter!!, it) }
        (activity as? MainActivity)?.setBetaFeedbackButtonMargin(false)
    }

    /**
     * The map is destroyed and both references dropped before super, and the adapter's ads are
     * released; the adapter object itself is kept.
     */
    override fun onDestroyView() {
        mapView?.onDestroy()
        mapView = null
        googleMap = null
        adapter?.destroyAds()
        super.onDestroyView()
    }

    override fun onLowMemory() {
        super.onLowMemory()
        mapView?.onLowMemory()
    }

    /** Puts both airports and the route between them on the map and fits the camera to them. */
    fun mapLoaded() {
        // Returns without drawing if the map or either airport isn't known yet; the coordinates
        // are force-unwrapped, so an airport without latitude or longitude throws.
        val map = googleMap ?: return
        val departure = adapter?.departureAirport ?: return
        val arrival = adapter?.arrivalAirport ?: return
        val from = LatLng(departure.latitude!!.toDouble(), departure.longitude!!.toDouble())
        val to = LatLng(arrival.latitude!!.toDouble(), arrival.longitude!!.toDouble())
        // Clearing first keeps a redraw from stacking duplicate markers and lines.
        map.clear()
        map.addMarker(MarkerOptions().position(from).title(departure.name))
        map.addMarker(MarkerOptions().position(to).title(arrival.name))
        // Geodesic makes the line follow the great-circle path rather than a straight line on the
        // projection.
        map.addPolyline(PolylineOptions().add(from, to).geodesic(true).color(ContextCompat.getColor(requireContext(), R.color.app_interaction_blue)))
        // newLatLngBounds with padding needs the map to be laid out, so the camera move waits for
        // the loaded callback and reads googleMap again, which is null once the view is gone.
        map.setOnMapLoadedCallback {
            googleMap?.moveCamera(CameraUpdateFactory.newLatLngBounds(MapUtils.createBounds(from, to), resources.getDimensionPixelSize(R.dimen.flight_details_map_padding)))
        }
        mapLoaded = true
    }

    /** The outdated-data snackbar; it offers a refresh, which reloads this screen. */
    fun showSnackbar() {
        // Returns without a snackbar when the fragment has no view.
        val root = view as? ViewGroup ?: return
        CustomSnackbar.make(root, Snackbar.LENGTH_INDEFINITE)
            .setText(R.string.flight_details_error_outdatedinfo_message)
            .setAction(R.string.dictionary_refresh) { findNavController().navigate(R.id.action_global_flightDetailsV2Fragment, Bundle().apply {
                putString("flightId", flightId)
                putSerializable("flight", flight)
                putString("previous_screen", previousScreen)
            }) }
            .addCallback(SnackbarCallback(this))
            .show()
    }

    /**
     * Built anew on each tap, so the scan-pass item's title matches whether the flight has a
     * boarding pass at that moment.
     */
    fun buildUpMenu() {
        val anchor = view?.findViewById<View>(R.id.menuButton) ?: return
        val menu = MenuBuilder(requireContext())
        MenuInflater(requireContext()).inflate(R.menu.flight_details_menu, menu)
        menu.findItem(R.id.flight_details_scanpass).setTitle(if (flight.boardingPass != null) R.string.flight_details_delete_pass else R.string.flight_details_scan_pass)
        menu.setCallback(MenuCallback(requireContext()))
        val popup = MenuPopupHelper(requireContext(), menu, anchor)
        // Makes the popup show the menu icons.
        popup.setForceShowIcon(true)
        popup.show()
    }

    /**
     * True only when every listed permission is granted; with the single camera entry, that means
     * camera access.
     */
    fun allPermissionsGranted(): Boolean = REQUIRED_PERMISSIONS.all {
        ContextCompat.checkSelfPermission(requireContext(), it) == PackageManager.PERMISSION_GRANTED
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Answers only the camera request made with 5678 from this fragment.
        if (requestCode != 5678) return
        val bundle = Bundle()
        bundle.putString("origin", "Flight Details")
        // An empty result, as when the request is interrupted, counts as a denial and falls
        // through to the other branches.
        if (grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }) {
            AnalyticsManager.firebaseInstance?.logEvent("camera_access_permission_allowed", bundle)
            val args = Bundle()
            args.putString("flightId", flightId)
            args.putSerializable("flight", flight)
            args.putSerializable("mode", CameraFragment.Mode.MatchPass)
            // With access granted, this goes straight to the camera in MatchPass mode with the
            // flight attached.
            findNavController().navigate(R.id.action_flightDetailsV2Fragment_to_cameraFragment, args)
        } else if (shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
            AnalyticsManager.firebaseInstance?.logEvent("camera_access_permission_denied", bundle)
            AlertDialog.Builder(requireContext())
                .setMessage(R.string.boardingpass_permission_denied_try_again)
                .setPositiveButton(R.string.boardingpass_permission_denied_try_again_confirm) { _: DialogInterface, _: Int ->
                    AnalyticsManager.firebaseInstance?.logEvent("camera_access_permission_presented", bundle)
                    // A new request comes back to this same method through code 5678.
                    requestPermissions(REQUIRED_PERMISSIONS, 5678)
                    // Sets the same two launch-count flags that the menu path sets before its
                    // permission request.
                    ReviewManager.dontCountLaunchesUntilNextLaunch = true
                    SubscriptionAlertPopup.dontCountLaunchesUntilNextLaunch = true
                }
                .setNegativeButton(R.string.boardingpass_permission_denied_try_again_cancel, PermissionRationaleNoOpClickListener)
                .show()
        } else {
            // Here the system won't show the prompt again, as after a permanent denial, so the
            // only way forward is this app's settings page.
            AlertDialog.Builder(requireContext())
                .setMessage(R.string.boardingpass_permission_denied_goto_settings)
                .setPositiveButton(android.R.string.yes) { _, _ ->
                    val intent = Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + requireContext().packageName))
                    intent.addCategory(Intent.CATEGORY_DEFAULT)
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    startActivity(intent)
                }
                .setNegativeButton(android.R.string.no, PermissionSettingsNoOpClickListener)
                .show()
        }
    }

    // ListenerInterface: the cards' actions.

    override fun trackButtonClicked(): Boolean {
        val tracked = AtomicBoolean(tracking)
        val latch = CountDownLatch(1)
        AsyncHelper.run(TrackButtonTask(this, tracked, latch))
        try {
            latch.await()
        } catch (e: InterruptedException) {
        }
        // The cards are refreshed after the task ends, so they show the new tracking state.
        adapter?.notifyDataSetChanged()
        return tracked.get()
    }

    override fun tripButtonClicked() {
        // The popup answers through confirm or reject on this fragment.
        TripPopup.showAlertDialogPopup(requireContext(), R.string.add_to_trip_popup_title, this, "Flight Details")
    }

    override fun confirm(trips: List<Trip>): Job {
        // The returned Job lets the popup follow the save; it runs on IO in the fragment's
        // lifecycleScope and is cancelled when the fragment is destroyed.
        return lifecycleScope.launch(Dispatchers.IO) { ConfirmTripsLambda(this@FlightDetailsV2Fragment, trips)() }
    }

    override fun reject() {}

    override fun shareButtonClicked() {
        val context = requireContext()
        val format = DateTimeFormatter.ofLocalizedDateTime(FormatStyle.SHORT)
        // Three lines: the flight code with the departure and arrival codes, then the expected
        // departure and arrival in the locale's short date-time format, with "--" where a time is
        // missing.
        val text = "${flight.displayedFlightCode}: ${flight.departureInfo.displayCode} - ${flight.arrivalInfo.displayCode}\n" +
                "${getString(R.string.share_expecteddeparture)} ${flight.departureInfo.mostAccurateTime?.let { format.format(it) } ?: "--"}\n" +
                "${getString(R.string.share_expectedarrival)} ${flight.arrivalInfo.mostAccurateTime?.let { format.format(it) } ?: "--"}"
        val send = Intent(Intent.ACTION_SEND)
        send.type = "text/plain"
        send.putExtra(Intent.EXTRA_TEXT, text)
        // The chosen app is reported to ShareReceiver, which logs it.
        val chosen = PendingIntent.getBroadcast(context, 0,
            Intent(context, ShareReceiver::class.java).putExtra("origin", "Flight Details"),
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE)
        startActivity(Intent.createChooser(send, getString(R.string.flight_details_share_title), chosen.intentSender))
    }

    override fun moreNoteTapped() {
        val context = requireContext()
        val layout = FrameLayout(context)
        val edittext = EditText(context)
        edittext.setHint(R.string.flight_details_note_hint)
        // Prefilled with the current note, if any; the title below also switches between add and
        // edit on whether a note exists.
        edittext.setText(flight.note?.note)
        val padding = resources.getDimensionPixelSize(R.dimen.flight_details_note_padding)
        // Padding on the left, top and right only, so the field lines up with the dialog's
        // content.
        layout.setPadding(padding, padding, padding, 0)
        layout.addView(edittext)
        val dialog = AlertDialog.Builder(context)
            .setTitle(if (flight.note == null) R.string.add_note else R.string.edit_note)
            .setView(layout)
            .setPositiveButton(android.R.string.ok) { _, _ ->
                val text = edittext.text.toString().trim()
                // An existing note is changed in place; otherwise a new FlightNote is made for
                // this flightId.
                val note = flight.note?.also { it.note = text } ?: FlightNote(flightId = flightId, note = text)
                lifecycleScope.launch(Dispatchers.IO) { NoteSaveAction(note)() }
            }
            .setNegativeButton(android.R.string.cancel, NoteDialogCancelListener)
            .create()
        dialog.setOnShowListener(NoteDialogShowListener(context, this, layout, edittext))
        dialog.setOnDismissListener(NoteDialogDismissListener(context, this, layout, edittext))
        dialog.show()
    }

    override fun boardingPassClicked(boardingPass: FlightBoardingPass) {
        val bundle = Bundle()
        bundle.putSerializable("boardingPass", boardingPass)
        bundle.putSerializable("flight", flight)
        // Added on top in the parent fragment manager rather than through navigation; the
        // back-stack entry lets Back remove it again.
        parentFragmentManager.beginTransaction()
            .add(com.flistholding.flightpluspremium.R.id.fragment_container, BoardingPassFragment.createInstance(bundle), "BoardingPass")
            .addToBackStack(null)
            .commit()
    }

    override fun compensationClicked() {
        AnalyticsManager.firebaseInstance?.logEvent("compensation_cta_tapped", null)
        // The claim work runs on IO through CompensationClickedLambda; compensationClaimedBlock at
        // the end builds the main-thread block for that lambda.
        lifecycleScope.launch(Dispatchers.IO) { CompensationClickedLambda(this@FlightDetailsV2Fragment)() }
    }

    override fun compensationDismissed() {
        AnalyticsManager.firebaseInstance?.logEvent("compensation_dismissed", null)
        // A new CompensationClaim for this flightId is made when the flight has none, so the
        // dismissal is always stored on the flight.
        val claim = flight.compensationClaim ?: CompensationClaim(flightId)
        claim.flightDetailsDismissed = true
        flight.compensationClaim = claim
        // The adapter checks its modules again, picking up the dismissed flag.
        adapter?.checkAvailableModules()
    }

    override fun airportClicked(airport: Airport) {
        // No image is passed, unlike the airline popup.
        SimplePopup.createInstance(getString(R.string.dictionary_airport), airport.name, airport.summary, null)
            .show(parentFragmentManager, "DescriptionPopup")
    }

    override fun airlineClicked(airline: Airline) {
        // getIdentifier returns 0 when there is no such drawable, and a null logo builds the name
        // airline_logo_null_300; for logo "XY" the name is airline_logo_xy_300.
        val logo = resources.getIdentifier("airline_logo_${airline.logo?.lowercase()}_300", "drawable", requireContext().packageName)
        SimplePopup.createInstance(getString(R.string.dictionary_airline), airline.name, airline.summary, logo.toString())
            .show(parentFragmentManager, "DescriptionPopup")
    }

    override fun airplaneClicked(aircraft: Aircraft) {
        // Opens the link only when the aircraft has one.
        aircraft.wikipedia?.let { startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(it))) }
    }

    override fun seatMapsClicked(seatMap: SeatMap?) {
        if (seatMap == null) return
        // Seat maps open for buyers of the seat-maps SKU or for subscribers; everyone else gets
        // the subscription dialog.
        if (App.inAppPurchaseManager.isSkuPurchased(SkuContainer.getSkuForSkuId("com.flistholding.flightplus.seatmaps")) || App.inAppPurchaseManager.isSubbed) {
            // The image name joins the two ids, so airline_id 12 and aircraft_id 34 give
            // 12_34.png.
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("http://flightassets.example/assets/v0/metadata/seatmaps/" + seatMap.airline_id + "_" + seatMap.aircraft_id + ".png")))
        } else {
            // The label passed here marks where the subscription dialog was opened from.
            SubscriptionDialogFragment.newInstance(0, "Flight Details Seat Maps").show(parentFragmentManager, "Subscription")
        }
    }

    override fun secondaryAdButtonClicked() {
        // Same dialog as for seat maps, with a different first argument and source label.
        SubscriptionDialogFragment.newInstance(2, "Flight Details Native Ad").show(parentFragmentManager, "Subscription")
    }

    override fun webClicked(airport: Airport) {
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(airport.website)))
    }

    override fun mapClicked(airport: Airport) {
        val bundle = Bundle()
        // Copied into an ArrayList so the bundle holds a Serializable list; mapList is
        // force-unwrapped, so an airport without maps throws.
        bundle.putSerializable("maps", ArrayList(airport.mapList!!))
        findNavController().navigate(R.id.terminalMapsFragment, bundle)
    }

    override fun navClicked(airport: Airport) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("google.navigation:q=${airport.latitude},${airport.longitude}"))
        // Restricting the intent to the Google Maps package means it resolves only when that app
        // is installed.
        intent.setPackage("com.google.android.apps.maps")
        startActivity(intent)
    }

    /**
     * Internal so that compensationClaimedBlock at the end can call it.
     */
    internal fun openAirHelp() {
        val i = Intent(Intent.ACTION_VIEW, Uri.parse("http://www.airhelp.com"))
        startActivity(i)
    }

    /**
     * Inner so it can read flight, flightId and the fragment's methods; the context it keeps is
     * used to build the delete dialog.
     */
    inner class MenuCallback internal constructor(private val mContext: Context)
        : MenuBuilder.Callback {

        /**
         * Returns false for every item, whether or not an action was taken.
         */
        override fun onMenuItemSelected(menu: MenuBuilder, item: MenuItem): Boolean {
            val itemId = item?.itemId
            when(itemId) {
                R.id.flight_details_share -> shareButtonClicked()
                R.id.flight_details_scanpass -> {
                    // The same check that set the item's title in buildUpMenu: an existing pass
                    // means delete, none means scan.
                    if (flight!!.boardingPass != null) {
                        AnalyticsManager.firebaseInstance?.logEvent("delete_boarding_pass_tapped", null)
                        // The pass is captured before deletion so the undo action can insert that
                        // same object again.
                        val boardingPass = flight!!.boardingPass
                        if (boardingPass == null) {
                            return false
                        }
                        val builder = AlertDialog.Builder(mContext)
                                .setMessage(R.string.boarding_pass_delete_confirmation_message)
                                .setPositiveButton(android.R.string.yes) { _: DialogInterface?, _: Int ->
                                    AnalyticsManager.firebaseInstance?.logEvent("boarding_pass_deleted", null)
                                    lifecycleScope.launch(Dispatchers.IO) {
                                        MyFlightsDatabase.getDatabase().mapBoardingPassInfoDao.deletePass(flight!!.boardingPass!!)
                                        // The snackbar must be built on the main thread, after the
                                        // delete on IO has finished.
                                        withContext(Dispatchers.Main) {
                                            val mainView = view as ViewGroup
                                            val snackbar = CustomSnackbar.make(mainView, Snackbar.LENGTH_LONG)
                                            snackbar
                                                    .setText(R.string.boarding_pass_delete_snackbar_message)
                                                    .setAction(R.string.dictionary_undo) {
                                                        // Undo puts the captured pass back through the same
                                                        // DAO on IO.
                                                        lifecycleScope.launch(Dispatchers.IO) {
                                                            MyFlightsDatabase.getDatabase().mapBoardingPassInfoDao.insertPass(boardingPass)
                                                        }
                                                    }
                                            snackbar.show()
                                        }
                                    }
                                }
                                .setNegativeButton(android.R.string.no) { _: DialogInterface?, _: Int -> }
                        builder.show()
                    } else {
                        val v = Bundle()
                        v.putString("origin", "Flight Details")
                        AnalyticsManager.firebaseInstance?.logEvent("scan_boarding_pass_tapped", v)
                        // Without camera access the request goes out and
                        // onRequestPermissionsResult continues with code 5678; with it, the camera
                        // opens straight away.
                        if (!allPermissionsGranted()) {
                            AnalyticsManager.firebaseInstance?.logEvent("camera_access_permission_presented", null)
                            requestPermissions(REQUIRED_PERMISSIONS, 5678)
                            ReviewManager.dontCountLaunchesUntilNextLaunch = true
                            SubscriptionAlertPopup.dontCountLaunchesUntilNextLaunch = true
                        } else {
                            val args = Bundle()
                            args.putString("flightId", flightId);
                            args.putSerializable("boardingPass", flight!!.boardingPass)
                            args.putSerializable("flight", flight)
                            args.putSerializable("mode", CameraFragment.Mode.MatchPass)

                            val currentDestination = findNavController().currentDestination
                            if (currentDestination != null) {
                                // Navigating with an action that the current destination doesn't
                                // have throws, so the call runs only while this screen is still
                                // the current destination, for instance not after a second quick
                                // tap.
                                if (currentDestination.id == R.id.flightDetailsV2Fragment) {
                                    findNavController()
                                        .navigate(
                                            R.id.action_flightDetailsV2Fragment_to_cameraFragment,
                                            args
                                        )
                                }
                            }
                        }
                    }
                }
            }

            return false
        }

        override fun onMenuModeChange(menu: MenuBuilder) {}

    }
}

/**
 * Runs on the main thread at each flight update: the boarding-pass tutorial, once the screen has
 * settled.
 */
internal fun boardingPassTutorialBlock(observer: FlightDetailsV2Observer, flight: FlightV2): suspend CoroutineScope.() -> Unit = {
    delay(1000)
    BoardingPassTutorialLambda(observer.self, flight)()
}

/**
 * Back on the main thread after a claim: the compensation card goes, and the claim continues on
 * AirHelp's site.
 */
internal fun compensationClaimedBlock(lambda: CompensationClickedLambda): suspend CoroutineScope.() -> Unit = {
    val fragment = lambda.fragment
    if (fragment.isAdded) {
        // The block can run after the fragment has left its activity, and startActivity in
        // openAirHelp needs an attached fragment, so both steps run only while it's added.
        fragment.adapter?.checkAvailableModules()
        fragment.openAirHelp()
    }
}
