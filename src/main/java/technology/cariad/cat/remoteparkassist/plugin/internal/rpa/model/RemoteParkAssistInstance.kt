/*
 * Bundles everything one vehicle's remote park assist session needs: the VIN, the core object,
 * both configurations, the communicator, the dispatcher and two callbacks. Being a data class, its
 * equality and copies cover all eight constructor values.
 */
package technology.cariad.cat.remoteparkassist.plugin.internal.rpa.model

import java.io.Closeable

import technology.cariad.cat.remoteparkassist.plugin.RPAConfiguration
import technology.cariad.cat.remoteparkassist.plugin.config.RPAStarterConfiguration
import technology.cariad.cat.remoteparkassist.plugin.internal.rpa.util.RPACommunicator
import technology.cariad.cat.remoteparkassist.plugin.internal.rpa.util.RPADispatcher
import technology.cariad.cat.remoteparkassist.plugin.internal.util.logDebug
import technology.cariad.cat.remoteparkassistcoremeb.RemoteParkAssist
import technology.cariad.cat.remoteparkassistcoremeb.core.common.lifecycle.Dispatcher

internal data class RemoteParkAssistInstance(
    val vin: String,
    val rpaCore: RemoteParkAssist,
    val rpaConfiguration: RPAConfiguration,
    val rpaStarterConfiguration: RPAStarterConfiguration,
    val rpaCommunicator: RPACommunicator,
    val rpaDispatcher: Dispatcher,
    val onRPAFinish: () -> Unit,
    val onReadyForMDK: (Boolean) -> Unit
) : Closeable {

    override fun close() {
        logDebug {
            "close()"
        }

        // The communicator is closed first, then the dispatcher; the dispatcher is closed only
        // when it is an RPADispatcher, so any other Dispatcher implementation is left running.
        rpaCommunicator.close()
        (rpaDispatcher as? RPADispatcher)?.close()
    }
}
