package com.cysanor.theflighttracker

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.RecyclerView
import com.cysanor.theflighttracker.activities.MainActivity
import com.cysanor.theflighttracker.bll.flights.flightsapiv2.FlightV2
import com.cysanor.theflighttracker.bll.flights.flightsapiv2.SearchFlightsCompanion
import com.cysanor.theflighttracker.bll.flights.flightsapiv2.SearchV2Model
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import org.threeten.bp.LocalDate

// What the tests share: the host's main thread run until a screen or a result is there, and work off it.

/**
 * Runs the main thread until the condition holds (work on other threads and the stand-ins included), for at most
 * [seconds]; each round moves the main thread's clock on by [stepMillis] (delayed messages run).
 */
fun waitFor(what: String, seconds: Int = 10, stepMillis: Long = 0, condition: () -> Boolean) {
    repeat(seconds * 20) {
        ShadowLooper.idleMainLooper(stepMillis, TimeUnit.MILLISECONDS)
        if (condition()) return
        Thread.sleep(50)
    }
    throw AssertionError("timed out waiting for $what")
}

/** Room refuses queries on the main thread, as the app makes them off it. */
fun <T> offMain(block: () -> T): T = Executors.newSingleThreadExecutor().submit(block).get()

/** A flight of the stand-in flight server's schedule, [days] from today. */
fun findFlight(from: String, to: String, airline: String, number: Int, days: Long = 3): FlightV2 = offMain {
    val search = SearchV2Model(departureId = from, arrivalId = to, airlineCode = airline, flightCodeNumber = number, date = LocalDate.now().plusDays(days))
    SearchFlightsCompanion.getFlightSearchResultsSynchronous(search)!!.single().flights.single()
}

/** The start tab is chosen in the background; a later choice would take away a screen opened first. */
fun MainActivity.waitForStartTab() {
    waitFor("start tab chosen") { PreferenceManager.getDefaultSharedPreferences(this).getBoolean("MIGRATION_X_3_COMPLETED", false) }
    repeat(10) { ShadowLooper.idleMainLooper(); Thread.sleep(50) }
}

/** The screen the nav host shows. */
fun MainActivity.screen(): Fragment? = supportFragmentManager
    .findFragmentById(com.flistholding.flightpluspremium.R.id.fragment_container)?.childFragmentManager?.primaryNavigationFragment

/** Taps the bottom bar's tab [id] once the start tab is chosen; the tab's screen once it shows. */
inline fun <reified T : Fragment> MainActivity.openTab(id: Int): T {
    waitForStartTab()
    findViewById<View>(id).performClick()
    return waitForScreen()
}

inline fun <reified T : Fragment> MainActivity.waitForScreen(): T {
    waitFor(T::class.java.simpleName) { screen() is T && screen()!!.view != null }
    return screen() as T
}

fun View.texts(): List<String> = when (this) {
    is TextView -> listOf(text.toString())
    is ViewGroup -> (0 until childCount).flatMap { getChildAt(it).texts() }
    else -> emptyList()
}

/** Taps the list row with a text starting so. */
fun RecyclerView.tapRowShowing(start: String) {
    val row = { (0 until childCount).map { getChildAt(it) }.firstOrNull { v -> v.texts().any { it.startsWith(start) } } }
    waitFor("a row showing $start") { row() != null }
    row()!!.performClick()
}
