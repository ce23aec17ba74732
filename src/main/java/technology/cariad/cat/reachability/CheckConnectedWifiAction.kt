/*
 * Suspends the caller by delegating to WifiManager.awaitConnectedWifi with the held context;
 * nothing is returned to the caller.
 */
package technology.cariad.cat.reachability

import android.content.Context

/**
 * Suspends until the currently connected Wi-Fi has been updated.
 *
 * @param[context] The [Context] to be used while determining the connected Wi-Fi.
 */
internal class CheckConnectedWifiAction(
    private val context: Context
) {

    suspend operator fun invoke() {
        WifiManager.awaitConnectedWifi(context)
    }
}
