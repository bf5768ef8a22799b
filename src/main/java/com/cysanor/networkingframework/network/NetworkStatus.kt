/*
 * Reachability states that NetworkManager.getNetworkType maps the active network onto.
 */
package com.cysanor.networkingframework.network

enum class NetworkStatus {
    Unknown,
    NotReachable,
    ReachableViaWWAN,
    Ethernet,
    ReachableViaWiFi
}
