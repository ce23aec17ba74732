/*
 * Drives the parking-scenario selection screen for the MLB platform as a nested state machine. Its
 * sub-states choose the next state from received vehicle messages, user actions sent by the app
 * and elapsed time. Every sub-state's transition first runs the shared ScenarioSelectionSubState
 * step. That step refreshes the state values from each received message, reports changes through
 * the state callback, and diverts to HoldKeyInterruption when the key status is out of range or
 * invalid; only if it yields nothing do the concrete state's own rules apply. The machine starts
 * in WaitingForScenarioConfirmation, moves to the ScenarioSelection pair once the vehicle reports
 * a scenario, to ScenarioSelectionPaused on an aborted-but-resumable status, and to
 * ScenarioSelectionFailed when confirmation takes too long, while the outer definition separately
 * requests a stop whenever a received message calls for one.
 */
package technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.mlb.state

import technology.cariad.cat.remoteparkassistcoremeb.core.common.logger.Logger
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
import technology.cariad.cat.remoteparkassistcoremeb.core.statemachine.util.getTargetScenarioOption
import technology.cariad.cat.remoteparkassistcoremeb.core.statemachine.util.userAction
import technology.cariad.cat.remoteparkassistcoremeb.messages.mlb.FunctionStatusMLB
import technology.cariad.cat.remoteparkassistcoremeb.messages.mlb.StoppingReasonStatusExtendedMLB
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.mlb.data.MLBConfiguration
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.mlb.data.MLBStateValues
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.mlb.screen.MLBScreenState
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.mlb.screen.MLBSubScreenState
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.mlb.screen.MLBSubStateMachine
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.mlb.util.isKeyOutOfRangeOrInvalid
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.mlb.util.hasStopCondition
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.mlb.util.getFunctionStatus
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.mlb.util.getStoppingReasonStatus
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.mlb.util.toScenarioSelectionOption

/**
 * Screen state that owns the sub-state machine and reports its construction-time values on start.
 */
class MLBScenarioSelectionState(initialStateValues: MLBStateValues): MLBScreenState() {

    companion object {
        /**
         * Scenario targeted by the first sub-state before the vehicle has reported one; it is also
         * the first member of supportedScenarios.
         */
        private val defaultScenario = ScenarioSelectionOption.FORWARDS
        /**
         * User actions that count as a scenario change request; a sent action in this set moves
         * the General, Paused and HoldKeyInterruption states to WaitingForScenarioConfirmation.
         */
        private val supportedScenarioSelectionUserAction = setOf(
            UserAction.SCENARIO_SELECTION_CHANGE_SCENARIO_BACKWARDS,
            UserAction.SCENARIO_SELECTION_CHANGE_SCENARIO_FORWARDS,
            UserAction.SCENARIO_SELECTION_CHANGE_SCENARIO_LEFT_PARALLEL,
            UserAction.SCENARIO_SELECTION_CHANGE_SCENARIO_RIGHT_PARALLEL,
            UserAction.SCENARIO_SELECTION_CHANGE_SCENARIO_FORWARDS_LEFT_PERPENDICULAR,
            UserAction.SCENARIO_SELECTION_CHANGE_SCENARIO_FORWARDS_RIGHT_PERPENDICULAR,
        )
        /**
         * Default for ScenarioSelectionSubState.supportedScenarios, so it takes part in sub-state
         * equality and hashing.
         */
        private val supportedScenarios = setOf(
            defaultScenario,
            ScenarioSelectionOption.BACKWARDS,
            ScenarioSelectionOption.LEFT_PARALLEL,
            ScenarioSelectionOption.RIGHT_PARALLEL,
            ScenarioSelectionOption.FORWARDS_LEFT_PERPENDICULAR,
            ScenarioSelectionOption.FORWARDS_RIGHT_PERPENDICULAR,
        )
        /**
         * Exposes the default scenario to callers; the initial sub-state uses it as its target.
         */
        fun getDefaultScenario() = defaultScenario
    }

    /**
     * Values given at construction; onStart reports them and the initial sub-state starts from
     * them, while later updates live in each sub-state's own values.
     */
    var values: MLBStateValues = initialStateValues
        private set

