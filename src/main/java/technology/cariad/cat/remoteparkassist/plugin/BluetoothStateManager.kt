/*
 * Publishes whether Bluetooth is enabled as a StateFlow, so callers can read the current value and
 * collect changes. The companion factory hides the concrete implementation.
 */
package technology.cariad.cat.remoteparkassist.plugin

import android.content.Context
import kotlinx.coroutines.flow.StateFlow
import technology.cariad.cat.remoteparkassist.plugin.internal.bluetooth.BluetoothStateManagerImpl

interface BluetoothStateManager {
    /**
     * A StateFlow that represents whether Bluetooth is currently enabled on the device.
     * The value is `true` if Bluetooth is enabled, and `false` otherwise.
     */
    val isBluetoothEnabled: StateFlow<Boolean>
    companion object {
        /**
         * Provides an instance of the BluetoothStateManager for a given Android context.
         *
         * @param   context The Android context (e.g., `ApplicationContext`).
         * @return A new instance of a `BluetoothStateManager` implementation.
         */
        fun createManager(context: Context) : BluetoothStateManager {
            // A new implementation is built on every call, so each caller that uses this gets its
            // own manager.
            return BluetoothStateManagerImpl(context)
        }
    }
}
