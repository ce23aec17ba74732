/*
 * Hands out one remote park assist starter per VIN and keeps those starters in step with
 * permission, Bluetooth and pairing changes, all inside its own coroutine scope. The init block
 * starts three collectors in this scope. Permission and Bluetooth changes set or clear a matching
 * Disabled reason on every live starter. Pairing changes publish the set of paired VINs and close
 * the starters whose VIN is no longer paired. Starters are cached only through weak references,
 * and close cancels the scope, which stops all three collectors.
 */
package technology.cariad.cat.remoteparkassist.plugin.internal

import java.lang.ref.WeakReference
import java.util.concurrent.ConcurrentHashMap
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.update
import technology.cariad.cat.car2phone.pairing.PairingManager
import technology.cariad.cat.remoteparkassist.plugin.BluetoothStateManager
import technology.cariad.cat.remoteparkassist.plugin.RPAConfiguration
import technology.cariad.cat.remoteparkassist.plugin.RPAPlugin
import technology.cariad.cat.remoteparkassist.plugin.RPAStarter
import technology.cariad.cat.remoteparkassist.plugin.config.RPAStarterConfiguration
import technology.cariad.cat.remoteparkassist.plugin.internal.bluetooth.BluetoothStateManagerImpl
import technology.cariad.cat.remoteparkassist.plugin.internal.util.createCoroutineContext
import technology.cariad.cat.remoteparkassist.plugin.internal.util.logDebug
import technology.cariad.cat.remoteparkassist.plugin.internal.util.logInfo
import technology.cariad.cat.remoteparkassist.plugin.internal.util.logWarn
import technology.cariad.cat.remoteparkassistcoremeb.core.common.lifecycle.Dispatcher