    /**
     * Never yields a next state, so this screen never leaves itself on any input; all movement
     * happens within the sub-state machine.
     */
    override val transition: (StateMachineInput) -> StateMachineState? = { _: StateMachineInput -> null }

    /**
     * Must stay declared after values, because building the definition reads values for the
     * initial state while this object is being created.
     */
    override val stateMachine: StateMachine = object : MLBSubStateMachine() {
        override val definition =  StateMachineDefinition(
            states = setOf(
                MLBScenarioSelectionState.ScenarioSelection::class,
                MLBScenarioSelectionState.ScenarioSelection2::class,
                MLBScenarioSelectionState.ScenarioSelectionPaused::class,
                MLBScenarioSelectionState.WaitingForScenarioConfirmation::class,
                MLBScenarioSelectionState.ScenarioSelectionFailed::class,
                MLBSubStateMachine.InvalidTouchState::class,
                MLBScenarioSelectionState.HoldKeyInterruption::class,
            ),
            supportedInputs = setOf(
                MessageReceivedInput::class,
                MessageSentInput::class,
                TimeElapsedInput::class,
            ),
            stateIndependentTransitions = {
                val inputState = transition(it)
                if(inputState != null) {
                    // inputTransition gets the first say; any state it returns wins, and the
                    // stopping check below is skipped for that input.
                    inputState
                }
                else {
                    when(it) {
                        is MessageReceivedInput -> {
                            // This local values shadows the outer property; it is parsed fresh
                            // from the message and used only for the stopping check.
                            val values = MLBStateValues.fromInput(it)
                            if (hasStopCondition(
                                    stoppingReasonStatus = values.stoppingReasonStatus,
                                    obstacleStatus = values.obstacleStatus,
                                    keyStatus = values.keyStatus,
                                )
                            ){
                                // Checked on every received message, so each message that calls
                                // for stopping emits the side effect again.
                                stateCallback.onSideEffect(SideEffect.STOP_DRIVE_AND_DRIVE_ACTIVATION)
                            }
                            // Returns null even after requesting the stop, so this step never
                            // changes the sub-state by itself.
                            null
                        }

                        else -> {
                            // Sent messages and elapsed time are left to inputTransition and the
                            // sub-states.
                            null
                        }
                    }

                }
            },
            initialState = WaitingForScenarioConfirmation(
                currentScenario = ScenarioSelectionOption.INIT,
                targetScenario = getDefaultScenario(),
                values = values,
            ),
            finalStates = emptySet()
        )
    }

    /**
     * Publishes the construction-time values when the screen starts; nothing is sent if no
     * callback is set.
     */
    override fun onStart() {
        stateCallback?.onStateValuesChange(values)
    }

    /**
     * Entered from any other sub-state when a received message has the key out of range or
     * invalid; it keeps the target scenario so that a later change request or a pause carries it
     * on.
     */
    class HoldKeyInterruption(
        currentScenario: ScenarioSelectionOption,
        targetScenario: ScenarioSelectionOption,
        override var values: MLBStateValues,
    ): ScenarioSelectionSubState(
        currentScenario = currentScenario,
        targetScenario = targetScenario
    ) {
        /**
         * The base step still refreshes values here, but it never recreates this state because it
         * excludes HoldKeyInterruption from the key check.
         */
        override val transition = { input: StateMachineInput ->
            val state = super.transition(input)
            if (state != null) {
                state
            } else {
                when (input) {
                    is MessageReceivedInput -> {
                        when (input.getStoppingReasonStatus()) {
                            // NO_REASON keeps this state; any other stopping reason pauses
                            // selection with the current and target scenarios kept.
                            StoppingReasonStatusExtendedMLB.NO_REASON -> {
                                null
                            }

                            else -> {
                                MLBScenarioSelectionState.ScenarioSelectionPaused(
                                    currentScenario = currentScenario,
                                    targetScenario = targetScenario,
                                    values = values,
                                )
                            }
                        }
                    }

                    is MessageSentInput -> {
                        when (input.userAction) {
                            in supportedScenarioSelectionUserAction -> {
                                // Unlike ScenarioSelectionGeneral, a change request here keeps the
                                // stored target rather than reading it from the sent message.
                                MLBScenarioSelectionState.WaitingForScenarioConfirmation(
                                    currentScenario = currentScenario,
                                    targetScenario = targetScenario,
                                    values = values,
                                )
                            }

                            // Starting parking returns to ScenarioSelection with the stored
                            // current scenario; ScenarioSelectionGeneral then sets the target to
                            // that same scenario.
                            UserAction.SCENARIO_SELECTION_START_PARKING -> {
                                MLBScenarioSelectionState.ScenarioSelection(
                                    currentScenario = currentScenario,
                                    values = values,
                                )
                            }

                            else -> {
                                null
                            }
                        }
                    }
                    else -> {
                        null
                    }
                }
            }
        }
    }

