/*
 * Base of the per-platform service communications. It keeps the connection data, the car's RPA
 * data (its PiloPa version), the send window and the car messages buffered before a platform was
 * chosen, and reports every change of them to the delegate. Car events (C2PListening) arrive here
 * and are handed to the platform through onConnectionStateChanged and onC2PMessageReceived; the
 * platform sends its messages through send and reports MDK readiness through readyForMDK. A
 * RECONNECT user action asks the owner to rebuild the flow.
 */
package technology.cariad.cat.remoteparkassistcoremeb.core.common.service

import kotlin.time.Duration
import technology.cariad.cat.remoteparkassistcoremeb.core.common.connection.C2PListening
import technology.cariad.cat.remoteparkassistcoremeb.core.common.connection.ConnectionData
import technology.cariad.cat.remoteparkassistcoremeb.core.common.connection.ConnectionStatus
import technology.cariad.cat.remoteparkassistcoremeb.core.common.connection.P2CCommunicating
import technology.cariad.cat.remoteparkassistcoremeb.core.common.data.DebugConfig
import technology.cariad.cat.remoteparkassistcoremeb.core.common.data.PiloPaVersion
import technology.cariad.cat.remoteparkassistcoremeb.core.common.data.RPACarData
import technology.cariad.cat.remoteparkassistcoremeb.core.common.lifecycle.Dispatcher
import technology.cariad.cat.remoteparkassistcoremeb.core.common.logger.Logger
import technology.cariad.cat.remoteparkassistcoremeb.core.common.service.communication.ServiceCommunicationDelegate
import technology.cariad.cat.remoteparkassistcoremeb.core.common.service.communication.ServiceCommunicationInterface
import technology.cariad.cat.remoteparkassistcoremeb.core.common.service.data.ServiceCommunicationData
import technology.cariad.cat.remoteparkassistcoremeb.core.common.service.data.ServiceCommunicationMessage
import technology.cariad.cat.remoteparkassistcoremeb.core.common.signal.UserAction
import technology.cariad.cat.remoteparkassistcoremeb.core.common.signal.toCarAdvertisementMode
import technology.cariad.cat.remoteparkassistcoremeb.core.common.status.AppStatus
import technology.cariad.cat.remoteparkassistcoremeb.core.common.status.AppStatusDelegate
import technology.cariad.cat.remoteparkassistcoremeb.core.common.status.ConnectionErrorStatus
import technology.cariad.cat.remoteparkassistcoremeb.core.common.status.SendWindowStatus
import technology.cariad.cat.remoteparkassistcoremeb.messages.P2CMessage

