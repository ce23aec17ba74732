/*
 * Simulates the vehicle end of the remote parking link for demo mode. Data from the phone arrives
 * through sendData, is decoded by address and, after a delay, is fed to a small state machine that
 * answers with vehicle messages through send. The two vehicle messages sent last are kept as
 * state, and every answer is a copy of one of them with a few fields changed, so each reply builds
 * on the one before it. The high-priority path moves functionStatus from STARTING_UP through touch
 * diagnosis, engine start and READY_TO_START to IN_PROGRESS, PAUSED or FINISHED. connect resets
 * this state and reports connection status changes, while disconnect reports DISCONNECTED and then
 * resets again.
 */
package technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.demo

import kotlin.time.Duration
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
import technology.cariad.cat.remoteparkassistcoremeb.messages.meb.C2PHighPrioMessageMEB
import technology.cariad.cat.remoteparkassistcoremeb.messages.meb.C2PNormalPrioManeuverInfoMessageMEB
import technology.cariad.cat.remoteparkassistcoremeb.messages.meb.C2PStaticInfoResponseMessageMEB
import technology.cariad.cat.remoteparkassistcoremeb.messages.meb.FunctionAvailabilityStatusMEB
import technology.cariad.cat.remoteparkassistcoremeb.messages.meb.FunctionResponseStatusMEB
import technology.cariad.cat.remoteparkassistcoremeb.messages.meb.FunctionStatusMEB
import technology.cariad.cat.remoteparkassistcoremeb.messages.meb.KeyStatusMEB
import technology.cariad.cat.remoteparkassistcoremeb.messages.meb.P2CHighPrioMessageMEB
import technology.cariad.cat.remoteparkassistcoremeb.messages.meb.P2CNormalPrioMessageMEB
import technology.cariad.cat.remoteparkassistcoremeb.messages.meb.ParkingDirectionActiveStatusMEB
import technology.cariad.cat.remoteparkassistcoremeb.messages.meb.ParkingManeuverActiveStatusMEB
import technology.cariad.cat.remoteparkassistcoremeb.messages.meb.ParkingScenarioActiveStatusMEB
import technology.cariad.cat.remoteparkassistcoremeb.messages.meb.ParkingSideActiveStatusMEB
import technology.cariad.cat.remoteparkassistcoremeb.messages.meb.TouchDiagnosisResponseStatusMEB
import technology.cariad.cat.remoteparkassistcoremeb.messages.meb.UserCommandStatusMEB
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.meb.data.MEBConfiguration

/**
 * Simulates the car side of the communication in demo mode by answering the phone's messages with state changes.
 */