    /**
     * Active selection state showing the scenario the vehicle reports; ScenarioSelection2 is its
     * twin, and the two swap on every scenario change.
     */
    class ScenarioSelection(
        currentScenario: ScenarioSelectionOption,
        override var values: MLBStateValues,
    ): ScenarioSelectionGeneral(
        currentScenario = currentScenario,
        values = values,
    ){
        override val transition = { input: StateMachineInput ->
            val state = super.transition(input)
            if (state != null) {
                state
            } else {
                when (input) {
                    is MessageReceivedInput -> {
                        // Scenario reported by the vehicle; comparing it with currentScenario
                        // decides whether to switch to the twin state.
                        val newScenario = input.toScenarioSelectionOption()
                        if (currentScenario != newScenario) {
                            logger?.debug("currentScenarioOption changed to ${newScenario.name}")
                            // Switching to ScenarioSelection2 instead of building another
                            // ScenarioSelection gives a state that is never equal to this one,
                            // because equals also compares simple class names; for example, a
                            // report of FORWARDS followed by one of BACKWARDS yields
                            // ScenarioSelection(FORWARDS) and then ScenarioSelection2(BACKWARDS).
                            ScenarioSelection2(
                                currentScenario = newScenario,
                                values = values,
                            )
                        } else {
                            // The same scenario reported again keeps this state.
                            null
                        }
                    }

                    else -> {
                        null
                    }
                }
            }
        }
    }

    /**
     * Mirror of ScenarioSelection; only the class it switches to on a scenario change differs.
     */
    class ScenarioSelection2(
        currentScenario: ScenarioSelectionOption,
        override var values: MLBStateValues,
    ): ScenarioSelectionGeneral(
        currentScenario = currentScenario,
        values = values,
    ){
        override val transition = { input: StateMachineInput ->
            val state = super.transition(input)
            if (state != null) {
                state
            } else {
                when (input) {
                    is MessageReceivedInput -> {
                        val newScenario = input.toScenarioSelectionOption()
                        if (currentScenario != newScenario) {
                            logger?.debug("currentScenarioOption changed to ${newScenario.name}")
                            // Flips back to ScenarioSelection, so the new state again differs by
                            // class name from this one.
                            ScenarioSelection(
                                currentScenario = newScenario,
                                values = values,
                            )
                        } else {
                            null
                        }
                    }

                    else -> {
                        null
                    }
                }
            }
        }
    }

    /**
     * Shared rules for the two selection states and the failed state; the target always equals the
     * current scenario, because the constructor passes currentScenario for both.
     */
    abstract class ScenarioSelectionGeneral(
        currentScenario: ScenarioSelectionOption,
        override var values: MLBStateValues,
    ) : ScenarioSelectionSubState(
        currentScenario = currentScenario,
        targetScenario = currentScenario
    ) {
        override val transition = { input: StateMachineInput ->
            val state = super.transition(input)
            if (state != null) {
                state
            } else {
                when (input) {
                    is MessageReceivedInput -> {
                        // ABORTED_RESUMING_POSSIBLE pauses selection; any other function status
                        // leaves the decision to the concrete subclass.
                        when (input.getFunctionStatus()) {
                            FunctionStatusMLB.ABORTED_RESUMING_POSSIBLE -> {
                                MLBScenarioSelectionState.ScenarioSelectionPaused(
                                    currentScenario = currentScenario,
                                    targetScenario = targetScenario,
                                    values = values,
                                )
                            }

                            else -> {
                                null
                            }
                        }
                    }

                    is MessageSentInput -> {

                        when (input.userAction) {
                            in supportedScenarioSelectionUserAction -> {
                                // The new target comes from the sent message, while the current
                                // scenario is kept until the vehicle reports a different one.
                                MLBScenarioSelectionState.WaitingForScenarioConfirmation(
                                    currentScenario = currentScenario,
                                    targetScenario = input.getTargetScenarioOption(),
                                    values = values,
                                )
                            }

                            else -> {
                                null
                            }
                        }
                    }

                    else -> {
                        null
                    }
                }
            }
        }
    }

