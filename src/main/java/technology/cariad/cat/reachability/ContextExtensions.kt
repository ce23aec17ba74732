package technology.cariad.cat.reachability

import android.content.Context
import android.net.ConnectivityManager
import android.net.wifi.WifiManager

/**
 * Returns the ConnectivityManager for the context.
 * @return The ConnectivityManager.
 */
fun Context.getConnectivityManager(): ConnectivityManager? = getSystemService(
    ConnectivityManager::class.java
)

/**
 * Returns the WifiManager for the context.
 * @return The WifiManager.
 */
fun Context.getWifiManager(): WifiManager? = getSystemService(
    WifiManager::class.java
)
