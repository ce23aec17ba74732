/*
 * Bridges the app's screen, touch, user-action, side-effect and lifecycle callbacks to MLB P2C
 * messages, and turns incoming MLB C2P payloads into MLBCarData for the delegate. UI callbacks
 * mostly edit the current high-priority message held in messages; a self-rescheduling loop,
 * started only after a static info response arrives, sends a copy of that message every
 * highPrioInterval stamped with an alive counter in 0..15. Normal-priority messages are sent at
 * once, built from the last sent one, when maneuver info arrives or the user changes scenario or
 * window state. Every car-data change goes through setLatestCarDataMLB, which notifies the
 * delegate and recomputes MDK readiness. The state is plain mutable fields shared between the
 * callbacks and the dispatched send loop; only the alive counter is atomic.
 */
package technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.mlb.communication

import kotlin.time.Duration
import kotlin.time.Duration.Companion.milliseconds
import kotlin.time.DurationUnit
import kotlin.time.toDuration

import kotlinx.atomicfu.AtomicInt
import kotlinx.atomicfu.atomic

import technology.cariad.cat.remoteparkassistcoremeb.core.common.connection.ConnectionStatus
import technology.cariad.cat.remoteparkassistcoremeb.core.common.connection.P2CCommunicating
import technology.cariad.cat.remoteparkassistcoremeb.core.common.data.DebugConfig
import technology.cariad.cat.remoteparkassistcoremeb.core.common.data.InternalTimeout
import technology.cariad.cat.remoteparkassistcoremeb.core.common.data.PiloPaVersion
import technology.cariad.cat.remoteparkassistcoremeb.core.common.lifecycle.Dispatcher
import technology.cariad.cat.remoteparkassistcoremeb.core.common.lifecycle.dispatchToRPAThreadWithDelay
import technology.cariad.cat.remoteparkassistcoremeb.core.common.logger.Logger
import technology.cariad.cat.remoteparkassistcoremeb.core.common.service.ServiceCommunication
import technology.cariad.cat.remoteparkassistcoremeb.core.common.service.data.ServiceCommunicationData
import technology.cariad.cat.remoteparkassistcoremeb.core.common.signal.Screen
import technology.cariad.cat.remoteparkassistcoremeb.core.common.signal.SideEffect
import technology.cariad.cat.remoteparkassistcoremeb.core.common.signal.UserAction
import technology.cariad.cat.remoteparkassistcoremeb.core.common.status.AppStatus
import technology.cariad.cat.remoteparkassistcoremeb.core.common.status.ConnectionErrorStatus
import technology.cariad.cat.remoteparkassistcoremeb.core.common.touchcell.TouchCellFuSiGrid
import technology.cariad.cat.remoteparkassistcoremeb.messages.P2CMessage
import technology.cariad.cat.remoteparkassistcoremeb.messages.P2CStaticInfoRequestMessage
import technology.cariad.cat.remoteparkassistcoremeb.messages.mlb.C2PHighPrioMessageExtendedMLB
import technology.cariad.cat.remoteparkassistcoremeb.messages.mlb.C2PHighPrioMessageExtendedMLB.Companion.toExtended
import technology.cariad.cat.remoteparkassistcoremeb.messages.mlb.C2PHighPrioMessageMLB
import technology.cariad.cat.remoteparkassistcoremeb.messages.mlb.C2PNormalPrioManeuverInfoMessageMLB
import technology.cariad.cat.remoteparkassistcoremeb.messages.mlb.C2PNormalPrioTrajectoryInfoMLB
import technology.cariad.cat.remoteparkassistcoremeb.messages.mlb.C2PStaticInfoResponseMessageMLB
import technology.cariad.cat.remoteparkassistcoremeb.messages.mlb.C2PVehicleDataResponseMessageMLB
import technology.cariad.cat.remoteparkassistcoremeb.messages.mlb.FunctionStatusMLB
import technology.cariad.cat.remoteparkassistcoremeb.messages.mlb.P2CHighPrioMessageMLB
import technology.cariad.cat.remoteparkassistcoremeb.messages.mlb.P2CNormalPrioMessageMLB
import technology.cariad.cat.remoteparkassistcoremeb.messages.mlb.P2CVehicleDataRequestMessageMLB
import technology.cariad.cat.remoteparkassistcoremeb.messages.mlb.ParkingDirectionStatusMLB
import technology.cariad.cat.remoteparkassistcoremeb.messages.mlb.ParkingScenarioStatusMLB
import technology.cariad.cat.remoteparkassistcoremeb.messages.mlb.ParkingSideStatusMLB
import technology.cariad.cat.remoteparkassistcoremeb.messages.mlb.StoppingReasonStatusExtendedMLB
import technology.cariad.cat.remoteparkassistcoremeb.messages.mlb.TouchDiagnosisResponseStatusMLB
import technology.cariad.cat.remoteparkassistcoremeb.messages.mlb.UserCommandStatusMLB
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.mlb.data.MLBCarData
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.mlb.data.MLBConfiguration
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.mlb.data.MLBMessages
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.mlb.util.MLBMDKHelper

