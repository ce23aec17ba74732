/*
 * Maps received MEB car messages, sent user actions and safety instruction updates to the next
 * screen state of a remote parking flow. processNewlyProvidedStateMachineInput is the transition
 * function. It records safety acceptance in a mutable field and turns a sent STOP_ENGINE into a
 * finished state. It checks abort and touch diagnosis timeout cases first, and otherwise passes
 * messages to createScreenState, which picks a state from function status and maneuver status.
 * Until safety instructions are accepted, received messages can only lead to touch diagnosis. Two
 * private extension properties read drive state values back out of the current state.
 */
package technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.meb

import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.meb.util.MEBConversion.toParkingManeuverStatus
import kotlin.reflect.KClass
import kotlin.time.Duration

import technology.cariad.cat.remoteparkassistcoremeb.core.common.data.InternalTimeout
import technology.cariad.cat.remoteparkassistcoremeb.core.common.logger.Logger
import technology.cariad.cat.remoteparkassistcoremeb.core.common.signal.ScenarioSelectionOption
import technology.cariad.cat.remoteparkassistcoremeb.core.common.signal.UserAction
import technology.cariad.cat.remoteparkassistcoremeb.core.common.status.AppStatus
import technology.cariad.cat.remoteparkassistcoremeb.core.common.status.SafetyInstructionStatus
import technology.cariad.cat.remoteparkassistcoremeb.core.statemachine.StateMachine
import technology.cariad.cat.remoteparkassistcoremeb.core.statemachine.state.MessageReceivedInput
import technology.cariad.cat.remoteparkassistcoremeb.core.statemachine.state.MessageSentInput
import technology.cariad.cat.remoteparkassistcoremeb.core.statemachine.state.SafetyInstructionInput
import technology.cariad.cat.remoteparkassistcoremeb.core.statemachine.state.StateMachineDefinition
import technology.cariad.cat.remoteparkassistcoremeb.core.statemachine.state.StateMachineInput
import technology.cariad.cat.remoteparkassistcoremeb.core.statemachine.state.StateMachineState
import technology.cariad.cat.remoteparkassistcoremeb.core.statemachine.state.TimeElapsedInput
import technology.cariad.cat.remoteparkassistcoremeb.core.statemachine.util.userAction
import technology.cariad.cat.remoteparkassistcoremeb.messages.meb.C2PHighPrioMessageMEB
import technology.cariad.cat.remoteparkassistcoremeb.messages.meb.C2PNormalPrioManeuverInfoMessageMEB
import technology.cariad.cat.remoteparkassistcoremeb.messages.meb.C2PNormalPrioVehicleInfoMessageMEB
import technology.cariad.cat.remoteparkassistcoremeb.messages.meb.C2PVehicleDataResponseMessageMEB
import technology.cariad.cat.remoteparkassistcoremeb.messages.meb.FunctionStatusMEB
import technology.cariad.cat.remoteparkassistcoremeb.messages.meb.GearStatusMEB
import technology.cariad.cat.remoteparkassistcoremeb.messages.meb.KeyStatusMEB
import technology.cariad.cat.remoteparkassistcoremeb.messages.meb.ObstacleStatusMEB
import technology.cariad.cat.remoteparkassistcoremeb.messages.meb.ParkingManeuverActiveStatusMEB
import technology.cariad.cat.remoteparkassistcoremeb.messages.meb.StoppingReasonStatusMEB
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.meb.data.MEBCarData
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.meb.data.MEBConfiguration
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.meb.data.MEBStateValues
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.meb.screen.MEBScreenState
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.meb.state.MEBDisconnectOption
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.meb.state.MEBDriveActivationState
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.meb.state.MEBDriveState
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.meb.state.MEBParkingFailedState
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.meb.state.MEBParkingFinishedState
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.meb.state.MEBParkingFinishedStateValues
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.meb.state.MEBScenarioSelectionState
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.meb.state.MEBTouchDiagnosisState
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.meb.util.MEBConversion
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.meb.util.toParkingDirectionStatus
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.meb.util.toParkingScenarioStatus
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.meb.util.toParkingSideStatus
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.meb.util.functionStatus
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.meb.util.highPrioMessage
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.meb.util.internalTimeout
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.meb.util.normalPrioManeuverInfoMessage
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.meb.util.normalPrioVehicleInfoMessage
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.meb.util.stoppingReasonStatus
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.meb.util.vehicleDataResponseMessage

