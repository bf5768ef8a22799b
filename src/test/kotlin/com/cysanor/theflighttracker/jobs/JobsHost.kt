package com.cysanor.theflighttracker.jobs

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import androidx.work.WorkManager
import com.cysanor.theflighttracker.bll.flights.flightsapiv2.FlightV2
import com.cysanor.theflighttracker.bll.flights.flightsapiv2.SearchFlightsCompanion
import com.cysanor.theflighttracker.bll.flights.flightsapiv2.SearchV2Model
import java.util.concurrent.Executors
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.threeten.bp.LocalDate

// The host's side of the background jobs under Robolectric: the app's database and network calls
// run off the main thread, and the main thread's queue runs while work is under way.

/** The device is online: its network is validated, as WorkManager's network constraint asks from API 26 on. */
fun onlineDevice() {
    val connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
    shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, ShadowNetworkCapabilities.newInstance().also {
        shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
    })
}

fun <T> offMain(block: () -> T): T = Executors.newSingleThreadExecutor().submit(block).get()

/** Runs the main thread's queue until [done] holds, for at most 20 s. */
fun eventually(done: () -> Boolean) {
    val deadline = System.currentTimeMillis() + 20_000
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return
        check(System.currentTimeMillis() < deadline) { "not done within 20 s" }
        Thread.sleep(20)
    }
}

/** WorkManager (set up by the manifest's initializer) runs [count] requests of this worker to their end. */
fun awaitWork(worker: Class<*>, count: Int = 1) = eventually {
    WorkManager.getInstance().getWorkInfosByTag(worker.name).get().let { it.size >= count && it.all { info -> info.state.isFinished } }
}

/** A flight of the stand-in flight server's schedule, [days] from today. */
fun findFlight(from: String, to: String, airline: String, number: Int, days: Long = 3): FlightV2 = offMain {
    val search = SearchV2Model(departureId = from, arrivalId = to, airlineCode = airline, flightCodeNumber = number, date = LocalDate.now().plusDays(days))
    SearchFlightsCompanion.getFlightSearchResultsSynchronous(search)!!.single().flights.single()
}
