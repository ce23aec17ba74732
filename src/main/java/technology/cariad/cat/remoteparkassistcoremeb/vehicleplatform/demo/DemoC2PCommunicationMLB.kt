/*
 * Simulates the car side of a parking-assist link for demos, with no real vehicle. Outgoing P2C
 * frames passed to sendData are parsed by address and answered with synthetic C2P messages
 * delivered to the C2PListening callback. All state changes run as work items on the RPA thread
 * through dispatchToDemoThread, while deliveries to the listener go out on the IO thread. A static
 * info request starts a session: it sends a static info response, seeds the high priority message,
 * starts its cyclic resend and sends the first maneuver message. Later high priority messages step
 * the function status through touch diagnosis, engine start, optional scenario selection and
 * driving, and connect or disconnect reset that shared state.
 */
package technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.demo

import kotlin.time.Duration
import kotlin.time.Duration.Companion.milliseconds
import kotlin.time.Duration.Companion.seconds
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import technology.cariad.cat.remoteparkassistcoremeb.core.common.connection.C2PListening
import technology.cariad.cat.remoteparkassistcoremeb.core.common.connection.ConnectionStatus
import technology.cariad.cat.remoteparkassistcoremeb.core.common.connection.P2CCommunicating
import technology.cariad.cat.remoteparkassistcoremeb.core.common.data.DebugConfig
import technology.cariad.cat.remoteparkassistcoremeb.core.common.data.DemoMode
import technology.cariad.cat.remoteparkassistcoremeb.core.common.data.PiloPaVersion
import technology.cariad.cat.remoteparkassistcoremeb.core.common.lifecycle.Dispatcher
import technology.cariad.cat.remoteparkassistcoremeb.core.common.lifecycle.dispatchToIOThreadWithDelay
import technology.cariad.cat.remoteparkassistcoremeb.core.common.lifecycle.dispatchToRPAThreadWithDelay
import technology.cariad.cat.remoteparkassistcoremeb.core.common.logger.Logger
import technology.cariad.cat.remoteparkassistcoremeb.messages.C2PMessage
import technology.cariad.cat.remoteparkassistcoremeb.messages.FunctionRequestStatus
import technology.cariad.cat.remoteparkassistcoremeb.messages.P2CStaticInfoRequestMessage
import technology.cariad.cat.remoteparkassistcoremeb.messages.mlb.C2PHighPrioMessageMLB
import technology.cariad.cat.remoteparkassistcoremeb.messages.mlb.C2PNormalPrioManeuverInfoMessageMLB
import technology.cariad.cat.remoteparkassistcoremeb.messages.mlb.C2PStaticInfoResponseMessageMLB
import technology.cariad.cat.remoteparkassistcoremeb.messages.mlb.FunctionResponseStatusMLB
import technology.cariad.cat.remoteparkassistcoremeb.messages.mlb.FunctionStatusMLB
import technology.cariad.cat.remoteparkassistcoremeb.messages.mlb.KeyStatusMLB
import technology.cariad.cat.remoteparkassistcoremeb.messages.mlb.P2CHighPrioMessageMLB
import technology.cariad.cat.remoteparkassistcoremeb.messages.mlb.P2CNormalPrioMessageMLB
import technology.cariad.cat.remoteparkassistcoremeb.messages.mlb.ParkingDirectionStatusMLB
import technology.cariad.cat.remoteparkassistcoremeb.messages.mlb.ParkingManeuverStatusMLB
import technology.cariad.cat.remoteparkassistcoremeb.messages.mlb.ParkingScenarioStatusMLB
import technology.cariad.cat.remoteparkassistcoremeb.messages.mlb.ParkingSideStatusMLB
import technology.cariad.cat.remoteparkassistcoremeb.messages.mlb.TouchDiagnosisResponseStatusMLB
import technology.cariad.cat.remoteparkassistcoremeb.messages.mlb.UserCommandStatusMLB
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.mlb.data.MLBConfiguration

/**
 * Implements P2CCommunicating so the rest of the stack can talk to it as if to a car; every reply
 * reaches the stack only through c2pListening.
 */
