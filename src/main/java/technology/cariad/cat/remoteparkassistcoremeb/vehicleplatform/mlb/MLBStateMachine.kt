/*
 * Turns messages received from an MLB vehicle into the screen state the app should show during
 * remote parking. Every input passes through processNewlyProvidedStateMachineInput. A sent
 * STOP_ENGINE action only sets a flag. A received MLBCarData message goes through
 * onMessageReceived into createScreenState, which reads the high-priority, maneuver-info,
 * trajectory and vehicle-data messages, fills in defaults for missing ones, and picks one state
 * type in a fixed order of checks. The flag set by the engine-stop action is what later decides
 * whether a finished maneuver counts as finished.
 */
package technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.mlb

import technology.cariad.cat.remoteparkassistcoremeb.core.common.signal.ParkingManeuverStatus
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.mlb.util.MLBConversion.toParkingManeuverStatus
import kotlin.reflect.KClass
import kotlin.time.Duration

import technology.cariad.cat.remoteparkassistcoremeb.core.common.data.InternalTimeout
import technology.cariad.cat.remoteparkassistcoremeb.core.common.data.PiloPaVersion
import technology.cariad.cat.remoteparkassistcoremeb.core.common.logger.Logger
import technology.cariad.cat.remoteparkassistcoremeb.core.common.signal.ParkingSideStatus
import technology.cariad.cat.remoteparkassistcoremeb.core.common.signal.ScenarioSelectionOption
import technology.cariad.cat.remoteparkassistcoremeb.core.common.signal.SideEffect
import technology.cariad.cat.remoteparkassistcoremeb.core.common.signal.UserAction
import technology.cariad.cat.remoteparkassistcoremeb.core.statemachine.StateMachine
import technology.cariad.cat.remoteparkassistcoremeb.core.statemachine.state.MessageReceivedInput
import technology.cariad.cat.remoteparkassistcoremeb.core.statemachine.state.MessageSentInput
import technology.cariad.cat.remoteparkassistcoremeb.core.statemachine.state.StateMachineDefinition
import technology.cariad.cat.remoteparkassistcoremeb.core.statemachine.state.StateMachineInput
import technology.cariad.cat.remoteparkassistcoremeb.core.statemachine.state.StateMachineState
import technology.cariad.cat.remoteparkassistcoremeb.core.statemachine.state.TimeElapsedInput
import technology.cariad.cat.remoteparkassistcoremeb.core.statemachine.util.userAction
import technology.cariad.cat.remoteparkassistcoremeb.messages.mlb.C2PHighPrioMessageExtendedMLB
import technology.cariad.cat.remoteparkassistcoremeb.messages.mlb.C2PNormalPrioManeuverInfoMessageMLB
import technology.cariad.cat.remoteparkassistcoremeb.messages.mlb.C2PNormalPrioTrajectoryInfoMLB
import technology.cariad.cat.remoteparkassistcoremeb.messages.mlb.C2PVehicleDataResponseMessageMLB
import technology.cariad.cat.remoteparkassistcoremeb.messages.mlb.FunctionStatusMLB
import technology.cariad.cat.remoteparkassistcoremeb.messages.mlb.GearStatusMLB
import technology.cariad.cat.remoteparkassistcoremeb.messages.mlb.KeyStatusMLB
import technology.cariad.cat.remoteparkassistcoremeb.messages.mlb.ObstacleStatusMLB
import technology.cariad.cat.remoteparkassistcoremeb.messages.mlb.ParkingManeuverStatusMLB
import technology.cariad.cat.remoteparkassistcoremeb.messages.mlb.ParkingManeuverStatusMLB.INIT
import technology.cariad.cat.remoteparkassistcoremeb.messages.mlb.ParkingManeuverStatusMLB.PARKING
import technology.cariad.cat.remoteparkassistcoremeb.messages.mlb.ParkingManeuverStatusMLB.PULLOUT
import technology.cariad.cat.remoteparkassistcoremeb.messages.mlb.ParkingReversibleStatusMLB
import technology.cariad.cat.remoteparkassistcoremeb.messages.mlb.StoppingReasonStatusExtendedMLB
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.mlb.data.MLBCarData
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.mlb.data.MLBConfiguration
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.mlb.data.MLBStateValues
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.mlb.screen.MLBScreenState
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.mlb.state.MLBDisconnectOption
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.mlb.state.MLBDriveActivationState
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.mlb.state.MLBDriveCorrectionState
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.mlb.state.MLBDriveState
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.mlb.state.MLBParkingFailedState
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.mlb.state.MLBParkingFinishedState
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.mlb.state.MLBParkingFinishedStateValues
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.mlb.state.MLBScenarioSelectionState
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.mlb.state.MLBTouchDiagnosisState
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.mlb.trajectory.MLBVehicleTrajectory
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.mlb.util.toParkingDirectionStatus
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.mlb.util.toParkingScenarioStatus
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.mlb.util.toParkingSideStatus
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.mlb.util.MLBConversion
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.mlb.util.getHighPrioMessage
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.mlb.util.getInternalTimeout
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.mlb.util.getNormalPrioManeuverInfoMessage
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.mlb.util.getPiloPaVersion
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.mlb.util.getTrajectoryInfoMessage
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.mlb.util.getVehicleDataResponseMessage

