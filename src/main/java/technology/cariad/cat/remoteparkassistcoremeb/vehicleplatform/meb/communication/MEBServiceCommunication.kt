/*
 * Implements the MEB vehicle side of the phone-to-car protocol: incoming car payloads are parsed
 * by address and folded into an MEBCarData snapshot and an MEBMessages record, while lifecycle,
 * screen, touch, user action and side-effect events are turned into outgoing messages.
 * High-priority state lives in a "current" message that event handlers only edit through
 * updateCurrent. A self-rescheduling loop, started by the first static info response, sends a copy
 * of that message every highPrioInterval with a rolling alive counter. Normal-priority and request
 * messages go out at once through updateAndSend. Every real change to the car data notifies the
 * delegate and recomputes MDK readiness, and a DISCONNECTED state ends the loop.
 */
package technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.meb.communication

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
import technology.cariad.cat.remoteparkassistcoremeb.messages.meb.C2PHighPrioMessageMEB
import technology.cariad.cat.remoteparkassistcoremeb.messages.meb.C2PNormalPrioManeuverInfoMessageMEB
import technology.cariad.cat.remoteparkassistcoremeb.messages.meb.C2PNormalPrioTrajectoryInfoMEB
import technology.cariad.cat.remoteparkassistcoremeb.messages.meb.C2PNormalPrioTrajectoryMetadataMEB
import technology.cariad.cat.remoteparkassistcoremeb.messages.meb.C2PNormalPrioVehicleInfoMessageMEB
import technology.cariad.cat.remoteparkassistcoremeb.messages.meb.C2PStaticInfoResponseMessageMEB
import technology.cariad.cat.remoteparkassistcoremeb.messages.meb.C2PVehicleDataResponseMessageMEB
import technology.cariad.cat.remoteparkassistcoremeb.messages.meb.P2CHighPrioMessageMEB
import technology.cariad.cat.remoteparkassistcoremeb.messages.meb.P2CNormalPrioMessageMEB
import technology.cariad.cat.remoteparkassistcoremeb.messages.meb.P2CVehicleDataRequestMessageMEB
import technology.cariad.cat.remoteparkassistcoremeb.messages.meb.ParkingDirectionActiveStatusMEB
import technology.cariad.cat.remoteparkassistcoremeb.messages.meb.ParkingScenarioActiveStatusMEB
import technology.cariad.cat.remoteparkassistcoremeb.messages.meb.ParkingSideActiveStatusMEB
import technology.cariad.cat.remoteparkassistcoremeb.messages.meb.TouchDiagnosisResponseStatusMEB
import technology.cariad.cat.remoteparkassistcoremeb.messages.meb.UserCommandStatusMEB
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.meb.data.MEBCarData
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.meb.data.MEBConfiguration
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.meb.data.MEBMessages
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.meb.util.MEBMDKHelper

/**
 * MEB specialisation of ServiceCommunication; all constructor arguments except dispatcher and
 * logger are only handed to the base class, and the two kept here are used for delayed dispatch
 * and logging in this class.
 */
