/*
 * Keeps the scenario-selection screen's view state for three vehicle platforms (MEB, MLB, PPE) and
 * turns user calls into user actions. Platform sub-screen states arrive through updateMEB,
 * updateMLB or updatePPE, and vehicle state values arrive through onStateValuesChange. Each update
 * rewrites a set of observable fields whose setters notify observers only when the value really
 * changes. After every update the interruption error is recomputed from the cached state values
 * and the local interruption flags. In the other direction, changeScenario, changeTPAManeuver and
 * startParking check those same fields before they forward an action through the inherited
 * triggerUserAction.
 */
package technology.cariad.cat.remoteparkassistcoremeb.rpa.viewmodel

import kotlin.reflect.KClass

import technology.cariad.cat.remoteparkassistcoremeb.core.common.data.RemoteParkAssistDependencies
import technology.cariad.cat.remoteparkassistcoremeb.core.common.data.StateValues
import technology.cariad.cat.remoteparkassistcoremeb.core.common.data.TPAManeuver
import technology.cariad.cat.remoteparkassistcoremeb.core.common.error.InterruptionError
import technology.cariad.cat.remoteparkassistcoremeb.core.common.lifecycle.Observing
import technology.cariad.cat.remoteparkassistcoremeb.core.common.signal.ParkingManeuverStatus
import technology.cariad.cat.remoteparkassistcoremeb.core.common.signal.ScenarioSelectionOption
import technology.cariad.cat.remoteparkassistcoremeb.core.common.signal.Screen
import technology.cariad.cat.remoteparkassistcoremeb.core.common.signal.UserAction.*
import technology.cariad.cat.remoteparkassistcoremeb.core.common.signal.UserActionEvent
import technology.cariad.cat.remoteparkassistcoremeb.core.common.signal.UserActionWithData
import technology.cariad.cat.remoteparkassistcoremeb.core.statemachine.state.StateMachineState
import technology.cariad.cat.remoteparkassistcoremeb.messages.mlb.KeyStatusMLB
import technology.cariad.cat.remoteparkassistcoremeb.rpa.controller.ScenarioSelectionObserver
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.meb.screen.MEBSubScreenState
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.meb.screen.MEBSubStateMachine
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.meb.state.MEBScenarioSelectionState
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.mlb.data.MLBStateValues
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.mlb.screen.MLBSubScreenState
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.mlb.screen.MLBSubStateMachine
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.mlb.state.MLBScenarioSelectionState
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.ppe.data.PPEStateValues
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.ppe.screen.PPESubScreenState
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.ppe.screen.PPESubStateMachine
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.ppe.state.PPEScenarioSelectionState

/**
 * Controller for the scenario-selection screen. It is chosen by its screen and state classes, and
 * it exposes its fields both through getters and through ScenarioSelectionObserver callbacks.
 */
