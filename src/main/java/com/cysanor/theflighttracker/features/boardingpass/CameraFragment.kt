/*
 * Shows a rear-camera preview and runs frame analysis to read boarding pass codes. Depending on
 * the mode, it either searches for the scanned flight and stores it, or checks the pass against a
 * flight passed in. onCreate restores flight and mode and fetches the activity-scoped
 * BoardingPassViewModel, and onStart creates the analysis executor that startCamera later needs.
 * onViewCreated starts the camera at once if permission is held; otherwise
 * onRequestPermissionsResult starts it once permission is granted. codeCaptured runs blocking
 * database and search calls on its calling thread, wraps view and navigation work in
 * SyncHelper.run, and reports the result as a SuccessCode on the view model's flightBoardingPass.
 */
package com.cysanor.theflighttracker.features.boardingpass

import android.Manifest
import android.content.pm.PackageManager
import android.graphics.Matrix
import android.os.Bundle
import android.util.DisplayMetrics
import android.util.Rational
import android.util.Size
import android.view.Surface
import android.view.TextureView
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.camera.core.CameraX
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageAnalysisConfig
import androidx.camera.core.PreviewConfig
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.findNavController
import androidx.navigation.fragment.findNavController
import com.cysanor.framework.core.async.SyncHelper
import com.cysanor.impalaanalyticsframework.AnalyticsManager
import com.cysanor.theflighttracker.R
import com.cysanor.theflighttracker.activities.MainActivity
import com.cysanor.theflighttracker.bll.flights.flightsapiv2.FlightV2
import com.cysanor.theflighttracker.bll.flights.flightsapiv2.SearchFlightsCompanion
import com.cysanor.theflighttracker.bll.flights.flightsapiv2.SearchV2Model
import com.cysanor.theflighttracker.database.MyFlightsDatabase
import com.cysanor.theflighttracker.database.StaticFlightInfoDatabase
import com.cysanor.theflighttracker.util.devmenu.DevStorage
import java.util.concurrent.Executor
import java.util.concurrent.Executors
import org.threeten.bp.LocalDate

/**
 * Implementing CameraCallback lets the BarcodeAnalyzer built in startCamera hand each decoded pass
 * back through codeCaptured; the layout supplies view_finder, overlay, the progress views and
 * codescanner_description.
 */
class CameraFragment : Fragment(R.layout.codescanner_layout), CameraCallback {

    // View model
    private var boardingPassViewModel: BoardingPassViewModel? = null

    // Arguments
    private var flight: FlightV2? = null
    /**
     * Stays ScanPass when neither saved state nor arguments are present.
     */
    private var mode: Mode = Mode.ScanPass

    /** Other variables */
    private var executor: Executor? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Saved state takes precedence over arguments, so a recreated fragment keeps the flight
        // and mode it was opened with. Whichever bundle is used must hold a Mode under "mode",
        // because a null there fails the non-null cast.
        if(savedInstanceState != null) {
            flight = savedInstanceState.getSerializable("flight") as FlightV2?
            mode = savedInstanceState.getSerializable("mode") as Mode
        }
        else {
            if(arguments != null) {
                flight = arguments?.getSerializable("flight") as FlightV2?
                mode = arguments?.getSerializable("mode") as Mode
            }
        }

