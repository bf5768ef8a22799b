package com.cysanor.theflighttracker.features.myflights

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import kotlinx.android.extensions.LayoutContainer

// The view holders of the non-flight rows of MyFlightsFlightsAdapter; the adapter binds their
// views itself through containerView.

/** myflights_header and trips_header: list_header_text and list_header_button. */
class ListHeaderViewHolder(override val containerView: View) : RecyclerView.ViewHolder(containerView), LayoutContainer

/** list_trips_myflights_fragment: the horizontal trips list list_container. */
class ListListViewHolder(override val containerView: View) : RecyclerView.ViewHolder(containerView), LayoutContainer

/** layover_info_decoration: connect_layover_text inside layover_connect_button_root. */
class LayoverConnectorViewHolder(override val containerView: View) : RecyclerView.ViewHolder(containerView), LayoutContainer

/** empty_list: the placeholder of a list without flights. */
class EmptyListViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
