/*
 * Shows one airline's details screen: a collapsing header with its name, logo and action buttons,
 * and a flight board of that airline's flights with native ad rows mixed in. onCreate takes the
 * Airline from saved state or arguments. onViewCreated builds the views and adapters and starts a
 * flight search that fills the view model's airlineFlights LiveData, which onStart observes to
 * fill the board, since LiveData hands the latest value to a new observer. onStart also reads the
 * favorite table off the main thread to set the tracking flag and checkbox, and onStop undoes its
 * window changes and drops the observers.
 */
package com.cysanor.theflighttracker.features.airlinedetails

import android.animation.ObjectAnimator
import android.content.Intent
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.Rect
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.graphics.drawable.DrawableCompat
import androidx.core.widget.CompoundButtonCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.lifecycle.lifecycleScope
import androidx.navigation.Navigation
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.appbar.AppBarLayout
import com.cysanor.advertfwk.NativeAdAdapter
import com.cysanor.framework.core.async.AsyncHelper
import com.cysanor.framework.core.graphics.CrGraphicsManager
import com.cysanor.impalaanalyticsframework.AnalyticsManager
import com.cysanor.theflighttracker.App
import com.cysanor.theflighttracker.R
import com.cysanor.theflighttracker.activities.MainActivity
import com.cysanor.theflighttracker.bll.flights.flightsapiv2.SearchFlightsCompanion
import com.cysanor.theflighttracker.database.MyFlightsDatabase
import com.cysanor.theflighttracker.database.StaticFlightInfoDatabase
import com.cysanor.theflighttracker.database.models.Airline
import com.cysanor.theflighttracker.features.airportdetails.AirportFlightBoardAdapter
import com.cysanor.theflighttracker.shared.fragments.RefreshListener
import com.cysanor.theflighttracker.shared.fragments.SimplePopup
import com.cysanor.theflighttracker.shared.view.ClippableConstraintView
import com.cysanor.theflighttracker.util.DateUtils
import com.cysanor.theflighttracker.util.ItemClickSupport

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import kotlin.math.abs

/**
 * Implements RefreshListener so refresh can switch ad rows on or off when the purchase state
 * changes.
 */
