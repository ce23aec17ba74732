/*
 * Presents one stable VehicleAntennaTransport whose underlying BLE transport can be swapped or
 * removed at runtime. Callers subscribe to the facade's own state and shared flows. When
 * updateTransport receives a new transport, the previous mirroring job is cancelled and a new one
 * copies every flow of the new transport into the facade's flows. When it receives null, the
 * connection-related state flows are reset to disconnected defaults. Suspend calls such as
 * connect, addresses and functionState are forwarded to whichever transport is current when they
 * are called, with fallback results when none is set.
 */
package technology.cariad.cat.remoteparkassist.plugin.internal.ble

import java.io.Closeable
import kotlin.coroutines.CoroutineContext
import kotlin.time.Duration
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import technology.cariad.cat.genx.Antenna
import technology.cariad.cat.genx.Car2PhoneMode
import technology.cariad.cat.genx.GenXError
import technology.cariad.cat.genx.Reachability
import technology.cariad.cat.genx.SendWindowState
import technology.cariad.cat.genx.TransportState
import technology.cariad.cat.genx.TransportType
import technology.cariad.cat.genx.VehicleAntennaTransport
import technology.cariad.cat.genx.protocol.Address
import technology.cariad.cat.genx.protocol.GlobalServiceID
import technology.cariad.cat.genx.protocol.data.LinkParameters
import technology.cariad.cat.remoteparkassist.plugin.internal.util.createCoroutineContext
import technology.cariad.cat.remoteparkassist.plugin.internal.util.logDebug

/**
 * The constructor transport seeds the starting values of the state flows and the initial
 * forwarding target; supervisorJob and ioDispatcher build the scope's context.
 */