internal class MLBServiceCommunication(
    latestServiceCommunicationData: ServiceCommunicationData,
    p2CCommunicating: P2CCommunicating,
    enabledVehiclePlatforms: Set<PiloPaVersion>,
    debugConfig: DebugConfig,
    private val dispatcher: Dispatcher,
    private val logger: Logger,
    onReconnect: () -> Unit,
    onReadyForMDK: (Boolean) -> Unit,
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
    /**
     * Set to true when the user starts the touch-diagnosis unlock; nothing here sets it back to
     * false, so afterwards computeTouchDiagnosisResponseStatus may reset the response to INIT
     * whenever the car is still before IN_PROGRESS.
     */
    private var hasSentActionStarted = false
    /**
     * Set by the drive-activation-threshold side effect and passed into the MDK readiness
     * computation.
     */
    private var isEngineStartThresholdReached = false
    /**
     * Mirrors onSendWindowIsFullChanged; it only suppresses cyclic sends when
     * shouldBlockSendingDuringFullSendWindow is also set.
     */
    private var isSendWindowFull = false
    /**
     * Guards the cyclic send loop. It is checked only when the next iteration is scheduled, so an
     * iteration already queued when DISCONNECTED clears it still sends once and then stops
     * rescheduling.
     */
    private var isSendingCyclicMessagesActive = false
    /**
     * Copied from every decoded C2P high-priority message and used to decide whether the
     * touch-diagnosis response goes back to INIT.
     */
    private var isTouchDiagnosisRequested = false
    /**
     * While true, drive-start actions leave the user command as it is (multi-touch has already
     * forced STOP).
     */
    private var shouldBlockSendingDueToMultiTouch = false
    /**
     * A debug override in milliseconds wins over the platform default; for example a custom value
     * of 100 makes the loop send every 100 ms.
     */
    override val highPrioInterval: Duration = debugConfig.customHighPrioIntervalInMilliseconds?.toDuration(
        DurationUnit.MILLISECONDS
    ) ?: MLBConfiguration.sendInterval
    /**
     * Only changed through setLatestCarDataMLB, so the delegate sees every change exactly once.
     */
    private var latestCarDataMLB = MLBCarData()
    /**
     * Immutable bundle replaced by copy on each change: the current high-priority message being
     * edited, the last sent high- and normal-priority messages, and the last received C2P
     * messages.
     */
    internal var messages = MLBMessages()
        private set
    /**
     * Read fresh from messages on every access, so it always reflects the latest updateCurrent or
     * updateAndSend.
     */
    private val currentP2CHighPrioMessageMLB: P2CHighPrioMessageMLB
        get() = messages.currentP2CHighPrio
    private val shouldBlockSendingDuringFullSendWindow =
        debugConfig.shouldBlockSendingDuringFullSendWindow
    /**
     * Starts at -1 so the first sent message can never count as a stuck counter, since real
     * counters lie in 0..15.
     */
    private var latestAliveCounter = -1
    /**
     * Stays INIT until the first high-priority message is decoded; it is compared with < and >=,
     * so those checks follow the enum's declaration order.
     */
    private var latestFunctionStatus = FunctionStatusMLB.INIT
    /**
     * Value stamped into the next cyclic message; written from a block dispatched to the RPA
     * thread after each send.
     */
    private var aliveCounter: AtomicInt = atomic(0)

    companion object {

        // Function statuses in which the car data only carries the stopping reasons kept by
        // filteredStoppingReasons.
        private val filteredStoppingReasonsFunctionStatus = setOf(
            FunctionStatusMLB.PAUSED,
            FunctionStatusMLB.IN_PROGRESS,
            FunctionStatusMLB.CUSTOM_DRIVE,
            FunctionStatusMLB.ENGINE_READY_TO_START,
            FunctionStatusMLB.READY_TO_START,
        )
    }

    /**
     * Only edits the current message; the cyclic loop carries it to the car. On the
     * touch-diagnosis screen the response becomes ACTION_NOT_STARTED unless the user already
     * started the action. Elsewhere it goes back to INIT either when the user started the action
     * but the car is still before IN_PROGRESS, or when the car is at or past IN_PROGRESS and no
     * touch diagnosis is requested.
     */
    private fun computeTouchDiagnosisResponseStatus(screen: Screen, currentMessage: P2CHighPrioMessageMLB) {
        if (screen == Screen.TOUCH_DIAGNOSIS) {
            if (currentMessage.touchDiagnosisResponseStatus != TouchDiagnosisResponseStatusMLB.ACTION_STARTED) {
                updateCurrent(
                    currentMessage.copy(
                        touchDiagnosisResponseStatus = TouchDiagnosisResponseStatusMLB.ACTION_NOT_STARTED
                    )
                )
            }
        } else {
            val resetInProgress = hasSentActionStarted && latestFunctionStatus < FunctionStatusMLB.IN_PROGRESS
            val resetReady = latestFunctionStatus >= FunctionStatusMLB.IN_PROGRESS && !isTouchDiagnosisRequested

            if (resetInProgress || resetReady) {
                updateCurrent(
                    currentMessage.copy(
                        touchDiagnosisResponseStatus = TouchDiagnosisResponseStatusMLB.INIT
                    )
                )
            }
        }
    }

    /**
     * Keeps only the five listed reasons and maps every other reason to NO_REASON; it is applied
     * only for the statuses in filteredStoppingReasonsFunctionStatus.
     */
    private fun filteredStoppingReasons(stoppingReason: StoppingReasonStatusExtendedMLB) = when (stoppingReason) {
        StoppingReasonStatusExtendedMLB.DOORS_AND_FLAPS, StoppingReasonStatusExtendedMLB.TRAFFIC_DETECTED,
        StoppingReasonStatusExtendedMLB.STANDBY_INCREASED_DRIVING_RESISTANCE, StoppingReasonStatusExtendedMLB.KAB_VOKO_VKM_OFF,
        StoppingReasonStatusExtendedMLB.KAB_VOKO_VKM_ON -> stoppingReason
        else -> StoppingReasonStatusExtendedMLB.NO_REASON
    }

    /**
     * Decodes the payload according to the negotiated version, not according to the address: V1_0
     * and V1_1 parse the basic message and convert it to the extended form, V1_2 parses the
     * extended form, and every other version yields null. The result updates the received-message
     * record, the function status, the touch-diagnosis request flag and the car data.
     */
    private fun handleC2PHighPrioMessageMLB(payload: ByteArray, piloPaVersion: PiloPaVersion) {
        val message = when (piloPaVersion) {
            PiloPaVersion.PPE.V3_0 -> null
            PiloPaVersion.PPE.V3_1 -> null
            PiloPaVersion.PPE.V3_2 -> null
            PiloPaVersion.PPE.V4_0 -> null
            PiloPaVersion.MEB.V2_2 -> null
            PiloPaVersion.MLB.V1_0 -> C2PHighPrioMessageMLB.create(payload)?.toExtended()
            PiloPaVersion.MLB.V1_1 -> C2PHighPrioMessageMLB.create(payload)?.toExtended()
            PiloPaVersion.MLB.V1_2 -> C2PHighPrioMessageExtendedMLB.create(payload)
            PiloPaVersion.NotSet -> null
            is PiloPaVersion.NotSupported -> null
        }

        // An undecodable payload, or a version without an MLB decoder, is logged as a size error
        // and dropped without touching any state.
        if (message == null) {
            logReceived(payload.size, piloPaVersion)
            return
        } else {
            // Byte-level comparison means repeated identical frames are neither logged nor stored
            // again.
            if (!messages.latestReceivedC2PHighPrio.toBytes().contentEquals(message.toBytes())) {
                logger.debug("Received: $message")
                messages = messages.copy(
                    latestReceivedC2PHighPrio = message
                )
            }
        }

        // These two fields are updated on every decoded frame, including ones equal to the stored
        // message.
        latestFunctionStatus = message.functionStatus
        isTouchDiagnosisRequested = message.isTouchDiagnosisRequest

        val functionStatus = message.functionStatus
        // For example, IN_PROGRESS with a reason outside the kept five reaches the delegate as
        // NO_REASON, while messages.latestReceivedC2PHighPrio keeps the unfiltered reason.
        val carData = if (filteredStoppingReasonsFunctionStatus.contains(functionStatus)) {
            val stoppingReason = filteredStoppingReasons(message.stoppingReasonStatusExtended)
            latestCarDataMLB.copy(
                highPrioMessage = message.copy(
                    stoppingReasonStatusExtended = stoppingReason
                )
            )
        } else {
            latestCarDataMLB.copy(
                highPrioMessage = message
            )
        }
        // Identical car data is ignored by the setter, so unchanged frames cause no delegate call.
        setLatestCarDataMLB(carData)
    }

    /**
     * Picks the log level for an outgoing high-priority message: warn when its alive counter
     * equals the previous one sent, debug when its content differs from the last sent message,
     * info otherwise. It must run before messages is updated, because it compares against
     * latestSentP2CHighPrio. Example: previous counter 4 and new counter 4 gives a warning even if
     * other fields changed.
     */
    private fun log(p2cHighPrioMessage: P2CHighPrioMessageMLB) {
        val aliveCounter = p2cHighPrioMessage.aliveCounter
        val isAliveCounterStuck = aliveCounter == latestAliveCounter

        latestAliveCounter = aliveCounter

        // Zeroing the alive counter on both sides means a counter step alone does not count as a
        // content change.
        val messageBytes = p2cHighPrioMessage.copy(aliveCounter = 0).toBytes()
        val latestSentMessageBytes = messages.latestSentP2CHighPrio.copy(aliveCounter = 0).toBytes()

        when {
            isAliveCounterStuck -> logger.warn("Send: $p2cHighPrioMessage (alive counter is stuck)")
            latestSentMessageBytes.contentEquals(messageBytes).not() -> logger.debug("Send: $p2cHighPrioMessage")
            else -> logger.info("Send: $p2cHighPrioMessage")
        }
    }

    /**
     * Only logs; the message is still sent. A warning is written when a drive command (DRIVE_1 or
     * DRIVE_2) or an engine start request coincides with touch Y equal to 31, or with a Y that
     * TouchCellFuSiGrid rejects for that purpose.
     */
    private fun logInvalidTouches(p2cHighPrioMessage: P2CHighPrioMessageMLB) {
        val isDriveCommandActive = p2cHighPrioMessage.userCommandStatus == UserCommandStatusMLB.DRIVE_1 ||
            p2cHighPrioMessage.userCommandStatus == UserCommandStatusMLB.DRIVE_2
        val isEngineStartRequested = p2cHighPrioMessage.isEngineStartRequested
        val y = p2cHighPrioMessage.touchPositionY
        val isInvalidCheckDriveTouchTrigger = y == 31 && isDriveCommandActive
        val isInvalidCheckEngineStartTouchTrigger = y == 31 && isEngineStartRequested
        val hasInvalidDriveTouch = isDriveCommandActive &&
            y != 31 &&
            !TouchCellFuSiGrid.isMiddleRow(y)
        val hasInvalidDriveEngineTouch = isEngineStartRequested &&
            y != 31 &&
            !TouchCellFuSiGrid.isBottomRow(y)

        if (isInvalidCheckDriveTouchTrigger ||
            isInvalidCheckEngineStartTouchTrigger ||
            hasInvalidDriveTouch ||
            hasInvalidDriveEngineTouch
        ) {
            logger.warn("Invalid touch detected -> Send: $p2cHighPrioMessage")
        }
    }

    /**
     * Writes the payload size next to the expected byte length of the high-priority message for
     * the given MLB version; for other versions the type and size keep their initial values in the
     * log line.
     */
    private fun logReceived(payloadSize: Int, piloPaVersion: PiloPaVersion) {
        var messageType = ""
        var expectedSize = 0

        when (piloPaVersion) {
            PiloPaVersion.MLB.V1_0, PiloPaVersion.MLB.V1_1 -> {
                messageType = "C2PHighPrioMessageMLB"
                expectedSize = C2PHighPrioMessageMLB.byteLength
            }
            PiloPaVersion.MLB.V1_2 -> {
                messageType = "C2PHighPrioMessageMLBExtended"
                expectedSize = C2PHighPrioMessageExtendedMLB.byteLength
            }
            else -> {}
        }

        logger.error("Could not create $messageType! Payload size($payloadSize != expected size($expectedSize))")
    }

    /**
     * One iteration of the cyclic high-priority send: it is scheduled on the RPA thread after
     * highPrioInterval, or at once for the first call. It sends the current message with the
     * atomic counter, queues the counter step and reschedules itself. When sending is blocked by a
     * full window, the iteration skips the send and the counter step but still reschedules.
     */
    private fun sendDelayedP2CHighPrioMessage(shouldSendImmediately: Boolean = false) {
        if (isSendingCyclicMessagesActive) {
            val delay = if (shouldSendImmediately) 0.milliseconds else highPrioInterval
            dispatcher.dispatchToRPAThread(delay) {
                if (!shouldBlockSendingDuringFullSendWindow || !isSendWindowFull) {
                    val newMessage = currentP2CHighPrioMessageMLB.copy(
                        aliveCounter = aliveCounter.value
                    )
                    updateAndSend(newMessage)

                    // Derived from the message just stored by updateAndSend, so the next send uses
                    // one past the value sent; for example after sending 15 the next message
                    // carries 0.
                    dispatcher.dispatchToRPAThread {
                        // The alive counter wraps around within 0..15
                        aliveCounter.value = (currentP2CHighPrioMessageMLB.aliveCounter + 1).mod(16)
                    }
                }

                sendDelayedP2CHighPrioMessage()
            }
        }
    }

    /**
     * Leaving the drive screen forces STOP and clears the engine start request in the current
     * message, so the next cyclic send stops the car.
     */
    private fun sendStopIfNeeded(screen: Screen) {
        val isNoDriveAppScreen = screen != Screen.DRIVE

        if (isNoDriveAppScreen) {
            updateCurrent(
                currentP2CHighPrioMessageMLB.copy(
                    isEngineStartRequested = false,
                    userCommandStatus = UserCommandStatusMLB.STOP
                )
            )
        }
    }

    /**
     * The equality check avoids redundant delegate notifications and readiness recomputation; the
     * delegate call is skipped when no delegate is set.
     */
    private fun setLatestCarDataMLB(value: MLBCarData) {
        if (latestCarDataMLB != value) {
            latestCarDataMLB = value
            delegate?.carStatusChanged(value)
            updateReadinessForMDK()
        }
    }

    /**
     * Calling it again while the loop runs only logs a warning, so at most one loop is active; the
     * first message goes out without waiting an interval.
     */
    private fun startCyclicP2CHighPrioMessageIfNotAlreadyStarted() {
        if (!isSendingCyclicMessagesActive) {
            isSendingCyclicMessagesActive = true

            logger.debug("startCyclicP2CHighPrioMessageIfNotAlreadyStarted() highPrioInterval: $highPrioInterval")

            sendDelayedP2CHighPrioMessage(shouldSendImmediately = true)
        } else {
            logger.warn("High prio cyclic sending is already started.")
        }
    }

    /**
     * Records each outgoing message by its address before sending. Request messages are only
     * logged; a normal-priority message becomes latestSentP2CNormalPrio, the base for every later
     * normal-priority edit; a high-priority message is logged first, so the log compares against
     * the previous send, and then becomes both the current and the latest sent message. The casts
     * rely on each address belonging to that message type. Messages with any other address are
     * sent unrecorded.
     */
    private fun updateAndSend(message: P2CMessage) {
        when (message.definition.address) {
            P2CStaticInfoRequestMessage.address, P2CVehicleDataRequestMessageMLB.address -> {
                logger.debug("Send: $message")
            }
            P2CNormalPrioMessageMLB.address -> {
                logger.debug("Send: $message")
                messages = messages.copy(latestSentP2CNormalPrio = message as P2CNormalPrioMessageMLB)
            }
            P2CHighPrioMessageMLB.address -> {
                val highPrioMessage = message as P2CHighPrioMessageMLB
                log(highPrioMessage)

                messages = messages.copy(
                    currentP2CHighPrio = highPrioMessage,
                    latestSentP2CHighPrio = highPrioMessage
                )

                logInvalidTouches(highPrioMessage)
            }
        }

        send(message)
    }

    /**
     * Sends nothing: the change reaches the car with the next cyclic tick, up to highPrioInterval
     * later, or not at all while the loop is not running.
     */
    private fun updateCurrent(message: P2CHighPrioMessageMLB) {
        messages = messages.copy(
            currentP2CHighPrio = message
        )
    }

    /**
     * Combines the car's function status, any internal timeout and the engine start threshold flag
     * into the MDK readiness passed to the base.
     */
    private fun updateReadinessForMDK() {
        readyForMDK = (
            MLBMDKHelper.isFunctionAllowedForManeuver(
                latestCarDataMLB.highPrioMessage.functionStatus,
                latestCarDataMLB.parkingManeuverStatus,
                isEngineStartThresholdReached
            )
        )
    }


    /**
     * When the app becomes inactive or goes to the background, a STOP is sent at once outside the
     * cycle; since updateAndSend also stores it as the current message, later cyclic sends keep
     * carrying STOP. This runs before the base handling.
     */
    override fun lifecycleDidChange(status: AppStatus) {
        if (status.isNotActiveOrInBackground()) {
            val newMessage = currentP2CHighPrioMessageMLB.copy(
                userCommandStatus = UserCommandStatusMLB.STOP
            )
            updateAndSend(newMessage)
        }

        super.lifecycleDidChange(status)
    }

    /**
     * Dispatches a received payload by address; unknown addresses are ignored. Each branch drops a
     * payload that cannot be decoded after logging an error.
     */
    override fun onC2PMessageReceived(payload: ByteArray, address: Long, priority: Byte, requiresQueuing: Boolean) {
        when (address) {
            C2PStaticInfoResponseMessageMLB.address -> {
                val message = C2PStaticInfoResponseMessageMLB.create(payload)

                if (message == null) {
                    logger.error("Could not create C2PStaticInfoResponseMessageMLB! Payload size(${payload.size} != expected size(${C2PStaticInfoResponseMessageMLB.byteLength}))")
                    return
                } else {
                    logger.debug("Received: $message")
                }

                // Masking with 0xFF reads the version bytes as unsigned, so a byte of -1 becomes
                // 255 instead of staying negative.
                val piloPaVersion = determinePiloPaVersion(
                    message.majorVersion.toInt() and 0xFF,
                    message.minorVersion.toInt() and 0xFF
                )

                // The version is stored both in the shared RPA car data and in the MLB car data,
                // and the version kept by the base is what later high-priority decoding uses.
                latestCarDataRPA = latestCarDataRPA.copy(piloPaVersion = piloPaVersion)
                setLatestCarDataMLB(latestCarDataMLB.copy(piloPaVersion = piloPaVersion))

                // The cyclic loop starts only here, so no high-priority message is sent before the
                // car has answered the static info request.
                startCyclicP2CHighPrioMessageIfNotAlreadyStarted()

                // Vehicle data is requested right after the loop is started; its answer arrives as
                // C2PVehicleDataResponseMessageMLB.
                val requestMessage = P2CVehicleDataRequestMessageMLB(true)
                updateAndSend(requestMessage)
            }

            // Both addresses share one handler; which decoder applies depends on the negotiated
            // version, not on which address arrived.
            C2PHighPrioMessageMLB.address, C2PHighPrioMessageExtendedMLB.address -> {
                handleC2PHighPrioMessageMLB(payload, receivedPiloPaVersion)
            }

            // Maneuver info is stored, forwarded in the car data and echoed back: its side,
            // scenario, direction and maneuver values are copied into a normal-priority message
            // that is sent immediately.
            C2PNormalPrioManeuverInfoMessageMLB.address -> {
                val message = C2PNormalPrioManeuverInfoMessageMLB.create(payload)

                if (message == null) {
                    logReceived(payload.size, receivedPiloPaVersion)
                    return
                } else {
                    logger.debug("Received: $message")
                }

                messages = messages.copy(
                    latestReceivedC2PNormalPrioManeuver = message
                )

                val carData = latestCarDataMLB.copy(
                    normalPrioManeuverInfoMessage = message
                )
                setLatestCarDataMLB(carData)

                // Built from the last sent message, so fields not listed, such as the window close
                // command, keep their previously sent values.
                val newNormalPrioMessage = messages.latestSentP2CNormalPrio.copy(
                    parkingSideStatus = message.parkingSideStatus,
                    parkingScenarioStatus = message.parkingScenarioStatus,
                    parkingDirectionStatus = message.parkingDirectionStatus,
                    parkingManeuverStatus = message.parkingManeuverStatus,
                )

                updateAndSend(newNormalPrioMessage)
            }

            // Trajectory info is only recorded and forwarded in the car data; nothing is sent in
            // reply.
            C2PNormalPrioTrajectoryInfoMLB.address -> {
                val message = C2PNormalPrioTrajectoryInfoMLB.create(payload)

                if (message == null) {
                    logger.error("Could not create C2PNormalPrioTrajectoryInfoMLB! Payload size(${payload.size} != expected size(${C2PNormalPrioTrajectoryInfoMLB.byteLength}))")
                    return
                } else {
                    logger.debug("Received: $message")
                }

                messages = messages.copy(
                    latestReceivedC2PNormalPrioTrajectory = message
                )

                val carData = latestCarDataMLB.copy(
                    trajectoryInfoMessage = message
                )
                setLatestCarDataMLB(carData)
            }

            // The vehicle data response only updates the car data; it is not kept in messages.
            C2PVehicleDataResponseMessageMLB.address -> {
                val message = C2PVehicleDataResponseMessageMLB.create(payload)

                if (message == null) {
                    logger.error("Could not create C2PVehicleDataResponseMessageMLB! Payload size(${payload.size} != expected size(${C2PVehicleDataResponseMessageMLB.byteLength}))")
                    return
                } else {
                    logger.debug("Received: $message")
                }

                val carData = latestCarDataMLB.copy(
                    vehicleDataResponseMessage = message
                )
                setLatestCarDataMLB(carData)
            }
        }
    }

    /**
     * On CONNECTED, messages buffered while connecting are replayed through receivedMessageFromCar
     * and the buffer is cleared afterwards, so each is handled once. DISCONNECTED stops the cyclic
     * loop from rescheduling; a later static info response starts it again.
     */
    override fun onConnectionStateChanged(connectionStatus: ConnectionStatus) {
        when (connectionStatus) {
            ConnectionStatus.CONNECTED -> {
                latestReceivedServiceCommunicationMessages.forEach {
                    receivedMessageFromCar(it.getPayloadData(), it.getDestination(), it.getPriorityValue(), it.isQueuing())
                }

                latestReceivedServiceCommunicationMessages = emptyList()
            }
            ConnectionStatus.CONNECTING -> {}
            ConnectionStatus.DISCONNECTED -> isSendingCyclicMessagesActive = false
        }
    }

    /**
     * Only records the state; the send loop reads it on its next iteration.
     */
    override fun onSendWindowIsFullChanged(isFull: Boolean) {
        isSendWindowFull = isFull
    }

    /**
     * Clears the stuck-counter memory, all stored messages and the car data; the car data goes
     * through the setter, so the delegate hears about the reset if it changes anything. Other flags
     * keep their values; the engine start threshold is cleared.
     */
    override fun resetMessages() {
        latestAliveCounter = -1
        isEngineStartThresholdReached = false
        messages = MLBMessages()
        setLatestCarDataMLB(MLBCarData())
    }

    /**
     * Order matters: the STOP is applied first, and the touch-diagnosis argument is read only
     * afterwards, so the copy it makes keeps the STOP instead of overwriting it with an older
     * message.
     */
    override fun screenDidChange(status: AppStatus) {
        super.screenDidChange(status)

        sendStopIfNeeded(status.screen)

        computeTouchDiagnosisResponseStatus(status.screen, currentP2CHighPrioMessageMLB)
    }

    /**
     * Handled after the base class; every branch except DISCONNECT and the window stop only edits
     * the current message or the car data.
     */
    override fun sideEffectTriggered(status: AppStatus) {
        super.sideEffectTriggered(status)

        when (status.sideEffect) {
            SideEffect.DISCONNECT -> {
                disconnect(ConnectionErrorStatus.NoError)
            }
            // The STOP is only placed in the current message, so it reaches the car through the
            // cyclic send; the disconnect itself is left to stopFunctionAndDisconnectDelayed.
            SideEffect.DISCONNECT_WITH_PREVIOUS_FUNCTION_STOP -> {
                val newMessage = currentP2CHighPrioMessageMLB.copy(
                    isEngineStartRequested = false,
                    userCommandStatus = UserCommandStatusMLB.STOP
                )
                updateCurrent(newMessage)
                stopFunctionAndDisconnectDelayed()
            }
            // Readiness is recomputed directly here because the car data itself does not change,
            // so setLatestCarDataMLB would not trigger it.
            SideEffect.INTERNAL_DRIVE_ACTIVATION_THRESHOLD_REACHED -> {
                logger.debug("sideEffectTriggered(${status.sideEffect}) => isEngineStartRequested = true [CheckInvalidTouches]")
                updateCurrent(currentP2CHighPrioMessageMLB.copy(isEngineStartRequested = true))

                isEngineStartThresholdReached = true
                updateReadinessForMDK()
            }
            // Both timeouts go through the car-data setter so the delegate and the MDK readiness
            // pick them up.
            SideEffect.INTERNAL_MOTOR_TIMEOUT -> {
                setLatestCarDataMLB(latestCarDataMLB.copy(internalTimeout = InternalTimeout.InternalMotorStartDidTimeout))
            }
            SideEffect.INTERNAL_TOUCH_DIAGNOSIS_TIMEOUT -> {
                setLatestCarDataMLB(latestCarDataMLB.copy(internalTimeout = InternalTimeout.InternalTouchDiagnosisDidTimeout))
            }
            // Sends only when a close command is currently active, so a redundant stop is not
            // transmitted.
            SideEffect.STOP_CLOSING_WINDOWS -> {
                if (messages.latestSentP2CNormalPrio.isWindowCommandCloseActive) {
                    updateAndSend(messages.latestSentP2CNormalPrio.copy(isWindowCommandCloseActive = false))
                }
            }
            SideEffect.DRIVE_ACTIVATION_STARTED_WAITING -> {
                updateCurrent(currentP2CHighPrioMessageMLB.copy(isEngineStartRequested = false))
            }
            SideEffect.STOP_DRIVE_AND_DRIVE_ACTIVATION -> {
                val newMessage = currentP2CHighPrioMessageMLB.copy(
                    isEngineStartRequested = false,
                    userCommandStatus = UserCommandStatusMLB.STOP
                )
                updateCurrent(newMessage)
            }
            // These side effects need no MLB message change.
            SideEffect.NONE, SideEffect.INTERNAL_CONNECTION_ESTABLISHMENT_TIMEOUT -> { }
        }
    }

    /**
     * Copies the touched cell's coordinates into the current message; they go out with the next
     * cyclic tick.
     */
    override fun touchPositionDidChange(status: AppStatus) {
        super.touchPositionDidChange(status)

        val cell = status.touchCell
        updateCurrent(
            currentP2CHighPrioMessageMLB.copy(
                touchPositionX = cell.cellIndexX,
                touchPositionY = cell.cellIndexY
            )
        )
    }

    /**
     * Maps each user action to a change of the current high-priority message, which the loop
     * sends, or to an immediate normal-priority send; actions listed as Unit need nothing here.
     */
    override fun userActionDidChange(status: AppStatus) {
        super.userActionDidChange(status)

        when (status.userAction) {
            // Touch-diagnosis unlock moves the response through ACTION_STARTED on start,
            // ACTION_NOT_STARTED on finish and INIT on cancel.
            UserAction.TOUCH_DIAGNOSIS_START_UNLOCK -> {
                hasSentActionStarted = true
                updateCurrent(currentP2CHighPrioMessageMLB.copy(
                    touchDiagnosisResponseStatus = TouchDiagnosisResponseStatusMLB.ACTION_STARTED
                ))
            }
            UserAction.TOUCH_DIAGNOSIS_FINISH_UNLOCK -> {
                updateCurrent(currentP2CHighPrioMessageMLB.copy(
                    touchDiagnosisResponseStatus = TouchDiagnosisResponseStatusMLB.ACTION_NOT_STARTED
                ))
            }
            UserAction.TOUCH_DIAGNOSIS_CANCEL_UNLOCK -> {
                updateCurrent(currentP2CHighPrioMessageMLB.copy(
                    touchDiagnosisResponseStatus = TouchDiagnosisResponseStatusMLB.INIT
                ))
            }
            // Undoing drives with DRIVE_2, parking with DRIVE_1; while multi-touch blocks, the
            // command stays at the STOP that multi-touch set.
            UserAction.DRIVE_START_UNDOING -> {
                if (!shouldBlockSendingDueToMultiTouch) {
                    updateCurrent(currentP2CHighPrioMessageMLB.copy(
                        userCommandStatus = UserCommandStatusMLB.DRIVE_2
                    ))
                } else {
                    logger.debug("userActionDidChange(${status.userAction}) => userCommandState could not be set due to MultiTouchDetected [CheckInvalidTouches]")
                }
            }
            UserAction.DRIVE_STOP_UNDOING, UserAction.DRIVE_STOP_PARKING, UserAction.SCENARIO_SELECTION_STOP_PARKING -> {
                updateCurrent(currentP2CHighPrioMessageMLB.copy(
                    userCommandStatus = UserCommandStatusMLB.STOP
                ))
            }
            // Multi-touch stops everything in one copy and then blocks drive commands; the block
            // is set after the update, but both happen within this call.
            UserAction.INTERNAL_MULTI_TOUCH_DETECTED -> {
                updateCurrent(currentP2CHighPrioMessageMLB.copy(
                    isEngineStartRequested = false,
                    userCommandStatus = UserCommandStatusMLB.STOP,
                    touchDiagnosisResponseStatus = TouchDiagnosisResponseStatusMLB.INIT
                ))
                shouldBlockSendingDueToMultiTouch = true
            }
            // The end of multi-touch lifts the block but leaves the command at STOP until a new
            // drive action arrives.
            UserAction.INTERNAL_MULTI_TOUCH_ENDED -> {
                updateCurrent(currentP2CHighPrioMessageMLB.copy(
                    touchDiagnosisResponseStatus = TouchDiagnosisResponseStatusMLB.ACTION_NOT_STARTED
                ))
                shouldBlockSendingDueToMultiTouch = false
            }
            UserAction.DRIVE_START_PARKING, UserAction.SCENARIO_SELECTION_START_PARKING -> {
                if (!shouldBlockSendingDueToMultiTouch) {
                    updateCurrent(currentP2CHighPrioMessageMLB.copy(
                        userCommandStatus = UserCommandStatusMLB.DRIVE_1
                    ))
                } else {
                    logger.debug("userActionDidChange(${status.userAction}) => userCommandState could not be set due to MultiTouchDetected [CheckInvalidTouches]")
                }
            }
            // Each scenario change copies the last sent normal-priority message with a fixed side,
            // scenario and direction and sends it at once; for example forwards gives STRAIGHT,
            // PERPENDICULAR, FORWARD and right parallel gives RIGHT, PARALLEL, FORWARD.
            UserAction.SCENARIO_SELECTION_CHANGE_SCENARIO_FORWARDS -> {
                val newMessage = messages.latestSentP2CNormalPrio.copy(
                    parkingSideStatus = ParkingSideStatusMLB.STRAIGHT,
                    parkingScenarioStatus = ParkingScenarioStatusMLB.PERPENDICULAR,
                    parkingDirectionStatus = ParkingDirectionStatusMLB.FORWARD
                )
                updateAndSend(newMessage)
            }
            UserAction.SCENARIO_SELECTION_CHANGE_SCENARIO_BACKWARDS -> {
                val newMessage = messages.latestSentP2CNormalPrio.copy(
                    parkingSideStatus = ParkingSideStatusMLB.STRAIGHT,
                    parkingScenarioStatus = ParkingScenarioStatusMLB.PERPENDICULAR,
                    parkingDirectionStatus = ParkingDirectionStatusMLB.BACKWARD
                )
                updateAndSend(newMessage)
            }
            UserAction.SCENARIO_SELECTION_CHANGE_SCENARIO_LEFT_PARALLEL -> {
                val newMessage = messages.latestSentP2CNormalPrio.copy(
                    parkingSideStatus = ParkingSideStatusMLB.LEFT,
                    parkingScenarioStatus = ParkingScenarioStatusMLB.PARALLEL,
                    parkingDirectionStatus = ParkingDirectionStatusMLB.FORWARD
                )
                updateAndSend(newMessage)
            }
            UserAction.SCENARIO_SELECTION_CHANGE_SCENARIO_RIGHT_PARALLEL -> {
                val newMessage = messages.latestSentP2CNormalPrio.copy(
                    parkingSideStatus = ParkingSideStatusMLB.RIGHT,
                    parkingScenarioStatus = ParkingScenarioStatusMLB.PARALLEL,
                    parkingDirectionStatus = ParkingDirectionStatusMLB.FORWARD
                )
                updateAndSend(newMessage)
            }

            UserAction.SCENARIO_SELECTION_CHANGE_SCENARIO_FORWARDS_LEFT_PERPENDICULAR -> {
                val newMessage = messages.latestSentP2CNormalPrio.copy(
                    parkingSideStatus = ParkingSideStatusMLB.LEFT,
                    parkingScenarioStatus = ParkingScenarioStatusMLB.PERPENDICULAR,
                    parkingDirectionStatus = ParkingDirectionStatusMLB.FORWARD
                )
                updateAndSend(newMessage)
            }
            UserAction.SCENARIO_SELECTION_CHANGE_SCENARIO_FORWARDS_RIGHT_PERPENDICULAR -> {
                val newMessage = messages.latestSentP2CNormalPrio.copy(
                    parkingSideStatus = ParkingSideStatusMLB.RIGHT,
                    parkingScenarioStatus = ParkingScenarioStatusMLB.PERPENDICULAR,
                    parkingDirectionStatus = ParkingDirectionStatusMLB.FORWARD
                )
                updateAndSend(newMessage)
            }

            // Stopping the engine is signalled with the CUSTOM_FINISH command rather than STOP.
            UserAction.STOP_ENGINE -> {
                updateCurrent(currentP2CHighPrioMessageMLB.copy(
                    userCommandStatus = UserCommandStatusMLB.CUSTOM_FINISH
                ))
            }
            // Window commands are sent immediately as normal-priority messages, keeping the other
            // fields from the last one sent.
            UserAction.FINISH_START_CLOSE_WINDOWS -> {
                updateAndSend(messages.latestSentP2CNormalPrio.copy(isWindowCommandCloseActive = true))
            }
            UserAction.FINISH_STOP_CLOSE_WINDOWS -> {
                updateAndSend(messages.latestSentP2CNormalPrio.copy(isWindowCommandCloseActive = false))
            }
            UserAction.DRIVE_ACTIVATION_START -> Unit
            // Stopping drive activation only withdraws the engine start request; the user command
            // is left unchanged.
            UserAction.DRIVE_ACTIVATION_STOP -> {
                updateCurrent(currentP2CHighPrioMessageMLB.copy(
                    isEngineStartRequested = false
                ))
            }
            UserAction.SCENARIO_SELECTION_CHANGE_TPA -> Unit
            UserAction.RECONNECT -> Unit
            UserAction.STOP_AND_CLOSE_SCREEN -> Unit
            UserAction.NONE -> Unit
            UserAction.FINISH_REQUEST_WINDOW_STATUS -> Unit
        }
    }
}
