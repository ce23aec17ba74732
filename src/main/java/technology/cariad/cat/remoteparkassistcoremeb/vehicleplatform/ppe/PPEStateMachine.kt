/*
 * Turns incoming car messages into the screen state the parking app shows, as a state machine on
 * the shared StateMachine base. Each received message with car data goes through
 * processNewlyProvidedStateMachineInput to handleMessageReceived and then to createScreenState.
 * createScreenState reads the function status, maneuver direction, timeouts and connection flag
 * and picks one screen by a fixed order of checks. The only mutable state is a sticky flag, set
 * when the user sends a stop-engine action, which later decides whether a finished maneuver counts
 * as finished by clamp-off. Disconnect side effects go out through the base callback before or
 * while the screen is chosen.
 */
package technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.ppe

import technology.cariad.cat.remoteparkassistcoremeb.core.common.data.TPAManeuver
import kotlin.reflect.KClass
import kotlin.time.Duration
import technology.cariad.cat.remoteparkassistcoremeb.core.common.data.InternalTimeout
import technology.cariad.cat.remoteparkassistcoremeb.core.common.logger.Logger
import technology.cariad.cat.remoteparkassistcoremeb.core.common.signal.ParkingManeuverStatus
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
import technology.cariad.cat.remoteparkassistcoremeb.messages.ppe.C2PHighPrioMessagePPE
import technology.cariad.cat.remoteparkassistcoremeb.messages.ppe.C2PNormalPrioManeuverInfoMessagePPE
import technology.cariad.cat.remoteparkassistcoremeb.messages.ppe.C2PNormalPrioTrajectoryInfoPPE
import technology.cariad.cat.remoteparkassistcoremeb.messages.ppe.C2PNormalPrioTrajectoryMetadataPPE
import technology.cariad.cat.remoteparkassistcoremeb.messages.ppe.C2PNormalPrioVehicleInfoMessagePPE
import technology.cariad.cat.remoteparkassistcoremeb.messages.ppe.FunctionStatusPPE
import technology.cariad.cat.remoteparkassistcoremeb.messages.ppe.KeyStatusPPE
import technology.cariad.cat.remoteparkassistcoremeb.messages.ppe.ObstacleDetectedStatusPPE
import technology.cariad.cat.remoteparkassistcoremeb.messages.ppe.ObstacleStatusPPE
import technology.cariad.cat.remoteparkassistcoremeb.messages.ppe.ParkingManeuverTypePPE
import technology.cariad.cat.remoteparkassistcoremeb.messages.ppe.ParkingReversibleAvailabilityPPE
import technology.cariad.cat.remoteparkassistcoremeb.messages.ppe.StoppingReasonStatusPPE
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.ppe.data.PPECarData
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.ppe.data.PPEConfiguration
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.ppe.data.PPEStateValues
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.ppe.screen.PPEScreenState
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.ppe.state.PPEDisconnectOption
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.ppe.state.PPEDriveActivationState
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.ppe.state.PPEDriveCorrectionState
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.ppe.state.PPEDriveState
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.ppe.state.PPEParkingFailedState
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.ppe.state.PPEParkingFinishedState
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.ppe.state.PPEParkingFinishedStateValues
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.ppe.state.PPEScenarioSelectionState
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.ppe.state.PPETouchDiagnosisState
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.ppe.trajectory.toPPEVehicleTrajectory
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.ppe.util.hasBadConnection
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.ppe.util.toParkingDirectionStatus
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.ppe.util.toParkingManeuverStatus
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.ppe.util.toParkingScenarioStatus
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.ppe.util.toParkingSideStatus
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.ppe.util.availableTPAManeuvers
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.ppe.util.enabledScenarios
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.ppe.util.functionStatus
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.ppe.util.highPrioMessage
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.ppe.util.internalTimeout
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.ppe.util.carDisconnected
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.ppe.util.normalPrioManeuverInfoMessage
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.ppe.util.normalPrioTrajectoryInfoMessage
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.ppe.util.normalPrioTrajectoryMetadataMessage
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.ppe.util.normalPrioVehicleInfoMessage

/**
 * Starts on touch diagnosis with default values unless another initial screen is given, and ticks
 * at the interval read from the shared configuration instance.
 */
class PPEStateMachine(initialState: PPEScreenState = PPETouchDiagnosisState(PPEStateValues.INITIAL, false)) : StateMachine() {
    override val tickInterval: Duration = PPEConfiguration.thirtyMillisecondRetryTimeout

