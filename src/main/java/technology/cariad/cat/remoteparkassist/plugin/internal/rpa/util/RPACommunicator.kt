/*
 * Connects a remote park assist core, which talks through P2CCommunicating and C2PListening, to a
 * GenX BLE vehicle antenna transport. Outgoing calls (connect, sendData, disconnect) run against
 * the transport synchronously through runBlocking. Incoming messages and dropped links arrive
 * through a connection delegate and are forwarded to the current c2pListener. From construction, a
 * coroutine job collects the transport's state flows and hands each value to rpaDispatcher, which
 * calls the matching on… handler. Connection status is tracked locally and reported to the
 * listener only when it changes, and assigning a listener replays the current state to it.
 */
package technology.cariad.cat.remoteparkassist.plugin.internal.rpa.util

import java.io.Closeable
import java.io.IOException
import java.time.Instant
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.mapNotNull
import kotlinx.coroutines.flow.onEach
import technology.cariad.cat.genx.Car2PhoneMode
import technology.cariad.cat.genx.GenXError
import technology.cariad.cat.genx.SoftwareStackIncompatibility
import technology.cariad.cat.genx.TransportState
import technology.cariad.cat.genx.VehicleAntenna
import technology.cariad.cat.genx.VehicleAntennaTransport
import technology.cariad.cat.genx.protocol.Address
import technology.cariad.cat.genx.protocol.Message
import technology.cariad.cat.genx.vin
import technology.cariad.cat.remoteparkassist.plugin.internal.util.createCoroutineContext
import technology.cariad.cat.remoteparkassist.plugin.internal.util.logDebug
import technology.cariad.cat.remoteparkassist.plugin.internal.util.logError
import technology.cariad.cat.remoteparkassist.plugin.internal.util.logInfo
import technology.cariad.cat.remoteparkassist.plugin.internal.util.logVerbose
import technology.cariad.cat.remoteparkassist.plugin.internal.util.logWarn
import technology.cariad.cat.remoteparkassistcoremeb.core.common.connection.C2PListening
import technology.cariad.cat.remoteparkassistcoremeb.core.common.connection.ConnectionStatus
import technology.cariad.cat.remoteparkassistcoremeb.core.common.connection.P2CCommunicating
import technology.cariad.cat.remoteparkassistcoremeb.core.common.lifecycle.Dispatcher
import technology.cariad.cat.remoteparkassistcoremeb.core.common.status.ConnectionErrorStatus
import technology.cariad.cat.remoteparkassistcoremeb.core.common.status.SendWindowStatus

/**
 * disableTrajectoryMessages only chooses the address set that connect requests. ioDispatcher and
 * supervisorJob build this object's coroutine scope. rpaDispatcher runs every handler that reacts
 * to a transport flow value.
 */
