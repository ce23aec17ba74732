/*
 * Builds the park-assist entry point. One RPANavigationManager is created from the constructor
 * arguments, and that same instance is handed out under three listener interfaces. Callers feed
 * car messages, touch positions and lifecycle events through those views. startNavigation passes
 * the delegate and both callbacks on to the manager's start.
 */
package technology.cariad.cat.remoteparkassistcoremeb

import technology.cariad.cat.remoteparkassistcoremeb.core.common.data.PiloPaVersion
import technology.cariad.cat.remoteparkassistcoremeb.core.common.connection.C2PListening
import technology.cariad.cat.remoteparkassistcoremeb.core.common.connection.P2CCommunicating
import technology.cariad.cat.remoteparkassistcoremeb.core.common.data.DebugConfig
import technology.cariad.cat.remoteparkassistcoremeb.core.common.data.RemoteParkAssistDependencies
import technology.cariad.cat.remoteparkassistcoremeb.core.common.data.TrajectoryConfig
import technology.cariad.cat.remoteparkassistcoremeb.core.common.signal.CarAdvertisementMode
import technology.cariad.cat.remoteparkassistcoremeb.core.common.signal.toCarAdvertisementMode
import technology.cariad.cat.remoteparkassistcoremeb.rpa.navigation.LifecycleListening
import technology.cariad.cat.remoteparkassistcoremeb.rpa.navigation.NavigationDelegate
import technology.cariad.cat.remoteparkassistcoremeb.rpa.navigation.RPANavigationManager
import technology.cariad.cat.remoteparkassistcoremeb.rpa.navigation.TouchPositionListening

class RemoteParkAssist(
    p2CCommunicating: P2CCommunicating,
    dependencies: RemoteParkAssistDependencies,
    trajectoryConfig: TrajectoryConfig,
    enabledVehiclePlatforms: List<PiloPaVersion>,
    debugConfig: DebugConfig,
) {
    /**
     * The platform list is turned into a set, so duplicate vehicle types collapse to one entry.
     */
    private val navigationManager: RPANavigationManager = RPANavigationManager(p2CCommunicating, dependencies, trajectoryConfig, enabledVehiclePlatforms.toSet(), debugConfig)
    /**
     * All three properties refer to the one manager, so events arriving on any of them reach the
     * same object.
     */
    val c2pListening: C2PListening = navigationManager
    val touchPositionListening: TouchPositionListening = navigationManager
    val lifecycleListening: LifecycleListening = navigationManager

    init {
        // Logs only the closing-windows flag and the debug config, once for each instance.
        dependencies.logger.debug("init() isClosingWindowsSupported = ${dependencies.isClosingWindowsSupported}, $debugConfig")
    }

    companion object {
        fun carAdvertisementMode(car2PhoneMode: Int): CarAdvertisementMode = car2PhoneMode.toCarAdvertisementMode()
    }

    fun startNavigation(navigationDelegate: NavigationDelegate, onFinish: () -> Unit, onReadyForMDK: (Boolean) -> Unit) {
        navigationManager.start(navigationDelegate, onFinish, onReadyForMDK)
    }
}
