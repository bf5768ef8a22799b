/*
 * Plain holder for button rows; the adapter reaches the Button through itemView.
 */
package com.cysanor.theflighttracker.util.devmenu

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class ButtonHolder (itemView: View) : RecyclerView.ViewHolder(itemView) {
}
