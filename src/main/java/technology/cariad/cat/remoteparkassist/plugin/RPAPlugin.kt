/*
 * Public entry point of the remote park assist plugin. The host creates it through the companion
 * factory, which builds the concrete implementation, can then wait for initialization and creates
 * starters for a VIN. It exposes the plugin instance, the park assist state and Bluetooth status
 * as StateFlows. It is Closeable and can also be shut down with the suspending terminate.
 */
package technology.cariad.cat.remoteparkassist.plugin

import android.content.Context
import androidx.annotation.WorkerThread
import java.io.Closeable
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.StateFlow
import technology.cariad.cat.car2phone.pairing.PairingManager
import technology.cariad.cat.remoteparkassist.plugin.config.RPAStarterConfiguration
import technology.cariad.cat.remoteparkassist.plugin.internal.RPAPluginImpl
import technology.cariad.cat.remoteparkassistcoremeb.core.common.lifecycle.Dispatcher

interface RPAPlugin : Closeable {

    /**
     * Creates an [RPAStarter] object.
     * Provide an [RPAStarterConfiguration] to configure the Behaviour of the [RPAStarter]
     */
    @WorkerThread
    fun createStarter(vin: String, rpaStarterConfiguration: RPAStarterConfiguration): RPAStarter?

    /**
     * Terminates the [RPAPlugin].
     */
    suspend fun terminate()

    /**
     * Whether every permission the plugin needs is granted.
     */
    val instanceState: StateFlow<Boolean>

    /**
     * The VINs of the vehicles paired for park assist.
     */
    val remoteParkAssistState: StateFlow<Set<String>>

    /**
     * A StateFlow that represents whether Bluetooth is currently enabled on the device.
     * The value is `true` if Bluetooth is enabled, and `false` otherwise.
     */
    val isBluetoothEnabled: StateFlow<Boolean>

    suspend fun awaitInitialization()

    companion object {
        /**
         * Creates an instance of the RPAPlugin using the given [RPAConfiguration].
         * Falls back to a new [BluetoothStateManager] when none is provided.
         */
        fun createPlugin(
            context: Context,
            configuration: RPAConfiguration,
            pairingManager: PairingManager,
            supervisorJob: Job? = null,
            ioDispatcher: CoroutineDispatcher = Dispatchers.IO,
            rpaDispatcher: Dispatcher? = null,
            bluetoothStateManager: BluetoothStateManager? = null,
        ): RPAPlugin {
            // The context is used only here, to build a default Bluetooth manager when the caller
            // gives none.
            val bluetoothManager = bluetoothStateManager ?: BluetoothStateManager.createManager(context)

            // The supervisor job and the core dispatcher are passed on as they are, even when
            // null; I/O work defaults to Dispatchers.IO.
            return RPAPluginImpl(
                superVisorJob = supervisorJob,
                rpaConfiguration = configuration,
                pairingManager = pairingManager,
                ioDispatcher = ioDispatcher,
                rpaDispatcher = rpaDispatcher,
                bluetoothStateManager = bluetoothManager
            )
        }
    }
}