    companion object {
        /**
         * One default instance per screen type, used only to collect the screen classes below. The
         * finished screen appears twice with different maneuver statuses, so the eight instances
         * map to seven classes.
         */
        val screenStates = setOf(
                PPETouchDiagnosisState(PPEStateValues.INITIAL, false),
                PPEDriveActivationState(PPEStateValues.INITIAL),
                PPEScenarioSelectionState(PPEStateValues.INITIAL, setOf(ScenarioSelectionOption.INIT)),
                PPEDriveState(PPEStateValues.INITIAL),
                PPEDriveCorrectionState(PPEStateValues.INITIAL),
                PPEParkingFinishedState(PPEParkingFinishedStateValues.DEFAULT.copy(parkingManeuverStatus = ParkingManeuverStatus.PARKING_IN)),
                PPEParkingFinishedState(PPEParkingFinishedStateValues.DEFAULT.copy(parkingManeuverStatus = ParkingManeuverStatus.PARKING_OUT)),
                PPEParkingFailedState(disconnectOption = PPEDisconnectOption.DISCONNECT))

        /**
         * Function statuses that end a maneuver. Used both by the finished-screen branch of
         * createScreenState and by isParkingFinished, so the two always agree on which statuses
         * count.
         */
        private val finishedFunctionStatuses = setOf(
                FunctionStatusPPE.FINISHED,
                FunctionStatusPPE.CLAMP_OFF,
                FunctionStatusPPE.NOT_ACTIVE
        )
    }

    /**
     * Duplicate classes collapse here, so the definition sees each screen type once.
     */
    private val screenStateClasses: Set<KClass<out PPEScreenState>> = screenStates.map { it::class }.toSet()

    /**
     * Binds the screen classes, the three accepted input types, the input handler and the initial
     * screen. The last set names the finished and failed screen classes.
     */
    override val definition = StateMachineDefinition(
            screenStateClasses,
            supportedInputClasses(),
            ::processNewlyProvidedStateMachineInput,
            initialState,
            setOf(
                    PPEParkingFinishedState::class,
                    PPEParkingFailedState::class
            )
    )

    /**
     * Set to true when a STOP_ENGINE user action is sent. No code here sets it back to false, so
     * one stop request affects every later message handled by this instance.
     */
    private var userStoppedEngine: Boolean = false

    private fun supportedInputClasses() = setOf(
            MessageReceivedInput::class,
            MessageSentInput::class,
            TimeElapsedInput::class
    )

