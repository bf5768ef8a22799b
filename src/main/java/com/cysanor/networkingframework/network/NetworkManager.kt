/*
 * Reads the device's active network through the Android connectivity service and reduces it to
 * yes/no checks or a NetworkStatus value. Every check calls getNetworkInfo again, so each answer
 * reflects the network at the moment of the call and nothing is cached between calls.
 */
package com.cysanor.networkingframework.network

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo

object NetworkManager {
    fun getNetworkInfo(context: Context?): NetworkInfo? {
        // A null context gives null rather than an exception, while a null connectivity service
        // throws TypeCastException; callers treat a null result as not connected.
        return context?.let {
            (it.getSystemService(Context.CONNECTIVITY_SERVICE)
                    ?: throw TypeCastException("null cannot be cast to non-null type android.net.ConnectivityManager")) as ConnectivityManager
        }?.activeNetworkInfo
    }

    fun isConnected(context: Context): Boolean {
        val networkInfo = getNetworkInfo(context)
        return networkInfo != null && networkInfo.isConnected
    }

    fun isConnectedMobile(context: Context): Boolean {
        val networkInfo = getNetworkInfo(context)
        return (networkInfo != null
                && networkInfo.type == ConnectivityManager.TYPE_MOBILE && networkInfo.isConnected)
    }

    fun isConnectedWifi(context: Context): Boolean {
        val networkInfo = getNetworkInfo(context)
        return (networkInfo != null
                && networkInfo.type == ConnectivityManager.TYPE_WIFI && networkInfo.isConnected)
    }

    fun getNetworkType(context: Context?): NetworkStatus {
        context?.let {
            val networkInfo = getNetworkInfo(context)
            // A missing network and one that exists but is not connected are both reported as
            // NotReachable, before the type is looked at.
            if (networkInfo == null || !networkInfo.isConnected) {
                return NetworkStatus.NotReachable
            }
            if (networkInfo.type == ConnectivityManager.TYPE_MOBILE) {
                return NetworkStatus.ReachableViaWWAN
            } else if (networkInfo.type == ConnectivityManager.TYPE_WIFI) {
                return NetworkStatus.ReachableViaWiFi
            } else if (networkInfo.type == ConnectivityManager.TYPE_ETHERNET) {
                return NetworkStatus.Ethernet
            }
        }

        // Reached for a null context and for a connected network whose type is not mobile, Wi-Fi
        // or Ethernet.
        return NetworkStatus.Unknown
    }
}
