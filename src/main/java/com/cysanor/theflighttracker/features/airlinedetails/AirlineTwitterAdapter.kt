/*
 * Shows a list of Twitter statuses, with one row per status giving the author's name, @handle,
 * text and how long ago it was posted. setModels swaps in a new list and redraws all rows.
 */
package com.cysanor.theflighttracker.features.airlinedetails

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.cysanor.theflighttracker.R
import com.cysanor.theflighttracker.util.DateUtils
import twitter4j.Status

class AirlineTwitterAdapter : RecyclerView.Adapter<AirlineTwitterAdapter.TweetViewHolder>() {

	private var models = listOf<Status>()

	class TweetViewHolder(itemView: View): RecyclerView.ViewHolder(itemView){
		internal var twitterName: TextView = itemView.findViewById(R.id.tweet_name)
		internal var twitterHandle: TextView = itemView.findViewById(R.id.tweet_twitterhandle)
		internal var tweetDescription: TextView = itemView.findViewById(R.id.tweet_description)
		internal var timeAgo: TextView = itemView.findViewById(R.id.tweet_time)
	}

	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TweetViewHolder {
		val inflater = LayoutInflater.from(parent.context)
		val view = inflater.inflate(R.layout.tweet, parent, false)
		return TweetViewHolder(view)
	}

	override fun onBindViewHolder(holder: TweetViewHolder, position: Int) {
		val model = models[position]

		holder.tweetDescription.text = model.text
		holder.twitterName.text = model.user.name
		holder.twitterHandle.text = "@" + model.user.screenName
		// Elapsed time is the current clock minus the creation time in milliseconds, divided by
		// 1000 into whole seconds, so a status posted 90.5 seconds ago gives 90. The text is
		// prefixed with a middle dot padded by two spaces on each side.
		holder.timeAgo.text = "  " + '\u00b7' + "  " + DateUtils.getTimeStringForTwitter(holder.itemView.context, ((System.currentTimeMillis() - model.createdAt.time) / 1000).toInt())
	}

	override fun getItemCount(): Int {
		return models.size
	}

	fun setModels(models: List<Status>){
		this.models = models
		notifyDataSetChanged()
	}
}