    /**
     * Pulls each message type and flag out of the input with the util extensions and hands them,
     * with the current state, to createScreenState. The chosen screen is returned even when it
     * equals the current state.
     */
    private fun handleMessageReceived(input: MessageReceivedInput, isUserInitiatedStopEngine: Boolean): PPEScreenState? {
        val screenState = createScreenState(
            input.highPrioMessage(),
            input.normalPrioManeuverInfoMessage(),
            input.normalPrioVehicleInfoMessage(),
            input.normalPrioTrajectoryInfoMessage(),
            input.normalPrioTrajectoryMetadataMessage(),
            input.enabledScenarios(),
            input.availableTPAManeuvers(),
            currentState,
            input.internalTimeout(),
            input.carDisconnected(),
            isUserInitiatedStopEngine,
            logger
        )
        getChangedScreenState(screenState)
        return screenState
    }
    /**
     * Picks the screen by checking in a fixed order, so earlier checks win. An unrecoverable abort
     * comes first, then the touch-diagnosis timeout, the motor-start timeout for parking out, a
     * lost connection, a resumable abort, a diagnosis request and then the function status itself.
     * For example, a message that is READY_TO_START and also asks for touch diagnosis yields touch
     * diagnosis, because that check comes first.
     */
    internal fun createScreenState(
        highPrioMessage: C2PHighPrioMessagePPE?,
        normalPrioManeuverInfoMessage: C2PNormalPrioManeuverInfoMessagePPE?,
        normalPrioVehicleInfoMessage: C2PNormalPrioVehicleInfoMessagePPE?,
        normalPrioTrajectoryInfoMessage: C2PNormalPrioTrajectoryInfoPPE?,
        normalPrioTrajectoryMetadataMessage: C2PNormalPrioTrajectoryMetadataPPE?,
        enabledScenarios: Set<ScenarioSelectionOption>,
        availableTPAManeuvers: Set<TPAManeuver>,
        currentScreenState: StateMachineState?,
        internalTimeout: InternalTimeout?,
        carDisconnected: Boolean,
        isUserInitiatedStopEngine: Boolean,
        logger: Logger?
    ): PPEScreenState? {
        // With no high-priority message the status is INIT. No branch below handles INIT, so it
        // ends in the default touch-diagnosis screen, or in drive correction if that screen is
        // already shown.
        val functionStatus = highPrioMessage?.functionStatus ?: FunctionStatusPPE.INIT
        val parkingManeuverStatus = normalPrioManeuverInfoMessage?.parkingManeuverDirectionSideStatus?.toParkingManeuverStatus() ?: ParkingManeuverStatus.INIT
        val stoppingReasonStatus = highPrioMessage?.stoppingReasonStatus ?: StoppingReasonStatusPPE.NO_REASON
        val isCurrentScreenStateDriveCorrection = currentScreenState is PPEDriveCorrectionState
        val isTouchDiagnosisRequest = highPrioMessage?.isTouchDiagnosisRequest ?: false
        // NOT_ACTIVE on any screen other than finished is read as the user taking over the car
        // before the maneuver ended normally.
        val isTheCarTakenOverByUserBeforeRegularFinished = functionStatus == FunctionStatusPPE.NOT_ACTIVE && currentScreenState !is PPEParkingFinishedState
        val isParkingFinished = isParkingFinished(functionStatus, isCurrentScreenStateDriveCorrection, isUserInitiatedStopEngine, isTheCarTakenOverByUserBeforeRegularFinished)
        // Builds the shared values that every non-final screen gets. Companion members of
        // PPEStateValues are in scope inside this block.
        val standardStateValues = with(PPEStateValues.Companion) {
            PPEStateValues(
                stoppingReasonStatus = stoppingReasonStatus,
                obstacleStatus = ObstacleStatusPPE(
                    detectedStatus = normalPrioManeuverInfoMessage?.obstacleDetectedStatus
                    ?: ObstacleDetectedStatusPPE.NOT_DETECTED,
                    area = highPrioMessage?.obstacleArea
                ),
                functionStatus = functionStatus,
                keyStatus = normalPrioManeuverInfoMessage?.keyStatus ?: KeyStatusPPE.INIT,
                isUndoPossible = normalPrioManeuverInfoMessage?.parkingReversibleAvailability == ParkingReversibleAvailabilityPPE.REVERSIBLE,
                isBadConnectionQuality = highPrioMessage?.hasBadConnection() ?: false,
                parkingManeuverStatus = parkingManeuverStatus,
                isElectricalVehicle = normalPrioVehicleInfoMessage?.isElectricalVehicle ?: false,
                vehicleTrajectory = normalPrioTrajectoryInfoMessage?.toPPEVehicleTrajectory(normalPrioTrajectoryMetadataMessage),
                availableTPAManeuvers = availableTPAManeuvers,
                currentScenario = ScenarioSelectionOption.from(
                    direction = normalPrioManeuverInfoMessage?.parkingManeuverDirectionSideStatus?.toParkingDirectionStatus(),
                    sides = normalPrioManeuverInfoMessage?.parkingManeuverDirectionSideStatus?.toParkingSideStatus(),
                    scenario = normalPrioManeuverInfoMessage?.parkingManeuverType?.toParkingScenarioStatus()
                )
            )
        }

        return when (functionStatus) {
            // Checked before timeouts and disconnection, so an unrecoverable abort always ends in
            // a failed or finished screen. The input handler has already sent the disconnect side
            // effect for this status.
            FunctionStatusPPE.ABORTED_RESUMING_NOT_POSSIBLE ->
                createAbortedScreenState(
                    normalPrioManeuverInfoMessage = normalPrioManeuverInfoMessage,
                    normalPrioVehicleInfoMessage = normalPrioVehicleInfoMessage,
                    stoppingReason = stoppingReasonStatus,
                    parkingManeuverStatus = parkingManeuverStatus
                )
            else -> when {
                // A touch-diagnosis timeout fails the run whatever the function status, unless the
                // abort above matched.
                internalTimeout == InternalTimeout.InternalTouchDiagnosisDidTimeout ->
                    PPEParkingFailedState(
                        stoppingReasonStatus = stoppingReasonStatus,
                        internalTimeout = internalTimeout,
                        disconnectOption = PPEDisconnectOption.DISCONNECT
                    )
                // A motor-start timeout fails only when parking out. When parking in, the input
                // falls through to the later checks.
                internalTimeout == InternalTimeout.InternalMotorStartDidTimeout && parkingManeuverStatus == ParkingManeuverStatus.PARKING_OUT -> {
                    PPEParkingFailedState(
                        stoppingReasonStatus = stoppingReasonStatus,
                        internalTimeout = internalTimeout,
                        disconnectOption = PPEDisconnectOption.DISCONNECT
                    )
                }
                // The return exits createScreenState directly with the chosen screen.
                carDisconnected -> {
                    logger?.debug("PPEStateMachine disconnects because the car is no longer connected.")
                    return when {
                        // Already on a final screen: keep it and only request the disconnect.
                        currentScreenState is PPEParkingFailedState || currentScreenState is PPEParkingFinishedState -> {
                            stateCallback.onSideEffect(SideEffect.DISCONNECT)
                            currentScreenState
                        }
                        // In case we have no error so far, trigger it.
                        else -> PPEParkingFailedState(
                            stoppingReasonStatus = stoppingReasonStatus,
                            disconnectOption = PPEDisconnectOption.DISCONNECT
                        )
                    }
                }
                // Keeps the current screen while resuming is still possible. If the current state
                // is not a screen state, the input falls through, and since no later status check
                // matches it ends in the default touch diagnosis.
                functionStatus == FunctionStatusPPE.ABORTED_RESUMING_POSSIBLE && currentScreenState is PPEScreenState ->
                    currentScreenState
                // The true flag marks a diagnosis the car asked for; the status-driven diagnosis
                // screens below pass false.
                isTouchDiagnosisRequest ->
                    PPETouchDiagnosisState(standardStateValues, true)
                functionStatus == FunctionStatusPPE.STARTING_UP -> {
                    logger?.debug(
                        "PPEStateMachine.createScreenState($functionStatus): PPETouchDiagnosisState & ParkingManeuverStatus: $parkingManeuverStatus!"
                    )
                    PPETouchDiagnosisState(standardStateValues, false)
                }
                functionStatus in setOf(FunctionStatusPPE.ENGINE_READY_TO_START, FunctionStatusPPE.ENGINE_START_REQUESTED) ->
                    PPEDriveActivationState(standardStateValues)
                // Parking in goes straight to driving, while parking out first shows scenario
                // selection with the enabled scenarios. INIT means the direction is unknown, so
                // touch diagnosis is shown with a warning.
                functionStatus == FunctionStatusPPE.READY_TO_START ->
                    when (parkingManeuverStatus) {
                        ParkingManeuverStatus.PARKING_IN, ParkingManeuverStatus.TRAINED_PARKING_IN ->
                            PPEDriveState(standardStateValues)
                        ParkingManeuverStatus.PARKING_OUT, ParkingManeuverStatus.TRAINED_PARKING_OUT ->
                            PPEScenarioSelectionState(standardStateValues, enabledScenarios)
                        ParkingManeuverStatus.INIT -> {
                            logger?.warn(
                                "PPEStateMachine.createScreenState($functionStatus): PPETouchDiagnosisState but " +
                                    "ParkingManeuverStatus: $parkingManeuverStatus!"
                            )
                            PPETouchDiagnosisState(standardStateValues, false)
                        }
                    }
                // While drive correction is shown, PAUSED or IN_PROGRESS skip this branch. They
                // also miss the finished statuses and reach the CUSTOM_DRIVE check, so the
                // correction screen stays.
                functionStatus in setOf(FunctionStatusPPE.PAUSED, FunctionStatusPPE.IN_PROGRESS) &&
                    !isCurrentScreenStateDriveCorrection ->
                    PPEDriveState(standardStateValues)
                functionStatus in finishedFunctionStatuses ->
                    when (parkingManeuverStatus) {
                        ParkingManeuverStatus.PARKING_IN,
                        ParkingManeuverStatus.TRAINED_PARKING_IN,
                        ParkingManeuverStatus.PARKING_OUT,
                        ParkingManeuverStatus.TRAINED_PARKING_OUT -> {
                            // The finished values record whether parking counts as finished, as
                            // worked out by isParkingFinished for this same status.
                            val parkingFinishedStateValues =
                                PPEParkingFinishedStateValues.fromMessages(
                                    normalPrioManeuverInfoMessage,
                                    normalPrioVehicleInfoMessage,
                                    parkingManeuverStatus,
                                    isParkingFinished
                                )
                            PPEParkingFinishedState(parkingFinishedStateValues)
                        }
                        ParkingManeuverStatus.INIT -> {
                            logger?.warn(
                                "PPEStateMachine.createScreenState($functionStatus): PPETouchDiagnosisState but " +
                                        "ParkingManeuverStatus: $parkingManeuverStatus!"
                            )
                            PPETouchDiagnosisState(standardStateValues, false)
                        }
                    }
                // Drive correction is entered on CUSTOM_DRIVE and kept for any later status that
                // no earlier branch took.
                functionStatus == FunctionStatusPPE.CUSTOM_DRIVE || isCurrentScreenStateDriveCorrection ->
                    PPEDriveCorrectionState(standardStateValues)
                else -> {
                    logger?.warn("PPEStateMachine.createScreenState(): default PPETouchDiagnosisState because no other signals are valid!")
                    PPETouchDiagnosisState(standardStateValues, false)
                }
            }
        }
    }

