/*
 * Tells DiffUtil how a list of recent searches changed, treating a null list as empty; items match
 * by equals.
 */
package com.cysanor.theflighttracker.features.search

import androidx.recyclerview.widget.DiffUtil

class RecentSearchDiffCallback : DiffUtil.Callback {
    private val oldSearches: List<RecentSearchModel>?
    private val newSearches: List<RecentSearchModel>?

    constructor(oldSearches: List<RecentSearchModel>?, newSearches: List<RecentSearchModel>?) {
        this.oldSearches = oldSearches
        this.newSearches = newSearches
    }

    override fun getOldListSize(): Int {
        return if (oldSearches != null) oldSearches.size else 0
    }

    override fun getNewListSize(): Int {
        return if (newSearches != null) newSearches.size else 0
    }

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        // DiffUtil only asks about positions below the list sizes, so a null list (size 0) is
        // never indexed and the assertions hold.
        return oldSearches!![oldItemPosition] == newSearches!![newItemPosition]
    }

    override fun getChangePayload(oldItemPosition: Int, newItemPosition: Int): Any? {
        return super.getChangePayload(oldItemPosition, newItemPosition)
    }

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        // Returning true means DiffUtil never reports a matched search as changed, only as
        // inserted, removed or moved.
        return true
    }
}
