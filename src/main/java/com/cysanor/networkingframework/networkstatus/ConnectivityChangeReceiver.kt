/*
 * Turns connectivity broadcasts into Available/Unavailable changes and, one second after a change,
 * reports the current state to each registered listener on the main thread; a later change cancels
 * the pending report.
 */
package com.cysanor.networkingframework.networkstatus

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Handler
import android.os.Looper

class ConnectivityChangeReceiver : BroadcastReceiver() {
    /**
     * Starts as Unavailable, so a first broadcast with no connection notifies nobody.
     */
    var status: InternetConnectivityListener.InternetStatus = InternetConnectivityListener.InternetStatus.Unavailable

    var internetConnectivityListeners = arrayListOf<InternetConnectivityListener>()
    var runnable: () -> Unit = {
        for (listener in internetConnectivityListeners) {
            listener.internetStatusUpdate(status)
        }
    }

    private val handler = Handler(Looper.getMainLooper())
    /**
     * Wraps runnable so removeCallbacks matches this same instance even if runnable is reassigned.
     */
    private val notifyRunnable = Runnable { runnable() }

    override fun onReceive(context: Context, intent: Intent) {

        // A missing ConnectivityManager yields null and is handled as no connection.
        val activeNetwork = (context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager)?.activeNetworkInfo

        /**
         * The below run prevents changing the "status" if the status is already set to the value requested
         */
        if (activeNetwork != null && activeNetwork.isConnected) {

            if (status == InternetConnectivityListener.InternetStatus.Available)
                return

            // Listeners are notified of the new status after a one second delay
            handler.removeCallbacks(notifyRunnable)
            status = InternetConnectivityListener.InternetStatus.Available
            // Listeners read status when the post fires, so they get the value current then.
            handler.postDelayed(notifyRunnable, 1000)

        } else {
            if (status == InternetConnectivityListener.InternetStatus.Unavailable)
                return

            handler.removeCallbacks(notifyRunnable)
            status = InternetConnectivityListener.InternetStatus.Unavailable
            handler.postDelayed(notifyRunnable, 1000)
        }
    }
}
