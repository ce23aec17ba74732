/*
 * One-shot network callback that turns the first connectivity event into the result of a suspended
 * request. Every event goes through complete, which unregisters from the ConnectivityManager,
 * publishes the Wi-Fi (or null) to WifiManager, and resumes the continuation once. The resumed and
 * unregistered flags make repeated events and a later cancellation harmless.
 */
package technology.cariad.cat.reachability

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume

/**
 * A callback that resumes the Wi-Fi continuation when a network connects
 * or fails.
 *
 * @param[context] The [Context] to be used while determining the connected Wi-Fi.
 * @param[continuation] Continuation to resume when a network connects or fails.
 * @param[manager] The Android [ConnectivityManager] instance responsible for
 * managing connectivity requests.
 */
internal class ConnectedWifiNetworkCallback(
    private val context: Context,
    private val continuation: CancellableContinuation<WifiManager.Wifi?>,
    private val manager: ConnectivityManager
) : ConnectivityManager.NetworkCallback() {

    /**
     * Indicates whether [continuation] has been resumed.
     */
    private var resumed = false

    /**
     * Indicates whether the callback has been unregistered from the
     * connectivity manager.
     */
    private var unregistered = false

    /**
     * Unregisters the callback from the connectivity manager,
     * and resumes [continuation] if it hasn't already been done.
     *
     * @param[wifi] The connected Wi-Fi, or `null` if no Wi-Fi is connected.
     */
    fun complete(wifi: WifiManager.Wifi?) {
        // Unregistering first stops the manager from delivering further events once a result is
        // known.
        unregister()
        WifiManager.updateConnectedWifi(wifi)

        // A CancellableContinuation may only be resumed once; a second event, such as onLost after
        // onAvailable, is still published but does not resume again.
        if (!resumed) {
            resumed = true
            continuation.resume(wifi)
        }
    }

    /**
     * Unregisters the callback from the connectivity manager.
     */
    fun unregister() {
        // Guarded because both complete and the cancellation handler call this; unregistering a
        // callback that is not registered makes unregisterNetworkCallback throw, which is
        // swallowed below.
        if (!unregistered) {
            unregistered = true

            try {
                manager.unregisterNetworkCallback(this)
            } catch (_: Exception) {
                // Proceed.
            }
        }
    }

    /**
     * Called when a network becomes available.
     */
    override fun onAvailable(network: Network) {
        complete(
            wifi = WifiManager.wifiForNetwork(context, network)
        )
    }

    /**
     * Called when Wi-Fi network is lost.
     */
    override fun onLost(network: Network) {
        complete(null)
    }

    /**
     * Called when Wi-Fi network access is unavailable.
     */
    override fun onUnavailable() {
        complete(null)
    }
}
