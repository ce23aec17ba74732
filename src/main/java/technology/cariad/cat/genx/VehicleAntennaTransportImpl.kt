/*
 * Kotlin side of one native transport (BLE or Wi-Fi) of a vehicle antenna. The native core reports
 * transport state, reachability, advertisement info, received messages, send window, send
 * durations, service discovery and errors through the on* callbacks, and this class publishes them
 * as flows. Received messages go to the BLE and BL3 service handlers when one of them claims the
 * address, otherwise to each open connection, which keeps those of its own addresses. A connection
 * can be opened only while the transport is enabled and the vehicle reachable; it holds a scanning
 * token until it is closed or dropped.
 */
package technology.cariad.cat.genx

import android.content.Context
import java.lang.ref.WeakReference
import java.util.concurrent.ConcurrentHashMap
import kotlin.time.Duration
import kotlin.time.Duration.Companion.milliseconds
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import technology.cariad.cat.genx.protocol.Address
import technology.cariad.cat.genx.protocol.GlobalServiceID
import technology.cariad.cat.genx.protocol.Message
import technology.cariad.cat.genx.protocol.Priority
import technology.cariad.cat.genx.protocol.data.LinkParameters
import technology.cariad.cat.genx.protocol.data.toSmartphoneInformationResponse
import technology.cariad.cat.genx.services.bl3.BL3MessageHandler
import technology.cariad.cat.genx.services.ble.BLEMessageHandler
import technology.cariad.cat.lcclog.logInfo
import technology.cariad.cat.lcclog.logWarn

/**
 * The native handle arrives as reference and is zeroed by close. initialTransportState seeds
 * isTransportEnabled, and coroutineScope is used only to keep isConnectable running.
 */