internal class RPAPluginImpl(
    superVisorJob: Job?,
    private val rpaConfiguration: RPAConfiguration,
    private val pairingManager: PairingManager,
    private val ioDispatcher: CoroutineDispatcher,
    private val rpaDispatcher: Dispatcher?,
    private val bluetoothStateManager: BluetoothStateManager,
) : RPAPlugin, CoroutineScope {

    override val coroutineContext: CoroutineContext =
        createCoroutineContext("RPAPlugin", ioDispatcher, superVisorJob)

    /**
     * Maps a VIN to a weak reference to its starter. An entry can outlive its starter, so every
     * read goes through get() and skips nulls. The init collectors and the public methods all read
     * and write this shared map.
     */
    private val requestedStarters = ConcurrentHashMap<String, WeakReference<RPAStarterImpl>>()

    private val removeRequestedStarterCallback: (String) -> Unit = ::removeRequestedStarter

    /**
     * Whether [close] also closes the [pairingManager].
     */
    var ownsPairingManager = false

    /**
     * Starts empty and holds only the VINs whose pairing carries outer antenna information. The
     * third collector replaces the whole set on each pairing emission.
     */
    private val pairedVINs = MutableStateFlow<Set<String>>(emptySet())

    init {
        // The pairing manager's permission flow covers every permission it requires (location,
        // background location, Bluetooth scan and connect).
        pairingManager.locationPermissionStateFlow
            .onEach { permissionsGranted ->
                logDebug { "areAllRequirePermissionsGrantedCollectJob: permissionsGranted = $permissionsGranted" }
                // Each emission is applied to the starters cached at that moment. A starter
                // created later does not get the current reason from this collector.
                if (!permissionsGranted) {
                    applyDisabledStatus(RPAStarter.RPAStatus.Disabled.Reason.MISSING_PERMISSIONS)
                } else {
                    clearDisabledStatus(RPAStarter.RPAStatus.Disabled.Reason.MISSING_PERMISSIONS)
                }
            }
            .launchIn(this)

        bluetoothStateManager.isBluetoothEnabled
            .onEach { isBluetoothEnabled ->
                logDebug { "isBluetoothEnabledCollectJob: isBluetoothEnabled = $isBluetoothEnabled" }
                if (!isBluetoothEnabled) {
                    applyDisabledStatus(RPAStarter.RPAStatus.Disabled.Reason.BLUETOOTH_DISABLED)
                } else {
                    clearDisabledStatus(RPAStarter.RPAStatus.Disabled.Reason.BLUETOOTH_DISABLED)
                }
            }
            .launchIn(this)

        // Only pairings with outer antenna information count as paired VINs
        pairingManager.pairings
            .map { pairings ->
                pairings.mapNotNull { pairing -> pairing.outerAntennaInformation?.let { pairing.vin } }.toSet()
            }
            .onEach { pairedVINs ->
                logDebug { "pairedVINsCollectJob: pairedVINs = $pairedVINs" }

                // The published set is updated before stale starters are closed. Observers of
                // remoteParkAssistState therefore see the new set first.
                this.pairedVINs.update { pairedVINs }

                // For example, if the cached VINs are {A, B} and the paired set is {A}, then B is
                // removed from the map and its starter is closed.
                removeStartersNotPaired(pairedVINs)
            }
            .launchIn(this)
    }

    /**
     * Returns the [RPAStarter] for [vin], reusing an already requested instance if it is still alive.
     *
     * @param vin
     * @param rpaStarterConfiguration
     * @return an instance of [RPAStarter] or `null` if the vehicle or its outer antenna is not found
     */
    override fun createStarter(vin: String, rpaStarterConfiguration: RPAStarterConfiguration): RPAStarter? {

        logDebug { rpaStarterForLogMessage(vin) }

        // use existing instance if exist
        requestedStarters[vin]?.resolveStarter()?.let {
            return it
        }

        val vehicle = pairingManager.vehicleWith(vin = vin)

        // An unknown VIN and a vehicle without an outer antenna both return null, and nothing is
        // cached in either case.
        if (vehicle == null) {
            logWarn { vehicleNotFoundMessage(vin) }
            return null
        }

        val vehicleAntenna = vehicle.outerAntenna

        if (vehicleAntenna == null) {
            logWarn { outerAntennaNotFoundMessage(vin) }
            return null
        }

        // The starter receives this function only through a weak reference. Calling it removes the
        // starter's own VIN from requestedStarters.
        val removeFromRequestedStarters: (String) -> Unit = removeRequestedStarterCallback

        // This scope's job is passed to the starter as rpaPluginJob.
        val job = coroutineContext.job

        return RPAStarterImpl(
            vehicleAntenna = vehicleAntenna,
            rpaConfiguration = rpaConfiguration,
            rpaStarterConfiguration = rpaStarterConfiguration,
            onClose = WeakReference(removeFromRequestedStarters),
            supervisorJob = job,
            ioDispatcher = ioDispatcher,
            rpaDispatcher = rpaDispatcher
        ).also {
            if (!bluetoothStateManager.isBluetoothEnabled.value) {
                it.updateDisabledStatus(RPAStarter.RPAStatus.Disabled.Reason.BLUETOOTH_DISABLED)
            }
            if (!pairingManager.locationPermissionStateFlow.value) {
                it.updateDisabledStatus(RPAStarter.RPAStatus.Disabled.Reason.MISSING_PERMISSIONS)
            }
            requestedStarters[vin] = WeakReference(it)
        }
    }

    /**
     * Comes straight from the pairing manager on each access and does not depend on any starter.
     */
    override val instanceState: StateFlow<Boolean>
        get() = pairingManager.locationPermissionStateFlow

    override val remoteParkAssistState: StateFlow<Set<String>>
        get() = pairedVINs.asStateFlow()

    override suspend fun awaitInitialization() {
        pairingManager.awaitInitialization()
    }

    override suspend fun terminate() {
        pairingManager.terminate()
    }

    /**
     * Closes all requested [RPAStarter] instances and the bluetooth state manager, closes the [PairingManager]
     * if owned and cancels this scope.
     */
    override fun close() {

        logDebug { closeLogMessage() }

        // The live starters are copied out and the map is cleared before any starter is closed.
        // The loop then works on a fixed list, and later lookups find no entries.
        val starters = requestedStarters.values.mapNotNull { it.get() }
        requestedStarters.clear()

        starters.forEach { it.close() }

        (bluetoothStateManager as? BluetoothStateManagerImpl)?.close()

        // The pairing manager is closed only when ownsPairingManager has been set to true.
        // Otherwise it stays open.
        if (ownsPairingManager) {
            pairingManager.close()
        }
        // Cancelling comes last and stops the permission, Bluetooth and pairing collectors started
        // in init.
        cancel(closeLogMessage())
    }

    override val isBluetoothEnabled: StateFlow<Boolean>
        get() = bluetoothStateManager.isBluetoothEnabled

    /**
     * Every live starter gets this reason, whatever status it had before.
     */
    private fun applyDisabledStatus(reason: RPAStarter.RPAStatus.Disabled.Reason) {
        requestedStarters.values.asSequence().mapNotNull { it.resolveStarterForStatus() }
            .forEach { it.updateDisabledStatus(reason) }
    }

    /**
     * A starter is reset only if its current Disabled reason equals this reason. For example, a
     * starter disabled for BLUETOOTH_DISABLED stays disabled when permissions are granted again.
     */
    private fun clearDisabledStatus(reason: RPAStarter.RPAStatus.Disabled.Reason) {
        requestedStarters.values.asSequence().mapNotNull { it.resolveStarter() }
            .filter { hasDisabledReason(reason, it) }
            .forEach { it.updateDisabledStatus(null) }
    }

    private fun removeStartersNotPaired(pairedVINs: Set<String>) {
        // minus builds a new set, so removing entries from the map inside the loop does not change
        // the set being iterated.
        val starters = requestedStarters.keys.minus(pairedVINs)

        starters.forEach { vin ->
            logInfo { removeStarterLogMessage(vin) }

            // If the weak reference was already cleared, the entry is still removed and nothing is
            // closed.
            requestedStarters.remove(vin)?.resolveStarter()
                ?.close()
        }
    }

    /**
     * Returns the referent, or null once it has been collected.
     */
    private fun WeakReference<RPAStarterImpl>.resolveStarter(): RPAStarterImpl? {
        return get()
    }

    private fun WeakReference<RPAStarterImpl>.resolveStarterForStatus(): RPAStarterImpl? {
        return get()
    }

    /**
     * Reads status.value once and matches only a Disabled status with exactly this reason.
     */
    private fun hasDisabledReason(
        reason: RPAStarter.RPAStatus.Disabled.Reason,
        it: RPAStarterImpl
    ) =
        it.status.value.let { status ->
            status is RPAStarter.RPAStatus.Disabled && status.reason == reason
        }

    private fun rpaStarterForLogMessage(vin: String) =
        "rpaStarterFor(): vin = $vin (already requestedStarters = $requestedStarters)"

    private fun vehicleNotFoundMessage(vin: String) = "rpaStarterFor(): Vehicle with VIN = '$vin' not found."

    private fun outerAntennaNotFoundMessage(vin: String) = "rpaStarterFor(): OuterAntenna for vehicle with VIN = '$vin' not found."

    private fun removeStarterLogMessage(vin: String) = "removeRPAStarterIfNotPairedAnymore(): remove and close $vin"

    private fun closeLogMessage() = "close()"

    /**
     * Removing a VIN that has no entry leaves the map unchanged.
     */
    private fun removeRequestedStarter(vin: String) {
        requestedStarters.remove(vin)
    }
}
