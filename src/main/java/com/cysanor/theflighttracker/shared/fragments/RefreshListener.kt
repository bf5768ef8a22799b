/*
 * Declares one callback, refresh, with no arguments and no result, for implementers to act on.
 */
package com.cysanor.theflighttracker.shared.fragments

interface RefreshListener {
    fun refresh()
}
