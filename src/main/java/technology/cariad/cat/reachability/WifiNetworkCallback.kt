/*
 * Long-lived network callback that keeps WifiManager's connected Wi-Fi current for as long as it
 * stays registered. Unlike ConnectedWifiNetworkCallback it never unregisters itself and has no
 * continuation; each event is logged with the network and the current thread name and then passed
 * to WifiManager.updateConnectedWifi.
 */
package technology.cariad.cat.reachability

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import technology.cariad.cat.lcclog.LCCLog
import technology.cariad.cat.lcclog.LogLevel
import technology.cariad.cat.lcclog.LogMessage
import technology.cariad.cat.lcclog.correctedClassFromThisDoNotUse

/**
 * A callback that updates the connected Wi-Fi when a network becomes
 * available, is lost or is unavailable.
 *
 * @param[context] The [Context] to be used while resolving Wi-Fi data.
 */
internal class WifiNetworkCallback(
    private val context: Context
) : ConnectivityManager.NetworkCallback() {

    override fun onAvailable(network: Network) {
        LCCLog.log(
            LogMessage(
                "Reachability",
                LogLevel.Info,
                { "networkCallback.onAvailable(): Network = $network" },
                null,
                correctedClassFromThisDoNotUse(),
                Thread.currentThread().name
            )
        )

        // The Wi-Fi is resolved from the newly available network through
        // WifiManager.wifiForNetwork and stored as the connected Wi-Fi.
        WifiManager.updateConnectedWifi(
            wifi = WifiManager.wifiForNetwork(context, network)
        )
    }

    override fun onLost(network: Network) {
        LCCLog.log(
            LogMessage(
                "Reachability",
                LogLevel.Info,
                { "networkCallback.onLost(): Network = $network" },
                null,
                correctedClassFromThisDoNotUse(),
                Thread.currentThread().name
            )
        )

        // Losing any tracked Wi-Fi network clears the connected Wi-Fi to null.
        WifiManager.updateConnectedWifi(null)
    }

    /**
     * Logged at Verbose rather than Info; like onLost, it clears the connected Wi-Fi.
     */
    override fun onUnavailable() {
        LCCLog.log(
            LogMessage(
                "Reachability",
                LogLevel.Verbose,
                { "networkCallback.onUnavailable()" },
                null,
                correctedClassFromThisDoNotUse(),
                Thread.currentThread().name
            )
        )

        WifiManager.updateConnectedWifi(null)
    }
}