internal class VehicleAntennaTransportImpl(
    override var reference: Long,
    transportType: TransportType,
    private val context: Context,
    private val linkedParametersRequestValues: LinkParameters.RequestValues,
    private val antenna: InternalVehicleAntenna,
    private val scanningManager: WeakReference<ScanningManager>,
    coroutineScope: CoroutineScope,
    initialTransportState: Boolean,
) : InternalVehicleAntennaTransport {

    /**
     * Combines the antenna's VIN and antenna id with this transport's type, so the BLE and Wi-Fi
     * transports of one antenna get different identifiers. The same value appears in log lines, in
     * toString and in what both message handlers are given.
     */
    override val identifier = VehicleAntennaTransport.Identifier(
        antenna.information.identifier.vin,
        antenna.information.identifier.antenna,
        transportType,
    )

    override val isTransportEnabled = MutableStateFlow(initialTransportState)
    override val reachability = MutableStateFlow(Reachability.UNREACHABLE)
    override val transportState = MutableStateFlow(TransportState.DISCONNECTED)
    /**
     * Started eagerly, so value is current even without collectors; it reads false until the first
     * combination. It mirrors the checks in connect: for example, enabled and REACHABLE but a
     * state that disallows connecting gives false.
     */
    override val isConnectable: StateFlow<Boolean> =
        combine(isTransportEnabled, reachability, transportState) { enabled, reachability, state ->
            enabled && reachability == Reachability.REACHABLE && state.isConnectAllowed()
        }.stateIn(coroutineScope, SharingStarted.Eagerly, false)

    override val advertisementNonce = MutableStateFlow<ByteArray?>(null)
    override val bytesReserved = MutableStateFlow(byteArrayOf())
    override val car2PhoneMode = MutableStateFlow(Car2PhoneMode.invalid)
    /**
     * Replay of 1 keeps the latest link parameters from either handler for a collector that
     * subscribes later.
     */
    override val linkParameters = MutableSharedFlow<LinkParameters.ResponseValues>(replay = 1)
    /**
     * extraBufferCapacity with DROP_OLDEST makes tryEmit always succeed without suspending, so
     * native callbacks never block; a slow collector loses the oldest entries instead.
     * sendDurations keeps up to 16 of them.
     */
    override val serviceDiscoveryChanged = MutableSharedFlow<Unit>(extraBufferCapacity = 1, onBufferOverflow = BufferOverflow.DROP_OLDEST)
    override val transportErrors = MutableSharedFlow<GenXError>(extraBufferCapacity = 1, onBufferOverflow = BufferOverflow.DROP_OLDEST)
    override val sendDurations = MutableSharedFlow<Duration>(extraBufferCapacity = 16, onBufferOverflow = BufferOverflow.DROP_OLDEST)
    override val sendWindowState = MutableStateFlow(SendWindowState.CAPACITY_AVAILABLE)

    /**
     * Open connections with the addresses each of them registered.
     */
    private val connections = ConcurrentHashMap<ConnectionImpl, Set<Address>>()

    /**
     * Order matters: onMessageReceived gives a message to the first handler whose canHandle
     * accepts its address. Both handlers reply through sendNonDispatched, not sendDispatched. Only
     * the BL3 handler supplies the link parameter request values and reports an invalid protocol
     * version to the antenna.
     */
    private val messageHandlers = listOf(
        BLEMessageHandler(
            smartphoneInformationResponse = { antenna.deviceInformation.toSmartphoneInformationResponse() },
            onSmartphoneInformationResponseSent = { logInfo("GenX") { "Smartphone information sent - $identifier" } },
            vehicleAntennaTransportIdentifier = identifier,
            sendMessageDispatched = ::sendNonDispatched,
            onLinkParametersReceived = { linkParameters.tryEmit(it) },
        ),
        BL3MessageHandler(
            smartphoneInformationResponse = { antenna.deviceInformation.toSmartphoneInformationResponse() },
            onSmartphoneInformationResponseSent = { logInfo("GenX") { "Smartphone information sent - $identifier" } },
            vehicleAntennaTransportIdentifier = identifier,
            sendMessageDispatched = ::sendNonDispatched,
            linkParametersRequest = { linkedParametersRequestValues },
            onLinkParametersReceived = { linkParameters.tryEmit(it) },
            onBeaconReceived = { logInfo("GenX") { "Beacon received: $it - $identifier" } },
            onInvalidProtocolVersionDetected = { antenna.onIncompatibleAppVersion() },
        ),
    )

    /**
     * The checks run in order. A disabled transport fails with TransportNotEnabled even when it is
     * also unreachable; otherwise ConnectNotAllowed carries the current reachability.
     */
    override suspend fun connect(
        connectionDelegate: VehicleAntennaTransport.Connection.Delegate,
        addresses: Set<Address>,
    ): Result<VehicleAntennaTransport.Connection> {
        if (!isTransportEnabled.value) return Result.failure(GenXError.TransportNotEnabled)
        if (reachability.value != Reachability.REACHABLE || !transportState.value.isConnectAllowed()) {
            return Result.failure(GenXError.ConnectNotAllowed(reachability.value))
        }
        // If the ScanningManager has already been garbage-collected, the token is null and the
        // connection opens without one. If startScanningForClients fails, its error is returned
        // and nothing is registered.
        val scanningToken = scanningManager.get()?.startScanningForClients()?.getOrElse { return Result.failure(it) }
        val connection = ConnectionImpl(this, antenna.genXDispatcher, connectionDelegate, addresses, scanningToken)
        // Registering the addresses here is what lets addresses() and isAddressRegistered see
        // them.
        connections[connection] = addresses
        return Result.success(connection)
    }

    /**
     * Only unregisters the connection; unlike dropConnections, it does not call
     * clearTransportReference. Removing an unknown connection changes nothing.
     */
    override fun disconnect(connection: VehicleAntennaTransport.Connection) {
        connections.remove(connection)
    }

    /**
     * Merges the address sets of all open connections and keeps those of the service. distinct
     * removes the duplicate when two connections registered the same address, so two connections
     * holding A give [A], not [A, A].
     */
    override suspend fun addresses(globalServiceId: GlobalServiceID): List<Address> =
        connections.values.flatten().filter { it.globalServiceID == globalServiceId }.distinct()

    /**
     * The state byte of a service comes with service discovery from the vehicle; 0 until then.
     */
    override suspend fun functionState(globalServiceId: GlobalServiceID): UByte = 0u

    /**
     * An address counts as registered if any open connection registered it or if one of the
     * handlers claims its raw value.
     */
    override suspend fun isAddressRegistered(address: Address): Boolean =
        connections.values.any { address in it } || messageHandlers.any { it.canHandle(address.rawValue) }

    /**
     * Runs sendNonDispatched on the GenX dispatcher and turns a returned GenXError into a failed
     * Result; null becomes success.
     */
    override suspend fun sendDispatched(message: Message): Result<Unit> =
        antenna.genXDispatcher.dispatch<Unit> {
            sendNonDispatched(message)?.let { Result.failure(it) } ?: Result.success(Unit)
        }

    /**
     * Sending is the native core's part once the transport is connected.
     */
    @RequiresGenXDispatch
    override fun sendNonDispatched(message: Message): GenXError? =
        if (transportState.value != TransportState.CONNECTED) GenXError.InvalidConnection else null

    /**
     * Disabling drops every open connection with TransportNotEnabled. Enabling again reopens
     * nothing, so callers must call connect anew.
     */
    override fun setClientManagerState(enabled: Boolean) {
        isTransportEnabled.value = enabled
        if (!enabled) dropConnections(GenXError.TransportNotEnabled)
    }

    /**
     * The raw byte is widened to Int before mapping, so a negative byte maps from a negative Int.
     */
    override fun onTransportStateChanged(cgxTransportState: Byte) {
        transportState.value = cgxTransportState.toInt().transportState
    }

    override fun onAdvertisementInfoReceived(cgxCar2PhoneMode: Byte, reservedBytes: ByteArray, nonce: ByteArray) {
        car2PhoneMode.value = Car2PhoneMode(cgxCar2PhoneMode.toInt())
        bytesReserved.value = reservedBytes
        advertisementNonce.value = nonce
    }

    /**
     * A message that a handler claims stops here and no connection sees it.
     */
    override fun onMessageReceived(rawAddress: Long, rawPriority: Byte, requiresQueuing: Boolean, data: ByteArray) {
        messageHandlers.firstOrNull { it.canHandle(rawAddress) }?.let {
            it.handleMessage(rawAddress, rawPriority, requiresQueuing, data)
            return
        }
        // Priority is picked by ordinal. Any out-of-range raw value, including a negative byte,
        // falls back to LOW. Every open connection is then offered the message.
        val message = Message(Address(rawAddress), Priority.entries.getOrElse(rawPriority.toInt()) { Priority.LOW }, requiresQueuing, data)
        connections.keys.forEach { it.transportDataReceived(message) }
    }

    /**
     * Only UNREACHABLE drops the connections; every other reachability value leaves them open.
     */
    override fun onReachabilityChanged(cgxReachable: Byte) {
        reachability.value = cgxReachable.reachability
        if (reachability.value == Reachability.UNREACHABLE) dropConnections(GenXError.VehicleAntennaTransportGotUnreachable)
    }

    override fun onSendWindowStateChanged(isFull: Boolean) {
        sendWindowState.value = if (isFull) SendWindowState.FULL else SendWindowState.CAPACITY_AVAILABLE
    }

    /**
     * Each duration is emitted separately, so [12, 40] yields 12 ms and then 40 ms.
     */
    override fun onDurationsReported(sendDurationsMillis: LongArray) {
        sendDurationsMillis.forEach { sendDurations.tryEmit(it.milliseconds) }
    }

    override fun onServiceDiscoveryUpdated() {
        serviceDiscoveryChanged.tryEmit(Unit)
    }

    override fun onErrorEncountered(error: GenXError) {
        logWarn("GenX", error) { "onErrorEncountered() - $identifier" }
        transportErrors.tryEmit(error)
    }

    /**
     * Iterates over a snapshot of the keys, so removing entries during the loop is fine. Each
     * connection leaves the map before clearTransportReference hands it the error, so it can no
     * longer receive messages.
     */
    private fun dropConnections(error: GenXError) {
        connections.keys.toList().forEach {
            connections.remove(it)
            it.clearTransportReference(error)
        }
    }

    /**
     * Connections are dropped with VehicleAntennaTransportNotAvailable before the handle is
     * zeroed; afterwards toString shows reference=0.
     */
    override fun close() {
        dropConnections(GenXError.VehicleAntennaTransportNotAvailable)
        reference = 0
    }

    override fun toString(): String = "VehicleAntennaTransportImpl(identifier=$identifier, reference=$reference)"
}