internal class BLETransportFacade(
    transport: VehicleAntennaTransport?,
    supervisorJob: Job?,
    ioDispatcher: CoroutineDispatcher
) : VehicleAntennaTransport, CoroutineScope, Closeable {

    /**
     * Holds the job returned by observeBLETransport for the current transport and is replaced on
     * every real updateTransport, so cancelling it stops exactly the collectors of the previous
     * transport.
     */
    private var bleTransportFacadeJob: Job? = null

    /**
     * Because the facade is itself a CoroutineScope with this context, launch in
     * observeBLETransport and updateTransport and cancel in close all act on the job of this
     * context.
     */
    override val coroutineContext: CoroutineContext =
        createCoroutineContext("BLETransportFacade", ioDispatcher, supervisorJob)

    /**
     * Target of every forwarded call, read when each call is made, so an updateTransport changes
     * which transport the next call reaches.
     */
    private var availableTransport: VehicleAntennaTransport? = transport

    /**
     * Seeded from the constructor transport's current value; if that transport is null the facade
     * starts UNREACHABLE.
     */
    private val _reachability =
        MutableStateFlow(transport?.reachability?.value ?: Reachability.UNREACHABLE)
    override val reachability: StateFlow<Reachability> = _reachability.asStateFlow()

    private val _transportState =
        MutableStateFlow(transport?.transportState?.value ?: TransportState.DISCONNECTED)
    override val transportState: StateFlow<TransportState> = _transportState.asStateFlow()

    /**
     * Starts false whatever the constructor transport reports, and changes only when a mirroring
     * collector emits.
     */
    private val _isConnectable = MutableStateFlow(false)
    override val isConnectable: StateFlow<Boolean> = _isConnectable.asStateFlow()

    private val _car2PhoneMode = MutableStateFlow(transport?.car2PhoneMode?.value ?: Car2PhoneMode.invalid)
    override val car2PhoneMode: StateFlow<Car2PhoneMode> = _car2PhoneMode.asStateFlow()

    private val _bytesReserved = MutableStateFlow(transport?.bytesReserved?.value ?: byteArrayOf())
    override val bytesReserved: StateFlow<ByteArray> = _bytesReserved.asStateFlow()

    /**
     * No replay, so a collector that subscribes late misses earlier durations; one buffer slot
     * with DROP_OLDEST means emit never suspends, and a slow collector sees the newest pending
     * value instead of the older one.
     */
    private val _sendDurations = MutableSharedFlow<Duration>(
        extraBufferCapacity = 1,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )
    override val sendDurations: Flow<Duration> = _sendDurations

    /**
     * replay = 1 hands new collectors the last send window state at once, while, unlike a
     * StateFlow, equal consecutive values are still delivered.
     */
    private val _sendWindowState = MutableSharedFlow<SendWindowState>(
        replay = 1,
        extraBufferCapacity = 1,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )
    override val sendWindowState: Flow<SendWindowState> = _sendWindowState

    /**
     * Errors are events with no replay, so a collector attaching after an error never sees it.
     */
    private val _transportErrors = MutableSharedFlow<GenXError>(
        extraBufferCapacity = 1,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )
    override val transportErrors: Flow<GenXError> = _transportErrors

    /**
     * replay = 1 and DROP_OLDEST keep only the latest response values, and emit does not suspend.
     */
    private val _linkParameters = MutableSharedFlow<LinkParameters.ResponseValues>(
        replay = 1,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )
    override val linkParameters: Flow<LinkParameters.ResponseValues> = _linkParameters

    private val _serviceDiscoveryChanged = MutableSharedFlow<Unit>(
        extraBufferCapacity = 1,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )
    override val serviceDiscoveryChanged: Flow<Unit> = _serviceDiscoveryChanged

    private val _isTransportEnabled = MutableStateFlow(false)
    override val isTransportEnabled: StateFlow<Boolean> = _isTransportEnabled.asStateFlow()

    /**
     * Resets reachability, transportState, isConnectable, car2PhoneMode and bytesReserved;
     * sendWindowState, linkParameters and isTransportEnabled keep whatever they last held.
     */
    private suspend fun handleNoAvailableTransport() {
        logDebug {
            "handleNoAvailableTransport(): set reachability to UNREACHABLE, transportState to " +
                "DISCONNECTED and car2PhoneMode to invalid - $this"
        }

        _reachability.emit(Reachability.UNREACHABLE)
        _transportState.emit(TransportState.DISCONNECTED)
        _isConnectable.emit(false)
        _car2PhoneMode.emit(Car2PhoneMode.invalid)
        _bytesReserved.emit(byteArrayOf())
    }

    // Mirrors every flow of the given transport into the facade's own flows.
    private fun observeBLETransport(transport: VehicleAntennaTransport): Job {
        logDebug {
            "observeBLETransport(): transport = $transport - $this"
        }

        // Each launchIn(this) starts a child of this outer job, so cancelling the returned job
        // stops all eleven collectors together.
        return launch {
            // The facade's reachability is a StateFlow, so repeated equal values from the source
            // are conflated rather than re-delivered.
            transport.reachability
                .onEach {
                    _reachability.emit(it)
                }.launchIn(this)

            transport.sendWindowState
                .onEach {
                    _sendWindowState.emit(it)
                }.launchIn(this)

            transport.car2PhoneMode
                .onEach {
                    _car2PhoneMode.emit(it)
                }.launchIn(this)

            transport.transportErrors
                .onEach {
                    _transportErrors.emit(it)
                }.launchIn(this)

            transport.linkParameters
                .onEach {
                    _linkParameters.emit(it)
                }.launchIn(this)

            transport.transportState
                .onEach {
                    _transportState.emit(it)
                }.launchIn(this)

            transport.isConnectable
                .onEach {
                    _isConnectable.emit(it)
                }.launchIn(this)

            transport.serviceDiscoveryChanged
                .onEach {
                    _serviceDiscoveryChanged.emit(it)
                }.launchIn(this)

            transport.bytesReserved
                .onEach {
                    _bytesReserved.emit(it)
                }.launchIn(this)

            transport.sendDurations
                .onEach {
                    _sendDurations.emit(it)
                }.launchIn(this)

            transport.isTransportEnabled
                .onEach {
                    _isTransportEnabled.emit(it)
                }.launchIn(this)
        }
    }

    /**
     * Yields an empty list when no transport is set.
     */
    override suspend fun addresses(globalServiceId: GlobalServiceID): List<Address> =
        availableTransport?.addresses(globalServiceId).orEmpty()

    override fun close() {
        logDebug { "close()" }

        // Cancels the scope's job, which also stops the current mirroring job and any pending
        // reset coroutine; forwarded suspend calls run in the caller's coroutine and are not
        // affected.
        cancel("close()")
    }

    override suspend fun connect(
        connectionDelegate: VehicleAntennaTransport.Connection.Delegate,
        addresses: Set<Address>
    ): Result<VehicleAntennaTransport.Connection> {
        // A local copy ensures the null check and the call use the same transport even if the
        // field is replaced in between.
        val transport = availableTransport
        if (transport != null) {
            return transport.connect(
                connectionDelegate = connectionDelegate,
                addresses = addresses
            )
        } else {
            // Reports absence as a failed Result instead of throwing; the message includes the
            // facade's toString.
            return Result.failure(Exception("Transport is not available - $this"))
        }
    }

    override suspend fun functionState(globalServiceId: GlobalServiceID): UByte =
        availableTransport?.functionState(globalServiceId) ?: 0u

    /**
     * Gives callers a non-null identifier even without a transport; a new fallback object is built
     * on each access.
     */
    override val identifier: VehicleAntennaTransport.Identifier
        get() = availableTransport?.identifier ?: VehicleAntennaTransport.Identifier(
            "UNKNOWN",
            Antenna.OUTER,
            TransportType.BLE
        )

    /**
     * Treats every address as unregistered when no transport is set.
     */
    override suspend fun isAddressRegistered(address: Address): Boolean =
        availableTransport?.isAddressRegistered(address) ?: false

    fun updateTransport(transport: VehicleAntennaTransport?) {
        // Compares with equals; returning early avoids restarting collectors, which would
        // resubscribe and receive replayed values again.
        if (availableTransport == transport) {
            logDebug {
                "updateTransport(): skip update - transport is the same. Available transport = " +
                    "$availableTransport, new transport = $transport"
            }
            return
        }

        logDebug {
            "updateTransport(): transport = $transport - $this"
        }

        availableTransport = transport

        // The old collectors are cancelled before the new ones start, so two transports do not
        // keep feeding the same facade flows.
        bleTransportFacadeJob?.cancel("BLE job restarted due to new transport configuration")

        bleTransportFacadeJob = null

        if (transport != null) {
            bleTransportFacadeJob = observeBLETransport(transport)
        } else {
            // The reset runs in a coroutine because handleNoAvailableTransport suspends and this
            // method does not; it is stored in bleTransportFacadeJob, so a later
            // updateTransport cancels it.
            bleTransportFacadeJob = launch {
                handleNoAvailableTransport()
            }
        }
    }
}