    /**
     * Reached when confirmation times out; it has no rules of its own, so it behaves like
     * ScenarioSelectionGeneral and leaves on a pause status or a new change request, with current
     * and target equal.
     */
    class ScenarioSelectionFailed(
        currentScenario: ScenarioSelectionOption,
        values: MLBStateValues,
    ) : ScenarioSelectionGeneral(
        currentScenario = currentScenario,
        values = values
    )

    /**
     * Keeps both scenarios while the function is aborted but resumable, so resuming returns to
     * confirmation for the same target.
     */
    class ScenarioSelectionPaused(
        currentScenario: ScenarioSelectionOption,
        targetScenario: ScenarioSelectionOption,
        override var values: MLBStateValues,
    ) : ScenarioSelectionSubState(
        currentScenario = currentScenario,
        targetScenario = targetScenario
    ) {
        override val transition = { input: StateMachineInput ->
            val state = super.transition(input)
            if (state != null) {
                state
            } else {
                when (input) {
                    is MessageReceivedInput -> {
                        when (input.getFunctionStatus()) {
                            // READY_TO_START resumes by waiting again for confirmation of the kept
                            // target.
                            FunctionStatusMLB.READY_TO_START -> {
                                MLBScenarioSelectionState.WaitingForScenarioConfirmation(
                                    currentScenario = currentScenario,
                                    targetScenario = targetScenario,
                                    values = values,
                                )
                            }

                            else -> {
                                null
                            }
                        }
                    }

                    is MessageSentInput -> {

                        when (input.userAction) {
                            in supportedScenarioSelectionUserAction -> {
                                // A change request also returns to confirmation, but it keeps the
                                // stored target instead of the one in the sent message.
                                MLBScenarioSelectionState.WaitingForScenarioConfirmation(
                                    currentScenario = currentScenario,
                                    targetScenario = targetScenario,
                                    values = values,
                                )
                            }

                            else -> {
                                null
                            }
                        }
                    }

                    else -> {
                        null
                    }
                }
            }
        }
    }

