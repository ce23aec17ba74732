/*
 * Reports whether Bluetooth is enabled, disabled or missing as a ServiceState, computed by
 * queryServiceState, which is passed to the base class as its value source. The onActive override
 * registers one BroadcastReceiver for adapter state changes on the application context, and the
 * onInactive override unregisters it. While registered, each state broadcast makes the receiver
 * call recompute() on the enclosing instance. The receiver is created once with the object and
 * reused for every registration.
 */
package uk.co.obtenix.mybentley.device

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import de.ixmevex.bindables.DefaultGetValueBindable
import technology.cariad.cat.logger.L
import uk.co.obtenix.mybentley.ApplicationContextProvider

class BluetoothServiceStateBindable : DefaultGetValueBindable<ServiceState>(::queryServiceState) {

    private fun unregisterFailureMessage() = "onInactive(): Trying to unregister not registered " +
        "'BluetoothServiceBroadcastReceiver'"

    private fun stateChangedMessage() = "onReceive(): Bluetooth state changed"

    private val appContext: Context
        get() = ApplicationContextProvider.applicationContext
    private val receiver = BluetoothServiceBroadcastReceiver()

    override fun onActive() {
        super.onActive()
        // From API 33 the call passes an explicit export flag through the three-argument overload,
        // which does not exist on older releases, so they use the two-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            appContext.registerReceiver(
                receiver,
                IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED),
                Context.RECEIVER_EXPORTED,
            )
        } else {
            appContext.registerReceiver(
                receiver,
                IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED),
            )
        }
    }

    override fun onInactive() {
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, so an onInactive without a matching onActive is only logged, and
        // super.onInactive() still runs afterwards.
        try {
            appContext.unregisterReceiver(receiver)
        } catch (iae: IllegalArgumentException) {
            L.logWarn { unregisterFailureMessage() }
        }
        super.onInactive()
    }

    inner class BluetoothServiceBroadcastReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // A null intent or any other action is ignored, so recompute() runs only for adapter
            // state changes.
            if (intent?.action == BluetoothAdapter.ACTION_STATE_CHANGED) {
                L.logVerbose { stateChangedMessage() }
                recompute()
            }
        }
    }

    companion object {

        /**
         * Missing BluetoothManager or adapter gives NotSupported; otherwise isEnabled picks the
         * state, e.g. an adapter switched off gives Disabled.
         */
        private fun queryServiceState(): ServiceState {
            val applicationContext = ApplicationContextProvider.applicationContext
            val bluetoothManager = applicationContext.getSystemService(Context.BLUETOOTH_SERVICE) as? BluetoothManager

            return bluetoothManager?.adapter?.let { bluetoothAdapter ->
                if (bluetoothAdapter.isEnabled) ServiceState.Enabled
                else ServiceState.Disabled
            } ?: ServiceState.NotSupported
        }
    }
}
