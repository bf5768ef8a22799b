/*
 * Shows one airport's detail screen: a collapsing header with photo, name, local clock and
 * weather, buttons for info, website, navigation and terminal maps, a favourite toggle, and a
 * tabbed flight board in a ViewPager. The airport and its maps come from the arguments on first
 * creation and from the saved bundle after recreation, and onSaveInstanceState writes them back.
 * onViewCreated wires the views and starts the weather fetch in the background, while onStart and
 * onStop pair up to register the time receiver, switch the window to a translucent full-screen
 * status bar and back, and reload the favourite state. An AppBarLayout offset listener drives the
 * header elevation, button clipping and fades during scrolling, and refresh forwards to the pager
 * pages that implement RefreshListener.
 */
package com.cysanor.theflighttracker.features.airportdetails

import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Rect
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.graphics.drawable.DrawableCompat
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.Navigation
import androidx.viewpager.widget.ViewPager

import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.tabs.TabLayout
import com.cysanor.framework.core.async.AsyncHelper
import com.cysanor.framework.core.async.SyncHelper
import com.cysanor.framework.core.graphics.CrGraphicsManager
import com.cysanor.impalaanalyticsframework.AnalyticsManager
import com.cysanor.theflighttracker.R
import com.cysanor.theflighttracker.activities.MainActivity
import com.cysanor.theflighttracker.database.MyFlightsDatabase
import com.cysanor.theflighttracker.database.StaticFlightInfoDatabase
import com.cysanor.theflighttracker.database.models.Airport
import com.cysanor.theflighttracker.database.models.TerminalMap
import com.cysanor.theflighttracker.features.flightdetails.WeatherViewHolder
import com.cysanor.theflighttracker.shared.fragments.RefreshListener
import com.cysanor.theflighttracker.shared.fragments.SimplePopup
import com.cysanor.theflighttracker.shared.view.ClippableConstraintView
import com.cysanor.theflighttracker.util.DateUtils
import com.cysanor.weatherframework.bll.WeatherApi
import com.cysanor.weatherframework.models.CurrentCondition

import org.threeten.bp.ZoneId
import org.threeten.bp.ZonedDateTime
import org.threeten.bp.format.DateTimeFormatter

class AirportDetailsFragment : androidx.fragment.app.Fragment(), RefreshListener {
    /**
     * Most of the fragment dereferences this with !!, so it must be set before onCreate through
     * createInstance, the arguments or the saved state.
     */
    var airport: Airport? = null
    /**
     * Null or empty hides the terminal maps button; otherwise the list is passed on unchanged to
     * the maps destination.
     */
    var maps: ArrayList<TerminalMap>? = null
    var airportDetailsViewModel: AirportDetailsViewModel? = null
    var adapter: AirportFlightBoardAdapter? = null
    var weatherWidgetView: ViewGroup? = null
    var airportViewPagerAdapter: AirportViewPagerAdapter? = null
    /**
     * Remembers whether the flight board header card is currently raised, so the elevation
     * animation starts only on a change of state rather than on every offset callback.
     */
    internal var elevated: Boolean = false
    /**
     * Mirrors whether the airport is in the favourites table; onStart sets it from a query and the
     * favourite click handler flips it after writing to the database.
     */
    private var tracking: Boolean = false


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A saved bundle takes precedence over the arguments; its airport entry uses a plain cast,
        // so the bundle is expected to contain it.
        if (savedInstanceState != null) {
            airport = savedInstanceState.getSerializable("airport") as Airport
            maps = savedInstanceState.getSerializable("maps") as? ArrayList<TerminalMap>


        } else if ( arguments != null ) {
            airport = arguments?.getSerializable("airport") as? Airport
            maps = arguments?.getSerializable("maps") as? ArrayList<TerminalMap>

        }