    /**
     * Any stopping reason other than NO_REASON gives a failed screen that disconnects. With no
     * reason, the abort is shown as a finished screen whose finished flag is always false.
     */
    private fun createAbortedScreenState(
        normalPrioManeuverInfoMessage: C2PNormalPrioManeuverInfoMessagePPE?,
        normalPrioVehicleInfoMessage: C2PNormalPrioVehicleInfoMessagePPE?,
        stoppingReason: StoppingReasonStatusPPE,
        parkingManeuverStatus: ParkingManeuverStatus
    ): PPEScreenState {
        if (stoppingReason != StoppingReasonStatusPPE.NO_REASON) {
            return PPEParkingFailedState(
                stoppingReasonStatus = stoppingReason,
                disconnectOption = PPEDisconnectOption.DISCONNECT
            )
        } else {
            val parkingFinishedStateValues =
                PPEParkingFinishedStateValues.fromMessages(
                    normalPrioManeuverInfoMessage,
                    normalPrioVehicleInfoMessage,
                    parkingManeuverStatus,
                    false
                )
            return PPEParkingFinishedState(parkingFinishedStateValues)
        }
    }

    /**
     * Works out the flag passed to the finished screen. The order of checks matters. A drive
     * correction screen returns true before the takeover check, so NOT_ACTIVE during correction
     * counts as finished. For example, CLAMP_OFF on the drive screen with no stop request gives
     * true. The same status after a STOP_ENGINE action gives false. NOT_ACTIVE from the drive
     * screen is a takeover and gives false.
     */
    private fun isParkingFinished(
        functionStatus: FunctionStatusPPE,
        isDriveCorrectionState: Boolean,
        isUserInitiatedStopEngine: Boolean,
        isTheCarTakenOverByUserBeforeRegularFinished: Boolean
    ): Boolean {
        if (!finishedFunctionStatuses.contains(functionStatus)) {
            return false
        }
        if (isDriveCorrectionState) {
            return true
        }
        if (isTheCarTakenOverByUserBeforeRegularFinished) {
            return false
        }
        // Reaching here means the status is finished, there was no correction and no takeover. If
        // the user never asked to stop the engine, the end is put down to clamp-off.
        val parkingFinishedByClampOff = !isUserInitiatedStopEngine
        return parkingFinishedByClampOff
    }

