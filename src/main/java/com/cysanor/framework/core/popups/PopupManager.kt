/*
 * Queues popups with a priority and optional bundle, shows them highest priority first, then
 * empties the queue. Entries compare as Triples. Adding the same popup, priority and bundle twice
 * is refused, and removal needs all three to match.
 */
package com.cysanor.framework.core.popups

import android.app.Activity
import android.os.Bundle

object PopupManager {

    private val popuplist = arrayListOf<Triple<Popup, Priority, Bundle?>>()

    fun addPopup(popup: Popup, priority: Priority, bundle: Bundle? = null) = with(
        Triple(popup, priority, bundle)
    ) {
        if (!popuplist.contains(this))
            popuplist.add(this)
        else false
    }

    fun removePopup(popup: Popup, priority: Priority, bundle: Bundle? = null): Boolean =
        popuplist.remove(Triple(popup, priority, bundle))

    fun <T : Activity> showPopup(ctx: T, totalPopups: Int = 1) {
        if (popuplist.size > 1)
            popuplist.sortBy { it.second }
        // Reversing the ascending sort puts Critical first, and popups with equal priority end up
        // in reverse insertion order.
        popuplist.reverse()

        // Only the first totalPopups entries are considered; the first one is always taken,
        // the others only if they allow loading when not first.
        var remaining = totalPopups
        val popupToShow =
            popuplist.asSequence().fold(arrayListOf<Triple<Popup, Priority, Bundle?>>()) { popups, popup ->
                if (remaining > 0) {
                    if (remaining-- == totalPopups || popup.first.loadIfNotFirst()) {
                        popups.add(popup)
                    }
                }
                popups
            }

        (0 until totalPopups.coerceAtMost(popupToShow.size))
            .forEach {
                popupToShow[it].run {
                    first.show(ctx, third)
                }
            }

        // The whole queue is cleared, including popups that were not shown.
        popuplist.clear()
    }

}