abstract class ServiceCommunication(
    latestServiceCommunicationData: ServiceCommunicationData,
    private val p2CCommunicating: P2CCommunicating,
    private val enabledVehiclePlatforms: Set<PiloPaVersion>,
    debugConfig: DebugConfig,
    dispatcher: Dispatcher,
    logger: Logger,
    private val onReconnect: () -> Unit,
    private val onReadyForMDK: (Boolean) -> Unit
) : C2PListening, AppStatusDelegate, ServiceCommunicationInterface {

    private val serviceDispatcher = dispatcher
    private val serviceLogger = logger

    var delegate: ServiceCommunicationDelegate? = null

    private var connectionData: ConnectionData = latestServiceCommunicationData.connectionData
        set(value) {
            if (field != value) {
                field = value
                delegate?.connectionStatusChanged(value)
            }
        }

    private var sendWindowStatus: SendWindowStatus = latestServiceCommunicationData.sendWindowStatus

    /** The car's RPA data; a platform replaces its PiloPa version from the static info response. */
    var latestCarDataRPA: RPACarData = latestServiceCommunicationData.carDataRPA.let {
        if (debugConfig.piloPaVersion != PiloPaVersion.NotSet) it.copy(piloPaVersion = debugConfig.piloPaVersion) else it
    }
        set(value) {
            if (field != value) {
                field = value
                delegate?.carStatusChanged(value)
            }
        }

    /** Car messages kept to be replayed by the platform once the connection stands. */
    var latestReceivedServiceCommunicationMessages: List<ServiceCommunicationMessage> =
        latestServiceCommunicationData.serviceCommunicationMessages

    val latestServiceCommunicationData: ServiceCommunicationData
        get() = ServiceCommunicationData(
            connectionData = connectionData,
            carDataRPA = latestCarDataRPA,
            sendWindowStatus = sendWindowStatus,
            serviceCommunicationMessages = latestReceivedServiceCommunicationMessages
        )

    val receivedPiloPaVersion: PiloPaVersion
        get() = latestCarDataRPA.piloPaVersion

    /** Whether the car is ready for the MDK; each change goes to the owner. */
    var readyForMDK: Boolean = false
        set(value) {
            if (field != value) {
                field = value
                onReadyForMDK(value)
            }
        }

    /** Period of the cyclic high-priority message. */
    abstract val highPrioInterval: Duration

    abstract fun onC2PMessageReceived(payload: ByteArray, address: Long, priority: Byte, requiresQueuing: Boolean)

    abstract fun onConnectionStateChanged(connectionStatus: ConnectionStatus)

    abstract fun onSendWindowIsFullChanged(isFull: Boolean)

    abstract fun resetMessages()

    fun determinePiloPaVersion(majorVersion: Int, minorVersion: Int): PiloPaVersion =
        PiloPaVersion.fromMajorMinor(majorVersion, minorVersion, enabledVehiclePlatforms)

    fun send(message: P2CMessage) {
        val definition = message.definition
        p2CCommunicating.sendData(message.toBytes(), definition.address, definition.priority, definition.requiresQueuing)
    }

    fun connect() {
        p2CCommunicating.connect()
    }

    override fun disconnect(connectionErrorStatus: ConnectionErrorStatus, onDisconnectCalled: (() -> Unit)?) {
        serviceLogger.info("disconnect($connectionErrorStatus)")
        resetMessages()
        p2CCommunicating.disconnect()
        reportError(connectionErrorStatus)
        onDisconnectCalled?.invoke()
    }

    /** Leaves a few cyclic messages (which carry the STOP already set) to the car before disconnecting. */
    fun stopFunctionAndDisconnectDelayed() {
        serviceDispatcher.dispatchToRPAThread(highPrioInterval * STOP_MESSAGES_BEFORE_DISCONNECT) {
            disconnect()
        }
    }

    fun reportError(error: ConnectionErrorStatus) {
        connectionData = connectionData.copy(connectionErrorStatus = error)
    }

    // Car events

    override fun carDidDetectConnectionError(connectionErrorStatus: ConnectionErrorStatus, connectionErrorDescription: String) {
        serviceLogger.warn("carDidDetectConnectionError($connectionErrorStatus): $connectionErrorDescription")
        reportError(connectionErrorStatus)
    }

    override fun carChangedConnectionStatus(connectionStatus: ConnectionStatus) {
        onConnectionStateChanged(connectionStatus)
        connectionData = connectionData.copy(connectionStatus = connectionStatus)
    }

    override fun carChangedConnectionAllowanceStatus(isConnectionAllowed: Boolean) {
        connectionData = connectionData.copy(isConnectionToCarAllowed = isConnectionAllowed)
    }

    override fun receivedMessageFromCar(payload: ByteArray, address: Long, priority: Byte, requiresQueuing: Boolean) {
        onC2PMessageReceived(payload, address, priority, requiresQueuing)
    }

    override fun receivedAdvertisementFromCar(car2PhoneMode: Int) {
        connectionData = connectionData.copy(carAdvertisementMode = car2PhoneMode.toCarAdvertisementMode())
    }

    override fun sendWindowStatusChanged(status: SendWindowStatus) {
        sendWindowStatus = status
        onSendWindowIsFullChanged(status == SendWindowStatus.FULL)
    }

    // App status events: the platforms override those they act on

    override fun lifecycleDidChange(status: AppStatus) {}

    override fun screenDidChange(status: AppStatus) {}

    override fun touchPositionDidChange(status: AppStatus) {}

    override fun sideEffectTriggered(status: AppStatus) {}

    override fun userActionDidChange(status: AppStatus) {
        if (status.userAction == UserAction.RECONNECT) {
            onReconnect()
        }
    }

    override fun safetyInstructionDidChange(status: AppStatus) {
        delegate?.safetyInstructionChanged(status)
    }

    private companion object {
        const val STOP_MESSAGES_BEFORE_DISCONNECT = 5
    }
}