internal class DemoC2PCommunicationMLB(
    private val c2pListening: C2PListening,
    private val dispatcher: Dispatcher,
    private val logger: Logger,
    private val debugConfig: DebugConfig,
) : P2CCommunicating {
    // region Private Attributes
    private var isInitScenarioAlreadySent: Boolean = false

    /**
     * Set once the phone reports ACTION_STARTED during touch diagnosis, so that a following
     * ACTION_NOT_STARTED or INIT can be read as the end of that action.
     */
    private var isTouchDiagnosisActionStarted: Boolean = false

    private var sendingCyclicMessages: Boolean = false

    /**
     * Serves both as the resend period of the cyclic high priority message and as the delay before
     * each incoming high or normal priority message is handled; a debug value such as 100 becomes
     * 100 ms, otherwise the MLBConfiguration default applies.
     */
    private val highPrioInterval = debugConfig.customHighPrioIntervalInMilliseconds?.toDuration(DurationUnit.MILLISECONDS) ?: MLBConfiguration.sendInterval

    /**
     * Current state of the simulated car; each step replaces it with a copy, and the cyclic sender
     * transmits whatever value it holds when its timer fires.
     */
    private var c2pHighPrioMessage: C2PHighPrioMessageMLB = C2PHighPrioMessageMLB()

    /**
     * Last maneuver message sent; sendNormalPrioManeuverMessage compares new values against it to
     * suppress duplicates.
     */
    private var c2PNormalPrioManeuverMessage: C2PNormalPrioManeuverInfoMessageMLB = C2PNormalPrioManeuverInfoMessageMLB()

    /**
     * Fixed 30 ms, used only to time the clearing of the touch diagnosis request, independent of
     * highPrioInterval.
     */
    private val highPrioMessageSendInterval = 30.milliseconds

    // endregion

    // region Private Functions

    private fun reactTo(message: P2CHighPrioMessageMLB) {
        // Checks run in order, so CUSTOM_FINISH wins in any state; otherwise the current function
        // status picks the handler.
        if (message.userCommandStatus == UserCommandStatusMLB.CUSTOM_FINISH) {
            // One second later the status becomes FINISHED, which none of the branches below
            // match, so later messages change nothing until a reset.
            dispatchToDemoThread(1.seconds) {
                c2pHighPrioMessage =
                    c2pHighPrioMessage.copy(functionStatus = FunctionStatusMLB.FINISHED)
            }
        } else if (c2pHighPrioMessage.functionStatus == FunctionStatusMLB.STARTING_UP) {
            reactToTouchDiagnosis(message = message)
        } else if (c2pHighPrioMessage.functionStatus == FunctionStatusMLB.ENGINE_READY_TO_START) {
            reactToEngineStart(message = message)
        } else if (c2pHighPrioMessage.functionStatus == FunctionStatusMLB.READY_TO_START && debugConfig.demoModeWithoutP2CCommunication == DemoMode.MLB_PARKING_OUT && !isInitScenarioAlreadySent) {
            // In the parking-out demo the first message seen at READY_TO_START sets the scenario
            // instead of driving; the flag sends later messages on to reactToDrive.
            reactToScenarioSelection()
        } else if (setOf(
                FunctionStatusMLB.READY_TO_START,
                FunctionStatusMLB.IN_PROGRESS,
                FunctionStatusMLB.PAUSED
            ).contains(c2pHighPrioMessage.functionStatus)
        ) {
            reactToDrive(message = message, functionStatus = c2pHighPrioMessage.functionStatus)
        }
    }

    /**
     * Echoes the side, scenario and direction the phone requested back into the maneuver message,
     * which is sent only if this changes it.
     */
    private fun reactTo(message: P2CNormalPrioMessageMLB) {
        sendNormalPrioManeuverMessage(
            c2PNormalPrioManeuverMessage.copy(
                parkingSideStatus = message.parkingSideStatus,
                parkingScenarioStatus = message.parkingScenarioStatus,
                parkingDirectionStatus = message.parkingDirectionStatus
            )
        )
    }

    /**
     * A non-null delay goes through dispatchToRPAThreadWithDelay; only when no work item comes
     * back, which is always the case for a null delay, is the function dispatched to the RPA
     * thread at once.
     */
    private fun dispatchToDemoThread(delay: Duration? = null, function: () -> Unit) {
        val delayedWorkItem =
            delay?.let { dispatcher.dispatchToRPAThread(it, function) }

        if (delayedWorkItem == null) {
            dispatcher.dispatchToRPAThread {
                function()
            }
        }
    }

    /**
     * STOP pauses a running maneuver, DRIVE_1 starts or resumes from READY_TO_START or PAUSED, and
     * DRIVE_2 sets IN_PROGRESS from any of the three states; other commands leave the status
     * unchanged.
     */
    private fun reactToDrive(message: P2CHighPrioMessageMLB, functionStatus: FunctionStatusMLB) {
        when {
            functionStatus == FunctionStatusMLB.IN_PROGRESS
                    && message.userCommandStatus == UserCommandStatusMLB.STOP -> {
                c2pHighPrioMessage = c2pHighPrioMessage.copy(functionStatus = FunctionStatusMLB.PAUSED)
            }
            (functionStatus == FunctionStatusMLB.READY_TO_START || functionStatus == FunctionStatusMLB.PAUSED)
                    && message.userCommandStatus == UserCommandStatusMLB.DRIVE_1 -> {
                c2pHighPrioMessage =
                    c2pHighPrioMessage.copy(functionStatus = FunctionStatusMLB.IN_PROGRESS)
            }
            message.userCommandStatus == UserCommandStatusMLB.DRIVE_2 -> {
                c2pHighPrioMessage =
                    c2pHighPrioMessage.copy(functionStatus = FunctionStatusMLB.IN_PROGRESS)
            }
        }
    }

    /**
     * Two seconds after the phone requests engine start, the status moves to READY_TO_START; each
     * repeated request in that window schedules the same change again, which applies only while
     * the status is still ENGINE_READY_TO_START.
     */
    private fun reactToEngineStart(message: P2CHighPrioMessageMLB) {
        if (message.isEngineStartRequested) {
            dispatchToDemoThread(2.seconds) {
                if (c2pHighPrioMessage.functionStatus == FunctionStatusMLB.ENGINE_READY_TO_START) {
                    c2pHighPrioMessage =
                        c2pHighPrioMessage.copy(functionStatus = FunctionStatusMLB.READY_TO_START)
                }
            }
        }
    }

    /**
     * Fixes the parking-out scenario to left, parallel, direction INIT, and marks it sent so this
     * branch runs only once per session.
     */
    private fun reactToScenarioSelection() {
        sendNormalPrioManeuverMessage(
            c2PNormalPrioManeuverMessage.copy(
                parkingSideStatus = ParkingSideStatusMLB.LEFT,
                parkingScenarioStatus = ParkingScenarioStatusMLB.PARALLEL,
                parkingDirectionStatus = ParkingDirectionStatusMLB.INIT
            )
        )

        isInitScenarioAlreadySent = true
    }

    /**
     * Only a START request moves the status to STARTING_UP and asks for touch diagnosis; any other
     * request keeps the current status but still marks the key in range and starts cyclic sending.
     */
    private fun reactToStaticInfoRequest(message: P2CStaticInfoRequestMessage) {

        // Send static info response
        val currentVersion = PiloPaVersion.latestVersion
        send(
            C2PStaticInfoResponseMessageMLB(
                majorVersion = currentVersion.major.toUByte(),
                minorVersion = currentVersion.minor.toUByte(),
                patchVersion = 0u,
                functionResponseStatus = FunctionResponseStatusMLB.RUNNING
            )
        )

        // Send High Prio Message
        c2pHighPrioMessage = c2pHighPrioMessage.copy(
            functionStatus = if (message.functionRequestStatus == FunctionRequestStatus.START) { FunctionStatusMLB.STARTING_UP } else c2pHighPrioMessage.functionStatus,
            keyStatus = KeyStatusMLB.KEY_IN_RANGE,
            isTouchDiagnosisRequest = message.functionRequestStatus == FunctionRequestStatus.START
        )
        val isCyclicSendingRunning = sendingCyclicMessages
        sendingCyclicMessages = true


        // Starts the self-rescheduling loop that sends c2pHighPrioMessage every highPrioInterval.
        if (!isCyclicSendingRunning) sendDelayedC2PHighPrioCyclicMessage()

        // Send Normal Prio Message
        c2PNormalPrioManeuverMessage = c2PNormalPrioManeuverMessage.copy(
            parkingManeuverStatus = debugConfig.demoModeWithoutP2CCommunication.toParkingManeuverState()
        )
        // Sent directly, without the duplicate check that later maneuver updates go through.
        send(c2PNormalPrioManeuverMessage)
    }

    private fun reactToTouchDiagnosis(message: P2CHighPrioMessageMLB) {
        // ACTION_STARTED arms the flag, INIT disarms it without further effect, and
        // ACTION_NOT_STARTED after arming completes the check and schedules the status changes.
        if (isTouchDiagnosisActionStarted && message.touchDiagnosisResponseStatus == TouchDiagnosisResponseStatusMLB.INIT) {
            // End Touch Diagnosis
            isTouchDiagnosisActionStarted = false
        } else if (!isTouchDiagnosisActionStarted && message.touchDiagnosisResponseStatus == TouchDiagnosisResponseStatusMLB.ACTION_STARTED) {
            // Start Touch Diagnosis
            isTouchDiagnosisActionStarted = true
        } else if (isTouchDiagnosisActionStarted && message.touchDiagnosisResponseStatus == TouchDiagnosisResponseStatusMLB.ACTION_NOT_STARTED) {
            isTouchDiagnosisActionStarted = false
            // Clears the request after two send intervals (60 ms), then at 1000 ms moves to
            // ENGINE_READY_TO_START so that later messages reach reactToEngineStart.
            dispatchToDemoThread((highPrioMessageSendInterval * 2)) {
                c2pHighPrioMessage =
                    c2pHighPrioMessage.copy(isTouchDiagnosisRequest = false)
            }
            dispatchToDemoThread(1000.milliseconds) {
                c2pHighPrioMessage =
                    c2pHighPrioMessage.copy(functionStatus = FunctionStatusMLB.ENGINE_READY_TO_START)
            }
        }
    }

    // Reset values
    private fun resetCommunication() {
        // The maneuver message is not reset, so after a reconnect an identical maneuver update is
        // still suppressed as a duplicate.
        c2pHighPrioMessage = C2PHighPrioMessageMLB()
        isTouchDiagnosisActionStarted = false
        sendingCyclicMessages = false
        isInitScenarioAlreadySent = false
    }

    private fun send(message: C2PMessage) {
        // Serializes on the IO thread and passes the bytes, with address, priority and queuing
        // flag from the message definition, to the listener as if received from the car.
        logger.info("send($message)")
        dispatcher.dispatchToIOThread {
            c2pListening.receivedMessageFromCar(
                message.toBytes(),
                message.definition.address,
                message.definition.priority,
                message.definition.requiresQueuing
            )
        }
    }

    /**
     * Reschedules itself after every send, so once started it keeps sending every
     * highPrioInterval until sendingCyclicMessages is cleared; the message is read when the timer
     * fires, so each send reflects the latest state.
     */
    private fun sendDelayedC2PHighPrioCyclicMessage() {
        dispatchToDemoThread(highPrioInterval) {
            if (sendingCyclicMessages) {
                send(c2pHighPrioMessage)
                sendDelayedC2PHighPrioCyclicMessage()
            }
        }
    }

    private fun sendNormalPrioManeuverMessage(newC2PNormalPrioManeuverMessage: C2PNormalPrioManeuverInfoMessageMLB) {
        // Uses structural equality of the data class, so a message equal to the last one sent is
        // dropped.
        if (newC2PNormalPrioManeuverMessage != c2PNormalPrioManeuverMessage) {
            c2PNormalPrioManeuverMessage = newC2PNormalPrioManeuverMessage
            send(newC2PNormalPrioManeuverMessage)
        }
    }

    /**
     * The when is exhaustive over DemoMode and maps the MEB and MLB variants alike.
     */
    private fun DemoMode.toParkingManeuverState(): ParkingManeuverStatusMLB {
        return when (this) {
            DemoMode.INACTIVE -> ParkingManeuverStatusMLB.INIT
            DemoMode.MEB_PARKING_IN,
            DemoMode.MLB_PARKING_IN -> ParkingManeuverStatusMLB.PARKING
            DemoMode.MEB_PARKING_OUT,
            DemoMode.MLB_PARKING_OUT -> ParkingManeuverStatusMLB.PULLOUT
        }
    }

    // endregion

    // region Public Functions
    override fun connect() {
        // Resets state on the demo thread, then reports CONNECTING at 500 ms and CONNECTED at 1 s
        // on the IO thread, both timed from that reset.
        dispatchToDemoThread {
            resetCommunication()
            dispatcher.dispatchToIOThread(500.milliseconds) {
                c2pListening.carChangedConnectionStatus(ConnectionStatus.CONNECTING)
            }
            dispatcher.dispatchToIOThread(1.seconds) {
                c2pListening.carChangedConnectionStatus(ConnectionStatus.CONNECTED)
            }
        }
    }

    override fun disconnect() {
        dispatchToDemoThread {
            // The reset runs on the demo thread one second later, after DISCONNECTED is reported, so
            // messages handled within that second still see the old state.
            dispatcher.dispatchToIOThread(1.seconds) {
                c2pListening.carChangedConnectionStatus(ConnectionStatus.DISCONNECTED)
                dispatchToDemoThread {
                    resetCommunication()
                }
            }
        }
    }

    override fun sendData(
        payload: ByteArray,
        address: Long,
        priority: Byte,
        requiresQueuing: Boolean,
    ) {
        // Hops to the demo thread first so the address check and the scheduling both happen there.
        dispatchToDemoThread {
            // Unknown addresses are ignored; a static info request is handled after 500 ms, high
            // and normal priority messages after highPrioInterval, and payloads for which create
            // returns null are dropped.
            if (address == P2CStaticInfoRequestMessage.address) {
                dispatchToDemoThread(500.milliseconds) {
                    P2CStaticInfoRequestMessage.create(payload)?.let {
                        reactToStaticInfoRequest(message = it)
                    }
                }
            } else if (address == P2CHighPrioMessageMLB.address) {
                dispatchToDemoThread(highPrioInterval) {
                    val highPrioMessage = P2CHighPrioMessageMLB.create(payload)
                    highPrioMessage?.let {
                        reactTo(message = it)
                    }
                }
            } else if (address == P2CNormalPrioMessageMLB.address) {
                dispatchToDemoThread(highPrioInterval) {
                    val normalPrioMessage = P2CNormalPrioMessageMLB.create(payload)
                    normalPrioMessage?.let {
                        reactTo(message = it)
                    }
                }
            }
        }
    }
    // endregion
}
