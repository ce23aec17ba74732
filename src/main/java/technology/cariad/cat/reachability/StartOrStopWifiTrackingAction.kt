/*
 * Runs three WifiManager steps in a fixed order: wait for the connected Wi-Fi, register the
 * network callback and Wi-Fi broadcast receiver, then call notifyWifiChanged.
 */
package technology.cariad.cat.reachability

import android.content.Context

/**
 * Starts/stops Wi-Fi tracking after the connected Wi-Fi has been updated.
 *
 * @param[context] The [Context] to be used while resolving Wi-Fi data.
 */
internal class StartOrStopWifiTrackingAction(
    private val context: Context
) {
    suspend operator fun invoke() {
        WifiManager.awaitConnectedWifi(context)
        WifiManager.registerNetworkCallbackAndWifiBroadcastReceiver(context)
        WifiManager.notifyWifiChanged(context)
    }
}
