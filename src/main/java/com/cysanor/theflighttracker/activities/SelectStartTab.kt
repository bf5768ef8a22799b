/*
 * Chooses the opening screen of the main activity. A one-time layover migration runs first,
 * guarded by a preference flag. Recent flights in the database pick the my flights tab, otherwise
 * search. On the main thread the tab is selected and the launch intent is checked flag by flag:
 * widget config, subscription dialog, widget click, notification payload, then the OAuth callback.
 * The first match wins, and the my flights tutorial shows only when none applies.
 */
package com.cysanor.theflighttracker.activities

import android.os.Bundle
import android.text.TextUtils
import android.view.View

import androidx.navigation.Navigation
import androidx.preference.PreferenceManager

import com.google.android.material.bottomnavigation.BottomNavigationView
import com.cysanor.theflighttracker.R
import com.cysanor.theflighttracker.database.MyFlightsDatabase
import com.cysanor.theflighttracker.database.models.LayoverCalculator
import com.cysanor.theflighttracker.features.search.SearchFragment
import com.cysanor.theflighttracker.features.subscription.SubscriptionDialogFragment

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import org.threeten.bp.ZonedDateTime
import org.threeten.bp.format.DateTimeFormatter

internal suspend fun MainActivity.selectStartTab(navigationView: BottomNavigationView) {
    if (!PreferenceManager.getDefaultSharedPreferences(this)
            .getBoolean("MIGRATION_X_3_COMPLETED",false))
    {
        // The flag is written only after calculateLayovers returns, so a run that throws is
        // retried on the next start; commit writes synchronously.
        LayoverCalculator.calculateLayovers()

        /**
         * Stores a value to the Shared Preferences indicating the migration completed.
         */
        PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("MIGRATION_X_3_COMPLETED", true).commit()
    }

    val dao = MyFlightsDatabase.database.getFlightDao()
    // At 10:00 the cutoff is 10:00 on the previous day, formatted with its offset for the DAO
    // query.
    val now = ZonedDateTime.now().minusHours(24)
    val hasEntry = dao.getMyFlightCountFromDate(DateTimeFormatter.ISO_OFFSET_DATE_TIME.format(now)) > 0

    // Start on my flights when there are recent flights, otherwise on search
    val defaultTabId = when {
        hasEntry ->
            R.id.nav_myflights
        else ->
            R.id.nav_search
    }

    withContext(Dispatchers.Main) {
    (findViewById<View>(com.flistholding.flightpluspremium.R.id.navigation) as BottomNavigationView).selectedItemId = defaultTabId

    if (defaultTabId != R.id.nav_search) {
        // A null fragment matches no branch of the when, so nothing is set when the fragment is
        // missing.
        supportFragmentManager.primaryNavigationFragment?.childFragmentManager?.primaryNavigationFragment.let {
            when(it) {
                is SearchFragment -> it.skipTutorial = true
            }
        }
    }

    if (intent.extras != null && intent.getBooleanExtra("widgetConfigMode", false)) {
        widgetConfigMode = true
    } else if(intent.extras != null && intent.getBooleanExtra("widgetSubscribeTrigger", false)){
        SubscriptionDialogFragment.newInstance(2, "Widget")
        .show(
            supportFragmentManager,
        "SubscriptionFragment"
        )
    } else if (intent.extras != null && intent.getBooleanExtra("widgetClick", false)) {
        processIntent(intent)
    } else if (intent.extras != null && !TextUtils.isEmpty(intent.extras!!.getString("data"))) {
        // From a background notification
        processIntent(intent)
    } else if (intent.data != null) {
        // From the oAuth callback
        navigationView.selectedItemId = R.id.settingsPreferenceFragment
        val args = Bundle()
        // The callback URI goes in as a string, and settings navigates to itself to receive it.
        args.putString("oAuth", intent.data!!.toString())
        Navigation.findNavController(this@selectStartTab, com.flistholding.flightpluspremium.R.id.fragment_container)
            .navigate(
                R.id.action_settingsPreferenceFragment_self,
                args
            )
    } else {
        showMyFlightTutorialIfNeeded()
    }
}
}
