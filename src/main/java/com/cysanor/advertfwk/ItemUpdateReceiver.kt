/*
 * Contract for reporting item changes and mapping positions into a child adapter.
 */
package com.cysanor.advertfwk

interface ItemUpdateReceiver {
    fun childNotifyItemChanged(operation: AdapterOperation, position: Int)
    fun getChildAdapterPostion(position: Int): Int
}
