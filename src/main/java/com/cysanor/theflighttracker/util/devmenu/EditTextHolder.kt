/*
 * A plain RecyclerView holder that keeps the given row view and adds nothing else.
 */
package com.cysanor.theflighttracker.util.devmenu

import android.view.View

import androidx.recyclerview.widget.RecyclerView

class EditTextHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