internal class RPACommunicator(
    private val vehicleAntenna: VehicleAntenna.Outer,
    val bleTransport: VehicleAntennaTransport,
    val disableTrajectoryMessages: Boolean,

    supervisorJob: Job?,
    ioDispatcher: CoroutineDispatcher,
    val rpaDispatcher: Dispatcher
) : P2CCommunicating, CoroutineScope, Closeable {
    /**
     * Holds the epoch-millisecond time at which the send window last became full, or null while it
     * is not full.
     */
    data class Timestamps(
        val sendWindowFullTimestamp: Long? = null
    )

    /**
     * The scope is built before the init block runs, because Kotlin runs initializers and init
     * blocks in declaration order and the launch in startObserveBLETransportData needs it. close()
     * cancels it.
     */
    override val coroutineContext: CoroutineContext = createCoroutineContext("RPACommunicator", ioDispatcher, supervisorJob)

    private var currentTimestamp = Timestamps()
    private var latestGenXTransportState: TransportState? = null

    private var rpaCommunicatorJob: Job? = null

    /**
     * disconnect sets this flag and connect clears it. It tells a connect that is still waiting on
     * the transport to close the connection as soon as it arrives.
     */
    private var shouldDisconnectAfterConnectionFinished = false

    /**
     * Assigning the same value does nothing. Otherwise the previous connection is closed before it
     * is replaced, and the status follows the new value: null gives DISCONNECTED and non-null
     * gives CONNECTED.
     */
    internal var connection: VehicleAntennaTransport.Connection? = null
        set(value) {
            if (field != value) {
                field?.close()
                field = value

                setConnectionStatus(
                    if (value == null) {
                        ConnectionStatus.DISCONNECTED
                    } else {
                        ConnectionStatus.CONNECTED
                    }
                )
            }
        }

    /**
     * The current state is replayed after every assignment, even when the same listener is set
     * again. Assigning null only produces a log line.
     */
    internal var c2pListener: C2PListening? = null
        set(value) {
            if (field != value) {
                field = value
            }

            sendLatestBLETransportData()
        }

    /**
     * This value changes only through setConnectionStatus, which ignores repeats.
     */
    private var connectionStatus: ConnectionStatus = ConnectionStatus.DISCONNECTED

    init {
        startObserveBLETransportData(bleTransport)
    }

    /**
     * An early return while CONNECTING or CONNECTED keeps repeated calls from opening a second
     * connection.
     */
    override fun connect() {
        if (connectionStatus in listOf(ConnectionStatus.CONNECTING, ConnectionStatus.CONNECTED)) {
            return
        }

        logVerbose { "connect(): Connection to '${vehicleAntenna.vin}' will be established on transport $bleTransport" }

        // The flag is cleared so that a disconnect issued before this attempt does not close the
        // new connection.
        shouldDisconnectAfterConnectionFinished = false

        // When disableTrajectoryMessages is true, allAddressWithoutTrajectories is requested;
        // otherwise allRPAAddresses is requested.
        val addressList = if (disableTrajectoryMessages) {
            Address.allAddressWithoutTrajectories()
        } else {
            Address.allRPAAddresses()
        }

        // CONNECTING is set before blocking, so the listener sees it and any nested connect call
        // returns early.
        setConnectionStatus(ConnectionStatus.CONNECTING)

        // The calling thread blocks until the transport returns a Result.
        runBlocking {
            bleTransport.connect(connectionDelegate, addressList)
                .onSuccess {
                    // The setter moves the status to CONNECTED.
                    connection = it

                    // This handles a disconnect that arrived while the transport was still
                    // connecting.
                    if (shouldDisconnectAfterConnectionFinished) {
                        disconnect()
                    }
                }.onFailure { throwable ->
                    logError { "Failed to connect to '${vehicleAntenna.vin}' - error = $throwable" }

                    // Returning to DISCONNECTED lets a later connect pass the early-return check
                    // and retry.
                    setConnectionStatus(ConnectionStatus.DISCONNECTED)
                }
        }
    }

    /**
     * Setting connection to null runs its setter, which reports DISCONNECTED. An IOException from
     * close is only logged, and the flag is still set afterward.
     */
    override fun disconnect() {
        logVerbose { "disconnect(): Disconnecting from '${vehicleAntenna.vin}'..." }

        try {
            connection?.close()
            connection = null
        } catch (e: IOException) {
            logError(e) { "disconnect(): close on Vehicle.Connection failed." }
        }

        // The flag stays true until the next connect, so a connect that is still in flight closes
        // its connection when it completes.
        shouldDisconnectAfterConnectionFinished = true
    }

    /**
     * The raw address is wrapped in Address, and the priority byte is converted with
     * byteToPriority before sending.
     */
    override fun sendData(payload: ByteArray, address: Long, priority: Byte, requiresQueuing: Boolean) {
        val logAddress = Address(rawValue = address)

        // A local copy makes the null check and the send use the same instance, even if the
        // delegate clears the field in between.
        val connection = connection
        if (connection == null) {
            logError {
                "sendData(): Failed to send '0x${payload.toHexString()}' at '$logAddress' " +
                    "to '${vehicleAntenna.vin}' due to missing connection"
            }

            // Without a connection, the payload is dropped and only logged; the caller gets no
            // error.
            return
        }

        // The caller blocks until the send completes. A failure is logged and not reported back.
        runBlocking {
            connection
                .send(
                    Message(
                        address = logAddress,
                        priority = priority.byteToPriority(),
                        requiresQueuing = requiresQueuing,
                        data = payload
                    )
                )
                .onFailure { throwable ->
                    logError {
                        "sendData(): Failed to send '0x${payload.toHexString()}' at '$logAddress' " +
                            "to '${vehicleAntenna.vin}' - error = $throwable"
                    }
                }
        }
    }

    /**
     * disconnect runs first so the listener can still receive DISCONNECTED before it is set to
     * null.
     */
    override fun close() {
        logInfo { "close()" }

        disconnect()

        latestGenXTransportState = null
        // This clears the flag that disconnect has just set.
        shouldDisconnectAfterConnectionFinished = false
        c2pListener = null

        // Cancelling the job stops every flow collection, and cancelling the scope then ends any
        // other work in this context.
        rpaCommunicatorJob?.cancel("RPA communicator is shutting down via close()")
        rpaCommunicatorJob = null

        cancel("close")
    }

    internal fun onCar2PhoneConnectionAllowanceChanged(isConnectionAllowed: Boolean) {
        logDebug { "onCar2PhoneConnectionAllowanceChanged(): isConnectionAllowed = $isConnectionAllowed" }

        c2pListener?.carChangedConnectionAllowanceStatus(isConnectionAllowed)
    }

    internal fun onCar2PhoneModeReceived(car2PhoneMode: Car2PhoneMode?) {
        logDebug { "onCar2PhoneModeReceived(): car2PhoneMode = $car2PhoneMode" }

        // A null mode is reported as Int.MAX_VALUE.
        c2pListener?.receivedAdvertisementFromCar(car2PhoneMode?.rawValue ?: Int.MAX_VALUE)
    }

    internal fun onConnectionErrorEncountered(connectionErrorPair: Pair<ConnectionErrorStatus, String>) {
        logError {
            "onConnectionErrorEncountered(): connectionErrorStatus = ${connectionErrorPair.first}, " +
                "connectionErrorDescription = ${connectionErrorPair.second}"
        }

        c2pListener?.carDidDetectConnectionError(connectionErrorPair.first, connectionErrorPair.second)
    }

    /**
     * The method measures how long the window stayed full. For example, FULL at 1000 ms stores
     * 1000, and NOT_FULL at 1250 ms gives 250 and clears the stored time. NOT_FULL without an
     * earlier FULL logs a null duration. A repeated FULL overwrites the stored start time with the
     * newer one.
     */
    internal fun onSendWindowStatusReceived(sendWindowStatus: SendWindowStatus) {
        val now = Instant.now().toEpochMilli()
        val timestamps: Timestamps
        var duration: Long? = null

        when (sendWindowStatus) {
            SendWindowStatus.FULL -> {
                timestamps = currentTimestamp.copy(sendWindowFullTimestamp = now)
            }

            SendWindowStatus.NOT_FULL -> {
                currentTimestamp.sendWindowFullTimestamp?.run {
                    duration = now - this
                }

                timestamps = currentTimestamp.copy(sendWindowFullTimestamp = null)
            }
        }

        currentTimestamp = timestamps

        logInfo {
            "onSendWindowStatusReceived(): sendWindowStatus = $sendWindowStatus " +
                "($duration ms since SendWindowStatus.FULL)"
        }

        c2pListener?.sendWindowStatusChanged(sendWindowStatus)
    }

    internal fun onSoftwareStackIncompatibilityEncountered(softwareStackIncompatibility: SoftwareStackIncompatibility) {
        logDebug {
            "onSoftwareStackIncompatibilityEncountered(): " +
                "softwareStackIncompatibility = $softwareStackIncompatibility"
        }

        val connectionErrorStatus: ConnectionErrorStatus
        val errorDescription: String

        // Each incompatibility kind maps to a fixed status and description. Both vals must be
        // assigned on every branch.
        when (softwareStackIncompatibility) {
            SoftwareStackIncompatibility.ANTENNA_VERSION -> {
                connectionErrorStatus = ConnectionErrorStatus.AntennaVersionOutdated
                errorDescription = "Antenna version outdated."
            }
            SoftwareStackIncompatibility.APPLICATION_VERSION -> {
                connectionErrorStatus = ConnectionErrorStatus.AppVersionOutdated
                errorDescription = "Application version outdated."
            }
        }

        c2pListener?.carDidDetectConnectionError(connectionErrorStatus, errorDescription)
    }

    /**
     * Resend the current state of the vehicle BLE transportData.
     */
    private fun sendLatestBLETransportData() {
        // The listener is read once into a local so the null check and the calls that follow use
        // the same instance.
        val c2pListener = c2pListener
        if (c2pListener == null) {
            logInfo { "sendLatestBLETransportData(): failed! c2pListener = null!" }
            return
        }

        // Connectability and mode are read from the transport's current flow values, while the
        // status comes from the local field.
        c2pListener.carChangedConnectionAllowanceStatus(bleTransport.isConnectable.value)
        c2pListener.carChangedConnectionStatus(connectionStatus)
        c2pListener.receivedAdvertisementFromCar(
            bleTransport.car2PhoneMode.value?.rawValue ?: Int.MAX_VALUE
        )
    }

    /**
     * Returning on an equal value means the listener never receives the same status twice in a
     * row.
     */
    private fun setConnectionStatus(value: ConnectionStatus) {
        if (connectionStatus == value) {
            return
        }

        logInfo { "ConnectionStatus changed! From: $connectionStatus to $value" }

        connectionStatus = value

        c2pListener?.carChangedConnectionStatus(value)
    }

    /**
     * The delegate is passed to bleTransport.connect, and the transport calls it for drops and
     * received messages.
     */
    private val connectionDelegate = object : VehicleAntennaTransport.Connection.Delegate {
        override fun onConnectionDropped(
            connection: VehicleAntennaTransport.Connection,
            error: GenXError
        ) {
            logWarn { "onConnectionDropped(): connection = $connection, error = $error" }

            // Assigning through the outer property runs its setter, which closes the dropped
            // connection and reports DISCONNECTED before the ConnectionLostError is sent.
            this@RPACommunicator.connection = null

            c2pListener?.carDidDetectConnectionError(
                ConnectionErrorStatus.ConnectionLostError,
                error.toString()
            )
        }

        override fun onConnectionReceived(
            connection: VehicleAntennaTransport.Connection,
            message: Message
        ) {
            logDebug { "onConnectionReceived(): connection = $connection, message = $message" }

            // The address is unwrapped to its raw Long, and the priority is turned back into a
            // byte, mirroring the conversion in sendData.
            c2pListener?.receivedMessageFromCar(
                payload = message.data,
                address = message.address.rawValue,
                priority = message.priority.priorityToByte(),
                requiresQueuing = message.requiresQueuing
            )
        }
    }

    /**
     * Each flow is collected in its own child coroutine through launchIn(this), so cancelling
     * rpaCommunicatorJob stops all of them. Handlers run through rpaDispatcher.dispatchToRPAThread rather than
     * directly on the collecting coroutine.
     */
    private fun startObserveBLETransportData(transport: VehicleAntennaTransport) {
        logDebug { "startObserveTransportData() - $this" }

        rpaCommunicatorJob = launch {
            transport.isConnectable
                .onEach {
                    rpaDispatcher.dispatchToRPAThread {
                        onCar2PhoneConnectionAllowanceChanged(it)
                    }
                }
                .launchIn(this)

            // Send window states are converted to SendWindowStatus before
            // onSendWindowStatusReceived times them.
            transport.sendWindowState
                .map { it.toSendWindowStatus() }
                .onEach {
                    rpaDispatcher.dispatchToRPAThread {
                        onSendWindowStatusReceived(it)
                    }
                }
                .launchIn(this)

            transport.car2PhoneMode
                .onEach { mode ->
                    rpaDispatcher.dispatchToRPAThread {
                        onCar2PhoneModeReceived(mode)
                    }
                }
                .launchIn(this)

            // Errors that errorToConnectionStatus maps to null are dropped, so they never reach
            // the listener.
            transport.transportErrors
                .mapNotNull { it.errorToConnectionStatus() }
                .onEach {
                    rpaDispatcher.dispatchToRPAThread {
                        onConnectionErrorEncountered(it)
                    }
                }
                .launchIn(this)

            // Link parameters are only logged and are not forwarded to the listener.
            transport.linkParameters
                .onEach { linkParameters ->
                    rpaDispatcher.dispatchToRPAThread {
                        val parameterList = "[" +
                            "interval: ${linkParameters.interval}, " +
                            "latency: ${linkParameters.latency}, " +
                            "timeout: ${linkParameters.timeout}, " +
                            "linkParameterStatus: ${linkParameters.linkParameterStatus.toInt()}" +
                            "]"
                        logInfo { "onVehicleReceivedLinkParameters() for vehicle ${vehicleAntenna.vin}: $parameterList" }
                    }
                }
                .launchIn(this)

            // Unlike the other flows, this one comes from vehicleAntenna rather than from the
            // transport.
            vehicleAntenna.softwareStackIncompatibility
                .onEach {
                    rpaDispatcher.dispatchToRPAThread {
                        onSoftwareStackIncompatibilityEncountered(it)
                    }
                }
                .launchIn(this)
        }
    }
}
