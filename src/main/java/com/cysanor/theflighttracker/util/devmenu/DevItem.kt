/*
 * Contract for menu entries: layoutId doubles as the RecyclerView view type, and type selects the
 * bind branch.
 */
package com.cysanor.theflighttracker.util.devmenu

interface DevItem {
    abstract val layoutId: Int
    abstract val type: DevItemTypes
}
