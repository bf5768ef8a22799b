/*
 * A full-screen dialog that shows an airline's Twitter timeline. The airline is set by
 * createInstance, then saved to and restored from the instance state under the key "airline".
 * onViewCreated builds the list with dividers and asks the tweet manager for the timeline of the
 * airline's twitter handle. The observer receives the result, switches to the UI thread, hides the
 * progress bar and hands the status list to the adapter.
 */
package com.cysanor.theflighttracker.features.airlinedetails

import android.os.Bundle
import android.app.Dialog
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ProgressBar
import androidx.core.util.Pair
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cysanor.impalaanalyticsframework.AnalyticsManager
import com.cysanor.theflighttracker.App
import com.cysanor.theflighttracker.R
import com.cysanor.theflighttracker.database.models.Airline
import twitter4j.Status

class AirlineTwitterFragment : DialogFragment() {

	/**
	 * This is set by createInstance rather than through fragment arguments, so it survives
	 * recreation only through onSaveInstanceState.
	 */
	var airline: Airline? = null
	var adapter: AirlineTwitterAdapter? = null

	/**
	 * Only the list in the pair is read. A null list leaves the adapter unchanged, but the
	 * progress bar is still hidden.
	 */
	var observer = Observer<Pair<List<Status>, String>> {
		activity?.runOnUiThread({
			view?.findViewById<ProgressBar>(R.id.progressbar)?.visibility = View.GONE
			it.first?.let {
				adapter?.setModels(it)
			}
		})
	}

	override fun onSaveInstanceState(outState: Bundle) {
		super.onSaveInstanceState(outState)
		outState.putSerializable("airline", airline)
	}

	override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
		// Restore the airline after the fragment is recreated
		savedInstanceState?.let {
			// onCreateDialog runs before onCreateView, so the restored airline is in place when
			// onViewCreated requests the timeline.
			airline = savedInstanceState.getSerializable("airline") as Airline
		}

		return super.onCreateDialog(savedInstanceState)
	}

	override fun onResume() {
		super.onResume()

		// Stretch the dialog to fill the screen
		val attr = dialog?.window?.attributes
		attr?.apply {
			width = WindowManager.LayoutParams.MATCH_PARENT
			height = WindowManager.LayoutParams.MATCH_PARENT
		}
		dialog?.window?.attributes = attr as WindowManager.LayoutParams
	}

	override fun onStart() {
		super.onStart()

		activity?.let {
			// Reports this dialog to analytics as the current screen each time it starts.
			AnalyticsManager.firebaseInstance?.setCurrentScreen(it, "Airline Twitter", "AirlineTwitterFragment")
		}
	}

	override fun onStop() {
		super.onStop()
	}

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.airline_tweets, container, false)
		return view
    }

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)

		val recyclerView = view.findViewById<RecyclerView>(R.id.recyclerView)
		recyclerView.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
		// setHasFixedSize tells the RecyclerView that its own size does not depend on the
		// adapter's contents.
		recyclerView.setHasFixedSize(true)

		adapter = AirlineTwitterAdapter()

		val itemDecoration = DividerItemDecoration(context, DividerItemDecoration.VERTICAL)
		itemDecoration.setDrawable(resources.getDrawable(R.drawable.twitter_separator))

		recyclerView.addItemDecoration(itemDecoration)
		recyclerView.adapter = adapter


		val tweetManager = App.twitterManager.tweetManager

		tweetManager.getTimeLineWithScreenName(airline?.twitter, null, observer)


	}

	companion object{
		fun createInstance(airline: Airline): AirlineTwitterFragment {
			return AirlineTwitterFragment().apply {
				this.airline = airline
			}
		}
	}
}
