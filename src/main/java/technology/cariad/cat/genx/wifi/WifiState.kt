/*
 * Maps the platform's Wi-Fi adapter state integers to WifiState values. Any value that is not
 * listed falls back to UNKNOWN after a warning, so unexpected input never throws.
 */
package technology.cariad.cat.genx.wifi

import technology.cariad.cat.lcclog.logWarn

enum class WifiState {
    ENABLED,
    ENABLING,
    DISABLED,
    DISABLING,
    UNKNOWN;

    internal companion object {
        @Suppress("DEPRECATION")
        internal fun byStateInt(wifiState: Int): WifiState {
            return when(wifiState) {
                android.net.wifi.WifiManager.WIFI_STATE_ENABLED -> ENABLED
                android.net.wifi.WifiManager.WIFI_STATE_ENABLING -> ENABLING
                android.net.wifi.WifiManager.WIFI_STATE_DISABLED -> DISABLED
                android.net.wifi.WifiManager.WIFI_STATE_DISABLING -> DISABLING
                android.net.wifi.WifiManager.WIFI_STATE_UNKNOWN -> UNKNOWN
                else -> {
                    logWarn("GenX", null) {
                        "byStateInt(): Wifi state $wifiState not handled"
                    }
                    UNKNOWN
                }
            }
        }
    }
}
