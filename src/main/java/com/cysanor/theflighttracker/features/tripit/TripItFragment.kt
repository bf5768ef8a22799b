/*
 * Shows flights loaded through TripItController in a selectable list and imports the selected
 * ones. onViewCreated creates the adapter first, because the row-click handler, the load callback
 * and the import button all read it later. Each row tap marks the row in the adapter and passes
 * the selected count to tappedFlights, which updates the import button. The load callback fills
 * the list and hides the progress bar on the UI thread. Import hands the selection to the
 * controller, navigates up twice and switches MainActivity to the my-flights tab.
 */
package com.cysanor.theflighttracker.features.tripit

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.Toast

import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.navigation.Navigation
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.flistholding.flightpluspremium.R
import com.cysanor.theflighttracker.activities.MainActivity
import com.cysanor.theflighttracker.bll.flights.flightsapiv2.FlightV2
import com.cysanor.theflighttracker.features.myflights.MyFlightItemDecoration
import com.cysanor.theflighttracker.shared.adapters.TripItFlightsAdapter
import com.cysanor.theflighttracker.util.ItemClickSupport

/**
 * Acts as the adapter's TapTripItFlightListener, so the adapter can report selection changes back
 * to tappedFlights.
 */
class TripItFragment : Fragment(), TapTripItFlightListener {

    /**
     * Stays null until onViewCreated; every handler below dereferences it with !!, so none may run
     * before onViewCreated.
     */
    private var adapter: TripItFlightsAdapter? = null


    companion object {
        fun createInstance(): TripItFragment {
            return TripItFragment()
        }
}

    /**
     * Only inflates the layout; all wiring happens in onViewCreated, once the view exists.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.list_fragment_tripit, container, false)

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val divider = MyFlightItemDecoration(requireContext(), RecyclerView.VERTICAL)
        divider.setDrawable(this.resources.getDrawable(R.drawable.itemdecoratorgray))

        adapter = TripItFlightsAdapter(this)

        val listContainer = view.findViewById<RecyclerView>(R.id.list_container)
        listContainer.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        listContainer.setHasFixedSize(false)
        listContainer.adapter = adapter
        listContainer.addItemDecoration(divider)

        // After the tap is recorded, the adapter's selected count sets the button label, e.g.
        // three selected rows give the plural text for 3.
        ItemClickSupport.addTo(listContainer).setOnItemClickListener(object : ItemClickSupport.OnItemClickListener{
            override fun onItemClicked(recyclerView: RecyclerView, position: Int, v: View) {
                adapter!!.setSelected(position)
                tappedFlights(adapter!!.getSelectedFlights().count())
            }
        })

        // The callback does nothing if the fragment has no activity or the list is null; otherwise
        // it posts its UI updates through runOnUiThread.
        TripItController.instance!!.getLoadTripItAsyncRequestTask(requireContext(),
                object : Observer<List<FlightV2>> {
                    override fun onChanged(flightList: List<FlightV2>?) {
                        activity?.let { activity ->
                            flightList?.let { flightList->
                                activity.runOnUiThread(object : Runnable {
                                    override fun run() {
                                        adapter!!.setModels(flightList)
                                        val empty_recyclerview_layout = view.findViewById<LinearLayout>(R.id.empty_recyclerview)
                                        // The empty-state layout is shown only when the loaded
                                        // list has no flights.
                                        empty_recyclerview_layout.isVisible = flightList.isEmpty()
                                        val loadingBar =
                                                view.findViewById<ProgressBar>(R.id.data_progressBar)
                                        loadingBar.visibility = View.GONE
                                    }
                                })
                            }
                        }
                    }
                }
        )

        //loading
        val loadingBar =
            view.findViewById<ProgressBar>(R.id.data_progressBar)
        // The bar stays visible until the load callback sets it to GONE.
        loadingBar.visibility = View.VISIBLE

        //Import Button
        val importButton = view.findViewById<Button>(R.id.tripit_import_button)
        importButton.setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View?) {
                // With nothing selected, this shows an error toast and returns before anything is
                // imported or any navigation happens.
                if (adapter!!.getSelectedFlights().size == 0) {
                    Toast.makeText(context, R.string.tripit_import_toast_error_selectoneflight, Toast.LENGTH_LONG).show()
                    return
                }
                TripItController.instance!!.importTripItFlights(adapter!!.getSelectedFlights())
                // Navigates up twice, then selects the my-flights tab in MainActivity.
                Navigation.findNavController(view).navigateUp()
                Navigation.findNavController(view).navigateUp()
                (activity as MainActivity).selectTab(R.id.myFlightsListFragment)
                Toast.makeText(context, R.string.tripit_import_toast_success, Toast.LENGTH_LONG).show()
            }
        })
    }

    /**
     * Called from the row-click handler; needs the fragment's view to exist, because view!! throws
     * otherwise.
     */
    override fun tappedFlights(size: Int) {
        val context = view!!

        //Import Button
        val importButton = context.findViewById<Button>(R.id.tripit_import_button)
        // The colour and the text both depend on size: above 0 the button uses the active colour,
        // at 0 or below the inactive colour and the fixed zero text.
        importButton.setTextColor(resources.getColor(if (size > 0) R.color.active_button_text else R.color.inactive_button_text))

        if (size <= 0) {
            importButton.text = resources.getString(R.string.tripit_import_button_text_zero)
            return
        }

        // size both picks the plural form and fills the format argument, e.g. size 2 shows the
        // plural text formatted with 2.
        importButton.text = resources.getQuantityString(R.plurals.tripit_import_button_text, size, size)
    }
}
