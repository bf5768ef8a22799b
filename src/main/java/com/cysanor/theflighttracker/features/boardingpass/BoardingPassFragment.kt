/*
 * Shows one flight's boarding pass full screen. onCreate restores the pass and the flight from
 * saved state or from the fragment arguments. onViewCreated then fills the header, time and info
 * panels and builds an Aztec barcode from the pass's raw data on a background thread. The window
 * is at full brightness while the fragment is started and goes back to the default brightness when
 * it stops. Both lateinit fields must be set in onCreate before any view or bind method reads
 * them.
 */
package com.cysanor.theflighttracker.features.boardingpass

import android.graphics.Bitmap
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.google.zxing.BarcodeFormat
import com.google.zxing.MultiFormatWriter
import com.cysanor.impalaanalyticsframework.AnalyticsManager
import com.cysanor.theflighttracker.R
import com.cysanor.theflighttracker.bll.flights.flightsapiv2.FlightTimeInfoV2
import com.cysanor.theflighttracker.bll.flights.flightsapiv2.FlightV2
import com.cysanor.theflighttracker.util.DateUtils
import com.cysanor.theflighttracker.util.devmenu.DevStorage
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.threeten.bp.format.DateTimeFormatter
import org.threeten.bp.format.FormatStyle

class BoardingPassFragment : Fragment() {

    lateinit var boardingPass: FlightBoardingPass
    lateinit var flight: FlightV2

    /**
     * Formatters are fixed to Locale.US so the digits and AM/PM marker do not depend on device
     * language: 14:05 gives "14:05" with this one, "2:05" with the next and "PM" with amPmFormat.
     */
    private val simpleDateFormat = DateTimeFormatter.ofPattern("HH:mm", Locale.US)
    private val date12hformat = DateTimeFormatter.ofPattern("h:mm", Locale.US)
    private val amPmFormat = DateTimeFormatter.ofPattern("a", Locale.US)

