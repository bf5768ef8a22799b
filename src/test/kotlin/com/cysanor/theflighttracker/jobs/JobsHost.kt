package com.cysanor.theflighttracker.jobs

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import androidx.work.WorkManager
import com.cysanor.theflighttracker.waitFor
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities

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

/** WorkManager (set up by the manifest's initializer) runs [count] requests of this worker to their end. */
fun awaitWork(worker: Class<*>, count: Int = 1) = waitFor("${worker.simpleName} finished", 20) {
    WorkManager.getInstance().getWorkInfosByTag(worker.name).get().let { it.size >= count && it.all { info -> info.state.isFinished } }
}
