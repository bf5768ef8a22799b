/*
 * Shows an airport's terminal maps in a two-column grid and opens the tapped map's PDF in another
 * app. The list comes from createInstance, which sets the field directly, or from the "maps"
 * argument, and is carried across recreation under the "terminalMaps" saved-state key.
 * onViewCreated needs the list to be non-null by then. It passes the list to TerminalMapsAdapter
 * and also indexes that same list by the clicked position to build the PDF URL.
 */
package com.cysanor.theflighttracker.features.airportdetails

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.navigation.Navigation
import androidx.recyclerview.widget.RecyclerView

import com.cysanor.impalaanalyticsframework.AnalyticsManager
import com.cysanor.theflighttracker.R
import com.cysanor.theflighttracker.database.models.TerminalMap
import com.cysanor.theflighttracker.util.ItemClickSupport

class TerminalMapsFragment : Fragment() {

    var terminalMaps: ArrayList<TerminalMap>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Saved state takes precedence over arguments. When neither exists, the field keeps
        // whatever createInstance assigned.
        if(savedInstanceState!= null) {
            terminalMaps = savedInstanceState.getSerializable("terminalMaps") as ArrayList<TerminalMap>
        }else if(arguments != null) {
            terminalMaps = arguments!!.getSerializable("maps") as ArrayList<TerminalMap>
        }
    }

    override fun onStart() {
        super.onStart()
        val ctx = activity
        ctx ?: return
        AnalyticsManager.firebaseInstance?.setCurrentScreen(ctx, "Terminal Maps", "TerminalMapsFragment")
    }


    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        // This is the only path that restores a list given through createInstance once the
        // fragment is recreated, since that list is never put in arguments.
        outState.putSerializable("terminalMaps",terminalMaps)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        return inflater.inflate(R.layout.airport_details_terminal_maps, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        var maps:RecyclerView = view.findViewById(R.id.airport_terminalmaps_recyclerview)
        maps.setHasFixedSize(true)

        view.findViewById<View>(R.id.backarrow).setOnClickListener {
            Navigation.findNavController(view).navigateUp()
        }

        var adapter = TerminalMapsAdapter()
        // Throws if none of the three sources supplied a list.
        adapter.setModels(terminalMaps!!)
        maps.adapter = adapter
        maps.layoutManager = androidx.recyclerview.widget.GridLayoutManager(context, 2, androidx.recyclerview.widget.GridLayoutManager.VERTICAL, false)


        ItemClickSupport.addTo(maps).setOnItemClickListener(object :
            ItemClickSupport.OnItemClickListener {
            override fun onItemClicked(recyclerView: RecyclerView, position: Int, v: View) {

                // Destructuring reads TerminalMap's first five components. Only terminalKey and
                // terminalParentName feed the URL, and the destructured mapUrl is overwritten.
                var (id,terminalKey,mapUrl,name,terminalParentName) = terminalMaps!![position]
                // For example, terminalKey "JFK" and parent name "T4" give
                // .../terminalmaps/jfk/pdf/jfk_t4.pdf. Both values must be non-null here.
                mapUrl = "http://flightassets.example/assets/v0/metadata/terminalmaps/${terminalKey!!.toLowerCase()}/pdf/${terminalKey!!.toLowerCase()}_${terminalParentName!!.toLowerCase()}.pdf"
                val mapIntent = Intent(Intent.ACTION_VIEW, Uri.parse(mapUrl))
                // ACTION_VIEW hands the URI to whichever installed app handles it. startActivity
                // throws ActivityNotFoundException if no app does.
                startActivity(mapIntent)


            }
        })

    }

    companion object {
        /**
         * The list is assigned to the field rather than to arguments, so onCreate's argument
         * branch does not replace it.
         */
        fun createInstance(terminalMaps: ArrayList<TerminalMap>): TerminalMapsFragment {
            val terminalMapsFragment = TerminalMapsFragment()
            terminalMapsFragment.terminalMaps = terminalMaps
            return terminalMapsFragment
        }
    }
}
