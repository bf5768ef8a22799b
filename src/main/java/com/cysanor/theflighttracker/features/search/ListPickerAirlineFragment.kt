/*
 * Shows a full-screen dialog that lists airlines from the static database, with favorites and
 * recents sections and native ads mixed in by a NativeAdAdapter that wraps
 * ListPickerAirlineAdapter. When the view is created, it loads favorites, recents and all airlines
 * on the IO dispatcher and then hands them to the adapter on the main thread. Each change to the
 * filter text cancels the last search and starts a new query, and the kind of query depends on the
 * text length. A pick, from a row tap or from the adapter calling onAirlineSelected, hides a
 * visible keyboard, passes the airline to the listener and dismisses the dialog when allowDismiss
 * is set. The two flags survive recreation through the saved bundle, but the listener does not, so
 * onActivityCreated falls back to the host activity.
 */
package com.cysanor.theflighttracker.features.search

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView

import androidx.fragment.app.DialogFragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.cysanor.advertfwk.NativeAdAdapter
import com.cysanor.impalaanalyticsframework.AnalyticsManager
import com.cysanor.theflighttracker.App
import com.cysanor.theflighttracker.R
import com.cysanor.theflighttracker.activities.MainActivity
import com.cysanor.theflighttracker.database.MyFlightsDatabase
import com.cysanor.theflighttracker.database.StaticFlightInfoDatabase
import com.cysanor.theflighttracker.database.models.Airline
import com.cysanor.theflighttracker.shared.fragments.RefreshListener
import com.cysanor.theflighttracker.util.GradientStyles
import com.cysanor.theflighttracker.util.ItemClickSupport
import com.cysanor.theflighttracker.util.RecentsListStorageHelper

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Dialog Fragment that shows a searchable list of airlines you can pick from.
 */
@Suppress("unused")
class ListPickerAirlineFragment : DialogFragment() , RefreshListener, AirlineSelectionListener {


    /**
     * Set by createInstance, otherwise taken from the activity in onActivityCreated; it is not
     * saved, so it is lost on recreation.
     */
    private var listener: AirlineSelectionListener? = null
    private var adapter : ListPickerAirlineAdapter? = null
    /**
     * Wraps adapter, so RecyclerView positions include ad rows and must go through
     * getChildPosition before they index adapter.
     */
    private var adAdapter : NativeAdAdapter? = null
    /**
     * Latest search coroutine; cancelling it drops its results at the switch to the main thread,
     * so an older query cannot replace a newer one.
     */
    private var searchJob : Job? = null

