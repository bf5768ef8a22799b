/*
 * Callback for the delayed Available/Unavailable changes that ConnectivityChangeReceiver reports.
 */
package com.cysanor.networkingframework.networkstatus

interface InternetConnectivityListener {

    enum class  InternetStatus{
        Available,
        Unavailable
    }

    fun internetStatusUpdate(status: InternetStatus)
}
