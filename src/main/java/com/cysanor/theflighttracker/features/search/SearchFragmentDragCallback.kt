/*
 * Refuses every drag, so a touch drag cannot scroll the attached app bar.
 */
package com.cysanor.theflighttracker.features.search

import com.google.android.material.appbar.AppBarLayout

class SearchFragmentDragCallback : AppBarLayout.Behavior.DragCallback() {
    override fun canDrag(appBarLayout: AppBarLayout): Boolean {
        return false
    }
}
