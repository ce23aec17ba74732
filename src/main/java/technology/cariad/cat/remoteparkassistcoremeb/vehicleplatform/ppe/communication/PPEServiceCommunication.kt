/*
 * Connects the app's user, screen and lifecycle events to the car's PPE message protocol, in both
 * directions. Incoming C2P payloads are decoded by address and folded into an immutable PPECarData
 * snapshot, and every change to that snapshot is reported to the delegate. After the first valid
 * static info response, a task on the RPA dispatcher reschedules itself to send the high-prio
 * message every highPrioInterval. Each send carries an alive counter and acknowledges the car's
 * own counter, and both counters are checked for stalls or divergence that mark the connection as
 * bad. UI callbacks mostly edit the current high-prio template through updateCurrent, so they
 * reach the car on the next cyclic send. Normal-prio, comfort and slot-selection messages are sent
 * at once through updateAndSend.
 */
package technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.ppe.communication

import kotlin.math.abs
import kotlin.time.Duration
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import kotlinx.atomicfu.atomic
import technology.cariad.cat.remoteparkassistcoremeb.core.common.connection.ConnectionStatus
import technology.cariad.cat.remoteparkassistcoremeb.core.common.connection.P2CCommunicating
import technology.cariad.cat.remoteparkassistcoremeb.core.common.data.DebugConfig
import technology.cariad.cat.remoteparkassistcoremeb.core.common.data.InternalTimeout
import technology.cariad.cat.remoteparkassistcoremeb.core.common.data.PiloPaVersion
import technology.cariad.cat.remoteparkassistcoremeb.core.common.lifecycle.Dispatcher
import technology.cariad.cat.remoteparkassistcoremeb.core.common.lifecycle.DispatcherCancellable
import technology.cariad.cat.remoteparkassistcoremeb.core.common.lifecycle.dispatchToRPAThreadWithDelay
import technology.cariad.cat.remoteparkassistcoremeb.core.common.logger.Logger
import technology.cariad.cat.remoteparkassistcoremeb.core.common.service.ServiceCommunication
import technology.cariad.cat.remoteparkassistcoremeb.core.common.service.data.ServiceCommunicationData
import technology.cariad.cat.remoteparkassistcoremeb.core.common.signal.ParkingDirectionStatus
import technology.cariad.cat.remoteparkassistcoremeb.core.common.signal.ParkingSideStatus
import technology.cariad.cat.remoteparkassistcoremeb.core.common.signal.Screen
import technology.cariad.cat.remoteparkassistcoremeb.core.common.signal.SideEffect
import technology.cariad.cat.remoteparkassistcoremeb.core.common.signal.UserAction
import technology.cariad.cat.remoteparkassistcoremeb.core.common.signal.UserActionWithData
import technology.cariad.cat.remoteparkassistcoremeb.core.common.status.AppStatus
import technology.cariad.cat.remoteparkassistcoremeb.core.common.status.ConnectionErrorStatus
import technology.cariad.cat.remoteparkassistcoremeb.core.common.touchcell.TouchCellFuSiGrid
import technology.cariad.cat.remoteparkassistcoremeb.messages.P2CMessage
import technology.cariad.cat.remoteparkassistcoremeb.messages.P2CStaticInfoRequestMessage
import technology.cariad.cat.remoteparkassistcoremeb.messages.ppe.C2PHighPrioMessagePPE
import technology.cariad.cat.remoteparkassistcoremeb.messages.ppe.C2PNormalPrioManeuverInfoMessagePPE
import technology.cariad.cat.remoteparkassistcoremeb.messages.ppe.C2PNormalPrioTrajectoryInfoPPE
import technology.cariad.cat.remoteparkassistcoremeb.messages.ppe.C2PNormalPrioTrajectoryMetadataPPE
import technology.cariad.cat.remoteparkassistcoremeb.messages.ppe.C2PNormalPrioVehicleInfoMessagePPE
import technology.cariad.cat.remoteparkassistcoremeb.messages.ppe.C2PStaticInfoResponseMessagePPE
import technology.cariad.cat.remoteparkassistcoremeb.messages.ppe.C2PrTPAParkingSpaceInfoPPE
import technology.cariad.cat.remoteparkassistcoremeb.messages.ppe.FunctionStatusPPE
import technology.cariad.cat.remoteparkassistcoremeb.messages.ppe.P2CComfortCmdsMessagePPE
import technology.cariad.cat.remoteparkassistcoremeb.messages.ppe.P2CHighPrioMessagePPE
import technology.cariad.cat.remoteparkassistcoremeb.messages.ppe.P2CNormalPrioMessagePPE
import technology.cariad.cat.remoteparkassistcoremeb.messages.ppe.P2CrTPAParkingSlotSelectionMessagePPE
import technology.cariad.cat.remoteparkassistcoremeb.messages.ppe.ParkingManeuverDirectionSideStatusPPE
import technology.cariad.cat.remoteparkassistcoremeb.messages.ppe.ParkingManeuverTypePPE
import technology.cariad.cat.remoteparkassistcoremeb.messages.ppe.StoppingReasonStatusPPE
import technology.cariad.cat.remoteparkassistcoremeb.messages.ppe.TouchDiagnosisResponseStatusPPE
import technology.cariad.cat.remoteparkassistcoremeb.messages.ppe.UserCommandStatusPPE
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.ppe.data.PPECarData
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.ppe.data.PPEConfiguration
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.ppe.data.PPEMessages
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.ppe.util.PPEMDKHelper
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.ppe.util.fromParkingSideStatusAndDirectionStatusAndParkingType

// Touch row that is never valid for drive or engine start
private const val INVALID_TOUCH_SENSITIVITY_BOTTOM_CELL = 31

/**
 * All collaborators go to ServiceCommunication. Only the logger and dispatcher are kept as fields
 * here, because the private helpers below log and schedule work directly.
 */
