/*
 * Acts as the service communication while the vehicle's PiLoPa version is unknown, buffering every
 * received C2P message in latestReceivedServiceCommunicationMessages. A static info response on
 * either of two fixed addresses is parsed, mapped through determinePiloPaVersion, placed at the
 * head of the buffer and reported via onReceivedPiloPaVersion. The other hooks only log or do
 * nothing. The exception is an internal connection establishment timeout, which is reported as an
 * error after the base class has handled the status.
 */
package technology.cariad.cat.remoteparkassistcoremeb.rpa.communication

import kotlin.time.Duration
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import technology.cariad.cat.remoteparkassistcoremeb.core.common.connection.ConnectionStatus
import technology.cariad.cat.remoteparkassistcoremeb.core.common.connection.P2CCommunicating
import technology.cariad.cat.remoteparkassistcoremeb.core.common.data.DebugConfig
import technology.cariad.cat.remoteparkassistcoremeb.core.common.data.PiloPaVersion
import technology.cariad.cat.remoteparkassistcoremeb.core.common.lifecycle.Dispatcher
import technology.cariad.cat.remoteparkassistcoremeb.core.common.logger.Logger
import technology.cariad.cat.remoteparkassistcoremeb.core.common.service.ServiceCommunication
import technology.cariad.cat.remoteparkassistcoremeb.core.common.service.data.ServiceCommunicationData
import technology.cariad.cat.remoteparkassistcoremeb.core.common.service.data.ServiceCommunicationMessage
import technology.cariad.cat.remoteparkassistcoremeb.core.common.signal.SideEffect
import technology.cariad.cat.remoteparkassistcoremeb.core.common.status.AppStatus
import technology.cariad.cat.remoteparkassistcoremeb.core.common.status.ConnectionErrorStatus
import technology.cariad.cat.remoteparkassistcoremeb.messages.C2PStaticInfoResponseMessageShort
import technology.cariad.cat.remoteparkassistcoremeb.messages.conversions.toHexString

/**
 * Special handling for communications with undefined PiLoPa - implementation and version.
 * Collects the received messages until a static info response allows to determine the PiLoPa version.
 * If successful: Shall inform us about the determined PiLoPa implementation and version.
 */
class UnknownPiloPaVersionServiceCommunication(
    latestServiceCommunicationData: ServiceCommunicationData,
    p2CCommunicating: P2CCommunicating,
    enabledVehiclePlatforms: Set<PiloPaVersion>,
    debugConfig: DebugConfig,
    dispatcher: Dispatcher,
    private val logger: Logger,
    private val onReceivedPiloPaVersion: ((piloPaVersion: PiloPaVersion) -> Unit),
    onReconnect: () -> Unit,
    onReadyForMDK: (boolean: Boolean) -> Unit
) : ServiceCommunication(
    latestServiceCommunicationData,
    p2CCommunicating,
    enabledVehiclePlatforms,
    debugConfig,
    dispatcher,
    logger,
    onReconnect,
    onReadyForMDK
) {

    // getter

    override val highPrioInterval: Duration =
        debugConfig.customHighPrioIntervalInMilliseconds?.toDuration(DurationUnit.MILLISECONDS)
            ?: 30.toDuration(DurationUnit.MILLISECONDS)

    /**
     * Only logs the flag, and nothing is paused or resumed, because no platform has been chosen
     * yet.
     */
    override fun onSendWindowIsFullChanged(isFull: Boolean) {
        logger.debug("sendWindowIsFull($isFull) but vehicle module platform is currently unknown!")
    }

    /**
     * Does nothing, so a reset leaves the buffered received messages in place.
     */
    override fun resetMessages() {}

    // observe events

    override fun onConnectionStateChanged(connectionStatus: ConnectionStatus) {}

    /**
     * Every message is buffered except a static info response whose payload cannot be parsed. The
     * buffer is copied, changed and reassigned each time, not mutated in place.
     */
    override fun onC2PMessageReceived(
        payload: ByteArray,
        address: Long,
        priority: Byte,
        requiresQueuing: Boolean
    ) {
        logger.info("onC2PMessageReceived(${payload.toHexString()}, address: ${address.toHexString()}, priority: $priority, requiresQueuing: $requiresQueuing)")

        // a static info response allows to determine the correct vehicle module platform
        if (address == C2PStaticInfoResponseMessageShort.address || address == 5931311078007898112L) {
            // A null result drops the message: it is not buffered, no version is reported, and the
            // next static info response gets another chance.
            val message = C2PStaticInfoResponseMessageShort.create(payload = payload)
            if (message == null) {
                logger.error("Could not create C2PStaticInfoResponseMessageShort! Payload size(${payload.size} != expected size(${C2PStaticInfoResponseMessageShort.byteLength}))")
                return
            }

            // Masking keeps the low 8 bits, so a signed byte of -2 is passed on as 254 rather than
            // -2.
            val piloPaVersion = determinePiloPaVersion(
                majorVersion = message.majorVersion.toInt().and(0xff),
                minorVersion = message.minorVersion.toInt().and(0xff)
            )
            // put the static info response in front of the current list
            val newMessages = latestReceivedServiceCommunicationMessages.toMutableList()
            // Index 0 puts the static info response ahead of everything buffered earlier, e.g. [A,
            // B] becomes [S, A, B].
            newMessages.add(
                0,
                ServiceCommunicationMessage(
                    payload = payload,
                    address = address,
                    priority = priority,
                    requiresQueuing = requiresQueuing
                )
            )
            latestReceivedServiceCommunicationMessages = newMessages

            // This is called only after the buffer is reassigned, so a handler reading
            // latestReceivedServiceCommunicationMessages already finds the static info response
            // first.
            onReceivedPiloPaVersion(piloPaVersion)
            // Returning here keeps the static info response from also being appended at the end.
            return
        }

        // add message to the end of the current list
        val newMessages = latestReceivedServiceCommunicationMessages.toMutableList()
        // Messages on other addresses are appended in arrival order, duplicates included, e.g. [S,
        // A] plus C gives [S, A, C].
        newMessages.add(
            ServiceCommunicationMessage(
                payload = payload,
                address = address,
                priority = priority,
                requiresQueuing = requiresQueuing
            )
        )
        latestReceivedServiceCommunicationMessages = newMessages
    }

    // reception of side effects

    override fun sideEffectTriggered(status: AppStatus) {
        super.sideEffectTriggered(status)

        when (status.sideEffect) {
            // An internal connection establishment timeout becomes a ConnectionEstablishmentError,
            // and every other side effect falls to the empty branch.
            SideEffect.INTERNAL_CONNECTION_ESTABLISHMENT_TIMEOUT -> {
                reportError(error = ConnectionErrorStatus.ConnectionEstablishmentError)
            }

            else -> {}
        }
    }

    override fun safetyInstructionDidChange(status: AppStatus) {}
}
