/*
 * Subclasses ItemTouchHelper and passes the callback straight to its constructor.
 */
package com.cysanor.theflighttracker.features.myflights

import androidx.recyclerview.widget.ItemTouchHelper

class MyFlightsListTouchHelper(callback: ItemTouchHelper.Callback) : ItemTouchHelper(callback)
