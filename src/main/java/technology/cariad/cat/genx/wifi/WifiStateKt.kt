/*
 * Reads the current adapter state, giving UNKNOWN when the system Wi-Fi manager is unavailable.
 */
@file:JvmName("WifiStateKt")

package technology.cariad.cat.genx.wifi

import android.content.Context

val Context.wifiState: WifiState
    get() {
        return wifiManager?.wifiState?.let { WifiState.byStateInt(it) }
            ?: WifiState.UNKNOWN
    }
