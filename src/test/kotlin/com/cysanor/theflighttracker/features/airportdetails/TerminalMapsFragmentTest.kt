package com.cysanor.theflighttracker.features.airportdetails

import android.app.Application
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.cysanor.theflighttracker.R
import com.cysanor.theflighttracker.database.StaticFlightInfoDatabase
import com.squareup.picasso.PicassoProvider
import java.util.concurrent.Executors
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class TerminalMapsFragmentTest {

    @After
    fun tearDown() = StaticFlightInfoDatabase.removeInstance()

    @Test
    fun listsTheAirportsMapsAndOpensTheTappedOnesPdf() {
        // the system creates the manifest's providers at start (Robolectric only when first used): Picasso's
        Robolectric.setupContentProvider(PicassoProvider::class.java)
        StaticFlightInfoDatabase.getDatabase(RuntimeEnvironment.getApplication())
        val maps = Executors.newSingleThreadExecutor().submit<List<*>> {
            StaticFlightInfoDatabase.database.terminalMapDao().loadTerminalMapForAirportId("AMS")
        }.get()
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val fragment = TerminalMapsFragment().apply { arguments = Bundle().apply { putSerializable("maps", ArrayList(maps)) } }
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        shadowOf(Looper.getMainLooper()).idle()

        val grid = activity.findViewById<RecyclerView>(R.id.airport_terminalmaps_recyclerview)
        assertEquals(2, grid.adapter!!.itemCount)
        val lounges = grid.findViewHolderForAdapterPosition(1)!!.itemView
        assertEquals("Lounges", lounges.findViewById<TextView>(R.id.terminalmaps_textview).text.toString())

        lounges.performClick()
        val opened = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals("http://flightassets.example/assets/v0/metadata/terminalmaps/ams/pdf/ams_lounges.pdf", opened.dataString)
    }
}