/**
 * The default initial state is an unfinished touch diagnosis built from MLBStateValues.getInitial().
 */
@Suppress("UtilityClassWithPublicConstructor")
class MLBStateMachine(
    initialState: MLBScreenState =
        MLBTouchDiagnosisState(MLBStateValues.getInitial(), isTouchDiagnosisRequestByCar = false)
) : StateMachine() {
    /**
     * Set by the first sent STOP_ENGINE action and passed to every later received message. Nothing
     * in this class resets it, but it is a public var, so outside code can.
     */
    var stopEngineRequested = false

    companion object {
        /**
         * One sample of each screen state, with initial values. The set is only used to collect
         * the state classes for the definition. The two finished-state entries differ only in
         * maneuver status (PARKING and PULLOUT), so both are kept as separate elements.
         */
        val screenStates: Set<MLBScreenState> =
            setOf(

                MLBTouchDiagnosisState(MLBStateValues.getInitial(), isTouchDiagnosisRequestByCar = false),
                MLBDriveActivationState(MLBStateValues.getInitial()),
                MLBScenarioSelectionState(MLBStateValues.getInitial()),
                MLBDriveState(MLBStateValues.getInitial()),
                MLBDriveCorrectionState(MLBStateValues.getInitial()),
                MLBParkingFinishedState(
                    MLBParkingFinishedStateValues.initial.copy(
                        parkingManeuverStatus = PARKING.toParkingManeuverStatus()
                    )
                ),
                MLBParkingFinishedState(
                    MLBParkingFinishedStateValues.initial.copy(
                        parkingManeuverStatus = PULLOUT.toParkingManeuverStatus()
                    )
                ),
                MLBParkingFailedState(disconnectOption = MLBDisconnectOption.DISCONNECT)
            )
    }

    /**
     * The tick period is taken from MLBConfiguration's default send interval.
     */
    override val tickInterval: Duration = MLBConfiguration.defaultSendInterval

    /**
     * Built once from the companion samples. The two finished samples share a class, so this set
     * has one entry fewer than screenStates.
     */
    private val screenStateClasses: Set<KClass<out StateMachineState>> = screenStates.map { it::class }.toSet()

    /**
     * Only these three input types are declared to the definition. The getter builds a new set on
     * each access.
     */
    private val inputTypes: Set<KClass<out StateMachineInput>>
        get() = setOf(
            MessageReceivedInput::class,
            MessageSentInput::class,
            TimeElapsedInput::class
        )

    /**
     * Connects this machine to the base StateMachine. Inputs go to
     * processNewlyProvidedStateMachineInput, and reaching a finished or failed parking state
     * counts as finished.
     */
    override val definition: StateMachineDefinition =
        StateMachineDefinition(
            states = screenStateClasses,
            supportedInputs = inputTypes,
            stateIndependentTransitions = ::processNewlyProvidedStateMachineInput,
            initialState = initialState,
            finalStates = setOf(
                MLBParkingFinishedState::class,
                MLBParkingFailedState::class
            )
        )

    /**
     * Pulls each message part out of the input through the mlb util getters and hands them, with
     * the inherited logger, to createScreenState. The built state is returned as is.
     */
    private fun onMessageReceived(
        input: MessageReceivedInput,
        isUserInitiatedStopEngine: Boolean
    ): MLBScreenState {

        val hp = input.getHighPrioMessage()
        val np = input.getNormalPrioManeuverInfoMessage()
        val vd = input.getVehicleDataResponseMessage()
        // Reads the inherited current state once, so every check in createScreenState sees the
        // same value.
        val currentState = currentState
        return createScreenState(
            highPrioMessage = hp,
            normalPrioManeuverInfoMessage = np,
            trajectoryInfoMessage = input.getTrajectoryInfoMessage(),
            vehicleDataMessage = vd,
            currentScreenState = currentState,
            internalStateTimeout = input.getInternalTimeout(),
            piloPaVersion = input.getPiloPaVersion(),
            isUserInitiatedStopEngine = isUserInitiatedStopEngine,
            logger = logger
        ).also { newState ->
            filterChangedState(newState)
        }
    }
    /**
     * Treats a missing maneuver status as INIT, and upgrades INIT to PULLOUT while the engine is
     * ready to start. Example: null status with ENGINE_READY_TO_START gives PULLOUT, while PARKING
     * with ENGINE_READY_TO_START stays PARKING.
     */
    private fun resolveManeuverStatus(
        maneuverStatus: ParkingManeuverStatusMLB?,
        functionStatus: FunctionStatusMLB
    ): ParkingManeuverStatusMLB {
        val status = maneuverStatus ?: ParkingManeuverStatusMLB.INIT
        return if (functionStatus == FunctionStatusMLB.ENGINE_READY_TO_START && status == INIT) {
            ParkingManeuverStatusMLB.PULLOUT
        } else {
            status
        }
    }
    /**
     * Any of the four message parts may be null, and each derived value then falls back to an
     * INIT, NOT_DETECTED, NO_REASON or false default. The branches below are tested top to bottom
     * and the first match wins, so moving a branch changes which state wins when several
     * conditions hold at once.
     */
    private fun createScreenState(
        highPrioMessage: C2PHighPrioMessageExtendedMLB?,
        normalPrioManeuverInfoMessage: C2PNormalPrioManeuverInfoMessageMLB?,
        trajectoryInfoMessage: C2PNormalPrioTrajectoryInfoMLB?,
        vehicleDataMessage: C2PVehicleDataResponseMessageMLB?,
        currentScreenState: StateMachineState?,
        internalStateTimeout: InternalTimeout?,
        piloPaVersion: PiloPaVersion,
        isUserInitiatedStopEngine: Boolean,
        logger: Logger?
    ): MLBScreenState {
        // Without a high-priority message the function status is INIT. That matches none of the
        // specific branches, so such input ends in the default touch diagnosis unless the current
        // state is drive correction.
        val functionStatus = highPrioMessage?.functionStatus ?: FunctionStatusMLB.INIT
        // The maneuver status depends on the function status, so the function status must be read
        // first.
        val parkingManeuverState = resolveManeuverStatus(normalPrioManeuverInfoMessage?.parkingManeuverStatus, functionStatus)

        val stoppingReasonStatus =
            highPrioMessage?.stoppingReasonStatusExtended ?: StoppingReasonStatusExtendedMLB.NO_REASON
        // Uses the state before this message. This lets drive correction persist across messages.
        val isDriveCorrectionState = currentScreenState is MLBDriveCorrectionState
        val isTouchDiagnosis = highPrioMessage?.isTouchDiagnosisRequest ?: false
        // Undo support depends only on the reported PiloPa version.
        val canUndo = MLBStateValues.isUndoSupportedByVersion(piloPaVersion)
        // Only computed for real use when the function status is FINISHED; otherwise it is false.
        val isFinished = isFinishedAllowed(functionStatus, isDriveCorrectionState, isUserInitiatedStopEngine)
        // Holds the same value as functionStatus, read the same way, and is what goes into the
        // state values and the PAUSED/IN_PROGRESS test.
        val done = highPrioMessage?.functionStatus ?: FunctionStatusMLB.INIT
        val obstacleStatus = highPrioMessage?.obstacleStatus ?: ObstacleStatusMLB.NOT_DETECTED
        val gearStatus = highPrioMessage?.gearStatus ?: GearStatusMLB.INIT
        val keyStatus = highPrioMessage?.keyStatus ?: KeyStatusMLB.INIT
        // True only when the maneuver-info message is present and reports REVERSIBLE; a missing
        // message gives false.
        val isParkingReversible =
            ParkingReversibleStatusMLB.REVERSIBLE ==
                normalPrioManeuverInfoMessage?.parkingReversibleStatus
        // A missing high-priority message gives false here, since null never equals
        // ABORTED_RESUMING_POSSIBLE.
        val canResume = highPrioMessage?.functionStatus == FunctionStatusMLB.ABORTED_RESUMING_POSSIBLE
        val isElectricalVehicle = vehicleDataMessage?.isElectricalVehicle ?: false
        // Built from the trajectory message, which may be null.
        val trajectory = trajectoryInfoMessage?.let { MLBVehicleTrajectory.fromMessage(it) }
        // The side status is converted here for the values, and converted again below as input to
        // the scenario options.
        val parkingSideStatus =
            normalPrioManeuverInfoMessage?.parkingSideStatus?.toParkingSideStatus()
                ?: ParkingSideStatus.INIT
        // Each of the three statuses may be null when the maneuver-info message is missing.
        val selectedOptions = ScenarioSelectionOption.from(
            normalPrioManeuverInfoMessage?.parkingDirectionStatus?.toParkingDirectionStatus(),
            normalPrioManeuverInfoMessage?.parkingSideStatus?.toParkingSideStatus(),
            normalPrioManeuverInfoMessage?.parkingScenarioStatus?.toParkingScenarioStatus()
        )

        // One value set is shared by every non-failed state built below, except the finished
        // state, which builds its own values from the raw messages.
        val values = MLBStateValues(
            stoppingReasonStatus = stoppingReasonStatus,
            obstacleStatus = obstacleStatus,
            functionStatus = done,
            gearState = gearStatus,
            keyStatus = keyStatus,
            isUndoPossible = isParkingReversible,
            isBadConnectionQuality = canResume,
            parkingManeuverStatus = parkingManeuverState,
            isElectricalVehicle = isElectricalVehicle,
            vehicleTrajectory = trajectory,
            isUndoActionSupported = canUndo,
            parkingSideStatus = parkingSideStatus,
            currentScenario = selectedOptions
        )

        // A non-resumable abort is checked first, so it overrides timeouts, touch diagnosis
        // requests and the current state.
        return if (functionStatus == FunctionStatusMLB.ABORTED_RESUMING_NOT_POSSIBLE) {
            if (stoppingReasonStatus != StoppingReasonStatusExtendedMLB.NO_REASON) {
                // Fires only when a stopping reason was reported. In that same case
                // createStoppedScreenState returns a failed state, so the disconnect side effect
                // and the failed screen come together.
                stateCallback.onSideEffect(SideEffect.DISCONNECT_WITH_PREVIOUS_FUNCTION_STOP)
            }
            createStoppedScreenState(
                highPrioMessage,
                normalPrioManeuverInfoMessage,
                stoppingReasonStatus,
                parkingManeuverState
            )
        } else if (internalStateTimeout == InternalTimeout.InternalTouchDiagnosisDidTimeout) {
            // The touch-diagnosis timeout fails the session whatever the function status, unless a
            // non-resumable abort was already handled above.
            MLBParkingFailedState(
                errorState = stoppingReasonStatus,
                internalStateTimeout = InternalTimeout.InternalTouchDiagnosisDidTimeout,
                disconnectOption = MLBDisconnectOption.DISCONNECT
            )
        } else if (internalStateTimeout == InternalTimeout.InternalMotorStartDidTimeout &&
            parkingManeuverState == ParkingManeuverStatusMLB.PULLOUT
        ) {
            // The motor-start timeout counts only during a pull-out. During parking it falls
            // through to the checks below.
            return MLBParkingFailedState(
                errorState = stoppingReasonStatus,
                internalStateTimeout = InternalTimeout.InternalMotorStartDidTimeout,
                disconnectOption = MLBDisconnectOption.DISCONNECT
            )
        } else if (functionStatus == FunctionStatusMLB.ABORTED_RESUMING_POSSIBLE &&
              currentScreenState is MLBScreenState
        ) {
            // A resumable abort keeps the screen as it is, provided the current state is an MLB
            // screen state. Otherwise the checks continue.
            return currentScreenState
        } else if (isTouchDiagnosis) {
            // A touch diagnosis request from the vehicle wins over every function status from here
            // on, and is marked finished.
            MLBTouchDiagnosisState(values, isTouchDiagnosisRequestByCar = true)
        } else if (functionStatus == FunctionStatusMLB.STARTING_UP) {
             logger?.info("MLBStateMachine.createScreenState($functionStatus): " +
                      "MLBTouchDiagnosisState & parkingManeuverState: $parkingManeuverState!")

            // While the function is starting up, the app shows the unfinished touch diagnosis.
            MLBTouchDiagnosisState(values, isTouchDiagnosisRequestByCar = false)
        } else if (functionStatus == FunctionStatusMLB.ENGINE_READY_TO_START) {
            // ENGINE_READY_TO_START leads to drive activation. The maneuver status was already
            // forced to PULLOUT when it was INIT.
            MLBDriveActivationState(values)
        } else if (functionStatus == FunctionStatusMLB.READY_TO_START) {
            // The next screen depends on the maneuver. Parking goes straight to driving, and
            // pull-out first asks for a scenario.
            when (parkingManeuverState) {
                PARKING -> MLBDriveState(values)
                PULLOUT -> MLBScenarioSelectionState(values)
                // READY_TO_START without a known maneuver falls back to the unfinished touch
                // diagnosis and logs a warning.
                INIT -> {
                    logger?.warn(
                        "MLBStateMachine.createScreenState($functionStatus): MLBTouchDiagnosisState " +
                            "but parkingManeuverState: $parkingManeuverState!"
                    )
                    MLBTouchDiagnosisState(values, isTouchDiagnosisRequestByCar = false)
                }
            }
        } else if (setOf(FunctionStatusMLB.PAUSED, FunctionStatusMLB.IN_PROGRESS).contains(done) &&
            !isDriveCorrectionState
        ) {
            // PAUSED and IN_PROGRESS show the drive screen, except while in drive correction. In
            // that case the branch is skipped and the drive-correction branch below keeps the
            // correction screen.
            MLBDriveState(values)
        } else if (functionStatus == FunctionStatusMLB.FINISHED) {
            // Only here is isFinished used. It is true unless the user asked to stop the engine
            // outside drive correction.
            when (parkingManeuverState) {
                PARKING, PULLOUT -> MLBParkingFinishedState(
                    initialStateValues = MLBParkingFinishedStateValues.fromMessages(
                        highPrioMessage,
                        normalPrioManeuverInfoMessage,
                        parkingManeuverState.toParkingManeuverStatus(),
                        isFinished
                    )
                )
                // FINISHED without a known maneuver also falls back to touch diagnosis and logs a
                // warning.
                INIT -> {
                    logger?.warn(
                        "MLBStateMachine.createScreenState($functionStatus): MLBTouchDiagnosisState " +
                            "but parkingManeuverState: $parkingManeuverState!"
                    )
                    MLBTouchDiagnosisState(values, isTouchDiagnosisRequestByCar = false)
                }
            }
        } else if ((done == FunctionStatusMLB.CUSTOM_DRIVE) || isDriveCorrectionState) {
            // CUSTOM_DRIVE enters drive correction. Once in drive correction, any status not
            // caught above keeps it there.
            MLBDriveCorrectionState(values)
        } else {
            // Reached for any remaining status, such as INIT from a missing high-priority message
            // when not in drive correction.
            logger?.warn(
                "MLBStateMachine.createScreenState(): default " +
                    "MLBTouchDiagnosisState because no other signals are valid!"
            )
            MLBTouchDiagnosisState(values, isTouchDiagnosisRequestByCar = false)
        }
    }

    /**
     * Decides between failure and finish after a non-resumable abort. A null stopping reason is
     * not equal to NO_REASON, so it also leads to the failed state.
     */
    fun createStoppedScreenState(
        highPrioMessage: C2PHighPrioMessageExtendedMLB?,
        normalPrioManeuverInfoMessage: C2PNormalPrioManeuverInfoMessageMLB?,
        stoppingReasonStatus: StoppingReasonStatusExtendedMLB?,
        parkingManeuverStatus: ParkingManeuverStatusMLB?
    ): MLBScreenState {
        // The failed state here carries no internal timeout, unlike the timeout branches in
        // createScreenState.
        return if (stoppingReasonStatus != StoppingReasonStatusExtendedMLB.NO_REASON) {
            MLBParkingFailedState(
                errorState = stoppingReasonStatus ?: StoppingReasonStatusExtendedMLB.NO_REASON,
                disconnectOption = MLBDisconnectOption.DISCONNECT
            )
        } else {
            // With no stopping reason the abort is shown as a finished maneuver, always with
            // isFinished set to false.
            MLBParkingFinishedState(
                MLBParkingFinishedStateValues.fromMessages(
                    highPrioMessage,
                    normalPrioManeuverInfoMessage,
                    parkingManeuverStatus?.toParkingManeuverStatus() ?: ParkingManeuverStatus.INIT,
                    isTargetPositionReached = false
                )
            )
        }
    }

    /**
     * A finished status counts as finished in drive correction. Outside drive correction it counts
     * only if the user did not ask to stop the engine. Example: FINISHED, not in correction, with
     * stopEngineRequested true gives false. With the same inputs in correction it gives true.
     */
    private fun isFinishedAllowed(
        functionStatus: FunctionStatusMLB,
        isDriveCorrectionState: Boolean,
        isUserInitiatedStopEngine: Boolean
    ): Boolean =
        if (functionStatus != FunctionStatusMLB.FINISHED) {
            // Any status other than FINISHED is never treated as finished.
            false
        } else if (isDriveCorrectionState) {
            // In drive correction a requested engine stop does not block finishing.
            true
        } else {
            !isUserInitiatedStopEngine
        }

    /**
     * This is the process function of the definition. A null result means the input yields no new
     * state.
     */
    private fun processNewlyProvidedStateMachineInput(
        input: StateMachineInput
    ): MLBScreenState? {
        // The engine-stop action is recorded before the message check, so a message in the same
        // input already sees the flag.
        if (input is MessageSentInput &&
            input.userAction == UserAction.STOP_ENGINE
            ) {
                stopEngineRequested = true
            }

        // Only received inputs whose data is MLBCarData build a state. Received inputs with other
        // data are ignored.
        if (input is MessageReceivedInput && input.data is MLBCarData) {
            return filterChangedState(onMessageReceived(input, stopEngineRequested))
        }

        // Sent inputs, elapsed-time inputs and other received data all produce no state.
        return null
    }

    /**
     * Returns the new state only when it differs from the inherited current state by equality, and
     * null otherwise.
     */
    private fun filterChangedState(screenState: MLBScreenState): MLBScreenState? {
        return if (currentState != screenState) {
            screenState
        } else {
            null
        }
    }
}