internal class MEBServiceCommunication(
    latestServiceCommunicationData: ServiceCommunicationData,
    p2CCommunicating: P2CCommunicating,
    enabledVehiclePlatforms: Set<PiloPaVersion>,
    debugConfig: DebugConfig,
    private val dispatcher: Dispatcher,
    private val logger: Logger,
    onReconnect: () -> Unit,
    onReadyForMDK: (Boolean) -> Unit,
) : ServiceCommunication(
    latestServiceCommunicationData = latestServiceCommunicationData,
    p2CCommunicating = p2CCommunicating,
    enabledVehiclePlatforms = enabledVehiclePlatforms,
    debugConfig = debugConfig,
    dispatcher = dispatcher,
    logger = logger,
    onReconnect = onReconnect,
    onReadyForMDK = onReadyForMDK
) {

    /**
     * Blocks setting drive commands and the engine start request while a multi touch is detected.
     * It is unblocked again when the multi touch has ended.
     */
    private var shouldBlockSendingDueToMultiTouch = false

    /**
     * Whether the engine start threshold was reached; used for the MDK readiness check.
     */
    private var isEngineStartThresholdReached = false

    // Whether the send window is currently full
    private var isSendWindowFull = false

    /**
     * Immutable snapshot of the current, latest sent and latest received messages; it is always
     * replaced as a whole with copy(), so a reader never sees a half-updated record. Only this
     * class can assign it.
     */
    internal var messages = MEBMessages()
        private set

    /**
     * Alive counter of the last high-prio message that was logged as sent. It starts at -1, and
     * resetMessages sets it back to -1; because real counters stay within 0..15, the first message
     * after either point is never reported as stuck.
     */
    private val latestAliveCounter = atomic(-1)
    /**
     * Gate for the cyclic high-prio loop: set by startCyclicP2CHighPrioMessageIfNotAlreadyStarted,
     * cleared on DISCONNECTED, and checked before each reschedule.
     */
    private var isSendingCyclicMessagesActive = false

    /**
     * Chosen once at construction: a debug value of 50 gives a 50 ms period, and null falls back
     * to MEBConfiguration.thirtyMillisDuration. Later debug changes do not affect it.
     */
    private val highPrioIntervalValue = debugConfig.customHighPrioIntervalInMilliseconds?.toDuration(DurationUnit.MILLISECONDS) ?: MEBConfiguration.thirtyMillisDuration

    /**
     * Aggregated car state built from the parsed C2P messages. The setter compares by equality, so
     * assigning an equal copy (for example a repeated, identical high-prio frame) neither calls
     * the delegate nor recomputes readiness.
     */
    private var latestCarDataMEB: MEBCarData = MEBCarData()
        set(value) {
            if (field != value) {
                field = value
                delegate?.carStatusChanged(value)
                // Readiness depends on fields of this data, so it must be recomputed after the new
                // value is stored, not before.
                updateReadinessForMDK()
            }
        }

    /**
     * Always read through messages, so it reflects the latest copy made by updateCurrent or
     * updateAndSend.
     */
    private val currentP2CHighPrioMessageMEB: P2CHighPrioMessageMEB
        get() = messages.currentP2CHighPrio

    /**
     * When true, cyclic ticks are skipped while isSendWindowFull is set; when false, the window
     * state is ignored.
     */
    private val shouldBlockSendingDuringFullSendWindow: Boolean = debugConfig.shouldBlockSendingDuringFullSendWindow

    //region C2P Handler

    private val aliveCounter = atomic(0)
    

    /**
     * Parses a high-prio car frame; create returns null on a size mismatch, in which case nothing
     * is stored and only an error is logged.
     */
    private fun handleC2PHighPrioMessageMEB(payload: ByteArray) {
        val parsedC2PHighPrioMessageMEB = C2PHighPrioMessageMEB.create(payload)
        if (parsedC2PHighPrioMessageMEB == null) {
            logger.error("Could not create C2PHighPrioMessageMEB! Payload size(${payload.size} != expected size(${C2PHighPrioMessageMEB.byteLength}))")
            return
        }

        // The received record and debug log change only when the bytes differ, which keeps
        // identical cyclic frames out of the log.
        if (!messages.latestReceivedC2PHighPrio.toBytes().contentEquals(parsedC2PHighPrioMessageMEB.toBytes())) {
            logger.debug("Received: $parsedC2PHighPrioMessageMEB")
            messages = messages.copy(latestReceivedC2PHighPrio = parsedC2PHighPrioMessageMEB)
        }
        // Assigned on every valid frame; the setter itself filters out values equal to the current
        // car data.
        latestCarDataMEB = latestCarDataMEB.copy(highPrioMessage = parsedC2PHighPrioMessageMEB)
    }

    //endregion

    //region Send P2CMessages

    private fun sendDelayedP2CHighPrioMessage(shouldSendImmediately: Boolean = false) {
        // Once the flag is false no further tick is scheduled, but a tick that was already
        // scheduled still runs one more time.
        if (isSendingCyclicMessagesActive) {
            // The first tick uses a zero delay so the car gets a high-prio message right after
            // startup; later ticks wait highPrioInterval.
            val time = if (shouldSendImmediately) 0.toDuration(DurationUnit.MILLISECONDS) else highPrioInterval
            dispatcher.dispatchToRPAThread(time) {
                // A skipped tick neither sends nor advances the alive counter, but the loop still
                // reschedules below.
                val shouldSend = !shouldBlockSendingDuringFullSendWindow || !isSendWindowFull
                if (shouldSend) {
                    // Only the alive counter is replaced; every other field comes from whatever
                    // the event handlers last stored as current.
                    val p2cHighPrioMessage = currentP2CHighPrioMessageMEB.copy(aliveCounter = aliveCounter.value)
                    updateAndSend(p2cHighPrioMessage)
                    // updateAndSend has just stored the sent message as current, so the next
                    // counter is derived from it. Example: a message sent with counter 15 gives
                    // (15 + 1).mod(16) = 0, and one sent with 3 gives 4.
                    dispatcher.dispatchToRPAThread {
                        // the alive counter wraps around within 0..15
                        aliveCounter.value = (currentP2CHighPrioMessageMEB.aliveCounter + 1).mod(16)
                    }
                }
                // Rescheduling happens whether or not this tick sent, which keeps the period
                // stable while the send window is full.
                sendDelayedP2CHighPrioMessage()
            }
        }
    }

    /**
     * Records the outgoing message in messages by its address, then sends it; any address not
     * matched here is sent without being logged or recorded.
     */
    private fun updateAndSend(message: P2CMessage) {
        when (message.definition.address) {
            P2CStaticInfoRequestMessage.address, P2CVehicleDataRequestMessageMEB.address -> logger.debug("Send: $message")
            P2CNormalPrioMessageMEB.address -> {
                logger.debug("Send: $message")
                // Later normal-prio changes copy this stored message, so fields such as the window
                // command survive changes to the parking scenario.
                messages = messages.copy(latestSentP2CNormalPrio = (message as P2CNormalPrioMessageMEB))
            }
            P2CHighPrioMessageMEB.address -> {
                val highPrioMessage = (message as P2CHighPrioMessageMEB)
                // Logging runs before messages is updated, because log compares against the
                // previously sent high-prio message.
                log(p2cHighPrioMessage = highPrioMessage)
                // Storing the message as both current and latest sent means an immediate send,
                // such as the STOP on backgrounding, keeps being repeated by the cyclic loop.
                messages = messages.copy(
                    currentP2CHighPrio = highPrioMessage,
                    latestSentP2CHighPrio = highPrioMessage
                )
                // Only logs a warning; the message is sent regardless.
                logInvalidTouches(highPrioMessage)
            }
        }
        send(message)
    }

    /**
     * Changes only what the next cyclic tick will send; nothing goes out immediately. This is how
     * most user and screen events reach the car.
     */
    private fun updateCurrent(message: P2CHighPrioMessageMEB) {
        messages = messages.copy(currentP2CHighPrio = message)
    }

    override fun lifecycleDidChange(status: AppStatus) {
        // A STOP is sent at once instead of waiting for the next tick; the stored copy also keeps
        // the loop sending STOP afterwards.
        if (status.isNotActiveOrInBackground()) {
            val currentMsg = currentP2CHighPrioMessageMEB.copy(
                userCommandStatus = UserCommandStatusMEB.STOP
            )
            updateAndSend(currentMsg)
        }

        // The base class is told after the STOP has been sent.
        super.lifecycleDidChange(status)
    }

    //endregion

    //region Receive Car Messages

    override fun onC2PMessageReceived(payload: ByteArray, address: Long, priority: Byte, requiresQueuing: Boolean) {
        // Each branch parses one message type by address; a payload that cannot be parsed is
        // logged and dropped without touching state, and unknown addresses are ignored.
        when (address) {
            C2PStaticInfoResponseMessageMEB.address -> {
                val staticInfoResponse = C2PStaticInfoResponseMessageMEB.create(payload)
                if (staticInfoResponse == null) {
                    logger.error("Could not create C2PStaticInfoResponseMessageMEB! " +
                            "Payload size(${payload.size} != expected size(${C2PStaticInfoResponseMessageMEB.byteLength}))")
                    return
                }
                logger.debug("Received: $staticInfoResponse")
                val currentRpaCarData = latestCarDataRPA
                // The version bytes are masked to 0..255 so a high byte is not sign-extended: a
                // byte of 0x80 is -128 as a Byte, and toInt().and(0xFF) turns it into 128.
                val piloPaVersion = determinePiloPaVersion(staticInfoResponse.majorVersion.toInt().and(0xFF), staticInfoResponse.minorVersion.toInt().and(0xFF))
                // latestCarDataRPA belongs to the base class; only its PiloPa version is replaced
                // here.
                latestCarDataRPA = currentRpaCarData.copy(piloPaVersion = piloPaVersion)

                latestCarDataMEB = latestCarDataMEB.copy(parkingFunctionStatus = staticInfoResponse.functionAvailabilityStatus)
                // The static info response is what starts the cyclic high-prio loop; a repeated
                // response only logs a warning here.
                startCyclicP2CHighPrioMessageIfNotAlreadyStarted()
                // Sent after every static info response, including repeated ones, asking the car
                // for vehicle data on a permanent basis.
                updateAndSend(P2CVehicleDataRequestMessageMEB(dataRequested = true))
            }
            C2PHighPrioMessageMEB.address -> handleC2PHighPrioMessageMEB(payload)
            C2PNormalPrioManeuverInfoMessageMEB.address -> {
                val parsedC2PNormalPrioManeuverInfoMessageMEB = C2PNormalPrioManeuverInfoMessageMEB.create(payload)
                if (parsedC2PNormalPrioManeuverInfoMessageMEB == null) {
                    logger.error("Could not create C2PNormalPrioManeuverInfoMessageMEB! " +
                            "Payload size(${payload.size} != expected size(${C2PNormalPrioManeuverInfoMessageMEB.byteLength}))")
                    return
                }

                logger.debug("Received: $parsedC2PNormalPrioManeuverInfoMessageMEB")
                messages = messages.copy(latestReceivedC2PNormalPrioManeuver = parsedC2PNormalPrioManeuverInfoMessageMEB)
                latestCarDataMEB = latestCarDataMEB.copy(normalPrioManeuverInfoMessage = parsedC2PNormalPrioManeuverInfoMessageMEB)

                // Echoes the parking scenario, side, direction and maneuver the car reports back
                // in the normal-prio message, built on the last sent one so its other fields are
                // kept.
                val newMessage = messages.latestSentP2CNormalPrio.copy(
                    parkingScenarioActiveStatus = parsedC2PNormalPrioManeuverInfoMessageMEB.parkingScenarioActiveStatus,
                    parkingSideActiveStatus = parsedC2PNormalPrioManeuverInfoMessageMEB.parkingSideActiveStatus,
                    parkingDirectionActiveStatus = parsedC2PNormalPrioManeuverInfoMessageMEB.parkingDirectionActiveStatus,
                    parkingManeuverActiveStatus = parsedC2PNormalPrioManeuverInfoMessageMEB.parkingManeuverActiveStatus
                )

                updateAndSend(newMessage)
            }
            C2PNormalPrioVehicleInfoMessageMEB.address -> {
                val parsedC2PNormalPrioVehicleInfoMessageMEB = C2PNormalPrioVehicleInfoMessageMEB.create(payload)
                if (parsedC2PNormalPrioVehicleInfoMessageMEB == null) {
                    logger.error("Could not create C2PNormalPrioVehicleInfoMessageMEB! " +
                            "Payload size(${payload.size} != expected size(${C2PNormalPrioVehicleInfoMessageMEB.byteLength}))")
                    return
                }

                logger.debug("Received: $parsedC2PNormalPrioVehicleInfoMessageMEB")
                latestCarDataMEB = latestCarDataMEB.copy(normalPrioVehicleInfoMessage = parsedC2PNormalPrioVehicleInfoMessageMEB)
            }
            // Trajectory metadata and trajectory info are parsed and logged only; they change no
            // state.
            C2PNormalPrioTrajectoryMetadataMEB.address -> {
                val parsedC2PNormalPrioTrajectoryMetadataMEB = C2PNormalPrioTrajectoryMetadataMEB.create(payload)
                if (parsedC2PNormalPrioTrajectoryMetadataMEB == null) {
                    logger.error("Could not create C2PNormalPrioTrajectoryMetadataMEB! " +
                            "Payload size(${payload.size} != expected size(${C2PNormalPrioTrajectoryMetadataMEB.byteLength}))")
                    return
                }

                logger.debug("Received: $parsedC2PNormalPrioTrajectoryMetadataMEB")
            }
            C2PNormalPrioTrajectoryInfoMEB.address -> {
                val parsedC2PNormalPrioTrajectoryInfoMEB = C2PNormalPrioTrajectoryInfoMEB.create(payload)
                if (parsedC2PNormalPrioTrajectoryInfoMEB == null) {
                    logger.error("Could not create C2PNormalPrioTrajectoryInfoMEB! " +
                            "Payload size(${payload.size} != expected size(${C2PNormalPrioTrajectoryInfoMEB.byteLength}))")
                    return
                }

                logger.info("Received: $parsedC2PNormalPrioTrajectoryInfoMEB")
            }
            C2PVehicleDataResponseMessageMEB.address -> {
                val parsedC2PVehicleDataResponseMessageMEB = C2PVehicleDataResponseMessageMEB.create(payload)
                if (parsedC2PVehicleDataResponseMessageMEB == null) {
                    logger.error("Could not create C2PVehicleDataResponseMessageMEB! " +
                            "Payload size(${payload.size} != expected size(${C2PVehicleDataResponseMessageMEB.byteLength}))")
                    return
                }

                logger.debug("Received: $parsedC2PVehicleDataResponseMessageMEB")
                latestCarDataMEB = latestCarDataMEB.copy(vehicleDataResponseMessage = parsedC2PVehicleDataResponseMessageMEB)
            }
        }
    }

    /**
     * CONNECTING needs no handling. On CONNECTED the buffered car messages are replayed in arrival
     * order through the base receive path and then cleared, so each is processed once.
     */
    override fun onConnectionStateChanged(connectionStatus: ConnectionStatus) {
        when (connectionStatus) {
            ConnectionStatus.CONNECTING -> return
            ConnectionStatus.CONNECTED -> {
                for (message in latestReceivedServiceCommunicationMessages) {
                    receivedMessageFromCar(payload = message.getPayloadData(), address = message.getDestination(), priority = message.getPriorityValue(), requiresQueuing = message.isQueuing())
                }
                latestReceivedServiceCommunicationMessages = emptyList()
            }
            ConnectionStatus.DISCONNECTED -> {
                // Ends the cyclic loop at its next reschedule; it starts again only after the next
                // static info response.
                isSendingCyclicMessagesActive = false
            }
        }
    }

    //endregion

    //region Screen changes and user interaction

    private fun sendStopIfNeeded(screen: Screen, userAction: UserAction) {
        // Any screen other than DRIVE forces STOP and clears the engine start request, with one
        // exception: PARKING_FINISHED together with STOP_ENGINE. For example, STOP_ENGINE stores
        // CUSTOM_FINISH, and on the finished screen that value is kept rather than overwritten by
        // STOP.
        val screenShouldStopSending = screen != Screen.DRIVE
        val shouldSendStopAutomatically = screen == Screen.PARKING_FINISHED && userAction == UserAction.STOP_ENGINE

        if (screenShouldStopSending && !shouldSendStopAutomatically) {
            logger.debug("screenChanged(${screen.name}) => isEngineStartRequested = false [CheckInvalidTouches]")
            val currentMessage = currentP2CHighPrioMessageMEB.copy(
                userCommandStatus = UserCommandStatusMEB.STOP,
                isEngineStartRequested = false
            )
            // Stored only; the cyclic loop carries the STOP to the car on its next tick.
            updateCurrent(currentMessage)
        }
    }

    override fun screenDidChange(status: AppStatus) {
        // The base class runs first, and the stop logic and touch diagnosis status are applied
        // afterwards.
        super.screenDidChange(status)
        
        // The type check also filters out a null user action, so the stop logic is skipped when
        // there is none.
        if (status.userAction is UserAction) {
            sendStopIfNeeded(screen = status.screen, userAction = status.userAction as UserAction)
        }

        // Entering the touch diagnosis screen marks the diagnosis as not started; every other
        // screen resets it to INIT, so leaving the screen always clears the diagnosis state.
        if (status.screen == Screen.TOUCH_DIAGNOSIS) {
            val currentMessage = currentP2CHighPrioMessageMEB.copy(touchDiagnosisResponseStatus = TouchDiagnosisResponseStatusMEB.ACTION_NOT_STARTED)
            updateCurrent(currentMessage)
        } else {
            val currentMessage = currentP2CHighPrioMessageMEB.copy(touchDiagnosisResponseStatus = TouchDiagnosisResponseStatusMEB.INIT)
            updateCurrent(currentMessage)
        }
    }

    override fun touchPositionDidChange(status: AppStatus) {
        super.touchPositionDidChange(status)

        // Only the touch cell coordinates are replaced; the new position is sent with the next
        // cyclic tick.
        val currentMessage = currentP2CHighPrioMessageMEB.copy(
            touchPositionX = status.touchCell.cellIndexX,
            touchPositionY = status.touchCell.cellIndexY
        )

        updateCurrent(currentMessage)
    }

    /**
     * Chooses a log level for a sent high-prio message: warn when its counter equals the last
     * logged one, debug when its content differs from the previous send, and info when only the
     * counter changed.
     */
    private fun log(p2cHighPrioMessage: P2CHighPrioMessageMEB) {
        val messageAliveCounter = p2cHighPrioMessage.aliveCounter
        val isAliveCounterStuck = messageAliveCounter == latestAliveCounter.value
        // Updated before the early returns, so every call, including a stuck one, becomes the
        // reference for the next comparison.
        latestAliveCounter.value = messageAliveCounter

        // compare the messages without their alive counters
        val sentBytes = p2cHighPrioMessage.copy(aliveCounter = 0).toBytes()
        // With counters zeroed, two consecutive cyclic frames that differ only by counter compare
        // equal, so a plain repeat is logged at info level.
        val latestSentBytes = messages.latestSentP2CHighPrio.copy(aliveCounter = 0).toBytes()

        if (isAliveCounterStuck) {
            logger.warn("Send: $p2cHighPrioMessage (alive counter is stuck)")
            return
        }
        if (!latestSentBytes.contentEquals(sentBytes)) {
            logger.debug("Send: $p2cHighPrioMessage")
            return
        }
        logger.info("Send: $p2cHighPrioMessage")
    }

    /**
     * Checks the touch row against the drive command and the engine start request; it never
     * changes the message, it only warns.
     */
    private fun logInvalidTouches(p2cHighPrioMessage: P2CHighPrioMessageMEB) {
        val isInDriveState = p2cHighPrioMessage.userCommandStatus == UserCommandStatusMEB.DRIVE_1 || p2cHighPrioMessage.userCommandStatus == UserCommandStatusMEB.DRIVE_2
        val startRequested = p2cHighPrioMessage.isEngineStartRequested
        val touchPositionY = p2cHighPrioMessage.touchPositionY

        // A touch row of 31 is treated as its own case: combined with a drive command or an engine
        // start request, it is reported directly.
        val isInvalidTouchPosition = touchPositionY == 31 && isInDriveState
        val isInvalidStartState = touchPositionY == 31 && startRequested
        // The two area checks apply only when the row is not 31 and use TouchCellFuSiGrid to judge
        // the row.
        val isOutsideDrivingArea = isInDriveState && touchPositionY != 31 && !TouchCellFuSiGrid.isMiddleRow(touchPositionY)
        val isOutsideStartArea = startRequested && touchPositionY != 31 && !TouchCellFuSiGrid.isBottomRow(touchPositionY)

        if (isInvalidTouchPosition || isInvalidStartState || isOutsideDrivingArea || isOutsideStartArea) {
            logger.warn("Invalid touch detected -> Send: $p2cHighPrioMessage")
        }
    }

    /**
     * After three times thirtyMillisDuration the diagnosis status is set to ACTION_NOT_STARTED,
     * replacing whatever value is current at that moment, so a transient INIT is sent for at most
     * that long.
     */
    private fun resetTouchDiagnosisResponseStateDelayed() {
        val delayTime30Millis = (MEBConfiguration.thirtyMillisDuration * 3)
        dispatcher.dispatchToRPAThread(delayTime30Millis) {
            val currentMessage = currentP2CHighPrioMessageMEB.copy(touchDiagnosisResponseStatus = TouchDiagnosisResponseStatusMEB.ACTION_NOT_STARTED)
            updateCurrent(currentMessage)
        }
    }

    /**
     * Runs after the base class. Most branches only edit the current high-prio message for the
     * cyclic loop, while scenario and window actions send a normal-prio message right away.
     */
    override fun userActionDidChange(status: AppStatus) {
        super.userActionDidChange(status)
        when (status.userAction) {
            UserAction.TOUCH_DIAGNOSIS_START_UNLOCK -> {
                val currentMessage = currentP2CHighPrioMessageMEB.copy(touchDiagnosisResponseStatus = TouchDiagnosisResponseStatusMEB.ACTION_STARTED)
                updateCurrent(currentMessage)
            }
            UserAction.TOUCH_DIAGNOSIS_CANCEL_UNLOCK -> {
                val currentMessage = currentP2CHighPrioMessageMEB.copy(touchDiagnosisResponseStatus = TouchDiagnosisResponseStatusMEB.INIT)
                updateCurrent(currentMessage)
                // INIT is set first and the delayed reset later moves the status on to
                // ACTION_NOT_STARTED.
                resetTouchDiagnosisResponseStateDelayed()
            }
            UserAction.TOUCH_DIAGNOSIS_FINISH_UNLOCK -> {
                val currentMessage = currentP2CHighPrioMessageMEB.copy(touchDiagnosisResponseStatus = TouchDiagnosisResponseStatusMEB.ACTION_NOT_STARTED)
                updateCurrent(currentMessage)
            }
            UserAction.DRIVE_START_PARKING -> {
                // Drive commands are refused while a multi touch is active; the action is logged
                // and the command status keeps its previous value.
                if (!shouldBlockSendingDueToMultiTouch) {
                    val currentMessage = currentP2CHighPrioMessageMEB.copy(userCommandStatus = UserCommandStatusMEB.DRIVE_1)
                    updateCurrent(currentMessage)
                } else {
                    logger.debug("userActionDidChange(${status.userAction}) => UserCommandState could not be set due to MultiTouchDetected [CheckInvalidTouches]")
                }
            }
            UserAction.DRIVE_STOP_PARKING -> {
                // Stop commands are never blocked by multi touch, so the user can always stop.
                val currentMessage = currentP2CHighPrioMessageMEB.copy(userCommandStatus = UserCommandStatusMEB.STOP)
                updateCurrent(currentMessage)
            }
            UserAction.DRIVE_START_UNDOING -> {
                if (!shouldBlockSendingDueToMultiTouch) {
                    val currentMessage = currentP2CHighPrioMessageMEB.copy(userCommandStatus = UserCommandStatusMEB.DRIVE_2)
                    updateCurrent(currentMessage)
                } else {
                    logger.debug("userActionDidChange(${status.userAction}) => UserCommandState could not be set due to MultiTouchDetected [CheckInvalidTouches]")
                }
            }
            UserAction.DRIVE_STOP_UNDOING -> {
                val currentMessage = currentP2CHighPrioMessageMEB.copy(userCommandStatus = UserCommandStatusMEB.STOP)
                updateCurrent(currentMessage)
            }
            UserAction.INTERNAL_MULTI_TOUCH_DETECTED -> {
                // A multi touch stops driving, withdraws the engine start request and resets the
                // diagnosis status together in one copy, before the block flag is set.
                val currentMessage = currentP2CHighPrioMessageMEB.copy(
                    userCommandStatus = UserCommandStatusMEB.STOP,
                    isEngineStartRequested = false,
                    touchDiagnosisResponseStatus = TouchDiagnosisResponseStatusMEB.INIT
                )
                updateCurrent(currentMessage)
                shouldBlockSendingDueToMultiTouch = true
                resetTouchDiagnosisResponseStateDelayed()
            }
            UserAction.INTERNAL_MULTI_TOUCH_ENDED -> {
                val currentMessage = currentP2CHighPrioMessageMEB.copy(
                    touchDiagnosisResponseStatus = TouchDiagnosisResponseStatusMEB.ACTION_NOT_STARTED
                )
                updateCurrent(currentMessage)
                // Unblocking does not restore any earlier drive command or engine start request;
                // the user has to issue them again.
                shouldBlockSendingDueToMultiTouch = false
            }
            UserAction.STOP_ENGINE -> {
                // CUSTOM_FINISH is what sendStopIfNeeded leaves in place on the PARKING_FINISHED
                // screen.
                val currentMessage = currentP2CHighPrioMessageMEB.copy(userCommandStatus = UserCommandStatusMEB.CUSTOM_FINISH)
                updateCurrent(currentMessage)
            }
            UserAction.DRIVE_ACTIVATION_STOP -> {
                logger.debug("userActionDidChange(${status.userAction}) => isEngineStartRequested = false [CheckInvalidTouches]")
                val currentMessage = currentP2CHighPrioMessageMEB.copy(isEngineStartRequested = false)
                updateCurrent(currentMessage)
            }
            UserAction.SCENARIO_SELECTION_CHANGE_SCENARIO_FORWARDS -> {
                // Scenario changes go out at once as normal-prio messages and are not subject to
                // the multi-touch block.
                val newMessage: P2CNormalPrioMessageMEB = messages.latestSentP2CNormalPrio.copy(
                    parkingScenarioActiveStatus = ParkingScenarioActiveStatusMEB.PERPENDICULAR,
                    parkingSideActiveStatus = ParkingSideActiveStatusMEB.STRAIGHT,
                    parkingDirectionActiveStatus = ParkingDirectionActiveStatusMEB.FORWARD
                )

                updateAndSend(newMessage)
            }
            UserAction.SCENARIO_SELECTION_CHANGE_SCENARIO_FORWARDS_LEFT_PERPENDICULAR -> {
                // nothing to do
            }
            UserAction.SCENARIO_SELECTION_CHANGE_SCENARIO_FORWARDS_RIGHT_PERPENDICULAR -> {
                // nothing to do
            }
            UserAction.SCENARIO_SELECTION_CHANGE_SCENARIO_BACKWARDS -> {
                val newMessage: P2CNormalPrioMessageMEB = messages.latestSentP2CNormalPrio.copy(
                    parkingScenarioActiveStatus = ParkingScenarioActiveStatusMEB.PERPENDICULAR,
                    parkingSideActiveStatus = ParkingSideActiveStatusMEB.STRAIGHT,
                    parkingDirectionActiveStatus = ParkingDirectionActiveStatusMEB.BACKWARD
                )

                updateAndSend(newMessage)
            }
            UserAction.SCENARIO_SELECTION_CHANGE_SCENARIO_LEFT_PARALLEL -> {
                val newMessage: P2CNormalPrioMessageMEB = messages.latestSentP2CNormalPrio.copy(
                    parkingScenarioActiveStatus = ParkingScenarioActiveStatusMEB.PARALLEL,
                    parkingSideActiveStatus = ParkingSideActiveStatusMEB.LEFT,
                    parkingDirectionActiveStatus = ParkingDirectionActiveStatusMEB.FORWARD
                )
                updateAndSend(newMessage)
            }
            UserAction.SCENARIO_SELECTION_CHANGE_SCENARIO_RIGHT_PARALLEL -> {
                val newMessage: P2CNormalPrioMessageMEB = messages.latestSentP2CNormalPrio.copy(
                    parkingScenarioActiveStatus = ParkingScenarioActiveStatusMEB.PARALLEL,
                    parkingSideActiveStatus = ParkingSideActiveStatusMEB.RIGHT,
                    parkingDirectionActiveStatus = ParkingDirectionActiveStatusMEB.FORWARD
                )
                updateAndSend(newMessage)
            }
            UserAction.SCENARIO_SELECTION_START_PARKING -> {
                if (!shouldBlockSendingDueToMultiTouch) {
                    val currentMessage = currentP2CHighPrioMessageMEB.copy(userCommandStatus = UserCommandStatusMEB.DRIVE_1)
                    updateCurrent(currentMessage)
                } else {
                    logger.debug("userActionDidChange(${status.userAction}) => UserCommandState could not be set due to MultiTouchDetected [CheckInvalidTouches]")
                }
            }
            UserAction.SCENARIO_SELECTION_CHANGE_TPA -> {
                // nothing to do
            }
            UserAction.SCENARIO_SELECTION_STOP_PARKING -> {
                val currentMessage = currentP2CHighPrioMessageMEB.copy(userCommandStatus = UserCommandStatusMEB.STOP)
                updateCurrent(currentMessage)
            }
            UserAction.FINISH_START_CLOSE_WINDOWS -> {
                // The window close command is sent at once and stored, so later normal-prio copies
                // keep it until it is cleared.
                val newMessage = messages.latestSentP2CNormalPrio.copy(
                    isWindowCommandCloseActive = true,
                )
                updateAndSend(newMessage)
            }
            UserAction.FINISH_STOP_CLOSE_WINDOWS -> {
                val newMessage = messages.latestSentP2CNormalPrio.copy(
                    isWindowCommandCloseActive = false,
                )
                updateAndSend(newMessage)
            }
            UserAction.FINISH_REQUEST_WINDOW_STATUS,
            UserAction.RECONNECT,
            UserAction.STOP_AND_CLOSE_SCREEN,
            UserAction.NONE -> {
                // nothing to do
            }
            UserAction.DRIVE_ACTIVATION_START -> {
                // nothing to do

            }
        }
    }

    /**
     * Runs after the base class and maps each side effect onto the current high-prio message, the
     * normal-prio message, the connection or the car data.
     */
    override fun sideEffectTriggered(status: AppStatus) {
        super.sideEffectTriggered(status)

        when (status.sideEffect) {
            SideEffect.NONE,
            SideEffect.INTERNAL_CONNECTION_ESTABLISHMENT_TIMEOUT,
            SideEffect.INTERNAL_MOTOR_TIMEOUT -> {
                // nothing to do
            }
            SideEffect.DRIVE_ACTIVATION_STARTED_WAITING -> {
                logger.debug("sideEffectTriggered(${status.sideEffect}) => isEngineStartRequested = false [CheckInvalidTouches]")
                val currentMessage = currentP2CHighPrioMessageMEB.copy(isEngineStartRequested = false)
                updateCurrent(currentMessage)
            }
            SideEffect.DISCONNECT_WITH_PREVIOUS_FUNCTION_STOP -> {
                logger.debug("sideEffectTriggered(${status.sideEffect}) => isEngineStartRequested = false [CheckInvalidTouches]")
                val currentMessage = currentP2CHighPrioMessageMEB.copy(
                    userCommandStatus = UserCommandStatusMEB.STOP,
                    isEngineStartRequested = false
                )
                // The STOP is stored before stopFunctionAndDisconnectDelayed is called, so the
                // ticks that remain before the disconnect carry it.
                updateCurrent(currentMessage)
                stopFunctionAndDisconnectDelayed()
            }
            SideEffect.STOP_DRIVE_AND_DRIVE_ACTIVATION -> {

                logger.debug("sideEffectTriggered(${status.sideEffect}) => isEngineStartRequested = false [CheckInvalidTouches]")
                val currentMessage = currentP2CHighPrioMessageMEB.copy(
                    userCommandStatus = UserCommandStatusMEB.STOP,
                    isEngineStartRequested = false
                )
                updateCurrent(currentMessage)
            }
            SideEffect.STOP_CLOSING_WINDOWS -> {
                // The clearing message is sent only when a close command is actually active, so a
                // redundant normal-prio message is avoided.
                if (messages.latestSentP2CNormalPrio.isWindowCommandCloseActive) {
                    val newMessage = messages.latestSentP2CNormalPrio.copy(
                        isWindowCommandCloseActive = false,
                    )
                    updateAndSend(newMessage)
                }
            }
            SideEffect.INTERNAL_DRIVE_ACTIVATION_THRESHOLD_REACHED -> {
                // The engine start request and the threshold flag are set only without an active
                // multi touch; the readiness update right after uses the new flag.
                if (!shouldBlockSendingDueToMultiTouch) {
                    logger.debug("sideEffectTriggered(${status.sideEffect}) => isEngineStartRequested = true [CheckInvalidTouches]")
                    val currentMessage = currentP2CHighPrioMessageMEB.copy(isEngineStartRequested = true)
                    updateCurrent(currentMessage)
                    // The flag is cleared again by resetMessages.
                    isEngineStartThresholdReached = true
                    updateReadinessForMDK()
                } else {
                    logger.warn("sideEffectTriggered(${status.sideEffect}) => isEngineStartRequested could not be set due to MultiTouchDetected [CheckInvalidTouches]")
                }
            }

            // Disconnects with NoError through the base class.
            SideEffect.DISCONNECT -> disconnect(ConnectionErrorStatus.NoError)
            SideEffect.INTERNAL_TOUCH_DIAGNOSIS_TIMEOUT -> {
                // The timeout goes into the car data, so the setter forwards it to the delegate
                // and recomputes readiness.
                latestCarDataMEB = latestCarDataMEB.copy(internalTimeout = InternalTimeout.InternalTouchDiagnosisDidTimeout)
            }
        }
    }

    override fun safetyInstructionDidChange(status: AppStatus) {
        // Runs without calling the base class.
        delegate?.safetyInstructionChanged(status)

        // forward the latest car data to the delegate as well

        delegate?.carStatusChanged(latestCarDataMEB)
    }

    /**
     * Clears the sent and received history. The new empty car data goes through the setter, so the
     * delegate is notified and readiness recomputed when it differs from the old data.
     */
    override fun resetMessages() {
        latestAliveCounter.value = -1
        isEngineStartThresholdReached = false
        messages = MEBMessages()
        latestCarDataMEB = MEBCarData()
    }

    //endregion

    //region Ready For MDK

    override val highPrioInterval: Duration
        get() = highPrioIntervalValue

    /**
     * Only stores the flag; it takes effect at the next cyclic tick and only when blocking during
     * a full send window is enabled.
     */
    override fun onSendWindowIsFullChanged(isFull: Boolean) {
        isSendWindowFull = isFull
    }

    /**
     * Readiness is derived from the latest high-prio function status, the parking maneuver status
     * and whether the engine start threshold was reached, and the result is written to the base
     * class readyForMDK.
     */
    private fun updateReadinessForMDK() {
        val isReady = MEBMDKHelper.isParkingAllowed(
            latestCarDataMEB.highPrioMessage.functionStatus,
            latestCarDataMEB.parkingManeuverActiveStatus,
            isEngineStartThresholdReached
        )
        this.readyForMDK = isReady
    }

    //endregion

    //region Communication Helper

    private fun startCyclicP2CHighPrioMessageIfNotAlreadyStarted() {
        // The flag is set before the first send is scheduled, so a second call made before the
        // loop ticks still sees it as started.
        if (!isSendingCyclicMessagesActive) {
            logger.debug("startCyclicP2CHighPrioMessageIfNotAlreadyStarted() highPrioInterval: $highPrioInterval")
            isSendingCyclicMessagesActive = true
            sendDelayedP2CHighPrioMessage(shouldSendImmediately = true)
        } else {
            logger.warn("High prio cyclic sending is already started.")
        }
    }

    //endregion
}