    /**
     * Height of the on-screen navigation bar, or 0 when there is none.
     *
     * @return The softButtonsBarSizePort
     */
    private val softButtonsBarHeight: Int
        get() {
            // getRealMetrics is only available with API 17 and +
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                // getMetrics gives the usable height without the navigation bar, and
                // getRealMetrics gives the full height; for example, 1920 real minus 1794 usable
                // gives 126.
                val metrics = DisplayMetrics()
                activity!!.windowManager.defaultDisplay.getMetrics(metrics)
                val usableHeight = metrics.heightPixels
                activity!!.windowManager.defaultDisplay.getRealMetrics(metrics)
                val realHeight = metrics.heightPixels
                return if (realHeight > usableHeight)
                    realHeight - usableHeight
                else
                    0
            }
            // Below API 17 the real height cannot be read, so no bar is assumed.
            return 0
        }


    /**
     * When true, a pick dismisses the dialog and onStart skips the analytics screen report.
     */
    var allowDismiss = false
    /**
     * When true, onViewCreated focuses the filter field and forces the keyboard open.
     */
    var showKeyboard = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A recreated fragment is built by the system without createInstance, so without this both
        // flags would fall back to false.
        if(savedInstanceState != null) {
            allowDismiss = savedInstanceState.getBoolean("allowDismiss")
            showKeyboard = savedInstanceState.getBoolean("showKeyboard")
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        if(activity == null) return

        // Keeps a listener given by createInstance and only falls back to the activity when there
        // is none, for example after recreation.
        if(listener == null) {
            if(activity is AirlineSelectionListener) {
                listener = activity as AirlineSelectionListener
            }
        }
    }

    override fun onStart() {
        super.onStart()

        // The host is cast to MainActivity, so this picker expects to run inside it.
        if(activity != null) {
            (activity as MainActivity).showBottombar()
        }

        // The screen is reported only when the picker does not dismiss itself on selection.
        if(!allowDismiss && activity != null) {
            AnalyticsManager.firebaseInstance?.setCurrentScreen(activity!!, "Airline Picker", "ListPickerAirlineFragment")
        }

        // This only turns ads off; refresh() also turns them back on.
        if (App.inAppPurchaseManager.isSubbed || App.inAppPurchaseManager.isAdFree) {
            adAdapter?.setShowAds(false)
        }
    }

    override fun onStop() {
        super.onStop()

    }

    override fun onResume() {
        super.onResume()

        val metrics = DisplayMetrics()
        activity!!.windowManager.defaultDisplay.getRealMetrics(metrics)

        // The window is sized to the full real screen minus the navigation and status bars; for
        // example, 1080x1920 with a 126 bar and a 63 status bar gives 1080x1731.
        val x = metrics.widthPixels
        val y = metrics.heightPixels

        val dialog = dialog
        if (dialog != null) {

            val window = dialog.window
            window?.setLayout(x,
                    y - softButtonsBarHeight - (activity as MainActivity).statusBarHeight)

            // Removes the dialog's default window background so the layout fills the window.
            window?.setBackgroundDrawable(null)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        // The keys must match the ones read in onCreate.
        outState.putBoolean("allowDismiss",allowDismiss)
        outState.putBoolean("showKeyboard",showKeyboard)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.list_picker_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)


        (view.findViewById(R.id.adapter_filter_edittext) as TextView).hint = getString(R.string.list_picker_search_airline_hint)

        val libraryRecyclerView = view.findViewById<View>(R.id.list_picker_recyclerview) as RecyclerView

        libraryRecyclerView.setHasFixedSize(true)


        // Disable item animations.
        libraryRecyclerView.itemAnimator = null

        // Populate the list.
        libraryRecyclerView.layoutManager = LinearLayoutManager(context,
                RecyclerView.VERTICAL, false)
        // The adapter gets this fragment as its AirlineSelectionListener, so its own selections
        // arrive at onAirlineSelected below.
        adapter = ListPickerAirlineAdapter(this)
        adAdapter = NativeAdAdapter(adapter!!, R.layout.sample_nativead_bannerstyle)
        libraryRecyclerView.adapter = adAdapter
        ItemClickSupport.addTo(libraryRecyclerView)
                ?.setOnItemClickListener(object : ItemClickSupport.OnItemClickListener {
                    override fun onItemClicked(recyclerView: RecyclerView, position: Int, v: View) {
                        // Taps on ad rows select nothing and never dismiss.
                        if (adAdapter!!.isAdPosition(position))
                            return

                        if (listener != null) {
                            val mainActivity = activity as MainActivity?
                            val softKeyboardState = mainActivity!!.softKeyboardState
                            // toggleSoftInput flips the keyboard state, so it is called only when
                            // the keyboard is visible, which closes it.
                            if (softKeyboardState!!.isKeyboardVisible) {
                                val imm = context!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                                if (imm != null)
                                    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0)
                            }
                            try {
                                // A null airline or an IndexOutOfBoundsException returns early, so
                                // nothing is selected and the dialog stays open.
                                val airline = adapter!!.getProperAirline(adAdapter!!.getChildPosition(position)
                                        ) ?: return

                                // The gradient index cycles over the styles by favorite count; for
                                // example, 7 favorites and 5 styles give index 2.
                                listener!!.onAirlineSelected(airline, adapter!!.favorites.size % GradientStyles.values().size)
                            } catch (ignored: IndexOutOfBoundsException) {
                                return
                            }


                        }

                        // This is reached even when there is no listener, so the dialog can close
                        // without a selection.
                        if (allowDismiss) {
                            dismissAllowingStateLoss()
                        }

                    }
                })

        // Load favorites, recents and all airlines off the main thread
        lifecycleScope.launch(Dispatchers.IO) {

            // The fragment may be detached before the coroutine starts, and it needs a context and
            // a view.
            if (!isAdded || activity == null || this@ListPickerAirlineFragment.view == null) return@launch

            val favorites = MyFlightsDatabase.getDatabase().getFavoriteAirline().allAirlines()
            val recents = ArrayList<Airline>()
            val recentAirlineIds = RecentsListStorageHelper.getRecentAirlines(context!!)
            for (recentAirlineId in recentAirlineIds) {
                // Null ids are skipped and ids with no stored airline are dropped, while the
                // stored order is kept.
                val airport = StaticFlightInfoDatabase.getDatabase().airlineDao().loadAirlineWithId(recentAirlineId ?: continue)
                if (airport != null) {
                    recents.add(airport)
                }
            }
            val airlines = StaticFlightInfoDatabase.getDatabase().airlineDao().loadAllAirlines()

            withContext(Dispatchers.Main) {
                view.findViewById<View>(R.id.progressbar).visibility = View.GONE
                // The full list is set only if no filter text was typed during loading, so search
                // results are not overwritten.
                if ((view.findViewById<View>(R.id.adapter_filter_edittext) as TextView).text.isEmpty()) adapter!!.setModels(airlines)
                adapter!!.setRecents(recents)
                adapter!!.favorites = favorites
                // The notification goes to the attached wrapper, which maps positions around the
                // ads.
                adAdapter!!.notifyDataSetChanged()
            }

        }


        // Matches the clear button to any text already in the field before the watcher takes over.
        val str = (view.findViewById<View>(R.id.adapter_filter_edittext) as TextView).text.toString()
        view.findViewById<View>(R.id.clear_search).visibility = if (str.isNotEmpty()) View.VISIBLE else View.GONE

        (view.findViewById<View>(R.id.adapter_filter_edittext) as EditText).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {

            }

            override fun onTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {

                view.findViewById<View>(R.id.clear_search).visibility = if (charSequence.isNotEmpty()) View.VISIBLE else View.GONE

                val query = charSequence.toString()
                searchJob?.cancel()
                searchJob = lifecycleScope.launch(Dispatchers.IO) {

                    // For example, "LH" searches IATA codes or names with the pattern "%LH%",
                    // three letters search ICAO codes or names, and one or four or more letters
                    // search names only.
                    val airlines = when (query.length) {
                        0 -> StaticFlightInfoDatabase.getDatabase().airlineDao().loadAllAirlines()
                        2 -> StaticFlightInfoDatabase.getDatabase().airlineDao().loadAllAirlinesContainingIATAOrName("%" + query + "%")
                        3 -> StaticFlightInfoDatabase.getDatabase().airlineDao().loadAllAirlinesContainingICAOOrName("%" + query + "%")
                        else -> StaticFlightInfoDatabase.getDatabase().airlineDao().loadAllAirlinesContainingName("%" + query + "%")
                    }


                    withContext(Dispatchers.Main) {

                        // The favorites and recents sections are hidden while a filter is active
                        // and come back when it is cleared.
                        if (query.isNotEmpty()) {
                            adapter!!.setShowFavorites(false)
                            adapter!!.setShowRecents(false)
                        } else {
                            adapter!!.setShowFavorites(true)
                            adapter!!.setShowRecents(true)
                        }

                        adapter!!.setModels(airlines)
                        adAdapter!!.notifyDataSetChanged()
                    }


                }

            }

            override fun afterTextChanged(editable: Editable) {}
        })
        view.findViewById<View>(R.id.clear_search).setOnClickListener {
            val editText = view.findViewById<View>(R.id.adapter_filter_edittext) as EditText
            // Setting empty text fires onTextChanged, which reloads the full list and shows the
            // sections again.
            editText.setText("")
            view.findViewById<View>(R.id.clear_search).visibility = View.GONE
        }

        if(showKeyboard) {
            // SHOW_FORCED keeps the keyboard open until it is explicitly hidden.
            view.findViewById<View>(R.id.adapter_filter_edittext)!!.requestFocus()
            val imm = context!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0)
        }


    }


    override fun refresh() {
        // Ads are recomputed both ways here, so they come back if the purchase state lapses.
        adAdapter?.setShowAds(!App.inAppPurchaseManager.isAdFree && !App.inAppPurchaseManager.isSubbed)
    }

    /**
     * This is the adapter's selection path; newGradientIndex is ignored and the index is
     * recomputed from the favorite count, as in the row-tap path.
     */
    override fun onAirlineSelected(airline: Airline, newGradientIndex: Int) {
        if (listener != null) {
            val mainActivity = activity as MainActivity?
            val softKeyboardState = mainActivity!!.softKeyboardState
            if (softKeyboardState!!.isKeyboardVisible) {
                val imm = context!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0)
            }
            try {
                listener!!.onAirlineSelected(airline, adapter!!.favorites.size % GradientStyles.values().size)
            } catch (ignored: IndexOutOfBoundsException) {
                return
            }


        }

        if (allowDismiss) {
            dismissAllowingStateLoss()
        }

    }


    companion object {


        /**
         * The listener is assigned directly and is not saved in the bundle, unlike the two flags.
         */
        fun createInstance(listener: AirlineSelectionListener, allowDismiss: Boolean, showKeyboard : Boolean): DialogFragment {
            val dialogFragment = ListPickerAirlineFragment()
            dialogFragment.listener = listener
            dialogFragment.allowDismiss = allowDismiss
            dialogFragment.showKeyboard = showKeyboard
            return dialogFragment
        }
    }

}