    companion object {
        // The bundle must hold serializable "boardingPass" and "flight" entries, because onCreate
        // casts both without a null check.
        fun createInstance(bundle: Bundle): Fragment {
            val frag = BoardingPassFragment()
            frag.arguments = bundle
            return frag
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Saved state takes precedence over the arguments. If neither is present, the lateinit
        // fields stay unset and the first read throws.
        savedInstanceState?.apply {
            boardingPass = getSerializable("boardingPass") as FlightBoardingPass
            flight = getSerializable("flight") as FlightV2
        } ?: run {
            arguments?.apply {
                boardingPass = getSerializable("boardingPass") as FlightBoardingPass
                flight = getSerializable("flight") as FlightV2
            }
        }
    }

    override fun onStart() {
        super.onStart()
        activity?.apply {
            AnalyticsManager.firebaseInstance?.setCurrentScreen(
                this,
                "Boarding Pass",
                "BoardingPassFragment"
            )
        }
        // The attributes are assigned back to the window because changing the returned object
        // alone does not apply the new brightness.
        activity?.window?.attributes?.apply {
            screenBrightness = 1f
            activity?.window?.attributes = this
        }
    }

    override fun onStop() {
        super.onStop()
        activity?.window?.attributes?.apply {
            // -1f clears the override so the window follows the user's normal brightness again.
            screenBrightness = -1f
            activity?.window?.attributes = this
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // These keys match the ones onCreate reads, so the pass survives recreation.
        outState.putSerializable("boardingPass", boardingPass)
        outState.putSerializable("flight", flight)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(
            R.layout.boarding_pass,
            container,
            false
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Consume clicks so they don't reach the views underneath
        view.setOnClickListener{ }

        requireView()
            .findViewById<ImageView>(R.id.closeButton)
            .setOnClickListener {
                AnalyticsManager.firebaseInstance?.logEvent("boarding_pass_closed", null)
                parentFragmentManager.popBackStack()
            }

        bindHeader(root = requireView().findViewById(R.id.boardingpass_header))
        bindTime(root = requireView().findViewById(R.id.boardingpass_time_header))
        bindInfo(root = requireView().findViewById(R.id.boardingpass_info))

        val xPixels = resources.displayMetrics.widthPixels
        val yPixels = resources.displayMetrics.heightPixels
        // The barcode is square and its side is 80% of the screen width, so a 1080 px wide screen
        // gives an 864 x 864 bitmap.
        val width = (xPixels * 0.8f).toInt()

        // Request an async calculation for the barcode
        lifecycleScope.launch(Dispatchers.IO) {
            val bmp = Bitmap.createBitmap(width, width, Bitmap.Config.ARGB_8888)
            val multiFormatWriter = MultiFormatWriter()
            val rawData = boardingPass.boardingPass.rawData
            val bitMatrix = multiFormatWriter.encode(rawData,
                BarcodeFormat.AZTEC, width, width)
            // Each set module in the matrix becomes a black pixel and each clear one a white
            // pixel, so the bitmap matches the encoded size one to one.
            for (x in 0 until width) {
                for (y in 0 until width) {
                    bmp.setPixel(x, y, if (bitMatrix.get(x, y)) Color.BLACK else Color.WHITE)
                }
            }

            // The bitmap is built off the main thread, but views may only be touched on the main
            // thread.
            withContext(Dispatchers.Main) {
                // Back on the UI thread
                requireView()
                    .findViewById<View>(R.id.boardingpass_info)
                    .findViewById<ImageView>(R.id.boardingpass_image)
                    .setImageBitmap(bmp)

                // The 0.8 scale on both axes shrinks the drawn code again, so the 864 px bitmap
                // shows about 691 px wide.
                requireView()
                    .findViewById<View>(R.id.boardingpass_info)
                    .findViewById<ImageView>(R.id.boardingpass_image)
                    .apply { scaleX = 0.8f }
                requireView()
                    .findViewById<View>(R.id.boardingpass_info)
                    .findViewById<ImageView>(R.id.boardingpass_image)
                    .apply { scaleY = 0.8f }

                // The spinner is hidden only after the bitmap is in place.
                requireView()
                    .findViewById<ProgressBar>(R.id.progressBar)
                    .apply { visibility = View.GONE }
            }
        }
    }

    /**
     * The flight code is looked up in the whole fragment view, not in root. Departure and arrival
     * reuse a layout with the same child IDs, so each one is bound through its own container.
     */
    fun bindHeader(root: ConstraintLayout) {
        requireView()
            .findViewById<TextView>(R.id.flightCodeText)
            .apply { text = flight.displayedFlightCode.toString() }

        val departure = root.findViewById<ConstraintLayout>(R.id.departure)
        bindLocation(
            root = departure,
            locationInfo = flight.departureInfo)

        val arrival = root.findViewById<ConstraintLayout>(R.id.arrival)
        bindLocation(
            root = arrival,
            locationInfo = flight.arrivalInfo)
    }

    fun bindLocation(root: ConstraintLayout, locationInfo: FlightTimeInfoV2) {
        root
            .findViewById<TextView>(R.id.airportId)
            .apply { text = locationInfo.displayCode }
        root
            .findViewById<TextView>(R.id.city)
            .apply { text = locationInfo.city }
    }

    fun bindInfo(root: ConstraintLayout) {

        // Get the BoardingPass entry for the specified flight, or the first available element if the developer override is enabled
        val flightInfo = boardingPass.boardingPass.flights.firstOrNull { element ->
            ((flight.departureInfo.displayCode == element.map[Element.FROM_CITY_AIRPORT_CODE])
                    && (flight.arrivalInfo.displayCode == element.map[Element.TO_CITY_AIRPORT_CODE]))
                    || DevStorage.hashMap["override_boardingpass_check"] == true
        }

        // If no leg matches, flightInfo is null and the seat shows "--".
        root
            .findViewById<TextView>(R.id.boarding_pass_seat_value)
            .apply { text = flightInfo?.map?.get(Element.SEAT_NUMBER) ?: "--" }

        // The passenger name comes from the pass-level map, not from the matched leg.
        root
            .findViewById<TextView>(R.id.boarding_pass_passenger_value)
            .apply { text = boardingPass.boardingPass.map[Element.PASSENGER_NAME] }
    }

    fun bindTime(root: ConstraintLayout) {
        root.findViewById<TextView>(R.id.boarding_pass_departuretime_value)
            .apply { text = getTime() }
        root.findViewById<TextView>(R.id.boarding_pass_departuredate_value)
            .apply {
                // The date uses the device locale's medium style. A missing scheduled time shows
                // "--".
                text = flight.departureInfo.scheduledTime?.date?.let {
                    DateTimeFormatter
                        .ofLocalizedDate(FormatStyle.MEDIUM)
                        .format(it)
                } ?: "--"
            }
    }

    /**
     * Returns "14:05" on a device set to 24-hour time and "2:05 PM" otherwise. It returns "--"
     * when there is no scheduled time. context!! throws if the fragment is not attached.
     */
    fun getTime() : String {
        val date = flight.departureInfo.scheduledTime?.date ?: return "--"
        val is24hformat = DateUtils.is24HourFormat(context!!)

        val timeFormat = if(is24hformat) simpleDateFormat else date12hformat
        val timeSt = timeFormat.format(date)

        return if (is24hformat) timeSt else "${timeSt} ${amPmFormat.format(date)}"
    }
}