    /**
     * Base of every sub-state: it carries the current and target scenarios, owns the values
     * update, and defines the equality and text form used to compare and log states.
     */
    abstract class ScenarioSelectionSubState(
        val supportedScenarios: Set<ScenarioSelectionOption> = MLBScenarioSelectionState.supportedScenarios,
        val currentScenario: ScenarioSelectionOption,
        val targetScenario: ScenarioSelectionOption,
    ) : MLBSubScreenState(){

        /**
         * Each subclass stores its values as an overridable var so that updateValues can replace
         * them in place.
         */
        abstract var values: MLBStateValues

        override val transition: (StateMachineInput) -> StateMachineState? = { input: StateMachineInput ->
            when (input) {
                is MessageReceivedInput -> {
                    // Runs before the key check, so the check reads the values from this same
                    // message.
                    updateValues(
                        input = input,
                        logger = logger,
                        stateCallback = stateCallback,
                    )
                    // Excluding HoldKeyInterruption stops that state from replacing itself on
                    // every message while the key stays invalid.
                    if (values.keyStatus.let(::isKeyOutOfRangeOrInvalid) && this !is HoldKeyInterruption) {
                        // The current scenario is taken from the message rather than from this
                        // state; the target carries over.
                        HoldKeyInterruption(
                            currentScenario = input.toScenarioSelectionOption(),
                            targetScenario = targetScenario,
                            values = values,
                        )
                    }
                    else {
                        null
                    }
                }
                else -> {
                    null
                }
            }
        }

        private fun updateValues(
            input: MessageReceivedInput,
            logger: Logger?,
            stateCallback: StateMachine.StateCallback?,
        ) {

            // Builds a full value set from the message; when it equals the stored one, nothing
            // changes and no callback fires.
            val values = MLBStateValues.fromInput(input)
            if (this.values != values) {
                // Must be computed before the assignment, since afterwards the old and new values
                // are the same object.
                val connectionQualityChanged = this.values.isBadConnectionQuality != values.isBadConnectionQuality
                this.values = values

                if (connectionQualityChanged) {
                    logger?.debug("isBadConnectionQuality changed to ${values.isBadConnectionQuality}")
                }
                // Listeners hear about every value change, although only connection-quality
                // changes are logged.
                stateCallback?.onStateValuesChange(values = values)
            }
        }

        // ScenarioSelection and ScenarioSelection2 have different names but are the same states otherwise
        override fun equals(other: Any?): Boolean {
            if (other == null) {
                return false
            }

            if (other !is ScenarioSelectionSubState) {
                return false
            }

            // Simple class names must match, so a ScenarioSelection and a ScenarioSelection2 with
            // equal fields still compare unequal; values are not compared, so states that differ
            // only in values are equal.
            val simpleNameMatch = other::class.simpleName == this::class.simpleName

            if (simpleNameMatch) {
                // After the type check above this cast always succeeds, so the field comparison
                // always runs.
                val otherState = (other as? ScenarioSelectionSubState)
                if (otherState != null) {
                    if ((otherState.supportedScenarios == this.supportedScenarios)
                        && (otherState.currentScenario == this.currentScenario)
                        && (otherState.targetScenario == this.targetScenario)
                    ) {
                        return true
                    }
                }
            }

            return false
        }

        override fun hashCode(): Int {
            // Starts from the inherited hash and folds in the three fields with the usual
            // multiplier 31.
            var result = super.hashCode()
            result = 31 * result + supportedScenarios.hashCode()
            result = 31 * result + currentScenario.hashCode()
            result = 31 * result + targetScenario.hashCode()
            return result
        }

        override fun toString(): String {
            // Gives, for example, ScenarioSelection2(currentScenario: LEFT_PARALLEL,
            // targetScenario: LEFT_PARALLEL); values are left out.
            return "${this::class.simpleName}(currentScenario: ${currentScenario.name}, targetScenario: ${targetScenario.name})"
        }
    }

    /**
     * Initial sub-state, and the one every change request leads to; it waits for the vehicle to
     * report a scenario different from the current one.
     */
    class WaitingForScenarioConfirmation(
        currentScenario: ScenarioSelectionOption,
        targetScenario: ScenarioSelectionOption,
        override var values: MLBStateValues,
    ): ScenarioSelectionSubState(
        currentScenario = currentScenario,
        targetScenario = targetScenario
    ) {
        override val transition = { input: StateMachineInput ->
            val state = super.transition(input)
            if (state != null) {
                state
            } else {
                when (input) {
                    is MessageReceivedInput -> {
                        when (input.getFunctionStatus()) {
                            // A pause status takes priority over a scenario report in the same
                            // message.
                            FunctionStatusMLB.ABORTED_RESUMING_POSSIBLE -> {
                                MLBScenarioSelectionState.ScenarioSelectionPaused(
                                    currentScenario = currentScenario,
                                    targetScenario = targetScenario,
                                    values = values,
                                )
                            }

                            else -> {
                                // From the initial state the current scenario is INIT, so a first
                                // message reporting FORWARDS differs and moves to
                                // ScenarioSelection(FORWARDS).
                                val scenario = input.toScenarioSelectionOption()
                                if (currentScenario != scenario) {
                                    MLBScenarioSelectionState.ScenarioSelection(
                                        currentScenario = scenario,
                                        values = values,
                                    )
                                } else
                                    null
                            }
                        }
                    }

                    is TimeElapsedInput -> {
                        // Confirmation gives up once the time in this state reaches the heartbeat
                        // interval; the comparison is inclusive, so exactly one interval already
                        // fails.
                        if (input.timeSinceStateStarted >= MLBConfiguration.heartbeatInterval) {
                            // The failed state keeps the current scenario as both current and
                            // target, so the requested target is dropped.
                            MLBScenarioSelectionState.ScenarioSelectionFailed(
                                currentScenario = currentScenario,
                                values = values,
                            )
                        }
                        else {
                            null
                        }

                    }

                    else -> {
                        null
                    }
                }
            }
        }
    }
}