/**
 * By default the machine starts in touch diagnosis with no diagnosis request and default values;
 * callers may pass another initial state.
 */
class MEBStateMachine(
    initialState: MEBScreenState = MEBTouchDiagnosisState(false, MEBStateValues.getDefault())
) : StateMachine() {

    /**
     * Tick period for the base machine, taken from the configured fallback duration.
     */
    override val tickInterval: Duration = MEBConfiguration.thirtyMillisFallbackDuration

    /**
     * Public and mutable safety gate that starts UNACCEPTED and changes only when a
     * SafetyInstructionInput carries an AppStatus; once it is no longer UNACCEPTED, received
     * messages go through createScreenState.
     */
    var safetyInstructionStatus = SafetyInstructionStatus.UNACCEPTED

    /**
     * Registers every screen state class, the accepted input kinds and the transition function;
     * MEBParkingFailedState is the only class listed as terminal, and every failure path below
     * produces it.
     */
    override val definition: StateMachineDefinition = StateMachineDefinition(
        states = screenStateClasses,
        supportedInputs = inputTypes(),
        stateIndependentTransitions = ::processNewlyProvidedStateMachineInput,
        initialState = initialState,
        finalStates = setOf(MEBParkingFailedState::class)
    )

    private companion object {
        // These instances are built with default values only so their classes can be collected
        // below; the values themselves are never read.
        val screenStates = setOf<MEBScreenState>(
            MEBTouchDiagnosisState(false, MEBStateValues.getDefault()),
            MEBDriveActivationState(MEBStateValues.getDefault()),
            MEBScenarioSelectionState(MEBStateValues.getDefault()),
            MEBDriveState(MEBStateValues.getDefault()),
            MEBParkingFinishedState(
                MEBParkingFinishedStateValues.getDefault().copy(
                    parkingManeuverStatus = ParkingManeuverActiveStatusMEB.PARKING_IN.toParkingManeuverStatus()
                )
            ),
            MEBParkingFailedState(StoppingReasonStatusMEB.MALFUNCTION, disconnectOption = null)
        )

        // Reduces the instances to their classes; two instances of one class would collapse into a
        // single entry.
        val screenStateClasses: Set<KClass<out MEBScreenState>> = screenStates.map { it::class }.toSet()

        // Builds a screen state from the latest messages, any of which may be null; each missing
        // field falls back to an INIT, NO_ERROR, NON_DETECTED or false default. The checks run in
        // a fixed order and the first match wins, so reordering them changes the result.
        // isTargetPositionReached comes from the caller, not from the messages.
        fun createScreenState(
            highPrioMessage: C2PHighPrioMessageMEB?,
            normalPrioManeuverInfoMessage: C2PNormalPrioManeuverInfoMessageMEB?,
            normalPrioVehicleInfoMessage: C2PNormalPrioVehicleInfoMessageMEB?,
            vehicleDataMessage: C2PVehicleDataResponseMessageMEB?,
            isTargetPositionReached: Boolean,
            logger: Logger?,
        ): MEBScreenState {
            // Without a maneuver info message the status is INIT, which later sends READY_TO_START
            // and FINISHED to touch diagnosis.
            val parkingManeuverActiveStatus = normalPrioManeuverInfoMessage?.parkingManeuverActiveStatus
                ?: ParkingManeuverActiveStatusMEB.INIT

            val functionStatus = highPrioMessage?.functionStatus ?: FunctionStatusMEB.INIT

            // A missing high priority message counts as no touch diagnosis request.
            val isTouchDiagnosisRequest = highPrioMessage?.isTouchDiagnosisRequest ?: false

            val stoppingReasonStatus = highPrioMessage?.stoppingReasonStatus ?: StoppingReasonStatusMEB.NO_ERROR
            val keyStatus = highPrioMessage?.keyStatus ?: KeyStatusMEB.INIT
            val gearStatus = highPrioMessage?.gearStatus ?: GearStatusMEB.INIT
            val isParkingReversible = normalPrioManeuverInfoMessage?.isParkingReversible ?: false
            val obstacleStatus = highPrioMessage?.obstacleStatus ?: ObstacleStatusMEB.NON_DETECTED

            val isElectricalVehicle = vehicleDataMessage?.isElectricalVehicle ?: false

            // Each of these three statuses stays null when the maneuver info message or its field
            // is absent, and fromStatuses receives them as they are.
            val parkingScenarioStatus = normalPrioManeuverInfoMessage?.parkingScenarioActiveStatus?.let { parkingScenarioStatus ->
                parkingScenarioStatus.toParkingScenarioStatus()
            }

            val parkingSideStatus = normalPrioManeuverInfoMessage?.parkingSideActiveStatus?.let { parkingSideStatus ->
                parkingSideStatus.toParkingSideStatus()
            }

            val parkingDirectionStatus =
                normalPrioManeuverInfoMessage?.parkingDirectionActiveStatus?.let { parkingDirectionStatus ->
                    parkingDirectionStatus.toParkingDirectionStatus()
                }

            val scenarioSelectionOption = ScenarioSelectionOption.from(
                parkingDirectionStatus,
                parkingSideStatus,
                parkingScenarioStatus
            )

            // These values are shared by every state built below except the failed and finished
            // states, which take their own inputs.
            val values = MEBStateValues(
                stoppingReasonStatus = stoppingReasonStatus,
                obstacleStatus = obstacleStatus,
                gearStatus = gearStatus,
                keyStatus = keyStatus,
                isUndoPossible = isParkingReversible,
                isTargetPositionReached = isTargetPositionReached,
                parkingManeuverActiveStatus = parkingManeuverActiveStatus,
                isElectricalVehicle = isElectricalVehicle,
                currentScenario = scenarioSelectionOption
            )

            // This is checked first, so a resumable abort yields a failed state with no disconnect
            // option even when a touch diagnosis request is also present.
            if (functionStatus == FunctionStatusMEB.ABORTED_RESUMING_POSSIBLE) {
                return MEBParkingFailedState(stoppingReasonStatus = stoppingReasonStatus, disconnectOption = null)
            }

            // A touch diagnosis request overrides every later status; for example, IN_PROGRESS
            // with a request gives MEBTouchDiagnosisState(true, values) instead of the drive
            // state.
            if (isTouchDiagnosisRequest) {
                return MEBTouchDiagnosisState(true, values)
            }

            // STARTING_UP stays in touch diagnosis without the request flag and is logged at debug
            // rather than warn level.
            if (functionStatus == FunctionStatusMEB.STARTING_UP) {
                logger?.debug(
                    "MEBStateMachine.createScreenState($functionStatus): MEBTouchDiagnosisState & parkingManeuverActiveState: $parkingManeuverActiveStatus!"
                )
                return MEBTouchDiagnosisState(false, values)
            }

            // Both engine start statuses lead to drive activation whatever the maneuver status is.
            if (setOf(
                    FunctionStatusMEB.ENGINE_READY_TO_START,
                    FunctionStatusMEB.ENGINE_START_REQUESTED
                ).contains(
                    functionStatus
                )
            ) {
                return MEBDriveActivationState(values)
            }

            // READY_TO_START depends on the maneuver: PARKING_IN goes to driving, PARKING_OUT to
            // scenario selection, and INIT (for example, when no maneuver info message arrived)
            // falls back to touch diagnosis with a warning.
            if (functionStatus == FunctionStatusMEB.READY_TO_START) {
                when (parkingManeuverActiveStatus) {
                    ParkingManeuverActiveStatusMEB.PARKING_IN -> {
                        return MEBDriveState(values)
                    }

                    ParkingManeuverActiveStatusMEB.PARKING_OUT -> {
                        return MEBScenarioSelectionState(values)
                    }

                    ParkingManeuverActiveStatusMEB.INIT -> {
                        logger?.warn(
                            "MEBStateMachine.createScreenState($functionStatus): MEBTouchDiagnosisState because parkingManeuverActiveState: $parkingManeuverActiveStatus!"
                        )

                        return MEBTouchDiagnosisState(false, values)
                    }
                }
            }

            // Paused, running and custom drive all map to the drive state, so pausing does not
            // change the screen class.
            if (setOf(
                    FunctionStatusMEB.PAUSED,
                    FunctionStatusMEB.IN_PROGRESS,
                    FunctionStatusMEB.CUSTOM_DRIVE
                ).contains(
                    functionStatus
                )
            ) {
                return MEBDriveState(values)
            }

            // FINISHED builds its values from the raw high priority and vehicle info messages
            // rather than from values; with an INIT maneuver status it falls back to touch
            // diagnosis.
            if (functionStatus == FunctionStatusMEB.FINISHED) {
                when (parkingManeuverActiveStatus) {
                    ParkingManeuverActiveStatusMEB.PARKING_IN,
                    ParkingManeuverActiveStatusMEB.PARKING_OUT -> {
                        val finishedStateValues =
                            MEBParkingFinishedStateValues.fromMessages(
                                highPrioMessage = highPrioMessage,
                                normalPrioVehicleInfoMessage = normalPrioVehicleInfoMessage,
                                isTargetPositionReached = isTargetPositionReached,
                                activeParkingManeuver = parkingManeuverActiveStatus.toParkingManeuverStatus()
                            )
                        return MEBParkingFinishedState(finishedStateValues)
                    }

                    ParkingManeuverActiveStatusMEB.INIT -> {
                        logger?.warn(
                            "MEBStateMachine.createScreenState($functionStatus): MEBTouchDiagnosisState because parkingManeuverActiveState: $parkingManeuverActiveStatus!"
                        )

                        return MEBTouchDiagnosisState(false, values)
                    }
                }
            }

            // Reached for any status not matched above, including INIT when there is no high
            // priority message, and ABORTED_RESUMING_NOT_POSSIBLE, which
            // processNewlyProvidedStateMachineInput already turns into a failed state before
            // calling here.
            logger?.warn(
                "MEBStateMachine.createScreenState($functionStatus): default MEBTouchDiagnosisState because no other signals are valid!"
            )

            return MEBTouchDiagnosisState(false, values)
        }
    }

    /**
     * Null means no new state is produced. Inputs of other kinds, such as TimeElapsedInput, fall
     * through to the final null.
     */
    private fun processNewlyProvidedStateMachineInput(input: StateMachineInput): MEBScreenState? {
        // Only records the acceptance status, so a SafetyInstructionInput never causes a
        // transition; data that is not an AppStatus is ignored.
        if (input is SafetyInstructionInput) {
            (input.data as? AppStatus)?.let {
                safetyInstructionStatus = it.safetyInstructionStatus
            }
            return null
        }

        // Only a sent STOP_ENGINE action moves the machine, into the finished state, using the
        // maneuver status and target flag of the current state; every other user action yields
        // null.
        if (input is MessageSentInput) {
            val maneuverStatus = when (input.userAction) {
                UserAction.STOP_ENGINE -> {
                    // Outside MEBDriveState this reads INIT; see parkingManeuverActiveStatus
                    // below.
                    currentState.parkingManeuverActiveStatus.toParkingManeuverStatus()
                }
                else -> null
            }
            // A null conversion result means no transition; otherwise the finished values are
            // built with no message data at all.
            return when (maneuverStatus) {
                null -> null
                else -> MEBParkingFinishedState(
                    MEBParkingFinishedStateValues.fromMessages(
                        highPrioMessage = null,
                        normalPrioVehicleInfoMessage = null,
                        isTargetPositionReached = currentState.isTargetPositionReached,
                        activeParkingManeuver = maneuverStatus
                    )
                )
            }
        }

        if (input is MessageReceivedInput) {
            // Received data of any other type is ignored.
            if (input.data !is MEBCarData) {
                return null
            }

            // Special handling of ABORTED_RESUMING_POSSIBLE function status
            if (input.functionStatus() == FunctionStatusMEB.ABORTED_RESUMING_POSSIBLE) {
                // Here the stopping reason comes from the high priority message, while the two
                // cases below use toStoppingReasonStatus. All three checks run before the safety
                // gate, so they apply even while safety instructions are unaccepted.
                val stoppingReasonStatus = input.highPrioMessage().stoppingReasonStatus
                return MEBParkingFailedState(
                    stoppingReasonStatus = stoppingReasonStatus,
                    disconnectOption = null
                )
            }

            // Special handling of ABORTED_RESUMING_NOT_POSSIBLE function status
            if (input.functionStatus() == FunctionStatusMEB.ABORTED_RESUMING_NOT_POSSIBLE) {
                val stoppingReasonStatus = input.stoppingReasonStatus()
                // An abort that cannot be resumed requests a disconnect that follows the earlier
                // function stop.
                return MEBParkingFailedState(
                    stoppingReasonStatus = stoppingReasonStatus,
                    disconnectOption = MEBDisconnectOption.DISCONNECT_WITH_PREVIOUS_FUNCTION_STOP
                )
            }

            // Special handling of InternalTimeout.InternalTouchDiagnosisDidTimeout timeout
            if (input.internalTimeout() == InternalTimeout.InternalTouchDiagnosisDidTimeout) {
                val stoppingReasonStatus = input.stoppingReasonStatus()
                // A touch diagnosis timeout is recorded in the failed state and requests a plain
                // disconnect.
                return MEBParkingFailedState(
                    internalTimeout = InternalTimeout.InternalTouchDiagnosisDidTimeout,
                    stoppingReasonStatus = stoppingReasonStatus,
                    disconnectOption = MEBDisconnectOption.DISCONNECT
                )
            }

            // Before acceptance every message maps to touch diagnosis. The new state is returned
            // only when the current state has another class, for example when leaving the drive
            // state. While already in touch diagnosis the result is null, so updated values are
            // not applied.
            if (safetyInstructionStatus == SafetyInstructionStatus.UNACCEPTED) {
                val state = MEBTouchDiagnosisState(false, MEBStateValues.fromMessageReceivedInput(input))
                return state.filterChangedState()
            }

            if (safetyInstructionStatus != SafetyInstructionStatus.UNACCEPTED) {
                return processMessageReceived(input)
            }
        }

        return null
    }

    /**
     * Unpacks the four message types from the input and carries the target position flag over from
     * the current state; that flag is false unless the current state is MEBDriveState.
     */
    private fun processMessageReceived(input: MessageReceivedInput): MEBScreenState {
        val state = createScreenState(
            highPrioMessage = input.highPrioMessage(),
            normalPrioManeuverInfoMessage = input.normalPrioManeuverInfoMessage(),
            normalPrioVehicleInfoMessage = input.normalPrioVehicleInfoMessage(),
            vehicleDataMessage = input.vehicleDataResponseMessage(),
            isTargetPositionReached = currentState.isTargetPositionReached,
            logger = logger
        )
        state.filterChangedState()
        return state
    }

    // Returns this state only if its class differs from the current state's class.
    private fun MEBScreenState.filterChangedState(): MEBScreenState? {
        // Compares runtime classes only, so two states of the same class with different values
        // count as unchanged.
        return when {
            currentState.javaClass != this.javaClass -> this
            else -> null
        }
    }

    /**
     * TimeElapsedInput is accepted as an input type, but the transition function has no branch for
     * it and returns null.
     */
    private fun inputTypes() = setOf(
        MessageReceivedInput::class,
        MessageSentInput::class,
        TimeElapsedInput::class,
        SafetyInstructionInput::class
    )
}

/**
 * Only MEBDriveState exposes its maneuver status here; every other state reads INIT, so a
 * STOP_ENGINE sent outside driving converts INIT.
 */
private val StateMachineState.parkingManeuverActiveStatus
    get() = when (this) {
        is MEBDriveState -> values.parkingManeuverActiveStatus
        else -> ParkingManeuverActiveStatusMEB.INIT
    }

/**
 * Also false for any state other than MEBDriveState, so the flag passed into createScreenState
 * resets once the machine leaves driving.
 */
private val StateMachineState.isTargetPositionReached
    get() = when (this) {
        is MEBDriveState -> values.isTargetPositionReached
        else -> false
    }