    /**
     * Entry point the definition calls for every input. The stop-engine flag is updated before the
     * type check, because the sent input itself yields no screen; only later received messages use
     * the flag. Only a received input carrying PPECarData produces a screen. Other received data,
     * sent inputs and elapsed-time inputs return null.
     */
    private fun processNewlyProvidedStateMachineInput(
        stateMachineInput: StateMachineInput
    ): PPEScreenState? {
        if (stateMachineInput is MessageSentInput && stateMachineInput.userAction == UserAction.STOP_ENGINE)
        {
            userStoppedEngine = true
        }
        return when (stateMachineInput) {
            is MessageReceivedInput -> {
                return when (stateMachineInput.data) {
                    is PPECarData -> {
                        // The disconnect side effect is sent before the screen is built. The same
                        // status then takes the aborted branch in createScreenState.
                        if (stateMachineInput.functionStatus() == FunctionStatusPPE.ABORTED_RESUMING_NOT_POSSIBLE)
                        {
                            stateCallback.onSideEffect(SideEffect.DISCONNECT_WITH_PREVIOUS_FUNCTION_STOP)
                        }

                        handleMessageReceived(stateMachineInput, userStoppedEngine)
                    }
                    else -> null
                }
            }
            else -> null
        }
    }

    /**
     * Compares by equality with the current state: returns null when the new screen equals it,
     * otherwise the new screen, and null stays null.
     */
    private fun getChangedScreenState(screenState: PPEScreenState?): PPEScreenState? {
        return when (currentState) {
            screenState -> null
            else -> screenState
        }
    }
}
