package com.cysanor.theflighttracker.activities

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.navigation.findNavController
import androidx.preference.PreferenceManager

import com.cysanor.framework.core.async.AsyncHelper
import com.cysanor.framework.core.popups.PopupManager
import com.cysanor.framework.core.social.rating.ReviewManager
import com.cysanor.privacy.PrivacyManager
import com.cysanor.theflighttracker.R
import com.cysanor.theflighttracker.database.models.Airline
import com.cysanor.theflighttracker.database.models.Airport
import com.cysanor.theflighttracker.features.search.AirlineSelectionListener
import com.cysanor.theflighttracker.features.search.AirportSelectionListener
import com.cysanor.theflighttracker.features.subscription.SubscriptionAlertPopup
import com.cysanor.theflighttracker.util.SoftKeyboardState
import com.cysanor.theflighttracker.util.TapTargetHelper
import com.google.android.material.bottomnavigation.BottomNavigationView

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * The app's only activity: a navigation host over the bottom tabs Search, My Flights, Airports,
 * Airlines and Settings. The Search and My Flights tabs are the menu items nav_search and
 * nav_myflights; their screens are the destinations nav_search and myFlightsListFragment. Airports
 * (listPickerAirportFragment), Airlines (listPickerAirlineFragment) and Settings
 * (settingsPreferenceFragment) have the same id for both.
 */
class MainActivity : AppCompatActivity(), AirlineSelectionListener, AirportSelectionListener {

    companion object {
        var status_bar_height: Int = 0

        private val tabDestinations = mapOf(R.id.nav_myflights to R.id.myFlightsListFragment)
    }

    var widgetConfigMode: Boolean = false
    val isWidgetConfigMode: Boolean
        get() = widgetConfigMode

    var softKeyboardState: SoftKeyboardState? = null

    val statusBarHeight: Int
        get() {
            val id = resources.getIdentifier("status_bar_height", "dimen", "android")
            return if (id > 0) resources.getDimensionPixelSize(id) else 0
        }

    private val navigationView: BottomNavigationView
        get() = findViewById(com.flistholding.flightpluspremium.R.id.navigation)

    private val betaFeedbackButton: View
        get() = findViewById(com.flistholding.flightpluspremium.R.id.beta_feedback)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        status_bar_height = statusBarHeight
        softKeyboardState = SoftKeyboardState(this)

        navigationView.setOnNavigationItemSelectedListener { item ->
            val navController = findNavController(com.flistholding.flightpluspremium.R.id.fragment_container)
            val destination = tabDestinations[item.itemId] ?: item.itemId
            if (navController.currentDestination?.id != destination && navController.graph.findNode(destination) != null) {
                navController.popBackStack(navController.graph.startDestination, false)
                if (destination != navController.graph.startDestination) navController.navigate(destination)
            }
            true
        }
        betaFeedbackButton.setOnClickListener(FeedbackClickListener(this))
        PreferenceManager.getDefaultSharedPreferences(this).registerOnSharedPreferenceChangeListener(AdsConsentListener)

        if (savedInstanceState == null) {
            PrivacyManager.handleConsentIfNeeded(supportFragmentManager, this)
            lifecycleScope.launch(Dispatchers.IO) { selectStartTab(navigationView) }
        }
    }

    override fun onResume() {
        super.onResume()
        countLaunch()
    }

    /**
     * The app coming to the front counts as a launch, except the return from a system permission
     * dialog (whose callers set dontCountLaunchesUntilNextLaunch). The popups whose own rules are met
     * are queued, and PopupManager shows the first of them.
     */
    private fun countLaunch() {
        ReviewManager.incrementLaunchCounter(this)
        if (ReviewManager.shouldShowReviewRequestDialog(this)) {
            ReviewManager.queueRequestDialog(getString(R.string.app_name), R.string.review_request_message, packageName)
        }
        if (SubscriptionAlertPopup.dontCountLaunchesUntilNextLaunch) {
            SubscriptionAlertPopup.dontCountLaunchesUntilNextLaunch = false
        } else {
            SubscriptionAlertPopup.showPopup(this)
        }
        PopupManager.showPopup(this)
    }

    override fun onDestroy() {
        PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(AdsConsentListener)
        super.onDestroy()
    }

    /**
     * Selects the tab of a destination (a tab's menu item id or its screen's destination id).
     */
    fun selectTab(id: Int) {
        navigationView.selectedItemId = tabDestinations.entries.firstOrNull { it.value == id }?.key ?: id
    }

    fun showBottombar() {
        navigationView.visibility = View.VISIBLE
    }

    fun hideBottombar() {
        navigationView.visibility = View.GONE
    }

    /**
     * Clears the inset padding that a screen drawing under the status bar leaves on the bottom bar.
     */
    fun fixNavigationView() {
        navigationView.setPadding(0, 0, 0, 0)
        navigationView.requestLayout()
    }

    /** The badge of the tab at this position in the bottom bar (1 is My Flights). */
    fun addBadgeToBottombar(index: Int) {
        navigationView.getOrCreateBadge(navigationView.menu.getItem(index).itemId).isVisible = true
    }

    fun removeBadgeFromBottombar(index: Int) {
        navigationView.removeBadge(navigationView.menu.getItem(index).itemId)
    }

    /**
     * Keeps the beta feedback button above the bottom bar, or near the screen's edge while the bar is
     * hidden.
     */
    fun setBetaFeedbackButtonMargin(bottomBarHidden: Boolean) {
        val margin = resources.getDimensionPixelSize(
            if (bottomBarHidden) R.dimen.beta_feedback_margin else R.dimen.beta_feedback_margin_bottombar
        )
        (betaFeedbackButton.layoutParams as ViewGroup.MarginLayoutParams).bottomMargin = margin
        betaFeedbackButton.requestLayout()
    }

    fun processIntent(intent: Intent) {
        lifecycleScope.launch(Dispatchers.IO) { MainActivityProcessIntentCoroutine(this@MainActivity, intent)() }
    }

    /** The flight of a notification or widget: its details screen. */
    fun processIntentInlinedRun(bundle: Bundle, flightId: String) {
        navigateToFlightDetails(bundle)
    }

    fun showMyFlightTutorialIfNeeded() {
        AsyncHelper.run(MainActivityShowMyFlightTutorialIfNeeded(this))
    }

    fun showMyFlightTutorial() {
        PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("FIRST_TIME_TUTORIAL_SHOWN", true).apply()
        TapTargetHelper.showTargetForView(
            this, findViewById(R.id.nav_myflights), R.string.myflights_tutorial_title, R.string.myflights_tutorial_description, null
        )
    }

    /** The airline picker shown as a screen: the chosen airline's details. */
    override fun onAirlineSelected(airline: Airline, newGradientIndex: Int) {
        findNavController(com.flistholding.flightpluspremium.R.id.fragment_container)
            .navigate(R.id.airlineDetailsFragment, Bundle().apply { putSerializable("airline", airline) })
    }

    /** The airport picker shown as a screen: the chosen airport's details. */
    override fun onAirportSelected(airport: Airport, departureOrArrival: String?, gradientStyle: Int) {
        lifecycleScope.launch(Dispatchers.IO) { loadAirportDetails(airport) }
    }
}
