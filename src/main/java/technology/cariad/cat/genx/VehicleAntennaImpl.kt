/*
 * Wraps a native vehicle antenna handle and exposes its state as coroutine flows. Construction
 * creates the native object from the antenna information, key pair, credential store and supported
 * transports. Transports are then created lazily on the GenX dispatcher by getTransport and cached
 * per type. Each new transport restarts a job that folds the reachability of every transport into
 * the antenna's reachability. Native callbacks push errors and incompatibilities into buffered
 * shared flows, and update sends new credentials to native code and rewrites the beacon list.
 * close tears down, in order, the reachability job, the transports, the native object and finally
 * the coroutine scope.
 */
package technology.cariad.cat.genx

import android.content.Context
import java.io.IOException
import java.lang.ref.WeakReference
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.plus
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.update
import technology.cariad.cat.beaconscanner.Beacon
import technology.cariad.cat.beaconscanner.BeaconProximity
import technology.cariad.cat.genx.crypto.CredentialStore
import technology.cariad.cat.genx.crypto.EdDSASigning
import technology.cariad.cat.genx.crypto.RemoteCredentials
import technology.cariad.cat.genx.protocol.data.LinkParameters
import technology.cariad.cat.lcclog.logDebug
import technology.cariad.cat.lcclog.logInfo
import technology.cariad.cat.lcclog.logVerbose
import technology.cariad.cat.lcclog.logWarn