class AirlineDetailsFragment : Fragment(), RefreshListener {
	/**
	 * Wraps adapter and is the adapter attached to the RecyclerView, so positions from the list
	 * are in its index space and must be mapped back before reading flights from adapter.
	 */
	private var adAdapter: NativeAdAdapter? = null
	var adapter: AirportFlightBoardAdapter? = null
	/**
	 * True while the board header card is raised, so the elevation animation runs once per
	 * crossing of the threshold, not on every offset callback.
	 */
	private var elevated = false
	var airline: Airline? = null
	var airlineDetailsViewModel: AirlineDetailsViewModel? = null
	/**
	 * Mirrors whether the airline is in the favorites table; set in onStart and flipped after each
	 * click, it decides whether the next click deletes or inserts.
	 */
	private var tracking = false

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)

		airlineDetailsViewModel = ViewModelProviders.of(this).get(AirlineDetailsViewModel::class.java)

		// Saved state wins over arguments; when neither exists, the value set by createInstance is
		// kept.
		if (savedInstanceState != null)
			airline = savedInstanceState.getSerializable("airline") as Airline
		else
			if (arguments != null)
				airline = arguments?.getSerializable("airline") as Airline
	}

	override fun onSaveInstanceState(outState: Bundle) {
		super.onSaveInstanceState(outState)
		// Stored under the same key that onCreate reads back after recreation.
		outState.putSerializable("airline", airline)
	}


	override fun onStart() {
		super.onStart()

		activity?.let {
			AnalyticsManager.firebaseInstance?.setCurrentScreen(it, "Airline Details", "AirlineDetailsFragment")
		}

		(activity as MainActivity).showBottombar()

		// Lets content draw under the status bar; onViewCreated offsets the toolbar and header by
		// status_bar_height to match, and onStop resets both settings.
		activity!!.window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
		if (Build.VERSION.SDK_INT >= 21)
			activity!!.window.statusBarColor = resources.getColor(R.color.very_slightly_translucent_black)

		// Added on every start and removed in onStop, so restarts don't stack observers. A null
		// list is treated as empty, both progress bars are hidden, and the empty placeholder is
		// shown only when there are no flights.
		airlineDetailsViewModel?.airlineFlights?.observe(this, Observer { flights ->
			if (view == null)
				return@Observer

			val fs = flights ?: ArrayList()
			requireView().findViewById<ProgressBar>(R.id.progressbar).visibility = View.GONE
			adapter?.setModels(fs)
			// The RecyclerView listens to adAdapter, so the change is announced there.
			adAdapter!!.notifyDataSetChanged()

			if (fs.isEmpty()) requireView().findViewById<LinearLayout>(R.id.empty_recyclerview).visibility = View.VISIBLE else requireView().findViewById<LinearLayout>(R.id.empty_recyclerview).visibility = View.GONE
			requireView().findViewById<ProgressBar>(R.id.data_progressBar).visibility = View.GONE
			updateConstraints(requireView())
		})

		// The favorite lookup runs on the IO dispatcher; each branch hops back to the UI thread
		// and does nothing if the view is already gone.
		lifecycleScope.launch(Dispatchers.IO) {
			val favAirlines = MyFlightsDatabase.database.getFavoriteAirline().getAirlineWithId(airline!!.id)

			if (favAirlines != null){
				tracking = true
				activity?.runOnUiThread {
					if (view == null)
						return@runOnUiThread

					requireView().findViewById<CheckBox>(R.id.favorite_button).isChecked = true
				} }
			else {
				tracking = false
				activity?.runOnUiThread {
					if (view == null)
						return@runOnUiThread

					requireView().findViewById<CheckBox>(R.id.favorite_button).isChecked = false
				}
			}

		}

		// adAdapter already exists here because onViewCreated runs before onStart.
		if (App.inAppPurchaseManager.isSubbed || App.inAppPurchaseManager.isAdFree){
			adAdapter?.setShowAds(false)
		}
	}

	/**
	 * Attaches textView35 to the 24-hour or 12-hour guideline, so the board header columns match
	 * the device time format; run at view creation and after each flight update. Both START/END
	 * and LEFT/RIGHT links are set so either pair used by the layout lines up.
	 */
	private fun updateConstraints(view: View) {
		val constraintSet = ConstraintSet()

		val layout = view.findViewById<ConstraintLayout>(R.id.flightboard_header_root)
		constraintSet.clone(layout)
		val guidelineResid = if (DateUtils.is24HourFormat(context!!))
			R.id.guideline_24h_header
		else
			R.id.guideline_12h_header

		constraintSet.connect(R.id.textView35, ConstraintSet.START, guidelineResid, ConstraintSet.END)
		constraintSet.connect(R.id.textView35, ConstraintSet.LEFT, guidelineResid, ConstraintSet.RIGHT)
		constraintSet.applyTo(view.findViewById<ConstraintLayout>(R.id.flightboard_header_root))
	}


	override fun onStop() {
		super.onStop()
		// Reverts the layout flags and status bar color set in onStart.
		activity!!.window.decorView.systemUiVisibility = 0

		if (Build.VERSION.SDK_INT >= 21)
			activity!!.window.statusBarColor = resources.getColor(R.color.colorPrimaryDark)

		(activity as MainActivity).fixNavigationView()


		airlineDetailsViewModel?.let {
			it.airlineFlights.removeObservers(this)
			it.airlineCountry.removeObservers(this) }
	}

	override fun onCreateView(
		inflater: LayoutInflater, container: ViewGroup?,
		savedInstanceState: Bundle?
	): View? {
		return inflater.inflate(R.layout.airline_details_fragment, container, false)
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)

		//CONTROLS
		val websiteBtn = view.findViewById<Button>(R.id.details_website_button)
		val twitterBtn = view.findViewById<Button>(R.id.details_twitter_button)
		val infoBtn = view.findViewById<Button>(R.id.details_info_button)

		websiteBtn.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_public_black_24dp, 0, 0)
		twitterBtn.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_twiiter_actionbar, 0, 0)
		infoBtn.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_info_actionbar, 0, 0)

		//APL ITEMS
		var toolbar = view.findViewById<Toolbar>(R.id.toolbar)
		// The margin is applied only when the toolbar sits in a FrameLayout; otherwise it stays
		// where it is.
		val layoutParams: FrameLayout.LayoutParams? = toolbar.layoutParams as? FrameLayout.LayoutParams

		if (layoutParams != null)
			layoutParams.topMargin = MainActivity.status_bar_height

		// The header grows by the status bar height so the space drawn under the bar doesn't cut
		// into its content.
		var height = view.findViewById<ConstraintLayout>(R.id.airline_details_header_rootlayout).layoutParams.height
		view.findViewById<ConstraintLayout>(R.id.airline_details_header_rootlayout).layoutParams.height = height + MainActivity.status_bar_height
		view.findViewById<ConstraintLayout>(R.id.airline_details_header_rootlayout).invalidate()

		view.findViewById<TextView>(R.id.textView27).text = airline?.name
		view.findViewById<ImageView>(R.id.appBarBackground).setPadding(0, MainActivity.status_bar_height, 0,0)
		// For a logo "ABC" this looks up airline_logo_abc_300; getIdentifier returns 0 when
		// nothing matches, and then the background is left unset.
		var bgresource = resources.getIdentifier("airline_logo_${airline?.logo?.toLowerCase()}_300", "drawable", "com.flistholding.flightpluspremium");
		if (bgresource != 0){
			CrGraphicsManager.loadBitmap(bgresource, view.findViewById<ImageView>(R.id.appBarBackground))
		}

		//APP BAR
		(view.findViewById<TextView>(R.id.toolbarTitle)).text = airline?.name
		view.findViewById<ImageView>(R.id.back_arrow).setOnClickListener {
			val navController = Navigation.findNavController(view)
			navController.navigateUp()
		}

		val flightData = view.findViewById<ClippableConstraintView>(R.id.header_clip)
		val clippedViews = ArrayList<ClippableConstraintView>()
		clippedViews.add(flightData)

		updateConstraints(view)
		val flightboardHeaderElevation = view.findViewById<CardView>(R.id.flightboard_header_elevation)
		// 4dp and 0dp converted to pixels, the raised and resting card elevations.
		val elevationAmount = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4f, resources.displayMetrics).toInt()
		val elevationReset = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0f, resources.displayMetrics).toInt()

		// Runs on every app-bar scroll step: recolors toolbar icons and title, animates the board
		// header elevation, clips the header under the toolbar, and fades header parts.
		view.findViewById<AppBarLayout>(R.id.flight_details_appbarLayout).addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { appBarLayout, verticalOffset ->

			if (!isAdded || activity == null || getView() == null)
				return@OnOffsetChangedListener

			if (appBarLayout == null)
				return@OnOffsetChangedListener

			var mActionBarSize = 0
			val value = TypedValue()
			if (activity!!.theme.resolveAttribute(android.R.attr.actionBarSize, value, true)) {
				mActionBarSize = TypedValue.complexToDimensionPixelSize(
					value.data,
					resources.displayMetrics
				)
			}

			// Pixels left before full collapse. With a range of 600, an action bar of 56 and a
			// status bar of 24, offset -500 leaves 100, not under 80, so black; offset -540 leaves
			// 60, so white.
			val distanceFromToolbar = appBarLayout.totalScrollRange - Math.abs(verticalOffset)
			val shouldBeWhite = distanceFromToolbar < mActionBarSize + ((activity as MainActivity).statusBarHeight)
			val newColor = resources.getColor(if (shouldBeWhite) R.color.White else R.color.Black)

			requireView().findViewById<ImageView>(R.id.back_arrow).setColorFilter(newColor)
			requireView().findViewById<TextView>(R.id.toolbarTitle).setTextColor(newColor)

			// The favorite checkbox's button drawable gets the same color through SRC_IN, which
			// keeps its shape and replaces its color.
			val buttonDrawable = CompoundButtonCompat.getButtonDrawable(requireView().findViewById<CheckBox>(R.id.favorite_button))
			buttonDrawable?.setColorFilter(PorterDuffColorFilter(newColor, PorterDuff.Mode.SRC_IN))



			// Within 10px of full collapse the card animates from 0 to 4dp over 300ms, and back
			// when scrolled out again.
			if (appBarLayout.totalScrollRange - abs(verticalOffset) <= 10 && !elevated) {
				elevated = true
				val cardElevator = ObjectAnimator.ofFloat(flightboardHeaderElevation, "cardElevation", elevationReset.toFloat(), elevationAmount.toFloat())
				cardElevator.duration = 300
				cardElevator.start()
			} else
				if (appBarLayout.totalScrollRange - abs(verticalOffset) > 10 && elevated) {
					elevated = false
					val cardElevator = ObjectAnimator.ofFloat(flightboardHeaderElevation, "cardElevation", elevationAmount.toFloat(), elevationReset.toFloat())
					cardElevator.duration = 300
					cardElevator.start()
				}
			// Hides the part of the header that slides under the toolbar. With toolbar y 24 and
			// height 56 and the view at y 50, shownTopSpace is 56 - 26 = 30, so its top 30px are
			// clipped.
			for (constraintView in clippedViews) {
				if (constraintView.y <= toolbar.y + toolbar.height) {
					val shownTopSpace = toolbar.height - (constraintView.y - toolbar.y).toInt()
					constraintView.setClipRect(Rect(0, shownTopSpace, constraintView.width, constraintView.height))
				} else {
					constraintView.setClipRect(null)
				}
			}

			if (Math.abs(verticalOffset) < 0)
				return@OnOffsetChangedListener

			//Alpha
			val offsetAlpha = (Math.abs(verticalOffset) - 0).toFloat()
			val scrollRange = (appBarLayout.totalScrollRange + 0).toFloat()

			// Header children fade out by half the scroll range, the first child by the full
			// range; with range 600 and offset 150, alpha is 0.5 and toolbarAlpha 0.75.
			val alpha = (1f - offsetAlpha / (scrollRange.times(0.5f)))
			val toolbarAlpha = (1f - offsetAlpha / (scrollRange.times(1f)))

			val head = appBarLayout.findViewById<ConstraintLayout>(R.id.airline_details_header_rootlayout)
				?: return@OnOffsetChangedListener
			val childCount = head.childCount
			for (i in 0 until childCount) {
				val id = head.getChildAt(i).id

				// header_clip, the background image and view2 are skipped because they are clipped
				// or faded elsewhere.
				if (id != R.id.header_clip && id != R.id.appBarBackground && id != R.id.view2)
					head.getChildAt(i).alpha = if (i == 0) toolbarAlpha else alpha
			}

			//Fade the header content out and the toolbar title in
			val offsetAlphaBack = (abs(verticalOffset) - 300).toFloat()
			var scrollRangeBack = appBarLayout.totalScrollRange
			scrollRangeBack -= 300
			val alphaBack = offsetAlphaBack / (scrollRangeBack.times(0.5f))

			view.findViewById<ConstraintLayout>(R.id.view2).alpha = 1f - alphaBack
			view.findViewById<TextView>(R.id.toolbarTitle).alpha = alphaBack
		})

        //FLIGHT BOARD
        val recyclerView = view.findViewById<RecyclerView>(R.id.airlineRecyclerview)
		adapter = AirportFlightBoardAdapter(AirportFlightBoardAdapter.Mode.ArrivalDeparture)
		adAdapter = NativeAdAdapter(adapter!!, R.layout.native_ad_flightboards, 2, 6, false)

		// Stable ids are set on both the wrapped and the wrapping adapter.
		adapter?.setHasStableIds(true)
		adAdapter?.setHasStableIds(true)

		recyclerView.adapter = adAdapter
		recyclerView.setHasFixedSize(true)
		recyclerView.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)

		view.findViewById<ProgressBar>(R.id.data_progressBar).visibility = View.VISIBLE
		// Results arrive in airlineFlights, where the onStart observer hides this progress bar.
		SearchFlightsCompanion.getFlightResultsForAirline(airline!!.id, airlineDetailsViewModel!!.airlineFlights)

		//GET AIRLINE COUNTRY
		 lifecycleScope.launch (Dispatchers.IO){
			// Skipped when the airline or its country name is null; postValue is used because this
			// runs on an IO thread.
			airline?.let { activity ->
				 activity.countryname?.let { countryName ->
					airlineDetailsViewModel?.airlineCountry?.postValue(StaticFlightInfoDatabase.database.countryDao().getCountryByCountryName(countryName)) } } }

		//GET LOGO
		val color = resources.getColor(R.color.details_action_button_icon_color)
		// Index 1 is the top drawable, the slot set with setCompoundDrawablesWithIntrinsicBounds
		// above.
		DrawableCompat.setTint(infoBtn.compoundDrawables[1], color)
		view.findViewById<Button>(R.id.details_info_button).setOnClickListener {
			// The logo's resource id goes to the popup as a string, "0" when no drawable matches.
			val n = resources.getIdentifier("airline_logo_${airline?.logo?.toLowerCase()}_300", "drawable", "com.flistholding.flightpluspremium")
			val popup = SimplePopup.createInstance(getString(R.string.dictionary_airline), airline?.name, airline?.summary, n.toString())
			popup.show(fragmentManager!!, "DescriptionPopup")
		}

		DrawableCompat.setTint(websiteBtn.compoundDrawables[1], color)
		view.findViewById<Button>(R.id.details_website_button).setOnClickListener {
			// Opens the airline website with whatever app handles ACTION_VIEW for the URL.
			val i = Intent(Intent.ACTION_VIEW, Uri.parse(airline?.website))
			i.flags = Intent.FLAG_ACTIVITY_NEW_TASK
			startActivity(i)
		}

		DrawableCompat.setTint(twitterBtn.compoundDrawables[1], color)
		view.findViewById<Button>(R.id.details_twitter_button).setOnClickListener {
			val fragment = AirlineTwitterFragment.createInstance(airline!!)
			fragment.show(fragmentManager!!, "TwitterFragment")
		}

		view.findViewById<CheckBox>(R.id.favorite_button).setOnClickListener {
			// Runs the database writes through AsyncHelper. Removing a favorite also clears
			// gradientStyle, and the airline is then written back to the static airline table in
			// both cases before tracking flips.
			AsyncHelper.run {
				airline?.let{airline ->

					if (tracking) {
						MyFlightsDatabase.database.getFavoriteAirline().deleteAirline(airline)
						airline.gradientStyle = null
					}else {
						MyFlightsDatabase.database.getFavoriteAirline().insertAirline(airline) }

					val airlineDao = StaticFlightInfoDatabase.database.airlineDao()
					airlineDao.updateAirline(airline)
					tracking = !tracking
				} }
		}

		// The info and Twitter buttons are shown only when there is a summary or a non-empty
		// Twitter handle.
		view.findViewById<Button>(R.id.details_info_button).visibility = if (airline?.summary != null) View.VISIBLE else View.GONE
		view.findViewById<Button>(R.id.details_twitter_button).visibility = if (airline?.twitter != null && airline?.twitter?.length != 0) View.VISIBLE else View.GONE


		//LISTENERS
		ItemClickSupport.addTo(recyclerView).setOnItemClickListener(object : ItemClickSupport.OnItemClickListener {
			override fun onItemClicked(recyclerView: RecyclerView, position: Int, v: View) {
				// Maps the list position past ad rows to the flight adapter's index; ad rows give
				// no flight and do nothing.
				val flight = adapter?.getFlightAtPosition(adAdapter!!.getChildPosition(position))
				flight?.let {
					val bundle = Bundle()
					bundle.putString("flightId", it.flightId)
					bundle.putSerializable("flight", it)
					// Tells the details screen which screen opened it.
					bundle.putString("previous_screen", "Airline Details")
					Navigation.findNavController(view).navigate(R.id.action_global_flightDetailsV2Fragment, bundle) } }
		})
	}





	override fun refresh() {
		// Ads are shown only when the user is neither subscribed nor ad-free.
		adAdapter?.setShowAds(App.inAppPurchaseManager.isAdFree == false && App.inAppPurchaseManager.isSubbed == false)
	}

	companion object {
		/**
		 * Sets the field directly instead of arguments, so the airline survives recreation only
		 * through onSaveInstanceState.
		 */
		fun createInstance(airline: Airline): AirlineDetailsFragment {
			val airlineDetailsFragment = AirlineDetailsFragment()
			airlineDetailsFragment.airline = airline
			return airlineDetailsFragment
		}
	}
}