        // Scoped to the activity, so any fragment of the same activity that asks for
        // BoardingPassViewModel gets this instance and can observe flightBoardingPass; activity!!
        // requires the fragment to be attached.
        boardingPassViewModel = ViewModelProviders.of(activity!!).get(BoardingPassViewModel::class.java)
    }

    override fun onStart() {
        super.onStart()

        activity?.let {
            AnalyticsManager.firebaseInstance?.setCurrentScreen(it, "Boarding Pass Scanner", "CameraFragment")
        }

        // A new single-thread executor is made on each start, so frames are analysed one at a
        // time, in order. startCamera dereferences it with !!, so the camera must not start before
        // onStart.
        executor = Executors.newSingleThreadExecutor()

    }

    override fun onStop() {
        super.onStop()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Same keys that onCreate reads back.
        outState.putSerializable("flight", flight)
        outState.putSerializable("mode", mode)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        (activity as? MainActivity)?.hideBottombar()

        // Hide the status bars.
        view.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                or View.SYSTEM_UI_FLAG_FULLSCREEN) // hide status bar

        // Every time the provided texture view changes, recompute layout
        requireView().findViewById<TextureView>(R.id.view_finder).addOnLayoutChangeListener { view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom ->
            updateTransform(view as TextureView)
        }

        // Request camera permissions
        if (allPermissionsGranted()) {
            // Posting defers the start until the view has been laid out and attached.
            requireView().findViewById<TextureView>(R.id.view_finder).post {
                startCamera(requireView().findViewById(R.id.view_finder))
            }
        } else {

            AnalyticsManager.firebaseInstance?.let {
                val bundle = Bundle()
                bundle.putString("origin", "Camera Screen")
                it.logEvent("camera_access_permission_presented", bundle)
            }

            // The answer arrives in onRequestPermissionsResult, which starts the camera if
            // permission was granted.
            requestPermissions(REQUIRED_PERMISSIONS, 5678)
        }

    }

    private fun startCamera(viewFinder: TextureView) {
        // Posting again ensures viewFinder.display is available before its metrics and rotation
        // are read.
        viewFinder.post {
            // Create configuration object for the viewfinder use case
            val dm = DisplayMetrics().also { viewFinder.display.getRealMetrics(it) }
            // Uses the full physical screen size, e.g. 1080 by 2340 pixels gives the ratio
            // 1080/2340 as the preview target; CameraX picks the actual output size.
            val screenAspectRatio = Rational(dm.widthPixels, dm.heightPixels)

            val previewConfig = PreviewConfig.Builder().apply {
                setLensFacing(CameraX.LensFacing.BACK)
                setTargetAspectRatioCustom(screenAspectRatio)
                setTargetRotation(requireView().findViewById<TextureView>(R.id.view_finder).display.rotation)
            }.build()


            // Build the viewfinder use case
            val preview = AutoFitPreviewBuilder.build(previewConfig, requireView().findViewById(R.id.view_finder))

            // Every time the viewfinder is updated, recompute layout
            preview.setOnPreviewOutputUpdateListener {

                // To update the SurfaceTexture, we have to remove it and re-add it
                val parent = viewFinder.parent as ViewGroup
                // Re-adding at index 0 keeps the viewfinder the first child, so sibling views such
                // as the overlay are drawn on top of it.
                parent.removeView(viewFinder)
                parent.addView(viewFinder, 0)

                // The new texture must be set before updateTransform so the matrix applies to the
                // current output.
                viewFinder.surfaceTexture = it.surfaceTexture
                updateTransform(viewFinder)
            }

            // Set up image analysis pipeline that scans frames for boarding pass codes
            val analyzerConfig = ImageAnalysisConfig.Builder().apply {
                setTargetResolution(Size(1080, 1920))
                // When analysis falls behind, older frames are dropped and the analyzer gets the
                // newest one.
                setImageReaderMode(ImageAnalysis.ImageReaderMode.ACQUIRE_LATEST_IMAGE)
            }.build()
            val analyzerUseCase = ImageAnalysis(analyzerConfig).apply {
                // Analysis runs on the executor from onStart, so codeCaptured is called off the
                // view's thread.
                setAnalyzer(executor!!, BarcodeAnalyzer(this@CameraFragment))
            }


            // Bind use cases to lifecycle
            CameraX.bindToLifecycle(this, preview, analyzerUseCase)
        }
    }

    /**
     * Rotates the viewfinder content about its centre by the negative display rotation. For
     * example, a 1080 by 1920 view at ROTATION_90 is turned -90 degrees around (540, 960). Any
     * rotation value outside the four constants returns early and leaves the current transform
     * unchanged. It is called both on layout changes and on each preview update.
     */
    internal fun updateTransform(viewFinder: TextureView) {
        // Compute the center of the view finder
        val matrix = Matrix()
        val centerX = viewFinder.width / 2f
        val centerY = viewFinder.height / 2f

        val rotationDegrees = when (viewFinder.display.rotation) {
            Surface.ROTATION_0 -> 0
            Surface.ROTATION_90 -> 90
            Surface.ROTATION_180 -> 180
            Surface.ROTATION_270 -> 270
            else -> return
        }
        matrix.postRotate(-rotationDegrees.toFloat(), centerX, centerY)


        viewFinder.setTransform(matrix)
    }

    /**
     * Any exception thrown inside the try block, including the one for Mode.Unknown, restores the
     * scanning UI and is rethrown as a new IllegalArgumentException.
     */
    override fun codeCaptured(boardingPass: MapBoardingPassInfo) {
        try {

            when (mode) {
                Mode.ScanPass -> {
                    SyncHelper.run {
                        // Switches the screen from scanning to a loading state while the lookup
                        // runs.
                        requireView().findViewById<OverlayView>(R.id.overlay)?.isVisible = false
                        requireView().findViewById<FrameLayout>(R.id.progressBar_root)?.isVisible = true
                        requireView().findViewById<ProgressBar>(R.id.progressBar)?.isVisible = true
                        requireView().findViewById<TextView>(R.id.codescanner_description)?.setText(R.string.scan_boarding_pass_camera_loading_flight)
                    }

                    val activity = activity as? MainActivity

                    if (boardingPass != null) {

                        // The empty flightId is filled in only when a search result is found,
                        // before the pass is stored.
                        val flightBoardingPass = FlightBoardingPass(flightId = "", boardingPass = boardingPass)

                        // Only the first flight leg on the pass is used.
                        val rawFlightNumber = boardingPass.flights.get(0).map[Element.FLIGHT_NUMBER]?.trim()
                        // Strips leading zeros: "0042" becomes "42", and "0000" becomes "0"
                        // because the group needs at least one digit.
                        val regex = Regex("0*([0-9]+)")
                        val flightNumber = rawFlightNumber?.replace(regex) {
                            it.groupValues[1]
                        }

                        // A missing date turns into "null", which toInt rejects, sending control
                        // to the catch block.
                        val date = boardingPass.flights.get(0).map[Element.DATE_OF_FLIGHT].toString()
                        // A 4-digit value drops its first digit. For example, "1123" and "0123"
                        // both give day-of-year 123. Shorter values are used as they are.
                        var flightDate = date.toInt()
                        val yearDigit = flightDate / 1000
                        if (date.length >= 4) {
                            flightDate = date.substring(1).toInt()
                        } else if (date.isNotEmpty()) {

                        }

                        // The day-of-year is applied to this year and to next year. ofYearDay
                        // throws for 0, and for 366 in a non-leap year.
                        val dateFrom = LocalDate.ofYearDay(LocalDate.now().year, flightDate)
                        val dateTo = LocalDate.ofYearDay(LocalDate.now().year + 1, flightDate)


                        // Query flight API with retrieved details from boarding pass
                        val airline = StaticFlightInfoDatabase.getDatabase().airlineDao().loadAirlineLikeIataOrIcao(boardingPass.flights.get(0).map[Element.OPERATING_CARRIER_DESIGNATOR].let { (it?.trim()) } as String)
                        // The as String casts throw if an airport code is missing from the pass,
                        // which also ends in the catch block.
                        val originAirport = StaticFlightInfoDatabase.getDatabase().airportDao().loadAirportWithIata(boardingPass.flights.get(0).map[Element.FROM_CITY_AIRPORT_CODE] as String)
                        val destinationAirport = StaticFlightInfoDatabase.getDatabase().airportDao().loadAirportWithIata(boardingPass.flights.get(0).map[Element.TO_CITY_AIRPORT_CODE] as String)
                        val originAirportId = originAirport?.id
                        val destinationAirportId = destinationAirport?.id
                        val airlineId = airline?.id
                        // Both the airline id and the operating airline id come from the operating
                        // carrier designator.
                        val operatingAirlineId = airline?.id
                        val flightNum = flightNumber!!.toInt()

                        val searchModel = SearchV2Model(
                                0L,
                                originAirportId,
                                destinationAirportId,
                                airlineId,
                                operatingAirlineId,
                                flightNum,
                                dateFrom,
                                true
                        )

                        // The first search uses this year's date. The model is then switched to
                        // next year's date and searched again only if nothing was found, which
                        // covers passes for dates that have already passed this year.
                        var searchResult = SearchFlightsCompanion.getFlightSearchResultsSynchronous(searchModel)

                        searchModel.date = dateTo

                        // Logged once per scan, whether or not the second search runs.
                        AnalyticsManager.firebaseInstance?.let {
                            val bundle = Bundle()
                            bundle.putString("search_type", "by_scan")
                            it.logEvent("search_performed", bundle)
                        }

                        if (searchResult == null || searchResult.isEmpty()) {

                            searchResult = SearchFlightsCompanion.getFlightSearchResultsSynchronous(searchModel)
                        }

                        // With no result from either year, the scanner is popped, a notice dialog
                        // is shown and Fail is posted.
                        if (searchResult == null || searchResult.isEmpty()) {
                            SyncHelper.run {
                                findNavController().popBackStack()
                            }

                            SyncHelper.run {
                                // A dialog for notification
                                activity?.let {
                                    val dialog = AlertDialog.Builder(it)

                                    with(dialog) {
                                        setMessage(R.string.scan_boarding_pass_camera_noresults_message)

                                        setPositiveButton(R.string.dismiss) { _, _ ->

                                        }

                                        show()
                                    }
                                }
                            }

                            // postValue is used because this code can run off the main thread.
                            boardingPassViewModel?.flightBoardingPass?.postValue(SuccessCode.Fail)
                            return
                        } else {
                            // Takes the first flight of the first result; the !! throws into the
                            // catch block if it is null.
                            val flight = searchResult[0].flights[0]!!

                            // Update flight id
                            flightBoardingPass.flightId = flight.flightId

                            // Insert the pass and flight into database
                            MyFlightsDatabase.getDatabase().mapBoardingPassInfoDao.insertPass(flightBoardingPass)
                            // The pass row is inserted before the flight it refers to.
                            MyFlightsDatabase.getDatabase().flightDao.insertFlight(flight)

                            val args = Bundle()
                            args.putString("flightId", flight.flightId)
                            args.putSerializable("flight", flight)


                            AnalyticsManager.firebaseInstance?.let {
                                it.logEvent("scan_boarding_pass_success", null)
                            }

                            SyncHelper.run {
                                // The scanner is popped first, then the activity-level controller
                                // for fragment_container opens flight details with the flight id
                                // and flight.
                                findNavController().popBackStack()
                                activity?.let { main ->
                                    main.findNavController(com.flistholding.flightpluspremium.R.id.fragment_container)?.navigate(R.id.action_global_flightDetailsV2Fragment, args)
                                }
                            }

                            boardingPassViewModel?.flightBoardingPass?.postValue(SuccessCode.Success)
                        }

                    } else {
                        AnalyticsManager.firebaseInstance?.let {
                            it.logEvent("scan_boarding_pass_not_supported", null)
                        }

                        SyncHelper.run {
                            findNavController().popBackStack()
                        }
                        boardingPassViewModel?.flightBoardingPass?.postValue(SuccessCode.Fail)
                    }

                }
                Mode.MatchPass -> {

                    // In match mode the scanner's pop is posted to the main thread before the pass
                    // is checked, whatever the outcome.
                    SyncHelper.run {
                        findNavController().popBackStack()
                    }

                    // Fails unless the pass matches the flight or the dev flag
                    // override_boardingpass_check is exactly true. With the override set, the else
                    // branch still needs a non-null flight and pass.
                    if (!(boardingPass != null && verifyPassMatch(boardingPass) || DevStorage.hashMap.get("override_boardingpass_check") == true)) {
                        AnalyticsManager.firebaseInstance?.let {
                            it.logEvent("scan_boarding_pass_not_supported", null)
                        }
                        boardingPassViewModel?.flightBoardingPass?.postValue(SuccessCode.Fail)
                        return
                    } else {

                        // Match mode requires a flight from the arguments; without one, !! throws
                        // into the catch block.
                        val flightBoardingPass = FlightBoardingPass(flightId = flight!!.flightId, boardingPass = boardingPass!!)

                        AnalyticsManager.firebaseInstance?.let {
                            it.logEvent("scan_boarding_pass_success", null)
                        }

                        // Success is posted before the pass is inserted, so observers may react
                        // before the row exists.
                        boardingPassViewModel?.flightBoardingPass?.postValue(SuccessCode.Success)

                        // Insert the pass into database
                        MyFlightsDatabase.getDatabase().mapBoardingPassInfoDao.insertPass(flightBoardingPass)
                    }

                }
                Mode.Unknown -> {
                    // Caught below, so the caller receives the generic IllegalArgumentException
                    // instead.
                    throw IllegalArgumentException("Should not end up here")
                }
            }

        }
        catch (e: Exception) {
            // Undoes the loading state so the user can scan again.
            SyncHelper.run {
                requireView().findViewById<OverlayView>(R.id.overlay)?.isVisible = true
                requireView().findViewById<FrameLayout>(R.id.progressBar_root)?.isVisible = false
                requireView().findViewById<ProgressBar>(R.id.progressBar)?.isVisible = false
                requireView().findViewById<TextView>(R.id.codescanner_description)?.setText(R.string.scan_boarding_pass_camera_instruction)
            }

            throw IllegalArgumentException("Something went wrong.")
        }

    }

    // Returns whether the boarding pass matches the selected flight
    fun verifyPassMatch(boardingPass: MapBoardingPassInfo): Boolean {
        // All four checks must pass. The flight codes must include "$iataCode $flightNumber", e.g.
        // carrier "XY" and number "0042" give "XY 42". The departure and arrival display codes
        // must equal the airport codes on the pass. The scheduled departure date must equal the
        // day-of-year in either this year or next year. A null flight gives false, but the date is
        // parsed first, so an unreadable date throws even then.
        var truth = false

        val rawFlightNumber = boardingPass.flights.get(0).map[Element.FLIGHT_NUMBER]?.trim()
        val regex = Regex("0*([0-9]+)")
        val flightNumber = rawFlightNumber?.replace(regex) {
            it.groupValues[1]
        }

        val iataCode = boardingPass.flights.get(0).map[Element.OPERATING_CARRIER_DESIGNATOR]?.trim()
        val date = boardingPass.flights.get(0).map[Element.DATE_OF_FLIGHT].toString()
        var flightDate = date.toInt()
        val yearDigit = flightDate / 1000
        if (date.length >= 4) {
            flightDate = date.substring(1).toInt()
        } else if (date.isNotEmpty()) {

        }

        val dateFrom = LocalDate.ofYearDay(LocalDate.now().year, flightDate)
        val dateTo = LocalDate.ofYearDay(LocalDate.now().year + 1, flightDate)

        // Each flight code is compared through its toString form.
        if(flight?.flightCodes?.any { it.toString() == "$iataCode $flightNumber" } == true) {
            if(flight?.departureInfo?.displayCode == boardingPass.flights.get(0).map[Element.FROM_CITY_AIRPORT_CODE]) {
                if(flight?.arrivalInfo?.displayCode == boardingPass.flights.get(0).map[Element.TO_CITY_AIRPORT_CODE]) {
                    if(LocalDate.from(dateFrom).isEqual(LocalDate.from(flight?.departureInfo?.scheduledTime?.date)) ||
                            LocalDate.from(dateTo).isEqual(LocalDate.from(flight?.departureInfo?.scheduledTime?.date))) {

                        truth = true
                    }
                }
            }
        }

        return truth
    }

    private fun stopCamera() {
    }

    /**
     * Process result from permission request dialog box, has the request
     * been granted? If yes, start Camera.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // The request code is not checked. An empty grantResults (an interrupted request) is
        // not a grant.
        if (grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }) {

            AnalyticsManager.firebaseInstance?.let {
                val bundle = Bundle()
                bundle.putString("origin", "Camera Screen")
                it.logEvent("camera_access_permission_allowed", bundle)
            }

            // Start camera
            requireView().findViewById<TextureView>(R.id.view_finder).post {
                // Posted for the same reason as in onViewCreated, so the view is laid out before
                // startCamera runs.
                startCamera(requireView().findViewById(R.id.view_finder))
            }
        } else {
            // Permissions are not granted
            AnalyticsManager.firebaseInstance?.let {
                val bundle = Bundle()
                bundle.putString("origin", "Camera Screen")
                it.logEvent("camera_access_permission_denied", bundle)
            }
        }
    }

    /**
     * Check if all required permissions have been granted
     */
    private fun allPermissionsGranted() = REQUIRED_PERMISSIONS.all {
        // context!! requires the fragment to be attached, which holds when this is called from
        // onViewCreated.
        ContextCompat.checkSelfPermission(context!!, it) == PackageManager.PERMISSION_GRANTED
    }

    companion object {
        private const val REQUEST_CODE_PERMISSIONS = 10
    }

    /**
     * The only permission checked and requested; the camera starts only once all of them are
     * granted.
     */
    private val REQUIRED_PERMISSIONS = arrayOf(Manifest.permission.CAMERA)

    /**
     * Read from the "mode" argument; Unknown makes codeCaptured throw.
     */
    enum class Mode {
        ScanPass, MatchPass, Unknown
    }
}
