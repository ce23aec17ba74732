/*
 * Turns a ConnectivityManager Wi-Fi callback into a single suspending answer. await creates a
 * ConnectedWifiNetworkCallback bound to the continuation, registers it for Wi-Fi-transport
 * networks, and ties its unregistration to coroutine cancellation; the callback's first event
 * resumes the caller.
 */
package technology.cariad.cat.reachability

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * Registers a Wi-Fi network callback using [manager] and suspends until the
 * callback has returned the connected Wi-Fi.
 *
 * @param[manager] The Android [ConnectivityManager] instance responsible for
 * managing connectivity requests.
 * @param[context] The [Context] to be used while determining the connected Wi-Fi.
 */
internal class ConnectedWifiRequest(
    private val manager: ConnectivityManager,
    private val context: Context
) {
    /**
     * Registers a Wi-Fi network callback, and suspends until the callback
     * returns the Wi-Fi.
     *
     * @return The Wi-Fi that is connected, or `null` if no Wi-Fi has
     * been resolved.
     */
    suspend fun await(): WifiManager.Wifi? {
        return suspendCancellableCoroutine { continuation ->
            val callback = ConnectedWifiNetworkCallback(
                context = context,
                continuation = continuation,
                manager = manager
            )

            // Only Wi-Fi transport is requested, so cellular or other networks never trigger the
            // callback.
            val request = NetworkRequest.Builder()
                .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                .build()

            manager.registerNetworkCallback(request, callback)

            val unregister = UnregisterOnCancel(callback)
            // If the coroutine was already cancelled, installing the handler runs it immediately,
            // so the registered callback is unregistered either way.
            continuation.invokeOnCancellation(
                handler = unregister::unregisterCallback
            )
        }
    }
}