internal class PPEServiceCommunication constructor(
    debugConfig: DebugConfig,
    p2CCommunicating: P2CCommunicating,
    enabledVehiclePlatforms: Set<PiloPaVersion>,
    latestServiceCommunicationData: ServiceCommunicationData,
    private val logger: Logger,
    private val dispatcher: Dispatcher,
    onReconnect: () -> Unit,
    onReadyForMDK: (Boolean) -> Unit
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
     * A debug override in milliseconds wins over the default
     * PPEConfiguration.thirtyMillisecondTimeout. For example, a custom value of 50 makes every
     * cyclic send after the first wait 50 ms. The first send of a cycle uses zero delay instead.
     */
    override val highPrioInterval = debugConfig.customHighPrioIntervalInMilliseconds
        ?.toDuration(DurationUnit.MILLISECONDS) ?: PPEConfiguration.thirtyMillisecondTimeout

    /**
     * Bundles the current high-prio template with the last sent and last received message of each
     * kind. It is replaced as a whole through copy rather than changed in place, and resetMessages
     * puts it back to defaults. Other classes can read it but not assign it.
     */
    internal var messages = PPEMessages()
        private set

    /**
     * Value stamped into the next cyclic high-prio message. It is raised after each send by
     * incrementP2CAliveCounterPPE, which keeps it within 0..254.
     */
    internal val aliveCounter = atomic(0)

    /**
     * Echo of the car's last alive counter plus one, wrapped the same way. It is written into
     * every cyclic high-prio message as aliveAcknowledge.
     */
    private val aliveAcknowledge = atomic(0)

    /**
     * Counter value used by the previous cyclic send, compared in setBadConnectionIfNeeded to
     * detect a stalled counter. The start value of -1 lies outside 0..254, so the very first
     * comparison cannot count as stuck.
     */
    private val latestAliveCounter = atomic(-1)

    /**
     * Set by the INTERNAL_DRIVE_ACTIVATION_THRESHOLD_REACHED side effect and passed to
     * PPEMDKHelper as one input of the MDK readiness decision.
     */
    private var isEngineStartThresholdReached = false
    /**
     * Set once when cyclic sending starts and checked before each reschedule. DISCONNECTED clears
     * it, but a task already scheduled still sends once more and then stops the chain.
     */
    private var isSendingCyclicMessagesActive = false
    /**
     * False for one second after a scenario request. While it is false, normal-prio messages
     * handed to updateAndSend are logged and dropped, not queued, and latestSentP2CNormalPrio
     * keeps its old value.
     */
    private var canSendNormalPrioMessages = true
    /**
     * Snapshot of everything received from the car. It is written only through
     * setLatestCarDataPPE, so the delegate and the MDK readiness stay in step with it.
     */
    private var latestCarDataPPE = PPECarData()
    /**
     * Raised by INTERNAL_MULTI_TOUCH_DETECTED and cleared by INTERNAL_MULTI_TOUCH_ENDED. While it
     * is raised, the drive start actions leave userCommandStatus unchanged.
     */
    private var shouldBlockSendingDueToMultiTouch: Boolean = false
    /**
     * Counts consecutive cyclic sends whose alive counter equals the one used by the previous
     * send. Any advance of the counter resets it to 0, and reaching 10 marks the connection as
     * bad.
     */
    private var subsequentAliveCounterStuckCount = 0

    /**
     * Every template edit in this class starts from this value and writes the result back through
     * updateCurrent or updateAndSend.
     */
    private val currentP2CHighPrioMessagePPE: P2CHighPrioMessagePPE
        get() = messages.currentP2CHighPrio

    /**
     * Replaces entries by slot: any entry with the same parkingSlotId is dropped, then the new
     * message is added. For example, with slots 1 and 2 stored, a new message for slot 2 leaves
     * slot 1 plus the new slot 2, while a message for slot 3 gives three entries.
     */
    private fun addOrReplaceNewParkingSpaceInfoMessageOnLatestCarData(message: C2PrTPAParkingSpaceInfoPPE) {
        val parkingSpaceInfoMessageList = latestCarDataPPE.parkingSpaceInfoMessage
        val updatedList = parkingSpaceInfoMessageList.filter {
            it.parkingSlotId != message.parkingSlotId
        }.toSet() + message

        setLatestCarDataPPE(latestCarDataPPE.copy(parkingSpaceInfoMessage = updatedList))
    }

    private fun didManeuverInformationChangedFromLastSentMessage(
        newParkingManeuverDirectionSideStatus: ParkingManeuverDirectionSideStatusPPE,
        newParkingManeuverType: ParkingManeuverTypePPE,
        latestSentP2CNormalPrio: P2CNormalPrioMessagePPE
    ): Boolean {
        // Returns true when either the direction/side status or the maneuver type differs from the
        // last sent normal-prio message. Only then does the maneuver handler send anything.
        return newParkingManeuverDirectionSideStatus != latestSentP2CNormalPrio.parkingManeuverDirectionSideStatus ||
            newParkingManeuverType != latestSentP2CNormalPrio.parkingManeuverType
    }

    /**
     * While the car reports PAUSED, only DOORS_AND_FLAPS and TRAFFIC_DETECTED pass through. Any
     * other stopping reason is replaced by NO_REASON before it is stored in the car data.
     */
    private fun filteredStoppingReasonsDuringPaused(
        stoppingReasonStatus: StoppingReasonStatusPPE
    ): StoppingReasonStatusPPE {
        return when (stoppingReasonStatus) {
            StoppingReasonStatusPPE.DOORS_AND_FLAPS -> stoppingReasonStatus
            StoppingReasonStatusPPE.TRAFFIC_DETECTED -> stoppingReasonStatus
            else -> StoppingReasonStatusPPE.NO_REASON
        }
    }

    @Suppress("LongMethod")
    private fun handleC2PHighPrioMessagePPE(
        payload: ByteArray,
        piloPaVersion: PiloPaVersion
    ) {
        // Only the PPE versions are parsed. Every other version yields null and takes the same
        // error path as a payload that create rejects.
        val c2PHighPrioMessagePPE = when (piloPaVersion) {
            is PiloPaVersion.PPE.V3_0,
            is PiloPaVersion.PPE.V3_1,
            is PiloPaVersion.PPE.V3_2,
            is PiloPaVersion.PPE.V4_0 -> C2PHighPrioMessagePPE.create(payload)
            PiloPaVersion.MLB.V1_0,
            PiloPaVersion.MLB.V1_1,
            PiloPaVersion.MLB.V1_2,
            PiloPaVersion.MEB.V2_2,
            PiloPaVersion.NotSet,
            is PiloPaVersion.NotSupported -> null
        }

        // On a failed parse the method returns before touching the car data or the acknowledge, so
        // the next cyclic send repeats the previous aliveAcknowledge.
        if (c2PHighPrioMessagePPE == null) {
            val errorMessage =
                "Could not create C2PHighPrioMessagePPE! Payload size(${payload.size} != expected size(${C2PHighPrioMessagePPE.byteLength}))"
            logger.error(errorMessage)
            return
        }

        // Messages are compared byte by byte with the last received one, so an unchanged repeat is
        // neither logged at info level nor stored again. The car data update below still runs for
        // every valid message.
        val hasMessageChanged = !messages.latestReceivedC2PHighPrio.toBytes()
            .contentEquals(c2PHighPrioMessagePPE.toBytes())
        if (hasMessageChanged) {
            logger.info("Received: $c2PHighPrioMessagePPE")
            messages = messages.copy(latestReceivedC2PHighPrio = c2PHighPrioMessagePPE)
        }

        // Checks the car's acknowledge against the counter in the current template; a gap of at
        // most 10 steps, counted across the wrap, is accepted. Otherwise setBadConnection both
        // stores and returns the degraded snapshot, so the setLatestCarDataPPE call below finds it
        // equal and returns early.
        val carData = if (!isCounterDifferenceValid(
                c2PHighPrioMessagePPE.aliveAcknowledge, currentP2CHighPrioMessagePPE.aliveCounter
            )
        ) {
            setBadConnection(c2PHighPrioMessagePPE)
        } else {
            // The paused filter applies only to a valid connection. On the bad-connection path the
            // stopping reason is always RECEPTION_OBSTRUCTED.
            if (c2PHighPrioMessagePPE.functionStatus == FunctionStatusPPE.PAUSED) {
                latestCarDataPPE.copy(
                    highPrioMessage = c2PHighPrioMessagePPE.copy(
                        stoppingReasonStatus = filteredStoppingReasonsDuringPaused(
                            stoppingReasonStatus = c2PHighPrioMessagePPE.stoppingReasonStatus
                        )
                    )
                )
            } else {
                latestCarDataPPE.copy(highPrioMessage = c2PHighPrioMessagePPE)
            }
        }

        setLatestCarDataPPE(carData)

        // Reads the counter from the stored snapshot, which keeps the car's aliveCounter even on
        // the bad-connection path. The acknowledge therefore keeps advancing while the connection
        // is flagged. The update is dispatched, so it takes effect after this handler returns.
        incrementP2CAliveAcknowledgePPE(latestCarDataPPE.highPrioMessage.aliveCounter)

        // Both follow-up checks edit only the outgoing template. They run after the snapshot
        // update and take effect on the next cyclic send.
        resetEngineStartRequestedIfNeeded(c2PHighPrioMessagePPE)

        updateUserCommandToStopOnFinishedIfNeeded(c2PHighPrioMessagePPE)
    }

    /**
     * Mirrors the car's maneuver choice back to it. The choice is compared with the last sent
     * normal-prio message, the received message is stored either way, and a new normal-prio
     * message goes out only when something differs.
     */
    private fun handleC2PNormalPrioManeuverInfoMessagePPE(message: C2PNormalPrioManeuverInfoMessagePPE) {
        // While the car's function status is CUSTOM_DRIVE, the maneuver type is forced to
        // CUSTOM_DRIVE whatever type the message carries.
        val newParkingManeuverType =
            if (latestCarDataPPE.highPrioMessage.functionStatus == FunctionStatusPPE.CUSTOM_DRIVE)
                ParkingManeuverTypePPE.CUSTOM_DRIVE else message.parkingManeuverType

        // Computed before messages is replaced below. The comparison is against the last sent
        // normal-prio message, not the last received one.
        val didManeuverInformationChanged = didManeuverInformationChangedFromLastSentMessage(
            message.parkingManeuverDirectionSideStatus,
            newParkingManeuverType,
            messages.latestSentP2CNormalPrio
        )

        messages = messages.copy(latestReceivedC2PNormalPrioManeuver = message)

        // Stored even when nothing changed, because requestNewScenario later replays exactly this
        // stored message when its pause ends.
        setLatestCarDataPPE(latestCarDataPPE.copy(
            normalPrioManeuverInfoMessage = message
        ))
        // A car message that only confirms what was last sent ends here, so confirmations do not
        // trigger another send.
        if (!didManeuverInformationChanged) {
            return
        }

        // Keeps every other field of the last sent normal-prio message and overwrites only the
        // maneuver fields. During a scenario pause this send is dropped, so the difference stays
        // visible to the next check.
        updateAndSend(
            messages.latestSentP2CNormalPrio.copy(
                parkingManeuverDirectionSideStatus = message.parkingManeuverDirectionSideStatus,
                parkingManeuverType = newParkingManeuverType
            )
        )
    }

    /**
     * Sets the acknowledge to the car's counter plus one, wrapped at 255. For example, 10 gives 11
     * and 254 gives 255 % 255 = 0. The else branch covers negative input: -5 gives -4 % 255 = -4,
     * and 255 - 4 = 251.
     */
    private fun incrementP2CAliveAcknowledgePPE(
        latestC2PAliveCounter: Int
    ): DispatcherCancellable = dispatcher.dispatchToRPAThread {
        val newValue = latestC2PAliveCounter + 1
        aliveAcknowledge.value = if (newValue % 255 >= 0) {
            newValue % 255
        } else {
            255 + newValue % 255
        }
    }

    /**
     * Increments the counter last written into the template, not aliveCounter itself. Right after
     * a send both are equal, so a sent value of 254 becomes 0.
     */
    private fun incrementP2CAliveCounterPPE(): DispatcherCancellable = dispatcher.dispatchToRPAThread {
        val newValue = currentP2CHighPrioMessagePPE.aliveCounter + 1
        aliveCounter.value = if (newValue % 255 >= 0) {
            newValue % 255
        } else {
            255 + newValue % 255
        }
    }

    /**
     * Measures the distance around the 255 ring. Acknowledge 3 against counter 250 gives abs 247,
     * then min(247, 8) = 8, which is valid. Acknowledge 20 against counter 5 gives 15, which is
     * invalid and logged.
     */
    private fun isCounterDifferenceValid(
        newC2PAliveAcknowledge: Int,
        existingP2CAliveCounter: Int
    ): Boolean {
        val absDifference = abs(newC2PAliveAcknowledge - existingP2CAliveCounter)
        // counters wrap around at 255, so the shorter distance counts
        val counterDifference = absDifference.coerceAtMost(255 - absDifference)
        val maximumToleratedDifference = 10

        if (counterDifference > maximumToleratedDifference) {
            logger.info(
                "Bad Connection: Counter difference $counterDifference is to big. " +
                    "AliveCounter: $existingP2CAliveCounter " +
                    "AliveAcknowledge: $newC2PAliveAcknowledge"
            )
        }

        return counterDifference <= maximumToleratedDifference
    }

    /**
     * Chooses the log level for each high-prio send. A stuck counter logs a warning, a content
     * change other than the counter logs at info, and a plain repeat logs at debug. It must run
     * before updateAndSend overwrites latestSentP2CHighPrio.
     */
    private fun log(p2cHighPrioMessage: P2CHighPrioMessagePPE) {
        // The alive counter is zeroed on both sides so that the counter's normal increment does
        // not count as a content change.
        val currentData = p2cHighPrioMessage.copy(aliveCounter = 0).toBytes()
        val latestSentP2CHighPrioParkingMessage =
            messages.latestSentP2CHighPrio.copy(aliveCounter = 0).toBytes()

        if (subsequentAliveCounterStuckCount > 0) {
            logger.warn("Send: $p2cHighPrioMessage (alive counter is stuck)")
        } else if (!latestSentP2CHighPrioParkingMessage.contentEquals(currentData)) {
            logger.info("Send: $p2cHighPrioMessage")
        } else {
            logger.debug("Send: $p2cHighPrioMessage")
        }
    }

    /**
     * Only logs a warning and never blocks the send. Row 31 is rejected during drive or engine
     * start, and other rows are checked against TouchCellFuSiGrid for the active mode.
     */
    private fun logInvalidTouches(p2cHighPrioMessage: P2CHighPrioMessagePPE) {
        val isDrive = p2cHighPrioMessage.userCommandStatus == UserCommandStatusPPE.DRIVE_1
                || p2cHighPrioMessage.userCommandStatus == UserCommandStatusPPE.DRIVE_2
        val isInStart = p2cHighPrioMessage.isEngineStartRequested

        val touchPositionY = p2cHighPrioMessage.touchPositionY
        val isCellAtTheBottom = touchPositionY == INVALID_TOUCH_SENSITIVITY_BOTTOM_CELL
        val isAtCellAtTheBottomDuringDrive = isCellAtTheBottom && isDrive
        val isAtCellAtTheBottomDuringStart = isCellAtTheBottom && isInStart

        // The bottom row is handled by the two flags above. These flags cover the other rows that
        // the grid rejects for drive or for engine start.
        val isTouchInvalidForDrive =
            isDrive && !isCellAtTheBottom && !TouchCellFuSiGrid.isMiddleRow(touchPositionY)
        val isTouchInvalidForStart =
            isInStart && !isCellAtTheBottom && !TouchCellFuSiGrid.isBottomRow(touchPositionY)

        if (isAtCellAtTheBottomDuringDrive ||
            isAtCellAtTheBottomDuringStart ||
            isTouchInvalidForDrive ||
            isTouchInvalidForStart
        ) {
            logger.warn("Invalid touch detected -> Send: $p2cHighPrioMessage")
        }
    }

    /**
     * Sends the requested scenario at once, then pauses normal-prio sending for oneSecondTimeout.
     * When the pause ends, the stored maneuver info is replayed through the maneuver handler, so
     * if the car's choice differs from the request, the car's choice is sent.
     */
    private fun requestNewScenario(newMessage: P2CNormalPrioMessagePPE) {
        updateAndSend(newMessage)

        // Cleared only after updateAndSend, so the request itself is not dropped by the pause it
        // starts.
        canSendNormalPrioMessages = false
        logger.debug("requestNewScenario(): pause sending P2CNormalPrioMessagePPE messages for 1 second")
        dispatcher.dispatchToRPAThread(PPEConfiguration.oneSecondTimeout
        ) {
            logger.debug("requestNewScenario(): resume sending P2CNormalPrioMessagePPE messages")
            canSendNormalPrioMessages = true
            handleC2PNormalPrioManeuverInfoMessagePPE(latestCarDataPPE.normalPrioManeuverInfoMessage)
        }
    }

    /**
     * Once the car reports ENGINE_START_REQUESTED, the request flag in the template is cleared,
     * and the next cyclic send carries false.
     */
    private fun resetEngineStartRequestedIfNeeded(message: C2PHighPrioMessagePPE) {
        if (message.functionStatus == FunctionStatusPPE.ENGINE_START_REQUESTED) {
            logger.info("functionState is ENGINE_START_REQUESTED => isEngineStartRequested = false")
            updateCurrent(currentP2CHighPrioMessagePPE.copy(isEngineStartRequested = false))
        }
    }

    /**
     * One step of the cyclic loop: each run checks the connection, records and sends the counters,
     * dispatches the increment and schedules the next run at highPrioInterval. The loop ends when
     * the active flag is false at the time of rescheduling.
     */
    private fun sendDelayedP2CHighPrioMessage(shouldSendImmediately: Boolean) {
        if (isSendingCyclicMessagesActive) {
            val currentDelay: Duration = if (shouldSendImmediately) {
                Duration.ZERO
            } else {
                highPrioInterval
            }

            dispatcher.dispatchToRPAThread(currentDelay) {
                setBadConnectionIfNeeded()
                // Recorded before sending, so the next run compares against this value. If the
                // dispatched increment has not run by then, the counter looks stuck.
                latestAliveCounter.value = aliveCounter.value
                updateAndSend(
                    currentP2CHighPrioMessagePPE.copy(
                        aliveCounter = aliveCounter.value,
                        aliveAcknowledge = aliveAcknowledge.value
                    )
                )
                // Reads the template's counter, which updateAndSend has just set to
                // aliveCounter.value, so the next value is the sent value plus one.
                incrementP2CAliveCounterPPE()
                sendDelayedP2CHighPrioMessage(false)
            }
        }
    }

    /**
     * Any screen except DRIVE forces STOP and clears the engine start request in the template.
     */
    private fun sendStopIfNeeded(screen: Screen) {
        if (screen != Screen.DRIVE) {
            updateCurrent(
                currentP2CHighPrioMessagePPE.copy(
                    userCommandStatus = UserCommandStatusPPE.STOP,
                    isEngineStartRequested = false
                )
            )
        }
    }

    /**
     * Keeps the car's message but forces ABORTED_RESUMING_POSSIBLE and RECEPTION_OBSTRUCTED. It
     * stores the result and returns the stored snapshot, which the high-prio handler uses as its
     * car data.
     */
    private fun setBadConnection(message: C2PHighPrioMessagePPE): PPECarData {
        setLatestCarDataPPE(
            latestCarDataPPE.copy(
                highPrioMessage = message.copy(
                    functionStatus = FunctionStatusPPE.ABORTED_RESUMING_POSSIBLE,
                    stoppingReasonStatus = StoppingReasonStatusPPE.RECEPTION_OBSTRUCTED
                )
            )
        )
        return latestCarDataPPE
    }

    /**
     * Runs before every cyclic send and checks two conditions: the counter being unchanged for 10
     * consecutive sends, and the car's last acknowledge being more than 10 steps from the counter
     * about to be sent.
     */
    private fun setBadConnectionIfNeeded() {
        val currentCarData = latestCarDataPPE.highPrioMessage

        // For example, with the counter at 42 after the previous send and no increment applied
        // since, 42 == 42 raises the stuck count. Ten such runs in a row reach the limit.
        val isCounterStuck = aliveCounter.value == latestAliveCounter.value

        subsequentAliveCounterStuckCount = if (isCounterStuck) {
            subsequentAliveCounterStuckCount + 1
        } else {
            0
        }

        val maxCounterStuckCount = 10
        val isCounterStuckForAtLeastTenTimes = subsequentAliveCounterStuckCount >= maxCounterStuckCount
        val isCounterDifferenceInvalid = !isCounterDifferenceValid(
            currentCarData.aliveAcknowledge, aliveCounter.value
        )

        if (isCounterStuckForAtLeastTenTimes) {
            val errorMessage =
                "Bad Connection due to alive counter is stuck for >= $maxCounterStuckCount " +
                    "times..${" "} Current AliveCounter ${aliveCounter.value}"
            logger.error(errorMessage)
        }

        if (isCounterStuckForAtLeastTenTimes || isCounterDifferenceInvalid) {
            // Degrades the last high-prio message. While the condition lasts, repeated calls
            // produce an equal snapshot, so the delegate is not notified again.
            setBadConnection(currentCarData)
        }
    }

    /**
     * When the new snapshot equals the current one, it returns without notifying the delegate or
     * recomputing MDK readiness. Otherwise both follow every change.
     */
    private fun setLatestCarDataPPE(value: PPECarData) {
        if (latestCarDataPPE == value) {
            return
        }

        latestCarDataPPE = value
        delegate?.carStatusChanged(value)
        updateReadinessForMDK()
    }

    /**
     * The static info handler calls this on every valid response. Only the first call starts the
     * loop, and later calls just log a warning.
     */
    private fun startCyclicP2CHighPrioMessageIfNotAlreadyStarted() {
        if (!isSendingCyclicMessagesActive) {
            isSendingCyclicMessagesActive = true
            logger.info("startCyclicP2CHighPrioMessageIfNotAlreadyStarted() highPrioInterval: $highPrioInterval")
            sendDelayedP2CHighPrioMessage(true)
        } else {
            logger.warn("High prio cyclic sending is already started.")
        }
    }

    /**
     * Dispatches on the message address. It records the last sent message where other code reads
     * it back, logs, and then sends.
     */
    private fun updateAndSend(message: P2CMessage) {
        when (message.definition.address) {
            P2CStaticInfoRequestMessage.address -> {
                logger.info("Send: $message")
                send(message)
            }

            P2CrTPAParkingSlotSelectionMessagePPE.address -> {
                logger.info("Send: $message")
                messages =
                    messages.copy(latestSentP2CTPAParkingSlotSelection = message as P2CrTPAParkingSlotSelectionMessagePPE)
                send(message)
            }

            // During a scenario pause the message is neither stored nor sent.
            P2CNormalPrioMessagePPE.address -> {
                if (canSendNormalPrioMessages) {
                    logger.info("Send: $message")
                    messages = messages.copy(latestSentP2CNormalPrio = message as P2CNormalPrioMessagePPE)
                    send(message)
                } else {
                    logger.info("Send: P2CNormalPrioMessagePPE paused until SCENARIO_CONFIRMATION_DELAY_THRESHOLD")
                }
            }

            // The message is logged before it is stored, because log compares it with the previous
            // send. It then becomes both the current template and the last sent message.
            P2CHighPrioMessagePPE.address -> {
                val p2cHighPrioMsg = message as P2CHighPrioMessagePPE
                log(p2cHighPrioMsg)
                messages = messages.copy(
                    currentP2CHighPrio = p2cHighPrioMsg,
                    latestSentP2CHighPrio = p2cHighPrioMsg
                )
                logInvalidTouches(p2cHighPrioMsg)
                send(message)
            }

            // Stored so that STOP_CLOSING_WINDOWS can check whether closing is currently
            // requested.
            P2CComfortCmdsMessagePPE.address -> {
                logger.info("Send: $message")
                messages = messages.copy(latestSentP2CComfortCommands = message as P2CComfortCmdsMessagePPE)
                send(message)
            }

            P2CrTPAParkingSlotSelectionMessagePPE.address -> {
                logger.info("Send: $message")
                messages =
                    messages.copy(latestSentP2CTPAParkingSlotSelection = message as P2CrTPAParkingSlotSelectionMessagePPE)
                send(message)
            }

            else -> {
                // Addresses without their own branch are sent without logging or bookkeeping.
                send(message)
            }
        }
    }

    /**
     * Recomputes readiness from the car's function status, the parking maneuver status and the
     * latched engine start threshold. It runs after every snapshot change and when the threshold
     * is reached.
     */
    private fun updateReadinessForMDK() {
        readyForMDK = (
            PPEMDKHelper.isFunctionStatusAllowed(
                functionStatus = latestCarDataPPE.highPrioMessage.functionStatus,
                parkingManeuverStatus = latestCarDataPPE.parkingManeuverStatus,
                isEngineStartThresholdReached = isEngineStartThresholdReached
            )
        )
    }

    /**
     * Turns CUSTOM_FINISH, which STOP_ENGINE sets, into STOP once the car reports FINISHED,
     * CLAMP_OFF or NOT_ACTIVE. Any other combination leaves the template unchanged.
     */
    private fun updateUserCommandToStopOnFinishedIfNeeded(message: C2PHighPrioMessagePPE) {
        val resetFunctionStates = setOf(
            FunctionStatusPPE.FINISHED,
            FunctionStatusPPE.CLAMP_OFF,
            FunctionStatusPPE.NOT_ACTIVE
        )

        if (resetFunctionStates.contains(message.functionStatus) &&
            messages.currentP2CHighPrio.userCommandStatus == UserCommandStatusPPE.CUSTOM_FINISH
        ) {
            updateCurrent(
                currentP2CHighPrioMessagePPE.copy(
                    userCommandStatus = UserCommandStatusPPE.STOP
                )
            )
        }
    }

    /**
     * When the app goes inactive or into the background, STOP is sent at once instead of waiting
     * for the next tick. It also becomes the current template, so later cyclic sends repeat it.
     */
    override fun lifecycleDidChange(status: AppStatus) {
        if (status.isNotActiveOrInBackground()) {
            updateAndSend(
                currentP2CHighPrioMessagePPE.copy(
                    userCommandStatus = UserCommandStatusPPE.STOP
                )
            )
        }
        super.lifecycleDidChange(status)
    }

    /**
     * Routes each payload by its address. A payload that fails to parse is logged and dropped, and
     * unknown addresses are ignored.
     */
    override fun onC2PMessageReceived(payload: ByteArray, address: Long, priority: Byte, requiresQueuing: Boolean) {
        when (address) {
            C2PStaticInfoResponseMessagePPE.address -> {
                val message = C2PStaticInfoResponseMessagePPE.create(payload)
                if (message == null) {
                    val errorMessage =
                        "Could not create C2PStaticInfoResponseMessagePPE! Payload size(${payload.size} " +
                            "!= expected size(${C2PStaticInfoResponseMessagePPE.byteLength}))"
                    logger.error(errorMessage)
                } else {
                    logger.info("Received: $message")
                    // The major and minor versions from the response are turned into a
                    // PiloPaVersion and stored on latestCarDataRPA.
                    latestCarDataRPA = latestCarDataRPA.copy(piloPaVersion = 
                        determinePiloPaVersion(
                            majorVersion = message.majorVersion.toInt(),
                            minorVersion = message.minorVersion.toInt()
                        )
                    )
                    setLatestCarDataPPE(
                        latestCarDataPPE.copy(
                            functionResponseStatus = message.functionResponseStatus
                        )
                    )
                    // Cyclic high-prio sending begins only after a valid static info response has
                    // been received.
                    startCyclicP2CHighPrioMessageIfNotAlreadyStarted()
                }
            }

            C2PHighPrioMessagePPE.address -> {
                // The version passed here decides whether the payload is parsed as a PPE high-prio
                // message at all.
                handleC2PHighPrioMessagePPE(payload, receivedPiloPaVersion)
            }

            C2PNormalPrioManeuverInfoMessagePPE.address -> {
                val message = C2PNormalPrioManeuverInfoMessagePPE.create(payload)
                if (message == null) {
                    val errorMessage =
                        "Could not create C2PNormalPrioManeuverInfoMessagePPE! Payload size(${payload.size} " +
                            "!= expected size(${C2PNormalPrioManeuverInfoMessagePPE.byteLength}))"
                    logger.error(errorMessage)
                } else {
                    logger.info("Received: $message")
                    handleC2PNormalPrioManeuverInfoMessagePPE(message)
                }
            }

            C2PNormalPrioVehicleInfoMessagePPE.address -> {
                val message = C2PNormalPrioVehicleInfoMessagePPE.create(payload)
                if (message == null) {
                    val errorMessage =
                        "Could not create C2PNormalPrioVehicleInfoMessagePPE! Payload size(${payload.size} " +
                            "!= expected size(${C2PNormalPrioVehicleInfoMessagePPE.byteLength}))"
                    logger.error(errorMessage)
                } else {
                    logger.info("Received: $message")
                    setLatestCarDataPPE(
                        latestCarDataPPE.copy(
                            normalPrioVehicleInfoMessage = message
                        )
                    )
                }
            }

            C2PNormalPrioTrajectoryInfoPPE.address -> {
                val message = C2PNormalPrioTrajectoryInfoPPE.create(payload)
                if (message == null) {
                    val errorMessage =
                        "Could not create C2PNormalPrioTrajectoryInfoPPE! Payload size(${payload.size} " +
                            "!= expected size(${C2PNormalPrioTrajectoryInfoPPE.byteLength}))"
                    logger.error(errorMessage)
                } else {
                    logger.info("Received: $message")
                    messages = messages.copy(latestReceivedC2PNormalPrioTrajectoryInfo = message)
                    setLatestCarDataPPE(
                        latestCarDataPPE.copy(
                            normalPrioTrajectoryInfoMessage = message
                        )
                    )
                }
            }

            C2PNormalPrioTrajectoryMetadataPPE.address -> {
                val message = C2PNormalPrioTrajectoryMetadataPPE.create(payload)
                if (message == null) {
                    val errorMessage =
                        "Could not create C2PNormalPrioTrajectoryMetadataPPE! Payload size(${payload.size} " +
                            "!= expected size(${C2PNormalPrioTrajectoryMetadataPPE.byteLength}))"
                    logger.error(errorMessage)
                } else {
                    logger.info("Received: $message")
                    messages = messages.copy(latestReceivedC2PNormalPrioTrajectoryMetadata = message)
                    setLatestCarDataPPE(
                        latestCarDataPPE.copy(
                            normalPrioTrajectoryMetadataMessage = message
                        )
                    )
                }
            }

            // This payload may vary in size; the log reports the accepted range, 4 up to
            // byteLength.
            C2PrTPAParkingSpaceInfoPPE.address -> {
                val message = C2PrTPAParkingSpaceInfoPPE.create(payload)
                if (message == null) {
                    val errorMessage =
                        "Could not create C2PrTPAParkingSpaceInfoPPE! Payload size(${payload.size} " +
                            "is not in range(4..${C2PrTPAParkingSpaceInfoPPE.byteLength}))"
                    logger.error(errorMessage)
                } else {
                    logger.info("Received: $message")
                    // Stored by slot ID, so a newer message for the same slot replaces the older
                    // one.
                    addOrReplaceNewParkingSpaceInfoMessageOnLatestCarData(message)
                }
            }

            else -> {
                // nothing to be done here
            }
        }
    }

    /**
     * On CONNECTED, messages buffered while disconnected are processed in order. On DISCONNECTED,
     * cyclic sending is stopped.
     */
    override fun onConnectionStateChanged(connectionStatus: ConnectionStatus) {
        when (connectionStatus) {
            ConnectionStatus.CONNECTING -> {
                // nothing to do here
            }

            ConnectionStatus.CONNECTED -> {
                latestReceivedServiceCommunicationMessages.forEach {
                    receivedMessageFromCar(
                        payload = it.getPayloadData(),
                        address = it.getDestination(),
                        priority = it.getPriorityValue(),
                        requiresQueuing = it.isQueuing()
                    )
                }
                // Cleared after the replay so the same messages are not processed again on a later
                // connect.
                latestReceivedServiceCommunicationMessages = listOf()
            }

            ConnectionStatus.DISCONNECTED -> {
                // Pending tasks are not cancelled. The scheduled send still runs once and then
                // sees the flag is false.
                isSendingCyclicMessagesActive = false
            }
        }
    }

    override fun onSendWindowIsFullChanged(isFull: Boolean) {
    }

    /**
     * Puts the messages and the car snapshot back to defaults and re-arms stuck detection with -1.
     * The delegate hears of the reset only if the snapshot was not already the default.
     */
    override fun resetMessages() {
        latestAliveCounter.value = -1
        isEngineStartThresholdReached = false
        messages = PPEMessages()
        setLatestCarDataPPE(PPECarData())
    }

    /**
     * STOP is applied first for any screen except DRIVE. Then the touch diagnosis status is set:
     * ACTION_NOT_STARTED on the diagnosis screen, INIT anywhere else.
     */
    override fun screenDidChange(status: AppStatus) {
        super.screenDidChange(status)

        sendStopIfNeeded(screen = status.screen)

        when (status.screen) {
            Screen.TOUCH_DIAGNOSIS -> {
                updateCurrent(
                    currentP2CHighPrioMessagePPE.copy(
                        touchDiagnosisResponseStatus = TouchDiagnosisResponseStatusPPE.ACTION_NOT_STARTED
                    )
                )
            }

            else -> {
                updateCurrent(
                    currentP2CHighPrioMessagePPE.copy(
                        touchDiagnosisResponseStatus = TouchDiagnosisResponseStatusPPE.INIT
                    )
                )
            }
        }
    }

    /**
     * Most branches only edit the template or the snapshot. DISCONNECT and
     * DISCONNECT_WITH_PREVIOUS_FUNCTION_STOP also end the connection, and STOP_CLOSING_WINDOWS may
     * send a comfort message.
     */
    override fun sideEffectTriggered(status: AppStatus) {
        super.sideEffectTriggered(status)

        when (status.sideEffect) {
            SideEffect.DRIVE_ACTIVATION_STARTED_WAITING -> {
                logger.info(
                    "sideEffectTriggered(${status.sideEffect}) => " +
                        "isEngineStartRequested = false [CheckInvalidTouches]"
                )
                updateCurrent(
                    currentP2CHighPrioMessagePPE.copy(isEngineStartRequested = false)
                )
            }

            // Besides setting the engine start request, it latches the threshold and recomputes
            // MDK readiness at once, because readiness otherwise changes only with the car data.
            SideEffect.INTERNAL_DRIVE_ACTIVATION_THRESHOLD_REACHED -> {
                logger.info(
                    "sideEffectTriggered(${status.sideEffect}) => " +
                        "isEngineStartRequested = true [CheckInvalidTouches]"
                )
                updateCurrent(
                    currentP2CHighPrioMessagePPE.copy(isEngineStartRequested = true)
                )
                isEngineStartThresholdReached = true
                updateReadinessForMDK()
            }

            // STOP and the cleared engine request are written into the template before
            // stopFunctionAndDisconnectDelayed is called, so any cyclic send before the disconnect
            // carries them.
            SideEffect.DISCONNECT_WITH_PREVIOUS_FUNCTION_STOP -> {
                updateCurrent(
                    currentP2CHighPrioMessagePPE.copy(
                        isEngineStartRequested = false,
                        userCommandStatus = UserCommandStatusPPE.STOP
                    )
                )
                stopFunctionAndDisconnectDelayed()
            }

            SideEffect.STOP_DRIVE_AND_DRIVE_ACTIVATION -> {
                updateCurrent(
                    currentP2CHighPrioMessagePPE.copy(
                        isEngineStartRequested = false,
                        userCommandStatus = UserCommandStatusPPE.STOP
                    )
                )
            }

            // Timeouts are recorded in the car snapshot, which passes them on to the delegate.
            SideEffect.INTERNAL_MOTOR_TIMEOUT -> {
                setLatestCarDataPPE(
                    latestCarDataPPE.copy(
                        internalTimeout = InternalTimeout.InternalMotorStartDidTimeout
                    )
                )
            }

            SideEffect.INTERNAL_TOUCH_DIAGNOSIS_TIMEOUT -> {
                setLatestCarDataPPE(
                    latestCarDataPPE.copy(
                        internalTimeout = InternalTimeout.InternalTouchDiagnosisDidTimeout
                    )
                )
            }

            SideEffect.DISCONNECT -> {
                disconnect(connectionErrorStatus = ConnectionErrorStatus.NoError)
            }

            // Sends a comfort message only when a close is currently requested, so repeated stops
            // do not resend an unchanged false.
            SideEffect.STOP_CLOSING_WINDOWS -> {
                if (messages.latestSentP2CComfortCommands.isComfortClosingRequested) {
                    updateAndSend(
                        messages.latestSentP2CComfortCommands.copy(
                            isComfortClosingRequested = false
                        )
                    )
                }
            }

            SideEffect.INTERNAL_CONNECTION_ESTABLISHMENT_TIMEOUT -> {
                // nothing to be done here
            }

            SideEffect.NONE -> {
                // nothing to be done here
            }
        }
    }

    /**
     * The touched cell's coordinates go into the template and reach the car on the next tick.
     * logInvalidTouches checks the row then.
     */
    override fun touchPositionDidChange(status: AppStatus) {
        super.touchPositionDidChange(status)

        updateCurrent(
            currentP2CHighPrioMessagePPE.copy(
                touchPositionX = status.touchCell.cellIndexX,
                touchPositionY = status.touchCell.cellIndexY
            )
        )
    }

    @Suppress("CallbackThen", "CyclomaticComplexMethod", "LongMethod")
    override fun userActionDidChange(status: AppStatus) {
        super.userActionDidChange(status)

        when (status.userAction) {
            // TOUCH DIAGNOSIS
            UserAction.TOUCH_DIAGNOSIS_START_UNLOCK -> {
                updateCurrent(
                    currentP2CHighPrioMessagePPE.copy(
                        touchDiagnosisResponseStatus = TouchDiagnosisResponseStatusPPE.ACTION_STARTED
                    )
                )
            }

            UserAction.TOUCH_DIAGNOSIS_CANCEL_UNLOCK -> {
                updateCurrent(
                    currentP2CHighPrioMessagePPE.copy(
                        touchDiagnosisResponseStatus = TouchDiagnosisResponseStatusPPE.INIT
                    )
                )
            }

            UserAction.TOUCH_DIAGNOSIS_FINISH_UNLOCK -> {
                updateCurrent(
                    currentP2CHighPrioMessagePPE.copy(
                        touchDiagnosisResponseStatus = TouchDiagnosisResponseStatusPPE.ACTION_NOT_STARTED
                    )
                )
            }

            // TPA uses INIT for both side and direction. Every scenario branch below follows the
            // same pattern with different values.
            UserAction.SCENARIO_SELECTION_CHANGE_TPA -> {
                val sideStatus = ParkingSideStatus.INIT
                val directionStatus = ParkingDirectionStatus.INIT
                val maneuverType  = ParkingManeuverTypePPE.TPA
                // The status built from side, direction and type is passed positionally as the
                // first parameter of copy. All other fields of the last sent normal-prio message
                // carry over.
                requestNewScenario(
                    messages.latestSentP2CNormalPrio.copy(
                        fromParkingSideStatusAndDirectionStatusAndParkingType(
                            parkingSideStatus = sideStatus,
                            parkingDirectionStatus = directionStatus,
                            parkingManeuverType = maneuverType
                        ),
                        parkingManeuverType = maneuverType
                    )
                )
            }

            UserAction.SCENARIO_SELECTION_CHANGE_SCENARIO_FORWARDS -> {
                val sideStatus = ParkingSideStatus.STRAIGHT
                val directionStatus = ParkingDirectionStatus.FORWARD
                val maneuverType  = ParkingManeuverTypePPE.BASIC
                requestNewScenario(
                    messages.latestSentP2CNormalPrio.copy(
                        fromParkingSideStatusAndDirectionStatusAndParkingType(
                            parkingSideStatus = sideStatus,
                            parkingDirectionStatus = directionStatus,
                            parkingManeuverType = maneuverType
                        ),
                        parkingManeuverType = maneuverType
                    )
                )
            }
            UserAction.SCENARIO_SELECTION_CHANGE_SCENARIO_BACKWARDS -> {
                val sideStatus = ParkingSideStatus.STRAIGHT
                val directionStatus = ParkingDirectionStatus.BACKWARD
                val maneuverType = ParkingManeuverTypePPE.BASIC
                requestNewScenario(
                    messages.latestSentP2CNormalPrio.copy(
                        fromParkingSideStatusAndDirectionStatusAndParkingType(
                            parkingSideStatus = sideStatus,
                            parkingDirectionStatus = directionStatus,
                            parkingManeuverType = maneuverType
                        ),
                        parkingManeuverType = maneuverType
                    )
                )
            }

            UserAction.SCENARIO_SELECTION_CHANGE_SCENARIO_LEFT_PARALLEL -> {
                val sideStatus = ParkingSideStatus.LEFT
                val directionStatus = ParkingDirectionStatus.FORWARD
                val maneuverType = ParkingManeuverTypePPE.PARALLEL
                requestNewScenario(
                    messages.latestSentP2CNormalPrio.copy(
                        fromParkingSideStatusAndDirectionStatusAndParkingType(
                            parkingSideStatus = sideStatus,
                            parkingDirectionStatus = directionStatus,
                            parkingManeuverType = maneuverType
                        ),
                        parkingManeuverType = maneuverType
                    )
                )
            }

            UserAction.SCENARIO_SELECTION_CHANGE_SCENARIO_RIGHT_PARALLEL -> {
                val sideStatus = ParkingSideStatus.RIGHT
                val directionStatus = ParkingDirectionStatus.FORWARD
                val maneuverType = ParkingManeuverTypePPE.PARALLEL
                requestNewScenario(
                    messages.latestSentP2CNormalPrio.copy(
                        fromParkingSideStatusAndDirectionStatusAndParkingType(
                            parkingSideStatus = sideStatus,
                            parkingDirectionStatus = directionStatus,
                            parkingManeuverType = maneuverType
                        ),
                        parkingManeuverType = maneuverType
                    )
                )
            }

            UserAction.SCENARIO_SELECTION_CHANGE_SCENARIO_FORWARDS_LEFT_PERPENDICULAR -> {
                val sideStatus = ParkingSideStatus.LEFT
                val directionStatus = ParkingDirectionStatus.FORWARD
                val maneuverType = ParkingManeuverTypePPE.PERPENDICULAR
                requestNewScenario(
                    messages.latestSentP2CNormalPrio.copy(
                        fromParkingSideStatusAndDirectionStatusAndParkingType(
                            parkingSideStatus = sideStatus,
                            parkingDirectionStatus = directionStatus,
                            parkingManeuverType = maneuverType
                        ),
                        parkingManeuverType = maneuverType
                    )
                )
            }

            UserAction.SCENARIO_SELECTION_CHANGE_SCENARIO_FORWARDS_RIGHT_PERPENDICULAR -> {
                val sideStatus = ParkingSideStatus.RIGHT
                val directionStatus = ParkingDirectionStatus.FORWARD
                val maneuverType = ParkingManeuverTypePPE.PERPENDICULAR
                requestNewScenario(
                    messages.latestSentP2CNormalPrio.copy(
                        fromParkingSideStatusAndDirectionStatusAndParkingType(
                            parkingSideStatus = sideStatus,
                            parkingDirectionStatus = directionStatus,
                            parkingManeuverType = maneuverType
                        ),
                        parkingManeuverType = maneuverType
                    )
                )
            }

            UserAction.SCENARIO_SELECTION_CHANGE_SCENARIO_BACKWARDS_LEFT_PERPENDICULAR -> {
                val sideStatus = ParkingSideStatus.LEFT
                val directionStatus = ParkingDirectionStatus.BACKWARD
                val maneuverType = ParkingManeuverTypePPE.PERPENDICULAR
                requestNewScenario(
                    messages.latestSentP2CNormalPrio.copy(
                        fromParkingSideStatusAndDirectionStatusAndParkingType(
                            parkingSideStatus = sideStatus,
                            parkingDirectionStatus = directionStatus,
                            parkingManeuverType = maneuverType
                        ),
                        parkingManeuverType = maneuverType
                    )
                )
            }
            UserAction.SCENARIO_SELECTION_CHANGE_SCENARIO_BACKWARDS_RIGHT_PERPENDICULAR -> {
                val sideStatus = ParkingSideStatus.RIGHT
                val directionStatus = ParkingDirectionStatus.BACKWARD
                val maneuverType = ParkingManeuverTypePPE.PERPENDICULAR
                requestNewScenario(
                    messages.latestSentP2CNormalPrio.copy(
                        fromParkingSideStatusAndDirectionStatusAndParkingType(
                            parkingSideStatus = sideStatus,
                            parkingDirectionStatus = directionStatus,
                            parkingManeuverType = maneuverType
                        ),
                        parkingManeuverType = maneuverType
                    )
                )
            }

            // DRIVE COMMANDS
            UserAction.DRIVE_START_PARKING,
            UserAction.SCENARIO_SELECTION_START_PARKING -> {
                // While multi-touch is active, the start request is only logged, and the template
                // keeps its previous command.
                if (!shouldBlockSendingDueToMultiTouch) {
                    updateCurrent(
                        currentP2CHighPrioMessagePPE.copy(
                            userCommandStatus = UserCommandStatusPPE.DRIVE_1
                        )
                    )
                } else {
                    logger.info(
                        "userActionDidChange(${status.userAction}) => userCommandStatus could not be set due to MultiTouchDetected [CheckInvalidTouches]"
                    )
                }
            }
            // All three stop actions write STOP into the template, and multi-touch does not block
            // them.
            UserAction.DRIVE_STOP_UNDOING,
            UserAction.SCENARIO_SELECTION_STOP_PARKING,
            UserAction.DRIVE_STOP_PARKING -> {
                updateCurrent(
                    currentP2CHighPrioMessagePPE.copy(
                        userCommandStatus = UserCommandStatusPPE.STOP
                    )
                )
            }

            UserAction.DRIVE_START_UNDOING -> {
                if (!shouldBlockSendingDueToMultiTouch) {
                    updateCurrent(
                        currentP2CHighPrioMessagePPE.copy(
                            userCommandStatus = UserCommandStatusPPE.DRIVE_2
                        )
                    )
                } else {
                    logger.info(
                        "userActionDidChange(${status.userAction}) => userCommandStatus could not be set due to MultiTouchDetected [CheckInvalidTouches]"
                    )
                }
            }

            // Stops driving, clears the engine request and resets touch diagnosis before raising
            // the block, so the next tick carries STOP.
            UserAction.INTERNAL_MULTI_TOUCH_DETECTED -> {
                updateCurrent(
                    currentP2CHighPrioMessagePPE.copy(
                        userCommandStatus = UserCommandStatusPPE.STOP,
                        isEngineStartRequested = false,
                        touchDiagnosisResponseStatus = TouchDiagnosisResponseStatusPPE.INIT
                    )
                )
                shouldBlockSendingDueToMultiTouch = true
            }

            // Lifts the block but does not restore a drive command; a new start action is needed
            // for that.
            UserAction.INTERNAL_MULTI_TOUCH_ENDED -> {
                updateCurrent(
                    currentP2CHighPrioMessagePPE.copy(
                        touchDiagnosisResponseStatus = TouchDiagnosisResponseStatusPPE.ACTION_NOT_STARTED
                    )
                )
                shouldBlockSendingDueToMultiTouch = false
            }

            // CUSTOM_FINISH stays in the template until the car reports FINISHED, CLAMP_OFF or
            // NOT_ACTIVE. updateUserCommandToStopOnFinishedIfNeeded then replaces it with STOP.
            UserAction.STOP_ENGINE -> {
                updateCurrent(
                    currentP2CHighPrioMessagePPE.copy(
                        userCommandStatus = UserCommandStatusPPE.CUSTOM_FINISH
                    )
                )
            }

            // DRIVE ACTIVATION
            UserAction.DRIVE_ACTIVATION_START -> {
                // nothing to be done here
            }

            UserAction.DRIVE_ACTIVATION_STOP -> {
                logger.info(
                    "userActionDidChange(${status.userAction}) => " +
                        "isEngineStartRequested = false [CheckInvalidTouches]"
                )
                updateCurrent(
                    currentP2CHighPrioMessagePPE.copy(isEngineStartRequested = false)
                )
            }

            // STOP AND CLOSE
            UserAction.FINISH_START_CLOSE_WINDOWS -> {
                // Comfort commands bypass the cyclic loop and go out at once, based on the last
                // sent comfort message.
                updateAndSend(
                    messages.latestSentP2CComfortCommands.copy(
                        isComfortClosingRequested = true
                    )
                )
            }

            UserAction.FINISH_STOP_CLOSE_WINDOWS -> {
                updateAndSend(
                    messages.latestSentP2CComfortCommands.copy(
                        isComfortClosingRequested = false
                    )
                )
            }

            // SCENARIO SELECTION
            is UserActionWithData.TPASelection -> {
                // The slot chosen by the user is sent at once, with
                // isAutomatedParkingSlotSelection set to true.
                @Suppress("UNCHECKED_CAST")
                val data = status.userAction as UserActionWithData.TPASelection

                updateAndSend(
                    P2CrTPAParkingSlotSelectionMessagePPE(
                        parkingSlotId = data.data.parkingSlotId,
                        isAutomatedParkingSlotSelection = true
                    )
                )
            }

            // MISC
            UserAction.RECONNECT,
            UserAction.STOP_AND_CLOSE_SCREEN,
            UserAction.NONE -> {
                // nothing to be done here
            }
        }
    }

    /**
     * Only replaces the template and sends nothing. The change reaches the car with the next
     * cyclic send, which also carries the current counters.
     */
    internal fun updateCurrent(message: P2CHighPrioMessagePPE) {
        messages = messages.copy(currentP2CHighPrio = message)
    }
}
