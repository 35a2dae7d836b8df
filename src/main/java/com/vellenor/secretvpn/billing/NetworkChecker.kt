package com.vellenor.secretvpn.billing

import android.content.Context
import android.net.ConnectivityManager

/**
 * The [NetworkChecker] class is used for checking if the device is connected to the network.
 */
class NetworkChecker {
    companion object {
        fun isConnected(context: Context): Boolean {
            val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            // A missing active network gives null, which counts as not connected.
            return connectivityManager.activeNetworkInfo?.isConnected ?: false
        }
    }
}
