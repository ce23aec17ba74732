/*
 * Reads the device's Wi-Fi hotspot state by calling a hidden WifiManager method through
 * reflection, and maps its integer result to an AccessPointState. A missing WifiManager, a non-Int
 * result or any exception gives UNKNOWN.
 */
package technology.cariad.cat.genx.wifi

import android.annotation.SuppressLint
import android.content.Context
import technology.cariad.cat.lcclog.logWarn

/**
 * State of the phone's own Wi-Fi access point (hotspot), as getWifiApState reports it.
 */
enum class AccessPointState {
    UNKNOWN,
    DISABLING,
    DISABLED,
    ENABLING,
    ENABLED,
    FAILED,
}

@SuppressLint("PrivateApi")
fun Context.getAccessPointState(): AccessPointState {
    // Catching Throwable covers reflection errors such as a missing method or denied access, so
    // the function never throws. It only logs a warning and returns UNKNOWN.
    val state = try {
        val wifiManager = wifiManager ?: return AccessPointState.UNKNOWN
        // getWifiApState is not part of the public API and is called via reflection
        val wifiApControlMethod =
            wifiManager.javaClass.getMethod("getWifiApState").apply { if (!isAccessible) isAccessible = true }
        (wifiApControlMethod.invoke(wifiManager) as? Int)
            ?: return AccessPointState.UNKNOWN
    } catch (throwable: Throwable) {
        logWarn("GenX", throwable) { "getAccessPointState(): Failed to get AccessPointState" }
        return AccessPointState.UNKNOWN
    }
    // Values as reported by getWifiApState()
    return when (state) {
        -1 -> AccessPointState.UNKNOWN
        10 -> AccessPointState.DISABLING
        11 -> AccessPointState.DISABLED
        12 -> AccessPointState.ENABLING
        13 -> AccessPointState.ENABLED
        14 -> AccessPointState.FAILED
        else -> {
            // An unrecognised code is logged and mapped to UNKNOWN instead of failing, e.g. 15
            // gives UNKNOWN.
            logWarn("GenX", null) { "getAccessPointState(): Received not handled wifi state '$state'" }
            AccessPointState.UNKNOWN
        }
    }
}