        // Scoped to this fragment; onStop removes this fragment's observers from its location
        // data.
        airportDetailsViewModel = ViewModelProviders.of(this).get(AirportDetailsViewModel::class.java)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putSerializable("airport", airport)
        outState.putSerializable("maps", maps)

    }

    override fun onStart() {
        super.onStart()
        (this.activity as MainActivity).showBottombar()
        // Registered here and unregistered in onStop, so the local clock is only updated while the
        // fragment is started.
        this.activity!!.registerReceiver(m_timeChangedReceiver, s_intentFilter)

        activity?.let {
            AnalyticsManager.firebaseInstance?.setCurrentScreen(it, "Airport Details", "AirportDetailsFragment")
        }


        val window = this.activity!!.window
        val decorView = window.decorView
        // Lets content draw under the status bar; onViewCreated adds the status bar height to the
        // toolbar margin and header heights to make room for it.
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.statusBarColor = this.resources.getColor(R.color.very_slightly_translucent_black)
        }

        // When returning from the back stack the view already exists, so the header constraints
        // are re-applied in case the 12/24-hour setting changed meanwhile.
        if(view != null) {
            updateConstraints(this.view!!)
        }


        // The favourites lookup runs off the UI thread; each branch posts the checkbox update back
        // to the UI thread and re-checks attachment because the fragment may have been removed
        // while the query ran.
        AsyncHelper.run {
            if (isAdded && activity != null) {
                if (MyFlightsDatabase.getDatabase().favoriteAirport.getAirportWithId(airport!!.id) != null) {
                    tracking = true
                    activity!!.runOnUiThread {
                        if (!isAdded || activity == null || view == null) return@runOnUiThread

                        view!!.findViewById<CheckBox>(R.id.favorite_button).isChecked = true
                    }
                } else {
                    tracking = false
                    activity!!.runOnUiThread {
                        if (!isAdded || activity == null || view == null) return@runOnUiThread

                        view!!.findViewById<CheckBox>(R.id.favorite_button).isChecked = false
                    }
                }
            }
        }
    }

    override fun onStop() {
        super.onStop()
        this.activity!!.unregisterReceiver(m_timeChangedReceiver)

        // Undoes what onStart changed: default system UI flags and the regular status bar colour.
        val window = this.activity!!.window
        val decorView = window.decorView
        decorView.setSystemUiVisibility(0)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.statusBarColor = resources.getColor(R.color.colorPrimaryDark)
        }

        (this.activity as MainActivity).fixNavigationView()
        airportDetailsViewModel!!.locationLiveData.removeObservers(this)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        val tabLayout = view?.findViewById<TabLayout>(R.id.airport_details_flightboard_tablayout)
        // Detaches the tab layout from the pager and clears the adapter's context once the view is
        // destroyed; onViewCreated builds a new adapter next time.
        tabLayout?.setupWithViewPager(null)

        airportViewPagerAdapter?.context = null
        airportViewPagerAdapter = null
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val v = inflater.inflate(R.layout.airport_details_fragment, container, false)


        return v
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val toolbar = view.findViewById<View>(R.id.toolbar)
        var lparams = toolbar.layoutParams as FrameLayout.LayoutParams
        // Pushes the toolbar below the status bar, since the layout is drawn full-screen behind
        // it.
        lparams.topMargin = MainActivity.status_bar_height

        val rootLayout = view.findViewById<View>(R.id.airport_details_header_rootlayout)
        lparams = rootLayout.layoutParams as FrameLayout.LayoutParams
        val h = lparams.height
        lparams = view.findViewById<View>(R.id.airport_details_header_rootlayout).layoutParams as FrameLayout.LayoutParams
        // Grows the header by the status bar height, e.g. a 200 px header with a 63 px status bar
        // becomes 263 px, keeping its content below the bar.
        lparams.height = h + MainActivity.status_bar_height
        view.findViewById<View>(R.id.airport_details_header_rootlayout).invalidate()

        view.findViewById<TextView>(R.id.textView27).text = airport!!.name

        //Setup up overlay for transparent status bars
        var lparams2 = view.findViewById<View>(R.id.airport_details_overlay).layoutParams
        val h2 = lparams2.height
        // The overlay likewise grows by the activity's status bar height so the transparent status
        // bar has a backdrop.
        lparams2.height = h2 + (this.activity as MainActivity).statusBarHeight
        view.findViewById<View>(R.id.airport_details_overlay).layoutParams = lparams2

        val appBarBackground = view.findViewById<ImageView>(R.id.appBarBackground)

        val toolbarTitle = view.findViewById<TextView>(R.id.toolbarTitle)
        toolbarTitle.text = airport!!.name


        // These ids are also skipped by the scroll listener's fade loop, so the action buttons
        // keep full opacity while the header fades.
        val buttons = ArrayList<Int>()
        buttons.add(R.id.details_info_button)
        buttons.add(R.id.details_website_button)
        buttons.add(R.id.details_direction_button)
        buttons.add(R.id.button2)

        val infoButton = view.findViewById<View>(buttons[0]) as Button
        val siteButton = view.findViewById<View>(buttons[1]) as Button
        val directionButton = view.findViewById<View>(buttons[2]) as Button
        val mapButton = view.findViewById<View>(buttons[3]) as Button

        infoButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_info_actionbar, 0, 0)
        siteButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_public_black_24dp, 0, 0)
        directionButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_navigation_actionbar, 0, 0)
        mapButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_map_actionbar, 0, 0)

        val headerButtons = view.findViewById<ClippableConstraintView>(R.id.header_clip)
        updateConstraints(view)

        val elevatedView = view.findViewById<CardView>(R.id.flightboard_header_elevation)
        // Converts 4 dp to pixels for the raised state, e.g. 8 px on a screen with density 2; the
        // start value is 0.
        val elevationEnd = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4f, resources.displayMetrics)
        val elevationStart = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0f, resources.displayMetrics)

        // Reacts to each AppBarLayout offset change: raises or lowers the header card near full
        // collapse, clips the action buttons under the toolbar, and fades header children and the
        // toolbar title by how far the bar has scrolled.
        class HeaderScrollListener : AppBarLayout.OnOffsetChangedListener {

            val scrollRangeAnimationStart = 0

            override fun onOffsetChanged(appBarLayout: AppBarLayout?, verticalOffset: Int) {
                if (appBarLayout == null) return
                if (!isAdded || activity == null || this@AirportDetailsFragment.view == null) return

                var scrollRange = appBarLayout.totalScrollRange
                // Pixels left before the bar is fully collapsed: with a range of 500, an offset of
                // -495 leaves 5, which is within 10, so the card is raised; an offset of -480
                // leaves 20 and lowers it again.
                val invertedOffsetDistance = scrollRange - Math.abs(verticalOffset)
                if (invertedOffsetDistance <= 10 && !elevated) {
                    elevated = true
                    val elevation = ObjectAnimator.ofFloat(elevatedView, "cardElevation", elevationStart, elevationEnd)
                    elevation.duration = 300
                    elevation.start()
                } else if (scrollRange - Math.abs(verticalOffset) > 10 && elevated) {
                    elevated = false
                    val elevation = ObjectAnimator.ofFloat(elevatedView, "cardElevation", elevationEnd, elevationStart)
                    elevation.duration = 300
                    elevation.start()
                }

                //Clip the header buttons where they slide under the toolbar
                if (headerButtons.getY() <= toolbar.getY() + toolbar.getHeight()) {
                    val rectTop: Int = toolbar.getHeight() - (headerButtons.getY() - toolbar.getY()).toInt()
                    headerButtons.setClipRect(Rect(0, rectTop, headerButtons.getWidth(), headerButtons.getHeight()))
                } else
                    headerButtons.setClipRect(null)

                run {
                    if (Math.abs(verticalOffset) < scrollRangeAnimationStart) return

                    val startInterpolation = Math.abs(verticalOffset) - scrollRangeAnimationStart
                    val mStartMultiplier = 0.50f
                    // mAlpha fades over half the scroll range and mAlphaTE over the whole: with
                    // range 400 and offset 100, mAlpha is 1 - 100/200 = 0.5 and mAlphaTE is 1 -
                    // 100/400 = 0.75.
                    val mAlpha = 1 - startInterpolation / ((scrollRange + scrollRangeAnimationStart) * mStartMultiplier)
                    val mAlphaTE = 1 - startInterpolation / ((scrollRange + scrollRangeAnimationStart) * 1.00f)

                    val root = appBarLayout.findViewById<ConstraintLayout>(R.id.airport_details_header_rootlayout)
                    for (i in 0 until root.childCount) {
                        val id = root.getChildAt(i).id
                        if (id == R.id.header_clip || id == R.id.appBarBackground || id == R.id.view2 || buttons.contains(root.getChildAt(i).id)) continue

                        // The first child of the header root gets the slower fade; the others get
                        // the faster one.
                        root.getChildAt(i).setAlpha(if (i == 0) mAlphaTE else mAlpha)
                    }

                    val rangeAnimationStart = 300
                    scrollRange -= rangeAnimationStart
                    val time = Math.abs(verticalOffset) - rangeAnimationStart
                    val endTimeMultiplier = 0.5f
                    // The second fade starts 300 px into the scroll over half the remaining range:
                    // with range 700 the remainder is 400, and an offset of 500 gives 200 / 200 =
                    // 1, so the shadows reach alpha 0 while the toolbar title reaches alpha 1.
                    val fraction = time / (scrollRange * endTimeMultiplier)
                    val alpha = 1 - fraction

                    view.findViewById<View>(R.id.view2).alpha = alpha
                    view.findViewById<View>(R.id.favorite_button_shadow).alpha = alpha
                    view.findViewById<View>(R.id.back_arrow_shadow).alpha = alpha
                    view.findViewById<View>(R.id.toolbarTitle).alpha = fraction
                }
            }
        }

        if (!TextUtils.isEmpty(airport!!.country_id)) {
            // Builds a drawable name from "flag_" and the lower-cased country id and looks up its
            // resource id in this app's package.
            val countryName = "flag_" + airport!!.country_id!!.toLowerCase()
            this.context!!.resources.getIdentifier(countryName, "drawable", this.context!!.applicationContext.packageName)
        }

        val airportClassification = airport!!.classification!!
        //image header//
        var uri: String? = null
        // Airports with classification 2 or lower load their own header image by id; all others
        // load a shared generic image. The classification must be non-null.
        if (airportClassification <= 2) {
            uri = "http://assets.flightdata.example/assets/v0/metadata/airport/ipad/" + airport!!.id + "_" + 1 + ".jpg"
        } else {
            uri = "http://assets.flightdata.example/assets/v0/metadata/airport/ipad/unknown" + "_" + 2 + ".jpg"
        }

        CrGraphicsManager.loadBitmap(uri, appBarBackground)

        (view.findViewById(R.id.flight_details_appbarLayout) as AppBarLayout).addOnOffsetChangedListener(HeaderScrollListener())

        //Back arrow navigates up
        view.findViewById<ImageView>(R.id.back_arrow).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                Navigation.findNavController(view).navigateUp()
            }
        })

        val tabLayout = view.findViewById<TabLayout>(R.id.airport_details_flightboard_tablayout)

        val viewPager = view.findViewById<ViewPager>(R.id.airportflightboard)
        tabLayout.setupWithViewPager(viewPager)



        val context = context!!



        // The adapter gets the child fragment manager, so the flight board pages are nested inside
        // this fragment.
        airportViewPagerAdapter = AirportViewPagerAdapter(context, childFragmentManager, airport!!.id)
        viewPager.adapter = airportViewPagerAdapter


        //Colour icons
        val color = resources.getColor(R.color.details_action_button_icon_color)

        // The info button is only offered when there is a summary to show.
        if(airport?.summary != null) {
            infoButton.visibility = View.VISIBLE
        } else {
            infoButton.visibility = View.GONE
        }

        //INFO Button
        DrawableCompat.setTint(infoButton.compoundDrawables[1], color)
        view.findViewById<Button>(R.id.details_info_button).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // The popup reuses the header image URI chosen above.
                val popup = SimplePopup.createInstance(
                        getString(R.string.dictionary_airport),
                        airport?.name,
                        airport?.summary,
                        uri)
                popup.show(fragmentManager!!, "DescriptionPopup")
            }
        })



        // Builds a navigation URI from the coordinates, e.g. "google.navigation:q=52.3,4.7", and
        // restricts the intent to the maps app package.
        val uri2 = Uri.parse("google.navigation:q=" + airport!!.latitude + ',' + airport!!.longitude)

        val mapIntent = Intent(Intent.ACTION_VIEW, uri2)
        mapIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        mapIntent.setPackage("com.google.android.apps.maps")

        // The direction button is hidden when no activity can handle the intent; the click handler
        // checks again, since installed apps can change while the screen is open.
        view.findViewById<View>(R.id.details_direction_button).visibility = if ((mapIntent.resolveActivity(activity!!.packageManager) == null)) View.GONE else View.VISIBLE


        //Colour button
        val infoButton1 = view.findViewById<Button>(R.id.details_direction_button)
        DrawableCompat.setTint(infoButton1.compoundDrawables[1], color)

        view.findViewById<View>(R.id.details_direction_button).setOnClickListener { v ->
            if (mapIntent.resolveActivity(activity!!.packageManager) != null) {
                startActivity(mapIntent)
            }
        }

        // No website means no button; otherwise a click opens the address in any handler of
        // ACTION_VIEW.
        if (airport!!.website == null) {
            view.findViewById<Button>(R.id.details_website_button).visibility = View.GONE
        }

        val infoButton2 = view.findViewById<Button>(R.id.details_website_button)
        DrawableCompat.setTint(infoButton2.compoundDrawables[1], color)

        view.findViewById<View>(R.id.details_website_button).setOnClickListener { v ->
            val airport = airport

            val uri3 = Uri.parse(airport!!.website)

            val intent = Intent(Intent.ACTION_VIEW, uri3)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(intent)
        }

        // The terminal maps button is hidden both for a null list and for an empty one.
        if (maps != null) {
            if (maps!!.size == 0) {
                view.findViewById<View>(R.id.button2).visibility = View.GONE
            }
        } else {
            view.findViewById<View>(R.id.button2).visibility = View.GONE
        }

        val infoButton3 = view.findViewById<Button>(R.id.button2)
        DrawableCompat.setTint(infoButton3.compoundDrawables[1], color)

        view.findViewById<View>(R.id.button2).setOnClickListener { v ->
            val args = Bundle()
            args.putSerializable("maps", maps)
            Navigation.findNavController(view).navigate(R.id.action_airportDetailsFragment_to_terminalMapsFragment, args)
        }


        view.findViewById<CheckBox>(R.id.favorite_button).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // Runs on a background thread: removing a favourite clears its gradient style, and
                // in both cases the airport row in the static database is updated before tracking
                // is flipped. The checkbox itself toggles visually on click.
                AsyncHelper.run{
                    if (tracking) {
                        MyFlightsDatabase.getDatabase().favoriteAirport.deleteAirport(airport!!)
                        airport!!.gradientStyle = null
                    } else {
                        MyFlightsDatabase.getDatabase().favoriteAirport.insertAirport(airport!!)
                    }
                    StaticFlightInfoDatabase.getDatabase().airportDao().updateAirport(airport!!)

                    tracking = !tracking
                }
            }
        })


        // Formats the airport's local time, e.g. "Mon 14:05" with the 24-hour setting or "Mon
        // 02:05 PM" without it; the zone comes from the airport's timezone name, which must be
        // non-null.
        val formatter = DateTimeFormatter.ofPattern("EEE")
        val formatter2 = DateTimeFormatter.ofPattern(if (DateUtils.is24HourFormat(context)) "HH:mm" else "hh:mm a")
        val time = ZonedDateTime.now(ZoneId.of(airport!!.timezone!!.name!!))

        view.findViewById<TextView>(R.id.textView11).text = formatter.format(time) + " " + formatter2.format(time)


        // Fetches the current weather synchronously on a background thread, then binds it inside
        // SyncHelper.run after re-checking attachment; with no result it binds "unknown", 0.0 and
        // night.
        AsyncHelper.run {
            if ( ! isAdded || activity == null || this@AirportDetailsFragment.view == null ) return@run

            val weather: CurrentCondition? = WeatherApi.getCurrentConditionForLatLngSync(airport!!.latitude!!.toDouble(), airport!!.longitude!!.toDouble(), "Hoi")

            SyncHelper.run{
                if ( ! isAdded || activity == null || this@AirportDetailsFragment.view == null ) return@run

                val weatherVH = WeatherViewHolder(this@AirportDetailsFragment.view!!.findViewById(R.id.airport_local_time))

                if ( weather != null )
                    weatherVH.bindWeather(weather.weatherCode, weather.temperature, weather.isNight)
                else
                    weatherVH.bindWeather("unknown", 0.0, true)
            }
        }
    }

    /**
     * Attaches textView35 to the 24-hour or the 12-hour guideline, following the device clock
     * format, by cloning the header's current constraints, changing both horizontal anchors and
     * applying them back.
     */
    private fun updateConstraints(view: View) {
        val constraints = ConstraintSet()
        constraints.clone(view.findViewById<ConstraintLayout>(R.id.flightboard_header_trueroot))

        val guideline = if (DateUtils.is24HourFormat(context!!)) R.id.guideline_24h_header else R.id.guideline_12h_header

        constraints.connect(R.id.textView35, ConstraintSet.LEFT, guideline, ConstraintSet.RIGHT, 0)
        constraints.connect(R.id.textView35, ConstraintSet.START, guideline, ConstraintSet.END, 0)

        constraints.applyTo(view.findViewById<ConstraintLayout>(R.id.flightboard_header_trueroot))
    }

    /**
     * Keeps the local clock label current; the shared filter delivers time tick, time zone change
     * and time set broadcasts, but only the tick action rewrites the label.
     */
    @SuppressLint("SimpleDateFormat")
    private val m_timeChangedReceiver: BroadcastReceiver = object : BroadcastReceiver() {

        override fun onReceive(context: Context, intent: Intent?) {
            // Please update UI elements here.
            if(intent != null && isAdded && view != null && activity != null) {
                val action = intent.action!!

                when {
                    "android.intent.action.TIME_TICK".equals(action, ignoreCase = true) -> {

                        // Set up date formatter
                        val dateFormatter1: DateTimeFormatter
                        val dateFormatter2: DateTimeFormatter
                        dateFormatter1 = DateTimeFormatter.ofPattern("EEE")
                        dateFormatter2 = DateTimeFormatter.ofPattern(if (DateUtils.is24HourFormat(context)) "HH:mm" else "hh:mm a")

                        // Recomputes the time in the airport's zone on each tick, using the same
                        // patterns as onViewCreated.
                        val time = ZonedDateTime.now(ZoneId.of(airport!!.timezone!!.name!!))

                        val airportTime: TextView = view?.findViewById<TextView>(R.id.textView11)!!
                        airportTime.text = dateFormatter1.format(time) + " " + dateFormatter2.format(time)
                    }
                }
            }
        }
    }

    /**
     * Only pager pages that were stored by the adapter and implement RefreshListener are
     * refreshed; a detached fragment does nothing.
     */
    override fun refresh() {
        if(!isAdded || activity == null) return

        airportViewPagerAdapter?.storedFragments?.forEach {
            if (it is RefreshListener) {
                it.refresh()
            }
        }
    }

    companion object {
        val TAG = "DescriptionPopup"
        /**
         * Built once per process in the initializer and shared by every instance when registering
         * the receiver.
         */
        var s_intentFilter = IntentFilter()
        init {
            s_intentFilter.addAction(Intent.ACTION_TIME_TICK)
            s_intentFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED)
            s_intentFilter.addAction(Intent.ACTION_TIME_CHANGED)
        }

        /**
         * Sets the fields directly rather than through arguments; onSaveInstanceState then keeps
         * them across recreation. A non-null maps list is cast, so it is expected to be an
         * ArrayList.
         */
        fun createInstance(airport: Airport, maps: List<TerminalMap>?): AirportDetailsFragment {
            val details = AirportDetailsFragment()
            details.airport = airport

            if ( maps != null) {
                details.maps = maps as ArrayList<TerminalMap>?
            }
            return details
        }

    }
}
