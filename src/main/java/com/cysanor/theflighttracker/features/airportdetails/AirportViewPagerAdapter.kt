/*
 * Supplies a two-tab pager for one airport: position 0 is departures and position 1 is arrivals,
 * and any other position falls back to departures for both the title and the fragment. Each
 * fragment created in getItem is added to storedFragments and removed again in destroyItem.
 */
package com.cysanor.theflighttracker.features.airportdetails

import android.content.Context
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

import com.cysanor.theflighttracker.R

/**
 * With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the currently shown page's fragment reaches the
 * resumed state.
 */
class AirportViewPagerAdapter(var context: Context?, fm: FragmentManager, private val airportId: String) : FragmentStatePagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    var storedFragments : MutableList<Fragment> = mutableListOf()

    override fun getCount(): Int {
        return 2
    }

    /**
     * Returns null when context is null.
     */
    override fun getPageTitle(position: Int): CharSequence? {
        val title : String? = when (position) {
            0 -> context?.resources?.getString(R.string.flightboard_tab_departures)
            1 -> context?.resources?.getString(R.string.flightboard_tab_arrivals)
            else -> context?.resources?.getString(R.string.flightboard_tab_departures)
        }
        return title
    }

    override fun getItem(position: Int): Fragment {
        val fragment = when (position) {
            0 -> AirportDetailsFlightboardFragment.createInstance(airportId, 0)
            1 -> AirportDetailsFlightboardFragment.createInstance(airportId, 1)
            else -> AirportDetailsFlightboardFragment.createInstance(airportId, 0)
        }
        storedFragments.add(fragment)
        return fragment
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        super.destroyItem(container, position, obj)
        storedFragments.remove(obj)
    }
}
