/*
 * Tests the boarding-pass Parser on a two-leg pass with conditional items. It also checks that
 * BarcodeAnalyzer, fed frames through CameraX ImageAnalysis, never reports a truncated code. For
 * the second test the analysis is bound to a hand-made LifecycleOwner and moved to STARTED so
 * frames flow. The test waits until three frames have been analysed, then destroys the lifecycle
 * and checks that no pass was captured.
 */
package com.cysanor.theflighttracker.features.boardingpass

import android.app.Application
import androidx.camera.core.CameraX
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageAnalysisConfig
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ParserTest {

    @Test
    fun twoLegsWithConditionalItemsAreRead() {
        val pass = "M2DESMARAIS/LUC       EABC123 YULFRAAC 0834 226F001A0025 154>5181WW6225BAC 00141234560032A0141234567890" +
            "10AC AC 1234567890123    20KY*30600000K09DEF456 FRAGVALH 3664 227C012C0002 12C2A220123456789000LH          " +
            "               ^100"
        val info = Parser().parse(pass)

        // rawData keeps the whole input string unchanged.
        assertEquals(pass, info.rawData)
        assertEquals("DESMARAIS/LUC       ", info.map[Element.PASSENGER_NAME])
        // Each leg's fields come back at their fixed widths with the padding kept, for example the
        // flight number "0834 " with its trailing space.
        assertEquals(listOf("YUL", "FRA", "AC ", "0834 ", "226", "001A"), info.flights[0].map.valuesOf())
        assertEquals(listOf("FRA", "GVA", "LH ", "3664 ", "227", "012C"), info.flights[1].map.valuesOf())
        assertEquals(2, info.flights.size)
    }

    @Test
    fun malformedPassIsDroppedByTheAnalyzer() {
        val captured = mutableListOf<MapBoardingPassInfo>()
        val barcodeAnalyzer = BarcodeAnalyzer(object : CameraCallback {
            override fun codeCaptured(boardingPass: MapBoardingPassInfo) { captured += boardingPass }
        })
        // Counted down after each analyze call returns, so the await further down needs three
        // analysed frames, giving the parser three chances to report.
        val analyzed = CountDownLatch(3)
        val analysis = ImageAnalysis(ImageAnalysisConfig.Builder().build())
        analysis.setAnalyzer(Executors.newSingleThreadExecutor(), ImageAnalysis.Analyzer { image, rotation ->
            barcodeAnalyzer.analyze(image, rotation)
            analyzed.countDown()
        })
        val owner = object : LifecycleOwner {
            val registry = LifecycleRegistry(this)
            override fun getLifecycle() = registry
        }
        // A pass cut off in its first leg
        System.setProperty(ImageAnalysis.IMAGE_PROPERTY, barcodeImage("M1DESMARAIS/LUC       EABC123 YULFRAAC 0834 226F").path)

        CameraX.bindToLifecycle(owner, analysis)
        // Binding alone does not start the analysis. Frames are delivered only once the owner's
        // state reaches STARTED.
        owner.registry.currentState = Lifecycle.State.STARTED

        // await returns false on timeout, so the test fails if fewer than three frames are
        // analysed within ten seconds.
        assertTrue(analyzed.await(10, TimeUnit.SECONDS))
        // Destroyed before the check so that no further frames are analysed.
        owner.registry.currentState = Lifecycle.State.DESTROYED
        assertTrue(captured.isEmpty())
    }

    /**
     * Reads the six per-leg fields in a fixed order, so a whole leg can be compared with one list.
     * A missing key gives null in its slot.
     */
    private fun Map<Element, CharSequence?>.valuesOf() = listOf(
        Element.FROM_CITY_AIRPORT_CODE, Element.TO_CITY_AIRPORT_CODE, Element.OPERATING_CARRIER_DESIGNATOR,
        Element.FLIGHT_NUMBER, Element.DATE_OF_FLIGHT, Element.SEAT_NUMBER
    ).map { this[it] }
}
