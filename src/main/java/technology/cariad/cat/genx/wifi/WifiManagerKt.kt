/*
 * Shortcuts that fetch the system ConnectivityManager and Wi-Fi manager from a Context; both are
 * nullable because getSystemService can return null.
 */
@file:JvmName("WifiManagerKt")

package technology.cariad.cat.genx.wifi

import android.content.Context
import android.net.ConnectivityManager

internal val Context.connectivityManager: ConnectivityManager?
    get() = getSystemService(ConnectivityManager::class.java)

internal val Context.wifiManager: android.net.wifi.WifiManager?
    get() = getSystemService(android.net.wifi.WifiManager::class.java)
