/*
 * Adapts ConnectedWifiNetworkCallback.unregister to the cancellation handler signature, ignoring
 * the cause, so ConnectedWifiRequest can pass a method reference.
 */
package technology.cariad.cat.reachability

/**
 * Unregisters [callback] when a job's invocation handler is cancelled.
 *
 * @param[callback] Callback to unregister.
 */
internal class UnregisterOnCancel(
    private val callback: ConnectedWifiNetworkCallback
) {

    @Suppress("UNUSED_PARAMETER")
    fun unregisterCallback(throwable: Throwable?) {
        callback.unregister()
    }
}
