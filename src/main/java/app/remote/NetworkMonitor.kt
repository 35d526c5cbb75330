/*
 * Keeps one ConnectivityManager for the whole process. init must run before isConnected, because
 * until then the manager is null and isConnected returns false.
 */
package app.remote

import android.content.Context
import android.net.ConnectivityManager

/**
 * Tells whether the device has a connected network, for the emulators and devices whose Wi-Fi
 * transport is not reported as such.
 */
object NetworkMonitor {
    private var connectivityManager: ConnectivityManager? = null

    fun init(context: Context) {
        connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    }

    /**
     * activeNetworkInfo reports whether any active network is connected, without checking which
     * transport it uses.
     */
    @Suppress("DEPRECATION")
    fun isConnected(): Boolean = connectivityManager?.activeNetworkInfo?.isConnected == true
}