class DemoC2PCommunicationMEB(
    private val c2pListening: C2PListening,
    private val dispatcher: Dispatcher,
    private val logger: Logger,
    private val debugConfig: DebugConfig,
) : P2CCommunicating {

    /**
     * Set when the phone reports ACTION_STARTED. Together with isTouchDiagnosisFinished, it lets
     * only the first later ACTION_NOT_STARTED finish the diagnosis, once. INIT and
     * resetCommunication clear both flags.
     */
    private var isTouchDiagnosisActionStarted = false
    private var isTouchDiagnosisFinished = false
    /**
     * Limits the parking-out scenario preset to one send per session; only resetCommunication
     * clears it.
     */
    private var isInitScenarioAlreadySent = false

    /**
     * Delay used before handling high and normal priority input and before the touch diagnosis
     * follow-ups. A custom value of 50 gives 50 ms; without one, the configured fallback duration
     * is used.
     */
    private val highPrioInterval = debugConfig.customHighPrioIntervalInMilliseconds?.toDuration(DurationUnit.MILLISECONDS)
        ?: MEBConfiguration.thirtyMillisFallbackDuration

    /**
     * Last high-priority message sent to the phone. send overwrites it, and every state check in
     * reactTo reads its functionStatus. resetCommunication replaces it with a fresh default
     * message.
     */
    private var c2pHighPrioMessage = C2PHighPrioMessageMEB()
    /**
     * Last maneuver info message sent. It keeps its value across resetCommunication.
     */
    private var c2PNormalPrioManeuverMessage = C2PNormalPrioManeuverInfoMessageMEB()

    /**
     * The checks run in a fixed order and at most one branch acts. A CUSTOM_FINISH command wins in
     * any state; after that, the current functionStatus picks the handler. Messages that arrive in
     * any other state, such as FINISHED, send nothing.
     */
    private fun reactTo(message: P2CHighPrioMessageMEB) {
        if (message.userCommandStatus == UserCommandStatusMEB.CUSTOM_FINISH) { // Will NOT change the state but trigger async a "standard" state change to finished.
            // The copy is made when the delayed block runs, so FINISHED is applied on top of
            // whatever was sent during that second.
            dispatchToDemoThread(1.seconds) {
                send(c2pHighPrioMessage.copy(
                    functionStatus = FunctionStatusMEB.FINISHED
                ))
            }
            return
        }

        if (c2pHighPrioMessage.functionStatus == FunctionStatusMEB.STARTING_UP) {
            reactToTouchDiagnosis(message.touchDiagnosisResponseStatus)
            return
        }

        if (setOf(
                FunctionStatusMEB.ENGINE_READY_TO_START,
                FunctionStatusMEB.ENGINE_START_REQUESTED
            ).contains(c2pHighPrioMessage.functionStatus)
        ) {
            reactToEngineStart(message.isEngineStartRequested)
            return
        }

        // This must come before the drive check. In parking-out demo, the first message at
        // READY_TO_START only presets the scenario, and drive commands are handled from the next
        // message on.
        if (c2pHighPrioMessage.functionStatus == FunctionStatusMEB.READY_TO_START && debugConfig.demoModeWithoutP2CCommunication.toFunctionAvailabilityState() == FunctionAvailabilityStatusMEB.PARKING_OUT && !isInitScenarioAlreadySent) {
            reactToScenarioSelection()
            return
        }

        if (setOf(
                FunctionStatusMEB.READY_TO_START,
                FunctionStatusMEB.IN_PROGRESS,
                FunctionStatusMEB.PAUSED
            ).contains(c2pHighPrioMessage.functionStatus)
        ) {
            reactToDrive(
                message.userCommandStatus,
                c2pHighPrioMessage.functionStatus
            )
            return
        }
    }
    /**
     * Copies the phone's side, scenario and direction choices into the maneuver message and sends
     * it only when something changed, so repeated identical input produces no traffic.
     */
    private fun reactTo(message: P2CNormalPrioMessageMEB) {
        val newMessage = c2PNormalPrioManeuverMessage.copy(
            parkingSideActiveStatus = message.parkingSideActiveStatus,
            parkingScenarioActiveStatus = message.parkingScenarioActiveStatus,
            parkingDirectionActiveStatus = message.parkingDirectionActiveStatus,
        )
        if (newMessage != c2PNormalPrioManeuverMessage) {
            send(newMessage)
        }
    }

    /**
     * Delays count from when the demo-thread block runs: CONNECTING is reported about 500 ms later
     * and CONNECTED about 1 s later, both on the IO thread.
     */
    override fun connect() {
        dispatchToDemoThread {
            resetCommunication()
            dispatcher.dispatchToIOThread(500.toDuration(DurationUnit.MILLISECONDS)) {
                c2pListening.carChangedConnectionStatus(ConnectionStatus.CONNECTING)
            }
            dispatcher.dispatchToIOThread(1.seconds) {
                c2pListening.carChangedConnectionStatus(ConnectionStatus.CONNECTED)
            }
        }
    }

    override fun disconnect() {
        dispatchToDemoThread {
            // The state is reset only after DISCONNECTED has been reported, back on the demo
            // thread.
            dispatcher.dispatchToIOThread(1.seconds ) {
                c2pListening.carChangedConnectionStatus(ConnectionStatus.DISCONNECTED)
                dispatchToDemoThread {
                    resetCommunication()
                }
            }
        }
    }

    /**
     * Without a delay, the block is dispatched at once. With a delay, it goes through
     * dispatchToRPAThreadWithDelay; if that returns null, the block is dispatched without the
     * delay rather than being skipped.
     */
    private fun dispatchToDemoThread(delay: Duration? = null, block: () -> Unit) {
        if(delay == null) {
            dispatcher.dispatchToRPAThread(0, block)
            return
        }

        if(dispatcher.dispatchToRPAThread(delay, block) == null) {
            dispatcher.dispatchToRPAThread(0, block)
        }
    }
    /**
     * STOP while IN_PROGRESS pauses, and DRIVE_1 or DRIVE_2 while READY_TO_START or PAUSED moves
     * to IN_PROGRESS. Other combinations send nothing, for example STOP while PAUSED or a drive
     * command while IN_PROGRESS.
     */
    private fun reactToDrive(
        userCommandStatus: UserCommandStatusMEB,
        functionStatus: FunctionStatusMEB
    ) {
        if (functionStatus == FunctionStatusMEB.IN_PROGRESS && userCommandStatus == UserCommandStatusMEB.STOP) {
            send(
                c2pHighPrioMessage.copy(
                    functionStatus = FunctionStatusMEB.PAUSED
                )
            )
            return
        }

        if (setOf(
                FunctionStatusMEB.READY_TO_START,
                FunctionStatusMEB.PAUSED
            ).contains(functionStatus) && setOf(
                UserCommandStatusMEB.DRIVE_1,
                UserCommandStatusMEB.DRIVE_2
            ).contains(userCommandStatus)
        ) {
            send(
                c2pHighPrioMessage.copy(
                    functionStatus = FunctionStatusMEB.IN_PROGRESS,
                )
            )
            return
        }
    }

    /**
     * While the phone keeps requesting engine start, each message re-sends ENGINE_START_REQUESTED.
     * Once the request flag is false in that state, READY_TO_START follows two seconds later. A
     * false flag in ENGINE_READY_TO_START sends nothing.
     */
    private fun reactToEngineStart(isEngineStartRequested: Boolean) {
        if (isEngineStartRequested) {
            send(
                c2pHighPrioMessage.copy(
                    functionStatus = FunctionStatusMEB.ENGINE_START_REQUESTED,
                )
            )
            return
        }

        if (c2pHighPrioMessage.functionStatus == FunctionStatusMEB.ENGINE_START_REQUESTED) {
            // Completes the simulated engine start after a delay.
            dispatchToDemoThread(2.seconds) {
                if (c2pHighPrioMessage.functionStatus == FunctionStatusMEB.ENGINE_START_REQUESTED) {
                    send(
                        c2pHighPrioMessage.copy(
                            functionStatus = FunctionStatusMEB.READY_TO_START,
                        )
                    )
                }
            }
        }
    }

    /**
     * Presets the maneuver to left, parallel and INIT direction, then sets the flag so that later
     * messages at READY_TO_START reach reactToDrive instead.
     */
    private fun reactToScenarioSelection() {
        send(
            c2PNormalPrioManeuverMessage.copy(
                parkingSideActiveStatus = ParkingSideActiveStatusMEB.LEFT,
                parkingDirectionActiveStatus = ParkingDirectionActiveStatusMEB.INIT,
                parkingScenarioActiveStatus = ParkingScenarioActiveStatusMEB.PARALLEL,
            )
        )
        isInitScenarioAlreadySent = true
    }
    /**
     * Answers at once with the version and an availability derived from the demo mode. One
     * high-priority interval later, it sends the high-priority and maneuver messages. A START
     * request moves functionStatus to STARTING_UP and asks for touch diagnosis; any other request
     * keeps the current status and clears the touch diagnosis request. Both cases report the key
     * as in range.
     */
    private fun reactToStaticInfoRequest(functionRequestStatus: FunctionRequestStatus) {
        val version = PiloPaVersion.latestVersion
        val newMessage = C2PStaticInfoResponseMessageMEB(
            majorVersion = version.major.toUByte(),
            minorVersion = version.minor.toUByte(),
            patchVersion = 0.toUByte(),
            functionResponseStatus = FunctionResponseStatusMEB.RUNNING,
            functionAvailabilityStatus = debugConfig.demoModeWithoutP2CCommunication.toFunctionAvailabilityState(),
        )
        send( newMessage )

        dispatchToDemoThread(highPrioInterval){
            send(
                c2pHighPrioMessage.copy(
                    functionStatus = when (functionRequestStatus) {
                        FunctionRequestStatus.START -> FunctionStatusMEB.STARTING_UP
                        else -> c2pHighPrioMessage.functionStatus // Send current value
                    },
                    isTouchDiagnosisRequest = functionRequestStatus == FunctionRequestStatus.START,
                    keyStatus = KeyStatusMEB.KEY_IN_RANGE,
                )
            )
            send(
                c2PNormalPrioManeuverMessage.copy(
                    parkingManeuverActiveStatus = debugConfig.demoModeWithoutP2CCommunication.toParkingManeuverActiveState(),
                )
            )
        }
    }

    /**
     * Runs the touch diagnosis handshake while functionStatus is STARTING_UP. INIT restarts it and
     * requests diagnosis, ACTION_STARTED marks the user action, and the first ACTION_NOT_STARTED
     * after that completes it.
     */
    private fun reactToTouchDiagnosis(touchDiagnosisResponseStatus: TouchDiagnosisResponseStatusMEB) {

        when (touchDiagnosisResponseStatus) {
            TouchDiagnosisResponseStatusMEB.INIT -> {
                isTouchDiagnosisActionStarted = false
                isTouchDiagnosisFinished = false
                send(
                    c2pHighPrioMessage.copy(
                        isTouchDiagnosisRequest = true
                    )
                )
                return
            }
            TouchDiagnosisResponseStatusMEB.ACTION_STARTED -> {
                isTouchDiagnosisActionStarted = true
                return
            }
            TouchDiagnosisResponseStatusMEB.ACTION_NOT_STARTED -> {
                // The finished flag makes later ACTION_NOT_STARTED reports do nothing until INIT
                // or a reset starts a new round. A report with no ACTION_STARTED before it is
                // ignored as well.
                if (isTouchDiagnosisActionStarted && isTouchDiagnosisFinished.not()) {
                    isTouchDiagnosisActionStarted = false
                    isTouchDiagnosisFinished = true
                    // With a 50 ms interval, the diagnosis request is cleared after 100 ms, before
                    // ENGINE_READY_TO_START goes out at 1 s. Because each copy is taken when its
                    // block runs, the later message keeps the cleared flag.
                    dispatchToDemoThread(highPrioInterval * 2){
                        send(
                            c2pHighPrioMessage.copy(
                                isTouchDiagnosisRequest = false
                            )
                        )
                    }
                    dispatchToDemoThread(1.seconds){
                        send(c2pHighPrioMessage.copy(
                            functionStatus = FunctionStatusMEB.ENGINE_READY_TO_START,
                        ))
                    }
                }
                return
            }
            TouchDiagnosisResponseStatusMEB.CAR_WAKEUP -> {
                // CAR_WAKEUP is not part of the simulated flow, so it is only logged.
                logger.warn("reactToTouchDiagnosis($touchDiagnosisResponseStatus) unexpected TouchDiagnosisResponse!")
                return
            }
        }
    }

    /**
     * Returns the high-priority state to its defaults and clears all handshake flags so a new
     * session starts from the beginning; connect calls it first, and disconnect calls it last.
     */
    private fun resetCommunication() {
        c2pHighPrioMessage = C2PHighPrioMessageMEB()
        isTouchDiagnosisActionStarted = false
        isTouchDiagnosisFinished = false
        isInitScenarioAlreadySent = false
    }

    /**
     * Stores the message as the current state before it is delivered, so any reply built
     * afterwards copies it. Other message types, such as the static info response, are delivered
     * without being stored.
     */
    private fun send(message: C2PMessage) {
        when(message) {
            is C2PHighPrioMessageMEB -> c2pHighPrioMessage = message
            is C2PNormalPrioManeuverInfoMessageMEB -> c2PNormalPrioManeuverMessage = message
            else -> Unit
        }
        logger.info("send($message)")
        dispatcher.dispatchToRPAThread(0) {
            c2pListening.receivedMessageFromCar(
                message.toBytes(),
                message.definition.address,
                message.definition.priority,
                message.definition.requiresQueuing
            )
        }
    }

    /**
     * The MLB and MEB variants of each demo mode map to the same availability, and INACTIVE
     * reports the function as not available.
     */
    private fun DemoMode.toFunctionAvailabilityState(): FunctionAvailabilityStatusMEB = when(this) {
        DemoMode.INACTIVE -> FunctionAvailabilityStatusMEB.NOT_AVAILABLE
        DemoMode.MLB_PARKING_IN, DemoMode.MEB_PARKING_IN -> FunctionAvailabilityStatusMEB.PARKING_IN
        DemoMode.MLB_PARKING_OUT, DemoMode.MEB_PARKING_OUT -> FunctionAvailabilityStatusMEB.PARKING_OUT
    }

    /**
     * Maps the demo mode to the maneuver shown to the phone after a static info request; as above,
     * both variants of a mode give the same result.
     */
    private fun DemoMode.toParkingManeuverActiveState(): ParkingManeuverActiveStatusMEB = when(this) {
        DemoMode.INACTIVE -> ParkingManeuverActiveStatusMEB.INIT
        DemoMode.MLB_PARKING_IN, DemoMode.MEB_PARKING_IN -> ParkingManeuverActiveStatusMEB.PARKING_IN
        DemoMode.MLB_PARKING_OUT, DemoMode.MEB_PARKING_OUT -> ParkingManeuverActiveStatusMEB.PARKING_OUT
    }

    /**
     * Entry point for phone data. Work first moves to the demo thread, then the payload is decoded
     * by its address after a delay: 500 ms for static info requests and one high-priority interval
     * for the other two. Unknown addresses are dropped, and payloads that create cannot decode are
     * skipped by the null-safe let.
     */
    override fun sendData(
        payload: ByteArray,
        address: Long,
        priority: Byte,
        requiresQueuing: Boolean
    ) {
        dispatchToDemoThread {
            if (address == P2CStaticInfoRequestMessage.address) {
                dispatchToDemoThread(500.toDuration(DurationUnit.MILLISECONDS)) {
                    P2CStaticInfoRequestMessage.create(payload)?.let { actMessage ->
                        reactToStaticInfoRequest(actMessage.functionRequestStatus)
                    }
                }
            } else if (address == P2CHighPrioMessageMEB.address) {
                dispatchToDemoThread(highPrioInterval) {
                    P2CHighPrioMessageMEB.create(payload)?.let(::reactTo)
                }
            } else if (address == P2CNormalPrioMessageMEB.address) {
                dispatchToDemoThread(highPrioInterval) {
                    P2CNormalPrioMessageMEB.create(payload)?.let(::reactTo)
                }
            }
        }
    }
}
