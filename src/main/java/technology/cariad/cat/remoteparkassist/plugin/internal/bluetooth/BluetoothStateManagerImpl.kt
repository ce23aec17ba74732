/*
 * Tracks whether Bluetooth is switched on and exposes it as a StateFlow. Construction reads the
 * adapter's current state, then registers a receiver for adapter state-change broadcasts that
 * keeps the flow current. close() unregisters that receiver, after which the flow keeps its last
 * value.
 */
package technology.cariad.cat.remoteparkassist.plugin.internal.bluetooth

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import java.io.Closeable
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import technology.cariad.cat.remoteparkassist.plugin.BluetoothStateManager
import technology.cariad.cat.remoteparkassist.plugin.internal.util.logVerbose
import technology.cariad.cat.remoteparkassist.plugin.internal.util.logWarn

/**
 * Implementation for [BluetoothStateManager].
 */
internal class BluetoothStateManagerImpl(private val context: Context) :
    BluetoothStateManager,
    Closeable {
    /**
     * The only writable copy, set by init and by the receiver; callers get the read-only view
     * below.
     */
    private val enabledState = MutableStateFlow(false)
    private val bluetoothEnabledFlow = enabledState.asStateFlow()

    private val bluetoothStateBroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Missing extras default to STATE_OFF, so a broadcast without them reads as off.
            val newState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF)
            val oldState = intent.getIntExtra(BluetoothAdapter.EXTRA_PREVIOUS_STATE, BluetoothAdapter.STATE_OFF)

            logVerbose {
                "onReceive(): Bluetooth state switched from ${bluetoothStateName(oldState)} to ${bluetoothStateName(newState)}"
            }

            // Only the settled ON and OFF states change the flow. Transitional states such as
            // STATE_TURNING_ON are logged but keep the previous value, so switching on still reads
            // false until STATE_ON arrives.
            when (newState) {
                BluetoothAdapter.STATE_ON -> enabledState.update { true }
                BluetoothAdapter.STATE_OFF -> enabledState.update { false }
            }
        }
    }

    init {
        // Seeds the flow from the current state; if the service is not a BluetoothManager or there
        // is no adapter, it starts as false.
        enabledState.value = (context
            .getSystemService(Context.BLUETOOTH_SERVICE) as? BluetoothManager)
            ?.adapter
            ?.isEnabled ?: false

        // A registration failure is only logged, so construction still succeeds and the flow then
        // stays at its seeded value.
        val receiverResult = runCatching {
            context.registerReceiver(
                bluetoothStateBroadcastReceiver,
                IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED)
            )
        }

        receiverResult.onFailure { error ->
            logWarn { "Failed to register Bluetooth receiver: ${error.message}" }
        }
    }

    /**
     * Cleanup the Bluetooth state change BroadcastReceiver.
     */
    override fun close() {
        logVerbose { "close()" }
        unregisterBluetoothStateBroadcastReceiver()
    }

    private fun unregisterBluetoothStateBroadcastReceiver() {
        logVerbose { "unregisterBluetoothStateBroadcastReceiver()" }
        // Exceptions from unregistering are swallowed, for example when registration had failed or
        // close() runs twice.
        runCatching {
            context.unregisterReceiver(bluetoothStateBroadcastReceiver)
        }
    }

    override val isBluetoothEnabled: StateFlow<Boolean>
        get() = bluetoothEnabledFlow

    /** Names an adapter state for the log. */
    private fun bluetoothStateName(state: Int): String = when (state) {
        BluetoothAdapter.STATE_OFF -> "STATE_OFF"
        BluetoothAdapter.STATE_TURNING_ON -> "STATE_TURNING_ON"
        BluetoothAdapter.STATE_ON -> "STATE_ON"
        BluetoothAdapter.STATE_TURNING_OFF -> "STATE_TURNING_OFF"
        else -> "UNKNOWN($state)"
    }
}
