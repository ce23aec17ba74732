/*
 * Switches Wi-Fi tracking between lifecycle-driven and off. Enabling registers a
 * WifiLifecycleObserver on ProcessLifecycleOwner and remembers it in WifiManager.lifecycleObserver
 * so disabling removes that same instance; either branch then calls updateWifiTracking once right
 * away.
 */
package technology.cariad.cat.reachability

import android.content.Context
import androidx.lifecycle.ProcessLifecycleOwner

/**
 * Enables or disables Wi-Fi tracking based on [enabled].
 *
 * @param[enabled] `true` if Wi-Fi tracking is enabled, otherwise `false`.
 * @param[context] The [Context] to be used while resolving Wi-Fi data.
 */
internal class WifiTrackingToggle(
    private val enabled: Boolean,
    private val context: Context
) {

    operator fun invoke() {
        if (enabled) {
            // Observe the ProcessLifecycleOwner to determine when tracking should be enabled/disabled.
            val wifiLifecycleObserver =
                WifiLifecycleObserver(context).also {
                    WifiManager.lifecycleObserver = it
                }

            // Lifecycle observers must be added on the main thread, so invoke must run there; a
            // newly added observer is also replayed events up to the current state.
            ProcessLifecycleOwner.get().lifecycle.addObserver(wifiLifecycleObserver)

            WifiManager.updateWifiTracking(
                context = context,
                lifecycleState = ProcessLifecycleOwner.get().lifecycle.currentState
            )
        } else {
            // Removes the observer (if set).
            WifiManager.lifecycleObserver?.let {
                ProcessLifecycleOwner.get().lifecycle.removeObserver(it)
            }

            WifiManager.lifecycleObserver = null

            // The disabled path passes a null state, whereas enabling passes the process's current
            // state.
            WifiManager.updateWifiTracking(
                context = context,
                lifecycleState = null
            )
        }
    }
}
