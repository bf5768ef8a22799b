/*
 * Expands the recent-search app bar with animation on every click, looking it up in the given root
 * view each time.
 */
package com.cysanor.theflighttracker.features.search

import android.view.View
import com.google.android.material.appbar.AppBarLayout
import com.cysanor.theflighttracker.R

class SearchFragmentAppBarClickListener internal constructor(private val rootView: View) : View.OnClickListener {
    override fun onClick(view: View) {
        val layout = rootView.findViewById<AppBarLayout>(R.id.recent_search_appbarLayout)
        layout.setExpanded(true, true)
    }
}