@Suppress("TooManyFunctions", "MagicNumber")
internal class ScenarioSelectionViewModelController(dependencies: RemoteParkAssistDependencies) :
    ViewModelController(dependencies), RPAViewModelController.ScenarioSelection {

    override val representingScreen = Screen.SCENARIO_SELECTION
    /**
     * Each platform has one top-level state class here. The concrete sub-states are told apart
     * later in the matching update method.
     */
    override val supportedScreenStates: Set<KClass<out StateMachineState>> = setOf(
        MEBScenarioSelectionState::class,
        MLBScenarioSelectionState::class,
        PPEScenarioSelectionState::class,
    )

    // Mixes plain user actions with the class of the data-carrying TPA selection action
    @Suppress("UNCHECKED_CAST")
    override val supportedUserActions: Set<UserActionEvent> = setOf(
        SCENARIO_SELECTION_CHANGE_TPA,
        SCENARIO_SELECTION_CHANGE_SCENARIO_FORWARDS,
        SCENARIO_SELECTION_CHANGE_SCENARIO_BACKWARDS,
        SCENARIO_SELECTION_CHANGE_SCENARIO_LEFT_PARALLEL,
        SCENARIO_SELECTION_CHANGE_SCENARIO_RIGHT_PARALLEL,
        SCENARIO_SELECTION_CHANGE_SCENARIO_FORWARDS_LEFT_PERPENDICULAR,
        SCENARIO_SELECTION_CHANGE_SCENARIO_FORWARDS_RIGHT_PERPENDICULAR,
        SCENARIO_SELECTION_CHANGE_SCENARIO_BACKWARDS_LEFT_PERPENDICULAR,
        SCENARIO_SELECTION_CHANGE_SCENARIO_BACKWARDS_RIGHT_PERPENDICULAR,
        SCENARIO_SELECTION_START_PARKING,
        SCENARIO_SELECTION_STOP_PARKING,
        STOP_ENGINE,
        UserActionWithData.TPASelection::class,
    ) as Set<UserActionEvent>

    /**
     * Observer callbacks from the property setters go out through dependencies.dispatcher. The
     * snapshot in addObserver is the exception, because it calls the observer directly.
     */
    private val observing = Observing<ScenarioSelectionObserver>(dependencies.dispatcher)
    /**
     * Every observable field follows the same pattern: it stores the value and notifies only on a
     * real change. This lets each update branch assign every field unconditionally without
     * flooding observers. For example, assigning FORWARDS twice in a row sends a single
     * scenarioSelectionCurrentScenarioDidChange.
     */
    private var currentScenario: ScenarioSelectionOption = ScenarioSelectionOption.INIT
        set(value) {
            if (field != value) {
                field = value
                observing.dispatchForEachObserver { it.scenarioSelectionCurrentScenarioDidChange(value) }
            }
        }
    override fun getCurrentScenario() = currentScenario

    /**
     * Starts as true, so changeScenario and changeTPAManeuver are refused until a platform state
     * enables selection.
     */
    private var isSelectionDisabled = true
        set(value) {
            if (field != value) {
                field = value
                observing.dispatchForEachObserver { it.scenarioSelectionIsSelectionDisabledDidChange(value) }
            }
        }
    override fun isSelectionDisabled() = isSelectionDisabled

    private var isStartParkingEnabled = true
        set(value) {
            if (field != value) {
                field = value
                observing.dispatchForEachObserver { it.scenarioSelectionStartParkingEnabledDidChange(value) }
            }
        }
    override fun isStartParkingEnabled() = isStartParkingEnabled

    /**
     * Only updateRPAError assigns this field. It is null whenever no state values have been
     * received yet.
     */
    private var error: InterruptionError? = null
        set(value) {
            if (field != value) {
                field = value
                observing.dispatchForEachObserver { it.scenarioSelectionErrorDidChange(value) }
            }
        }
    override fun getError() = error

    /**
     * True only while a platform state that waits for (or delays) confirmation is current. The
     * general selection branches read it before they clear it.
     */
    private var isWaitingForScenarioConfirmation = false
        set(value) {
            if (field != value) {
                field = value
                observing.dispatchForEachObserver { it.scenarioSelectionWaitingForScenarioConfirmationDidChange(value) }
            }
        }
    override fun isWaitingForScenarioConfirmation() = isWaitingForScenarioConfirmation

    /**
     * Becomes true only when a general selection state directly follows a waiting state. Any other
     * state resets it, except MLB HoldKeyInterruption, which leaves it as it was.
     */
    private var isScenarioConfirmationSuccessful = false
        set(value) {
            if (field != value) {
                field = value
                observing.dispatchForEachObserver { it.scenarioSelectionConfirmationSuccessfulDidChange(value) }
            }
        }
    override fun isScenarioConfirmationSuccessful() = isScenarioConfirmationSuccessful

    /**
     * Fixed value that never changes for this screen.
     */
    override val parkingManeuverStatus = ParkingManeuverStatus.PARKING_OUT

    /**
     * For MEB and MLB this is copied from the state and mirrored into enabledScenarios. For PPE it
     * comes from the PPEScenarioSelectionState constant, and the state supplies the enabled set
     * separately.
     */
    private var supportedScenarios: Set<ScenarioSelectionOption> = setOf()
        set(value) {
            if (field != value) {
                field = value
                observing.dispatchForEachObserver { it.scenarioSelectionSupportedScenariosDidChange(value) }
            }
        }
    override fun getSupportedScenarios() = supportedScenarios

    private var enabledScenarios: Set<ScenarioSelectionOption> = setOf()
        set(value) {
            if (field != value) {
                field = value
                observing.dispatchForEachObserver { it.scenarioSelectionEnabledScenariosDidChange(value) }
            }
        }
    override fun getEnabledScenarios() = enabledScenarios

    /**
     * Only PPE state values fill this list, sorted by parkingSlotId. changeTPAManeuver looks up
     * maneuvers here.
     */
    private var availableTPAManeuvers: List<TPAManeuver> = listOf()
        set(value) {
            if (field != value) {
                field = value
                observing.dispatchForEachObserver { it.scenarioSelectionAvailableTPAManeuversDidChange(value) }
            }
        }
    override fun getAvailableTPAManeuvers() = availableTPAManeuvers

    /**
     * Cached because the platform update methods receive no state values of their own but must
     * still recompute the error.
     */
    private var latestStateValues: StateValues? = null

    /**
     * Set to true only by the InvalidTouchState branches and cleared by every other branch that
     * handles a state.
     */
    private var multiTouchDetected = false
    /**
     * Set to true only by the MLB HoldKeyInterruption state. It is cleared by other MLB states or
     * by MLB state values that report the key in range.
     */
    private var holdKeyInterruption = false
    /**
     * Only startParking sets this, and nothing in this class ever clears it. From then on every
     * branch that assigns isSelectionDisabled from it keeps selection disabled.
     */
    private var hasUserStartedParkingProcess = false

    /**
     * MLB state values supply this flag. Every other platform's values force it to true.
     */
    private var isUndoActionSupported = false
        set(value) {
            if (field != value) {
                field = value
                observing.dispatchForEachObserver { it.scenarioSelectionIsUndoActionSupportedChange(value) }
            }
        }
    override fun isUndoActionSupported() = isUndoActionSupported

    /**
     * True only after a ScenarioSelectionFailed state on any platform, and fed into the error
     * derivation.
     */
    private var isScenarioSelectionFailed = false

    // Derives the interruption error from the latest state values and the local interruption flags
    private fun updateRPAError(
        values: StateValues?,
        holdKeyInterruption: Boolean,
        multiTouchDetected: Boolean,
        isScenarioSelectionFailed: Boolean,
    ) {
        // The safe call makes the error null when values is null. The parameters shadow the
        // fields, so callers pass the current field values explicitly.
        error = values?.toInterruptionError(
            isScenarioSelectionFailed = isScenarioSelectionFailed,
            isMultiTouchDetected = multiTouchDetected,
            holdKeyInterruption = holdKeyInterruption,
        )
    }

    /**
     * The observer is registered first. With notifyOnRegister it then receives all ten current
     * values at once, in a fixed order, even values that never changed.
     */
    override fun addObserver(scenarioSelectionObserver: ScenarioSelectionObserver, notifyOnRegister: Boolean) {
        observing.addObserver(scenarioSelectionObserver)
        if (notifyOnRegister) {
            scenarioSelectionObserver.scenarioSelectionCurrentScenarioDidChange(currentScenario)
            scenarioSelectionObserver.scenarioSelectionIsSelectionDisabledDidChange(isSelectionDisabled)
            scenarioSelectionObserver.scenarioSelectionStartParkingEnabledDidChange(isStartParkingEnabled)
            scenarioSelectionObserver.scenarioSelectionErrorDidChange(error)
            scenarioSelectionObserver.scenarioSelectionWaitingForScenarioConfirmationDidChange(isWaitingForScenarioConfirmation)
            scenarioSelectionObserver.scenarioSelectionConfirmationSuccessfulDidChange(isScenarioConfirmationSuccessful)
            scenarioSelectionObserver.scenarioSelectionSupportedScenariosDidChange(supportedScenarios)
            scenarioSelectionObserver.scenarioSelectionEnabledScenariosDidChange(enabledScenarios)
            scenarioSelectionObserver.scenarioSelectionAvailableTPAManeuversDidChange(availableTPAManeuvers)
            scenarioSelectionObserver.scenarioSelectionIsUndoActionSupportedChange(isUndoActionSupported)
        }
    }

    /**
     * Does not change currentScenario itself. The new scenario appears only when the platform
     * answers with a state, for example a waiting state whose targetScenario becomes
     * currentScenario.
     */
    override fun changeScenario(newScenario: ScenarioSelectionOption) {
        if (isSelectionDisabled) {
            dependencies.logger.warn("changeScenario($newScenario) was called, but is currently not allowed!")
            return
        }
        // Requesting the scenario that is already shown sends no action, so repeated taps do not
        // reach the state machine.
        if (currentScenario == newScenario) {
            dependencies.logger.info("changeScenario($newScenario) was called, but scenario ($currentScenario) is already selected")
            return
        }

        when (newScenario) {
            // INIT has no matching user action, so selecting it passes both guards and does
            // nothing.
            ScenarioSelectionOption.INIT -> {}
            ScenarioSelectionOption.BACKWARDS -> triggerUserAction(SCENARIO_SELECTION_CHANGE_SCENARIO_BACKWARDS)
            ScenarioSelectionOption.FORWARDS -> triggerUserAction(SCENARIO_SELECTION_CHANGE_SCENARIO_FORWARDS)
            ScenarioSelectionOption.LEFT_PARALLEL -> triggerUserAction(SCENARIO_SELECTION_CHANGE_SCENARIO_LEFT_PARALLEL)
            ScenarioSelectionOption.RIGHT_PARALLEL -> triggerUserAction(SCENARIO_SELECTION_CHANGE_SCENARIO_RIGHT_PARALLEL)
            ScenarioSelectionOption.FORWARDS_LEFT_PERPENDICULAR -> triggerUserAction(SCENARIO_SELECTION_CHANGE_SCENARIO_FORWARDS_LEFT_PERPENDICULAR)
            ScenarioSelectionOption.FORWARDS_RIGHT_PERPENDICULAR -> triggerUserAction(SCENARIO_SELECTION_CHANGE_SCENARIO_FORWARDS_RIGHT_PERPENDICULAR)
            ScenarioSelectionOption.BACKWARDS_LEFT_PERPENDICULAR -> triggerUserAction(SCENARIO_SELECTION_CHANGE_SCENARIO_BACKWARDS_LEFT_PERPENDICULAR)
            ScenarioSelectionOption.BACKWARDS_RIGHT_PERPENDICULAR -> triggerUserAction(SCENARIO_SELECTION_CHANGE_SCENARIO_BACKWARDS_RIGHT_PERPENDICULAR)
            ScenarioSelectionOption.TPA -> triggerUserAction(SCENARIO_SELECTION_CHANGE_TPA)
        }
    }

    /**
     * Maneuvers are matched by parkingSlotId, and the first match wins. An unknown id is logged
     * and ignored before the disabled check runs.
     */
    override fun changeTPAManeuver(parkingSlotId: Int) {
        val tpaManeuver = availableTPAManeuvers.firstOrNull { it.parkingSlotId == parkingSlotId }
        if (tpaManeuver == null) {
            dependencies.logger.warn("changeTPAManeuver($parkingSlotId) was called, but cannot find tpa maneuver with this id!")
            return
        }
        if (isSelectionDisabled) {
            dependencies.logger.warn("changeTPAManeuver($tpaManeuver) was called, but is currently not allowed!")
            return
        }
        if (availableTPAManeuvers.contains(tpaManeuver).not()) {
            dependencies.logger.warn("changeTPAManeuver($tpaManeuver) was called, but the maneuver is not available in the availableTPAManeuvers: $availableTPAManeuvers!")
            return
        }

        // If TPA is already the current scenario, changeScenario logs and returns, and only the
        // TPASelection action goes out. For example, with TPA current and slot 3 chosen, one
        // action is sent. From FORWARDS, SCENARIO_SELECTION_CHANGE_TPA is sent first, then
        // TPASelection.
        changeScenario(ScenarioSelectionOption.TPA)
        triggerUserAction(UserActionWithData.TPASelection(tpaManeuver))
    }

    /**
     * Runs for every platform. It updates the cache and recomputes the error, so a change in
     * values alone can raise or clear the interruption error.
     */
    override fun onStateValuesChange(values: StateValues) {
        if (values is MLBStateValues) {
            // A key in range clears a hold-key interruption, and any other key status keeps the
            // current flag. State values never set the flag to true.
            holdKeyInterruption = if (values.keyStatus == KeyStatusMLB.KEY_IN_RANGE) false else holdKeyInterruption
            isUndoActionSupported = values.isUndoActionSupported
        } else {
            isUndoActionSupported = true
        }
        if (values is PPEStateValues) {
            // Sorting by parkingSlotId keeps the list order stable, so an equal set of maneuvers
            // in a new order triggers no notification.
            availableTPAManeuvers = values.availableTPAManeuvers.sortedBy { it.parkingSlotId }
        }
        // Cached before the error is recomputed so the platform updates that follow use these
        // values.
        latestStateValues = values

        updateRPAError(values, holdKeyInterruption, multiTouchDetected, isScenarioSelectionFailed)
    }

    override fun removeObserver(scenarioSelectionObserver: ScenarioSelectionObserver) {
        observing.removeObserver(scenarioSelectionObserver)
    }

    /**
     * The started flag is set even when starting is refused, and selection is disabled either way.
     * After this call every later state keeps selection disabled.
     */
    override fun startParking() {
        hasUserStartedParkingProcess = true
        if (isStartParkingEnabled) {
            triggerUserAction(SCENARIO_SELECTION_START_PARKING)
        } else {
            dependencies.logger.warn("startParking() was called, but is currently not allowed!")
        }
        isSelectionDisabled = true
    }

    /**
     * No guard, so the action is forwarded whatever the current flags are.
     */
    override fun stopEngine() {
        triggerUserAction(STOP_ENGINE)
    }

    /**
     * Also unguarded and forwarded as is.
     */
    override fun stopParking() {
        triggerUserAction(SCENARIO_SELECTION_STOP_PARKING)
    }

    override fun toRPAViewModel(): RPAViewModelController = this

    /**
     * Each handled MEB sub-state assigns every flag, so the result depends only on the new state
     * and hasUserStartedParkingProcess. Unmatched states change nothing, but the error is still
     * recomputed.
     */
    override fun updateMEB(newState: MEBSubScreenState) {
        when (newState) {
            is MEBScenarioSelectionState.ScenarioSelectionFailed -> {
                // After a failure, selection stays open unless parking was started and starting
                // stays allowed, while isScenarioSelectionFailed feeds the error.
                isSelectionDisabled = hasUserStartedParkingProcess
                isStartParkingEnabled = true
                newState.let { data ->
                    supportedScenarios = data.supportedScenarios
                    enabledScenarios = data.supportedScenarios
                    currentScenario = data.currentScenario
                }
                isWaitingForScenarioConfirmation = false
                isScenarioConfirmationSuccessful = false
                isScenarioSelectionFailed = true
                multiTouchDetected = false
            }

            is MEBScenarioSelectionState.Init -> {
                isSelectionDisabled = hasUserStartedParkingProcess
                // The initial state offers scenarios but does not allow starting parking yet.
                isStartParkingEnabled = false
                newState.let { data ->
                    supportedScenarios = data.supportedScenarios
                    enabledScenarios = data.supportedScenarios
                    currentScenario = data.currentScenario
                }
                isWaitingForScenarioConfirmation = false
                isScenarioConfirmationSuccessful = false
                isScenarioSelectionFailed = false
                multiTouchDetected = false
            }

            is MEBScenarioSelectionState.ScenarioSelection -> {
                // Read before the field is cleared. Waiting followed by ScenarioSelection yields a
                // confirmation success of true. ScenarioSelection followed by ScenarioSelection
                // yields false.
                val wasWaitingForScenarioConfirmation = isWaitingForScenarioConfirmation
                isSelectionDisabled = hasUserStartedParkingProcess
                isStartParkingEnabled = true
                newState.let { data ->
                    supportedScenarios = data.supportedScenarios
                    enabledScenarios = data.supportedScenarios
                    currentScenario = data.currentScenario
                }
                isWaitingForScenarioConfirmation = false
                isScenarioConfirmationSuccessful = wasWaitingForScenarioConfirmation
                isScenarioSelectionFailed = false
                multiTouchDetected = false
            }

            is MEBScenarioSelectionState.WaitingForScenarioConfirmation -> {
                // While the vehicle confirms, everything is locked, and the pending targetScenario
                // is already shown as the current scenario.
                isSelectionDisabled = true
                isStartParkingEnabled = false
                newState.let { data ->
                    supportedScenarios = data.supportedScenarios
                    enabledScenarios = data.supportedScenarios
                    currentScenario = data.targetScenario
                }
                isWaitingForScenarioConfirmation = true
                isScenarioConfirmationSuccessful = false
                isScenarioSelectionFailed = false
                multiTouchDetected = false
            }

            is MEBSubStateMachine.InvalidTouchState -> {
                // Invalid touch locks the screen and marks multi-touch for the error. Scenario
                // data is copied only when the invalid-touch state is also a scenario-selection
                // sub-state, and otherwise the previous sets stay.
                isSelectionDisabled = true
                isStartParkingEnabled = false
                isWaitingForScenarioConfirmation = false
                isScenarioConfirmationSuccessful = false
                isScenarioSelectionFailed = false
                multiTouchDetected = true
                (newState as? MEBScenarioSelectionState.ScenarioSelectionSubState)?.let { data ->
                    supportedScenarios = data.supportedScenarios
                    enabledScenarios = data.supportedScenarios
                    currentScenario = data.currentScenario
                }
            }
        }

        // Uses the cached values, so on any platform the error stays null until
        // onStateValuesChange has run at least once.
        updateRPAError(latestStateValues, holdKeyInterruption, multiTouchDetected, isScenarioSelectionFailed)
    }

    /**
     * Mirrors updateMEB but adds hold-key handling. Every MLB branch except HoldKeyInterruption
     * clears holdKeyInterruption, so the flag lasts only while that state is current or until
     * state values report the key in range.
     */
    override fun updateMLB(newState: MLBSubScreenState) {
        when (newState) {
            is MLBScenarioSelectionState.ScenarioSelectionFailed -> {
                isSelectionDisabled = hasUserStartedParkingProcess
                isStartParkingEnabled = true
                newState.let { data ->
                    supportedScenarios = data.supportedScenarios
                    enabledScenarios = data.supportedScenarios
                    currentScenario = data.currentScenario
                }
                isWaitingForScenarioConfirmation = false
                isScenarioConfirmationSuccessful = false
                isScenarioSelectionFailed = true
                holdKeyInterruption = false
                multiTouchDetected = false
            }

            is MLBScenarioSelectionState.WaitingForScenarioConfirmation -> {
                // Unlike the MEB waiting branch, this one also clears holdKeyInterruption. The
                // pending targetScenario is shown as the current scenario.
                isSelectionDisabled = true
                isStartParkingEnabled = false
                newState.let { data ->
                    supportedScenarios = data.supportedScenarios
                    enabledScenarios = data.supportedScenarios
                    currentScenario = data.targetScenario
                }
                multiTouchDetected = false
                isWaitingForScenarioConfirmation = true
                isScenarioConfirmationSuccessful = false
                isScenarioSelectionFailed = false
                holdKeyInterruption = false
            }

            is MLBScenarioSelectionState.ScenarioSelectionPaused -> {
                // A paused selection locks both selecting and starting without flagging any
                // interruption.
                isSelectionDisabled = true
                isStartParkingEnabled = false
                newState.let { data ->
                    supportedScenarios = data.supportedScenarios
                    enabledScenarios = data.supportedScenarios
                    currentScenario = data.currentScenario
                }
                multiTouchDetected = false
                isWaitingForScenarioConfirmation = false
                isScenarioConfirmationSuccessful = false
                isScenarioSelectionFailed = false
                holdKeyInterruption = false
            }

            is MLBScenarioSelectionState.ScenarioSelectionGeneral -> {
                val wasWaitingForScenarioConfirmation = isWaitingForScenarioConfirmation
                // As on MEB, the previous waiting flag decides whether this state counts as a
                // successful confirmation.
                isSelectionDisabled = hasUserStartedParkingProcess
                isStartParkingEnabled = true
                newState.let { data ->
                    supportedScenarios = data.supportedScenarios
                    enabledScenarios = data.supportedScenarios
                    currentScenario = data.currentScenario
                }
                multiTouchDetected = false
                isWaitingForScenarioConfirmation = false
                isScenarioConfirmationSuccessful = wasWaitingForScenarioConfirmation
                isScenarioSelectionFailed = false
                holdKeyInterruption = false
            }

            is MLBScenarioSelectionState.HoldKeyInterruption -> {
                // Selection and starting stay available as in the general state, while
                // holdKeyInterruption feeds the error. isScenarioConfirmationSuccessful is not
                // assigned here and keeps its previous value.
                isSelectionDisabled = hasUserStartedParkingProcess
                isStartParkingEnabled = true
                newState.let { data ->
                    supportedScenarios = data.supportedScenarios
                    enabledScenarios = data.supportedScenarios
                    currentScenario = data.currentScenario
                }
                multiTouchDetected = false
                isWaitingForScenarioConfirmation = false
                isScenarioSelectionFailed = false
                holdKeyInterruption = true
            }

            is MLBSubStateMachine.InvalidTouchState -> {
                // Same locking as the MEB invalid touch. The cast again decides whether scenario
                // data is refreshed.
                isSelectionDisabled = true
                isStartParkingEnabled = false
                multiTouchDetected = true
                isWaitingForScenarioConfirmation = false
                isScenarioConfirmationSuccessful = false
                isScenarioSelectionFailed = false
                holdKeyInterruption = false
                (newState as? MLBScenarioSelectionState.ScenarioSelectionSubState)?.let { data ->
                    supportedScenarios = data.supportedScenarios
                    enabledScenarios = data.supportedScenarios
                    currentScenario = data.currentScenario
                }
            }
        }

        updateRPAError(latestStateValues, holdKeyInterruption, multiTouchDetected, isScenarioSelectionFailed)
    }

    /**
     * PPE states never touch holdKeyInterruption. They take supportedScenarios from the fixed
     * PPEScenarioSelectionState set and enabledScenarios from the state, so the enabled set can be
     * a subset of the supported set.
     */
    override fun updatePPE(newState: PPESubScreenState) {
        when (newState) {
            is PPEScenarioSelectionState.ScenarioSelectionFailed -> {
                // Same as the other platforms: after a failure, selection stays open unless
                // parking was started.
                isSelectionDisabled = hasUserStartedParkingProcess
                isStartParkingEnabled = true
                supportedScenarios = PPEScenarioSelectionState.supportedScenarios
                newState.let { data ->
                    enabledScenarios = data.enabledScenarios
                    currentScenario = data.currentScenario
                }
                multiTouchDetected = false
                isWaitingForScenarioConfirmation = false
                isScenarioConfirmationSuccessful = false
                isScenarioSelectionFailed = true
            }

            is PPEScenarioSelectionState.DelayingScenarioConfirmation -> {
                // Delaying confirmation is shown exactly like waiting for confirmation: locked,
                // waiting, with targetScenario as the current scenario.
                isSelectionDisabled = true
                isStartParkingEnabled = false
                supportedScenarios = PPEScenarioSelectionState.supportedScenarios
                newState.let { data ->
                    enabledScenarios = data.enabledScenarios
                    currentScenario = data.targetScenario
                }
                multiTouchDetected = false
                isWaitingForScenarioConfirmation = true
                isScenarioConfirmationSuccessful = false
                isScenarioSelectionFailed = false
            }

            is PPEScenarioSelectionState.WaitingForScenarioConfirmation -> {
                // Identical outcome to the delaying branch, so the UI cannot tell the two apart.
                isSelectionDisabled = true
                isStartParkingEnabled = false
                supportedScenarios = PPEScenarioSelectionState.supportedScenarios
                newState.let { data ->
                    enabledScenarios = data.enabledScenarios
                    currentScenario = data.targetScenario
                }
                multiTouchDetected = false
                isWaitingForScenarioConfirmation = true
                isScenarioConfirmationSuccessful = false
                isScenarioSelectionFailed = false
            }

            is PPEScenarioSelectionState.ScenarioSelectionPaused -> {
                // Locks selecting and starting, as on MLB.
                isSelectionDisabled = true
                isStartParkingEnabled = false
                supportedScenarios = PPEScenarioSelectionState.supportedScenarios
                newState.let { data ->
                    enabledScenarios = data.enabledScenarios
                    currentScenario = data.currentScenario
                }
                multiTouchDetected = false
                isWaitingForScenarioConfirmation = false
                isScenarioConfirmationSuccessful = false
                isScenarioSelectionFailed = false
            }

            is PPEScenarioSelectionState.ScenarioSelectionGeneral -> {
                // The previous waiting flag, set by either the delaying or the waiting state,
                // becomes the confirmation success.
                val wasWaitingForScenarioConfirmation = isWaitingForScenarioConfirmation
                isSelectionDisabled = hasUserStartedParkingProcess
                isStartParkingEnabled = true
                supportedScenarios = PPEScenarioSelectionState.supportedScenarios
                newState.let { data ->
                    enabledScenarios = data.enabledScenarios
                    currentScenario = data.currentScenario
                }
                multiTouchDetected = false
                isWaitingForScenarioConfirmation = false
                isScenarioConfirmationSuccessful = wasWaitingForScenarioConfirmation
                isScenarioSelectionFailed = false
            }

            is PPESubStateMachine.InvalidTouchState -> {
                // supportedScenarios is set outside the cast because it does not depend on the
                // state. enabledScenarios and currentScenario are refreshed only for a
                // scenario-selection sub-state.
                isSelectionDisabled = true
                isStartParkingEnabled = false
                multiTouchDetected = true
                isWaitingForScenarioConfirmation = false
                isScenarioConfirmationSuccessful = false
                isScenarioSelectionFailed = false
                supportedScenarios = PPEScenarioSelectionState.supportedScenarios
                (newState as? PPEScenarioSelectionState.ScenarioSelectionSubState)?.let { data ->
                    enabledScenarios = data.enabledScenarios
                    currentScenario = data.currentScenario
                }
            }
        }

        // Shared last step for PPE, as for the other platforms: the error follows from the cached
        // values and the flags just set.
        updateRPAError(latestStateValues, holdKeyInterruption, multiTouchDetected, isScenarioSelectionFailed)
    }
}