internal abstract class VehicleAntennaImpl(
    final override val credentialsStore: CredentialStore,
    private val context: Context,
    information: VehicleAntenna.Information,
    private val linkedParametersRequestValues: LinkParameters.RequestValues = LinkParameters.RequestValues(),
    override val deviceInformation: DeviceInformation,
    override val genXDispatcher: GenXDispatcher,
    private val scanningManager: WeakReference<ScanningManager>,
    supportedTransports: Set<TransportType>,
    coroutineScope: CoroutineScope,
    val initialBLEState: Boolean = false,
    val initialWifiState: Boolean = false
) : InternalVehicleAntenna {

    /**
     * One transport per type at most. It is written inside the dispatched block of getTransport
     * but read from any thread, hence the concurrent map.
     */
    private val transports = ConcurrentHashMap<TransportType, InternalVehicleAntennaTransport>()

    override var information: VehicleAntenna.Information = information
        set(value) {
            // Emits only on a real change, so assigning an equal value produces no
            // informationUpdated event.
            if (field != value) {
                field = value
                // tryEmit never suspends here because the flow has one buffer slot with
                // DROP_OLDEST. With no subscribers and replay 0, the value is simply dropped.
                informationUpdated.tryEmit(value)
            }
        }

    /**
     * Resolves the cached transport, or creates and registers it through the native layer. Returns
     * null when the native side has no transport of that type, and the Inner and Outer accessors
     * turn that null into VehicleAntennaTransportNotAvailable.
     */
    suspend fun getTransport(transportType: TransportType): InternalVehicleAntennaTransport? {
        transports[transportType]?.let {
            return it
        }

        return genXDispatcher.dispatch<InternalVehicleAntennaTransport?> {
            // Checked again inside the dispatched block because another caller may have registered
            // the transport between the lock-free lookup above and this point.
            if (transports.containsKey(transportType)) {
                return@dispatch Result.success(transports[transportType])
            }

            val rawHandle = nativeGetTransport(transportType.cgxValue)
            // A zero handle is the native signal that this transport type is unavailable. The
            // failure becomes null through getOrNull below.
            if (rawHandle == 0L) {
                logWarn("GenX", null) { "getTransport(): Unable to retrieve Transport for $transportType" }
                return@dispatch Result.failure(IllegalArgumentException("Unable to retrieve Transport for $transportType"))
            }

            // Seeds the transport with the client manager state last recorded by
            // setClientManagerState. IAP2 always starts disabled.
            val initialTransportState = when(transportType) {
                TransportType.BLE -> isBluetoothEnabled.value
                TransportType.WiFi -> isWifiEnabled.value
                else -> false
            }

            val transport = VehicleAntennaTransportImpl(
                rawHandle,
                transportType,
                context,
                linkedParametersRequestValues,
                this,
                scanningManager,
                antennaCoroutineScope,
                initialTransportState
            )
            transports[transportType] = transport
            // Must follow the map insertion so the restarted reachability job includes the new
            // transport.
            updateReachabilityJob()
            Result.success(transport)
        }.getOrNull()
    }

    /**
     * Runs during construction, before the flows declared below are initialised, so the native
     * create call may use only constructor data and information. Reset to 0 by close, which keeps
     * nativeDestroy from running twice.
     */
    final override var reference: Long = run {
        logVerbose("GenX") { "init(): $vin, $antenna, ${information.remoteCredentials}" }
        nativeCreate(
            identifier.vin,
            identifier.antenna.cgxAntenna.rawValue,
            information.localKeyPair,
            credentialsStore,
            information.remoteCredentials,
            supportedTransports.map { it.cgxValue }.toByteArray()
        )
    }

    private val _isBluetoothEnabled = MutableStateFlow(initialBLEState)

    override val isBluetoothEnabled = _isBluetoothEnabled.asStateFlow()

    private val _isWifiEnabled = MutableStateFlow(initialWifiState)

    override val isWifiEnabled = _isWifiEnabled.asStateFlow()

    /**
     * Adding a fresh SupervisorJob replaces the Job of the given scope. This scope is therefore
     * cancelled by close rather than by its parent. A failing child does not cancel its siblings,
     * and uncaught exceptions are only logged.
     */
    internal val antennaCoroutineScope = coroutineScope + SupervisorJob() +
            CoroutineName("VehicleAntenna") +
            CoroutineExceptionHandler { _, throwable ->
                logWarn("GenX", throwable) { "handleException(): Uncaught exception occurred in coroutines" }
            }

    /**
     * Each of the three shared UUIDs uses this antenna's major and minor. The pairing beacon keeps
     * fixed values that update never rewrites. distinct drops duplicates if two entries end up
     * equal.
     */
    override val beaconsToSearch = MutableStateFlow(
        (listOf(
            VehicleManager.alertBeaconUUID,
            VehicleManager.standardBeaconUUID,
            VehicleManager.legacyBeaconUUID
        ).map {
            Beacon(it, this.information.beaconMajor, this.information.beaconMinor)
        } + Beacon(VehicleManager.pairingBeaconUUID, 81u, 77u)).distinct()
    )

    override val foundBeacons = MutableStateFlow(emptySet<BeaconProximity>())

    /**
     * One slot with DROP_OLDEST lets native callbacks emit without suspending. If nobody collects
     * quickly, only the newest error survives.
     */
    override val encounteredError = MutableSharedFlow<Pair<TransportType, GenXError>>(
        replay = 0,
        extraBufferCapacity = 1,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )

    /**
     * transports is always empty while this initialiser runs, so the starting value is always
     * UNREACHABLE until a transport is created and the reachability job runs.
     */
    override val reachability = MutableStateFlow(
        if (transports.values.any { it.reachability.value == Reachability.REACHABLE }) {
            Reachability.REACHABLE
        } else {
            Reachability.UNREACHABLE
        }
    )

    override val softwareStackIncompatibility = MutableSharedFlow<SoftwareStackIncompatibility>(
        replay = 0,
        extraBufferCapacity = 1,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )

    override val informationUpdated = MutableSharedFlow<VehicleAntenna.Information>(
        replay = 0,
        extraBufferCapacity = 1,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )

    private var reachabilityJob: Job? = null

    override suspend fun getLamVersion(): Result<Int> {
        return genXDispatcher.dispatchCatching {
            nativeGetLamVersion()
        }
    }

    override suspend fun calculateQPM1(lamSecret: ByteArray): ByteArray? {
        logVerbose("GenX") { "calculateQPM1(): lamSecret size = ${lamSecret.size}" }
        return genXDispatcher.dispatchCatching {
            nativeCreateQPM1(lamSecret)
        }.onFailure {
            logWarn("GenX", it) { "calculateQPM1(): Failed to get LamSecret" }
        }.getOrElse {
            null
        }
    }

    /**
     * Maps the native transport byte to a TransportType before publishing the pair.
     */
    override fun onErrorEncountered(cgxTransportType: Byte, error: GenXError) {
        val transportType = cgxTransportType.transportType
        encounteredError.tryEmit(transportType to error)
    }

    override fun onIncompatibleAntennaVersion() {
        softwareStackIncompatibility.tryEmit(SoftwareStackIncompatibility.ANTENNA_VERSION)
    }

    override fun onIncompatibleAppVersion() {
        softwareStackIncompatibility.tryEmit(SoftwareStackIncompatibility.APPLICATION_VERSION)
    }

    /**
     * Stores the state in the antenna flows so that transports created later start with it. It is
     * also forwarded to an already existing transport of that type.
     */
    override fun setClientManagerState(transportType: TransportType, enabled: Boolean) {
        when (transportType) {
            TransportType.BLE -> _isBluetoothEnabled.value = enabled
            TransportType.WiFi -> _isWifiEnabled.value = enabled
            TransportType.IAP2 -> Unit
        }
        transports[transportType]?.setClientManagerState(enabled)
    }

    override fun updateBeaconProximities(beaconProximities: Set<BeaconProximity>) {
        logVerbose("GenX") { "updateBeaconProximities(): beaconProximities = ${beaconProximities.joinToString()}" }
        // Keeps only proximities for beacons currently searched for that are Near or Immediate.
        // For example, a Far reading of the alert beacon, or any reading of an unknown beacon, is
        // dropped.
        this@VehicleAntennaImpl.foundBeacons.value = beaconProximities.filter {
            this@VehicleAntennaImpl.beaconsToSearch.value.contains(it.beacon) && (
                it is BeaconProximity.Near || it is BeaconProximity.Immediate
            )
        }.toSet()
    }

    @RequiresGenXDispatch
    override fun update(information: VehicleAntenna.Information): GenXError? {
        // Key pair and identifier are fixed at native creation. A mismatch is only logged and the
        // new value is ignored.
        if (this.information.localKeyPair != information.localKeyPair) {
            logWarn("GenX", null) { "update(): LocalKeyPair cannot be updated" }
        }
        if (information.identifier != this.identifier) {
            logWarn("GenX", null) { "update(): LocalKeyPair cannot be updated" }
        }

        // Credentials go to native code first. On failure the method returns before touching
        // beacons or information, so the antenna keeps its previous state.
        if (this.information.remoteCredentials != information.remoteCredentials) {
            checkStatus { nativeUpdateRemoteCredentials(information.remoteCredentials) }?.let {
                logWarn("GenX", it) { "update(): Failed to update RemoteCredentials and Beacons" }
                return it
            }
            logVerbose("GenX") { "update(): Successfully updated remoteCredentials of ${this.identifier}" }

            // Goes through the information setter, so a credentials change and a later beacon
            // change can each emit on informationUpdated.
            this.information = this.information.copy(
                remoteCredentials = information.remoteCredentials
            )
        }

        // Rewrites major and minor for every UUID except pairing. For example, with major 5 and
        // minor 9, the alert, standard and legacy beacons all become (5, 9), while the pairing
        // beacon is unchanged.
        this.beaconsToSearch.update { beacons ->

                beacons.map {
                    if (it.proximityUUID == VehicleManager.pairingBeaconUUID) {
                         it
                    } else {
                        it.copy(
                            major = information.beaconMajor,
                            minor = information.beaconMinor
                        )
                    }
                }.distinct().also {
                    logVerbose("GenX") { "update(): Updated local beacons to search for to ${it.joinToString()}" }
                }
        }

        this.information  = this.information.copy(
            beaconMajor = information.beaconMajor,
            beaconMinor = information.beaconMinor
        )
        logInfo("GenX") { "update(): Antenna information updated to $information" }
        return null
    }

    @Throws(IOException::class)
    override fun close() {
        logVerbose("GenX") { "close()" }
        // Stopped first so the combine no longer observes transports that are about to be closed.
        reachabilityJob?.cancel("close()")
        reachabilityJob = null

        logDebug("GenX") { "close(): Close all ${transports.size} transports" }
        transports.values.forEach {
            it.close()
        }
        transports.clear()

        // Native destruction and scope cancellation run on the GenX dispatcher after all
        // transports are closed. Cancelling the scope last also ends any coroutine the transports
        // launched in it.
        genXDispatcher.dispatch {
            if (reference != 0L) {
                nativeDestroy()
                reference = 0
            }
            antennaCoroutineScope.cancel("close()")
        }
    }

    @RequiresGenXDispatch
    private external fun nativeGetLamVersion(): Int

    @RequiresGenXDispatch
    private external fun nativeCreateQPM1(lamSecret: ByteArray): ByteArray

    @RequiresGenXDispatch
    private external fun nativeGetTransport(transportType: Byte): Long

    @RequiresGenXDispatch
    private external fun nativeUpdateRemoteCredentials(remoteCredentials: RemoteCredentials): Int

    @RequiresGenXDispatch
    private external fun nativeDestroy()

    private external fun nativeCreate(
        vin: String,
        antenna: Int,
        localKeyPair: EdDSASigning.KeyPair,
        credentialsStore: CredentialStore,
        remoteCredentials: RemoteCredentials,
        supportedTransports: ByteArray
    ): Long

    /**
     * Antenna with the fixed INNER value. It passes through the supported transport set from the
     * caller and default link parameter request values.
     */
    class Inner internal constructor(
        credentialStore: CredentialStore,
        context: Context,
        vin: String,
        localKeyPair: EdDSASigning.KeyPair,
        remoteCredentials: RemoteCredentials,
        beaconMajor: UShort,
        beaconMinor: UShort,
        deviceInformation: DeviceInformation,
        genXDispatcher: GenXDispatcher,
        vehicleManager: WeakReference<ScanningManager>,
        coroutineScope: CoroutineScope,
        supportedTransportTypes: Set<TransportType>,
        isBleEnabled: Boolean,
        isWifiEnabled: Boolean
    ) : VehicleAntennaImpl(
        credentialStore,
        context,
        VehicleAntenna.Information(
            vin = vin,
            antenna = Antenna.INNER,
            localKeyPair = localKeyPair,
            remoteCredentials = remoteCredentials,
            beaconMajor = beaconMajor,
            beaconMinor = beaconMinor
        ),
        linkedParametersRequestValues = LinkParameters.RequestValues(),
        deviceInformation = deviceInformation,
        genXDispatcher = genXDispatcher,
        scanningManager = vehicleManager,
        supportedTransports = supportedTransportTypes,
        coroutineScope = coroutineScope,
        initialBLEState = isBleEnabled,
        initialWifiState = isWifiEnabled
    ),
        InternalVehicleAntenna.Inner {

        /**
         * Creates or reuses the BLE transport. A missing native transport becomes
         * VehicleAntennaTransportNotAvailable.
         */
        override suspend fun bleTransport(): Result<VehicleAntennaTransport> =
            getTransport(TransportType.BLE)?.let {
                Result.success(it)
            } ?: Result.failure(GenXError.VehicleAntennaTransportNotAvailable)

        override suspend fun wifiTransport(): Result<VehicleAntennaTransport> =
            getTransport(TransportType.WiFi)?.let {
                Result.success(it)
            } ?: Result.failure(GenXError.VehicleAntennaTransportNotAvailable)
    }

    /**
     * Antenna with the fixed OUTER value that supports only BLE. Its Wi-Fi state always starts
     * false, so wifiTransport is not offered.
     */
    class Outer internal constructor(
        credentialStore: CredentialStore,
        context: Context,
        vin: String,
        localKeyPair: EdDSASigning.KeyPair,
        remoteCredentials: RemoteCredentials,
        beaconMajor: UShort,
        beaconMinor: UShort,
        deviceInformation: DeviceInformation,
        linkedParametersForOuterAntennaConnections: LinkParameters.RequestValues,
        genXDispatcher: GenXDispatcher,
        vehicleManager: WeakReference<ScanningManager>,
        coroutineScope: CoroutineScope,
        isBleEnabled: Boolean
    ) : VehicleAntennaImpl(
        credentialStore,
        context,
        VehicleAntenna.Information(
            vin = vin,
            antenna = Antenna.OUTER,
            localKeyPair = localKeyPair,
            remoteCredentials = remoteCredentials,
            beaconMajor = beaconMajor,
            beaconMinor = beaconMinor
        ),
        linkedParametersRequestValues = linkedParametersForOuterAntennaConnections,
        deviceInformation = deviceInformation,
        genXDispatcher = genXDispatcher,
        scanningManager = vehicleManager,
        supportedTransports = setOf(TransportType.BLE),
        coroutineScope = coroutineScope,
        initialBLEState = isBleEnabled,
        initialWifiState = false
    ),
        InternalVehicleAntenna.Outer {

        override suspend fun bleTransport(): Result<VehicleAntennaTransport> =
            getTransport(TransportType.BLE)?.let {
                Result.success(it)
            } ?: Result.failure(GenXError.VehicleAntennaTransportNotAvailable)
    }

    /**
     * combine works on the list of flows captured at launch, so the job is cancelled and
     * relaunched whenever a transport is added. Any REACHABLE transport makes the antenna
     * REACHABLE. For example, BLE UNREACHABLE with Wi-Fi REACHABLE yields REACHABLE.
     */
    private fun updateReachabilityJob() {
        reachabilityJob?.cancel("updateReachabilityJob() called")
        reachabilityJob = antennaCoroutineScope.launch {
            combine(transports.values.map { it.reachability }) { reachabilities ->
                val newReachability = if (reachabilities.any { it == Reachability.REACHABLE }) {
                    Reachability.REACHABLE
                } else {
                    Reachability.UNREACHABLE
                }

                reachability.update { newReachability }
            }.collect()
        }
    }

    /**
     * Shows the identifier and native reference. The reference reads 0 after close.
     */
    override fun toString(): String {
        return "VehicleAntennaImpl(identifier=${this.identifier}, reference=$reference)"
    }
}
