/*
 * Asks ConnectivityManager for the active network; returns false when the service is unavailable
 * or no network is active and connected.
 */
package network

import android.content.Context
import android.net.ConnectivityManager

/**
 * True when the device has an active network connection.
 */
@Suppress("DEPRECATION")
fun Context.isNetworkConnected(): Boolean {
    val manager = getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return false
    return manager.activeNetworkInfo?.isConnected == true
}
