/*
 * Runs the parking-scenario selection screen as a nested state machine. The outer screen state
 * owns a sub machine whose substates track two things: the scenario reported by vehicle messages
 * and the scenario requested by user actions. Each substate's transition handles received
 * messages, sent user actions and elapsed time, refreshes its state values, and returns the next
 * substate or null to stay. A requested change enters a waiting substate until feedback confirms
 * the target, a newer request or feedback replaces it, or ten seconds pass and the failed substate
 * is entered. Paired "2" substates alternate with their counterparts whenever the current or
 * requested scenario changes.
 */
package technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.meb.state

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
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.meb.data.MEBConfiguration
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.meb.data.MEBStateValues
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.meb.screen.MEBScreenState
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.meb.screen.MEBSubScreenState
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.meb.screen.MEBSubStateMachine
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.meb.util.isParkingInterrupted
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.meb.util.toScenarioSelectionOption

/**
 * It handles user actions to assign a parking scenario.
 * @param initialStateValues the initial state values
 */
class MEBScenarioSelectionState(
    initialStateValues: MEBStateValues
) : MEBScreenState() {
    /**
     * These sets are private to the outer class but shared by all nested substates.
     */
    companion object {
        /**
         * Starting scenario of Init; INIT is also the value Init waits to see replaced in feedback
         * before it moves on.
         */
        val defaultScenario = ScenarioSelectionOption.INIT

        /**
         * Only a MessageSentInput carrying one of these four change actions can start or redirect
         * a scenario request; any other user action leaves the substate unchanged.
         */
        private val supportedScenarioSelectionUserAction =
            setOf(
                UserAction.SCENARIO_SELECTION_CHANGE_SCENARIO_BACKWARDS,
                UserAction.SCENARIO_SELECTION_CHANGE_SCENARIO_FORWARDS,
                UserAction.SCENARIO_SELECTION_CHANGE_SCENARIO_LEFT_PARALLEL,
                UserAction.SCENARIO_SELECTION_CHANGE_SCENARIO_RIGHT_PARALLEL
            )

        /**
         * Passed as supportedScenarios to every substate and compared in their equals; INIT is not
         * part of it.
         */
        private val supportedScenarios =
            setOf(
                ScenarioSelectionOption.FORWARDS,
                ScenarioSelectionOption.BACKWARDS,
                ScenarioSelectionOption.LEFT_PARALLEL,
                ScenarioSelectionOption.RIGHT_PARALLEL
            )
    }

    /**
     * The [MEBStateValues] this screen state was created with.
     */
    val values: MEBStateValues = initialStateValues

    /**
     * Sub machine that runs the substates; it starts in Init with INIT and declares no final
     * states, so no substate ends it.
     */
    override val stateMachine = object : MEBSubStateMachine() {
        // Lists every substate and input type the sub machine accepts; inputHandler sends each
        // input through handleInput below.
        override val definition = StateMachineDefinition(
            states =
                setOf(
                    Init::class,
                    ScenarioSelection::class,
                    ScenarioSelection2::class,
                    ScenarioSelectionFailed::class,
                    WaitingForScenarioConfirmation::class,
                    WaitingForScenarioConfirmation2::class,
                    InvalidTouchState::class
                ),
            supportedInputs =
                setOf(
                    MessageReceivedInput::class,
                    MessageSentInput::class,
                    TimeElapsedInput::class
                ),
            stateIndependentTransitions = { input ->
                handleInput(input)
            },
            initialState = Init(defaultScenario, initialStateValues),
            finalStates = emptySet()
        )

        // Gives the regular input handling the first chance; only when that yields no new state
        // does this check received messages for an interrupted parking manoeuvre.
        private fun handleInput(input: StateMachineInput): StateMachineState? {
            val state = inputHandler(input)
            // A transition takes precedence, so the input that caused it never raises the
            // interruption side effect.
            if (state != null) { return state }

            if (input is MessageReceivedInput) {
                // Values are rebuilt from the message here, separately from the copy the current
                // substate holds.
                val values = MEBStateValues.fromMessageReceivedInput(input)
                if (isParkingInterrupted(
                        values.stoppingReasonStatus,
                        values.obstacleStatus,
                        values.keyStatus
                    )
                ) {
                    // Raised for every message that reports an interruption without causing a
                    // transition, so repeated messages repeat the side effect.
                    stateCallback.onSideEffect(SideEffect.STOP_DRIVE_AND_DRIVE_ACTIVATION)
                }
            }
            // Null keeps the current substate.
            return null
        }
    }

    /**
     * Always null: the screen state never leaves by itself, and all change happens inside the sub
     * machine.
     */
    override val transition: (StateMachineInput) -> StateMachineState? = { null }

    /**
     * Equality depends only on the values the screen was created with, not on the current
     * substate.
     */
    override fun equals(other: Any?): Boolean {
        return other is MEBScenarioSelectionState &&
                other.values == values
    }

    override fun hashCode(): Int {
        var result = super.hashCode()
        result = 31 * result + values.hashCode()
        return result
    }

    /**
     * Publishes the creation-time values when the screen starts; later changes are reported by
     * substates through updateValues.
     */
    override fun onStart() {
        stateCallback?.onStateValuesChange(values)
    }

    override fun toString() = "${this::class.simpleName}(values = $values)"

    /**
     * Base of every substate. currentScenario is the scenario last reported by the vehicle and
     * targetScenario is the one requested; outside the waiting substates the two are equal.
     */
    abstract class ScenarioSelectionSubState(
        val supportedScenarios: Set<ScenarioSelectionOption>,
        val currentScenario: ScenarioSelectionOption,
        val targetScenario: ScenarioSelectionOption,
    ) : MEBSubScreenState() {

        /**
         * Mutable so that updateValues can replace it in place; successor substates are built from
         * the updated copy.
         */
        abstract var values: MEBStateValues

        /**
         * Compares the class by simple name plus the three scenario fields and ignores values. Two
         * substates that differ only in values are therefore equal, while ScenarioSelection and
         * ScenarioSelection2 with identical scenarios are not.
         */
        override fun equals(other: Any?): Boolean {
            if (other !is ScenarioSelectionSubState) return false
            return other::class.simpleName == this::class.simpleName &&
                    other.supportedScenarios == supportedScenarios &&
                    other.currentScenario == currentScenario &&
                    other.targetScenario == targetScenario
        }

        override fun hashCode(): Int {
            var result = super.hashCode()
            result = 31 * result + supportedScenarios.hashCode()
            result = 31 * result + currentScenario.hashCode()
            result = 31 * result + targetScenario.hashCode()
            return result
        }

        /**
         * Leaves out values and supportedScenarios.
         */
        override fun toString() = "${this::class.simpleName}(" +
                "currentScenario: ${currentScenario.name}, " +
                "targetScenario: ${targetScenario.name})"

        /**
         * Rebuilds values from the received message and only stores and reports them if they
         * differ from the held ones, so an identical message causes no callback. Every transition
         * calls this before building its successor.
         */
        fun updateValues(
            input: MessageReceivedInput,
            stateCallback: StateMachine.StateCallback?
        ) {
            val newValues = MEBStateValues.fromMessageReceivedInput(input)
            if (values != newValues) {
                values = newValues
                stateCallback?.onStateValuesChange(newValues)
            }
        }
    }

    /**
     * Initial substate.
     * @param currentScenario the selected scenario
     * @param values the initial state values
     */
    internal class Init(
        currentScenario: ScenarioSelectionOption,
        override var values: MEBStateValues
    ) : ScenarioSelectionSubState(
        supportedScenarios = supportedScenarios,
        currentScenario = currentScenario,
        targetScenario = currentScenario
    ) {
        /**
         * Ignores user actions and elapsed time; it waits for the first message that reports a
         * scenario other than INIT.
         */
        override val transition: (StateMachineInput) -> StateMachineState? = { input ->
            when (input) {
                is MessageReceivedInput -> {
                    updateValues(input, stateCallback)

                    val newScenario = input.toScenarioSelectionOption()
                    // For example, feedback FORWARDS leads to ScenarioSelection(FORWARDS), while
                    // feedback INIT keeps Init.
                    if (newScenario != ScenarioSelectionOption.INIT) {
                        // values already holds the copy just updated by updateValues, so the
                        // successor starts with the latest message data.
                        ScenarioSelection(
                            currentScenario = newScenario,
                            values = values
                        )
                    } else null
                }

                else -> null
            }
        }
    }

    /**
     * Main substate.
     * Either the user can actively change the selected scenario by [UserAction.SCENARIO_SELECTION_CHANGE_SCENARIO_BACKWARDS]
     * [UserAction.SCENARIO_SELECTION_CHANGE_SCENARIO_FORWARDS] [UserAction.SCENARIO_SELECTION_CHANGE_SCENARIO_LEFT_PARALLEL]
     * etc. or the selected scenario changes based on the feedback by [MessageReceivedInput].
     */
    internal open class ScenarioSelection(
        currentScenario: ScenarioSelectionOption,
        override var values: MEBStateValues
    ) : ScenarioSelectionSubState(
        supportedScenarios = supportedScenarios,
        currentScenario = currentScenario,
        targetScenario = currentScenario
    ) {
        /**
         * Idle substate with no pending request. ScenarioSelectionFailed has no transition of its
         * own and inherits this behaviour.
         */
        override val transition: (StateMachineInput) -> StateMachineState? = { input ->
            when (input) {
                is MessageReceivedInput -> {
                    updateValues(input, stateCallback)

                    val newScenario = input.toScenarioSelectionOption()
                    // Any differing feedback switches, INIT included; for example, current
                    // FORWARDS with feedback LEFT_PARALLEL gives
                    // ScenarioSelection2(LEFT_PARALLEL).
                    if (currentScenario != newScenario) {
                        ScenarioSelection2(
                            currentScenario = newScenario,
                            values = values
                        )
                    } else null
                }

                is MessageSentInput -> {
                    when (input.userAction) {
                        in supportedScenarioSelectionUserAction -> {
                            // The requested scenario is read from the sent message, not derived
                            // from which of the four actions was used.
                            val newScenario = input.getTargetScenarioOption()
                            // Requesting the scenario already reported starts no wait. For
                            // example, current BACKWARDS and a request for FORWARDS give
                            // WaitingForScenarioConfirmation(current BACKWARDS, target FORWARDS).
                            if (currentScenario != newScenario) {
                                WaitingForScenarioConfirmation(
                                    targetScenario = newScenario,
                                    currentScenario = currentScenario,
                                    values = values
                                )
                            } else null
                        }

                        else -> null
                    }
                }

                else -> null
            }
        }
    }

    /**
     * Counterpart of [ScenarioSelection]; a scenario change by feedback switches between the two.
     */
    internal class ScenarioSelection2(
        currentScenario: ScenarioSelectionOption,
        values: MEBStateValues
    ) : ScenarioSelection(
        currentScenario = currentScenario,
        values = values
    ) {
        /**
         * Same rules as ScenarioSelection, except that a feedback change returns to
         * ScenarioSelection, so repeated feedback changes alternate between the two classes.
         */
        override val transition: (StateMachineInput) -> StateMachineState? = { input ->
            when (input) {
                is MessageReceivedInput -> {
                    updateValues(input, stateCallback)

                    val newScenario = input.toScenarioSelectionOption()
                    if (currentScenario != newScenario) {
                        // this.values is this substate's own field, already refreshed by
                        // updateValues above.
                        ScenarioSelection(
                            currentScenario = newScenario,
                            values = this.values
                        )
                    } else null
                }

                is MessageSentInput -> {
                    when (input.userAction) {
                        in supportedScenarioSelectionUserAction -> {
                            val newScenario = input.getTargetScenarioOption()
                            if (currentScenario != newScenario) {
                                // A request leaves ScenarioSelection2 the same way as
                                // ScenarioSelection: into the first waiting substate.
                                WaitingForScenarioConfirmation(
                                    targetScenario = newScenario,
                                    currentScenario = currentScenario,
                                    values = this.values
                                )
                            } else null
                        }

                        else -> null
                    }
                }

                else -> null
            }
        }
    }

    /**
     * Error substate which is reached after no scenario feedback is received in time via [TimeElapsedInput].
     */
    internal class ScenarioSelectionFailed(
        currentScenario: ScenarioSelectionOption,
        values: MEBStateValues
    ) : ScenarioSelection(
        currentScenario = currentScenario,
        values = values
    )

    /**
     * Substate after a user action to change the selected scenario.
     * It waits for [MessageReceivedInput] to receive feedback for the selected scenario.
     * If no feedback was received in time via [TimeElapsedInput] [ScenarioSelectionFailed]
     * will be reached. If the feedback reports another scenario [WaitingForScenarioConfirmation2]
     * will be reached. When the target scenario (selected scenario) was set by feedback
     * [ScenarioSelection] will be reached.
     */
    internal open class WaitingForScenarioConfirmation(
        targetScenario: ScenarioSelectionOption,
        currentScenario: ScenarioSelectionOption,
        override var values: MEBStateValues
    ) : ScenarioSelectionSubState(
        supportedScenarios = supportedScenarios,
        currentScenario = currentScenario,
        targetScenario = targetScenario
    ) {
        /**
         * Here currentScenario is still the last reported scenario and targetScenario is the
         * pending request.
         */
        override val transition: (StateMachineInput) -> StateMachineState? = { input ->
            when (input) {
                is MessageReceivedInput -> {
                    updateValues(input, stateCallback)

                    val newScenario = input.toScenarioSelectionOption()
                    // Checks run in order, so a confirmation wins over the other cases; feedback
                    // that still reports currentScenario falls through to null and the wait
                    // continues.
                    when {
                        // Feedback matches the request; for example, target BACKWARDS and feedback
                        // BACKWARDS give ScenarioSelection(BACKWARDS).
                        newScenario == targetScenario -> {
                            ScenarioSelection(
                                currentScenario = newScenario,
                                values = values
                            )
                        }

                        // Feedback moved to a third scenario, so the wait continues for the same
                        // target with the new current scenario. For example, current FORWARDS,
                        // target BACKWARDS and feedback LEFT_PARALLEL give
                        // WaitingForScenarioConfirmation2(current LEFT_PARALLEL, target
                        // BACKWARDS).
                        newScenario != currentScenario -> {
                            WaitingForScenarioConfirmation2(
                                currentScenario = newScenario,
                                targetScenario = targetScenario,
                                values = values
                            )
                        }

                        else -> null
                    }
                }

                is MessageSentInput -> {
                    when (input.userAction) {
                        in supportedScenarioSelectionUserAction -> {
                            val newScenario = input.getTargetScenarioOption()
                            when {
                                // Requesting the scenario that is already reported cancels the
                                // wait and returns to the idle substate without further feedback.
                                currentScenario == newScenario -> {
                                    ScenarioSelection(
                                        currentScenario = currentScenario,
                                        values = values
                                    )
                                }

                                // A different new request replaces the target and keeps the
                                // current scenario; repeating the pending target changes nothing.
                                targetScenario != newScenario -> {
                                    WaitingForScenarioConfirmation2(
                                        currentScenario = currentScenario,
                                        targetScenario = newScenario,
                                        values = values
                                    )
                                }

                                else -> null
                            }
                        }

                        else -> null
                    }
                }

                is TimeElapsedInput -> {
                    // At or beyond the ten-second limit the pending target is dropped; shorter
                    // elapsed times keep waiting.
                    if (input.timeSinceStateStarted >= MEBConfiguration.tenSecondDuration) {
                        // Because the failed substate inherits ScenarioSelection's rules, new
                        // feedback or a new request still moves on from there.
                        ScenarioSelectionFailed(
                            currentScenario = currentScenario,
                            values = values
                        )
                    } else null
                }

                else -> null
            }
        }
    }

    /**
     * Counterpart of [WaitingForScenarioConfirmation].
     * If targetScenario was set via feedback the state [ScenarioSelection] will be reached.
     * If the feedback reports another scenario, [WaitingForScenarioConfirmation] will be reached.
     */
    internal class WaitingForScenarioConfirmation2(
        currentScenario: ScenarioSelectionOption,
        targetScenario: ScenarioSelectionOption,
        values: MEBStateValues
    ) : WaitingForScenarioConfirmation(
        targetScenario = targetScenario,
        currentScenario = currentScenario,
        values = values
    ) {
        /**
         * Mirrors the parent's rules with the successors swapped: a change of current or target
         * goes to WaitingForScenarioConfirmation instead of to this class, so such changes
         * alternate between the two waiting classes. Confirmation, cancellation and timeout lead
         * to the same states as in the parent.
         */
        override val transition: (StateMachineInput) -> StateMachineState? = { input ->
            when (input) {
                is MessageReceivedInput -> {
                    updateValues(input, stateCallback)

                    val newScenario = input.toScenarioSelectionOption()
                    when {
                        newScenario == targetScenario -> {
                            ScenarioSelection(
                                currentScenario = newScenario,
                                values = this.values
                            )
                        }

                        newScenario != currentScenario -> {
                            // For example, current LEFT_PARALLEL, target BACKWARDS and feedback
                            // RIGHT_PARALLEL give WaitingForScenarioConfirmation(current
                            // RIGHT_PARALLEL, target BACKWARDS).
                            WaitingForScenarioConfirmation(
                                currentScenario = newScenario,
                                targetScenario = targetScenario,
                                values = this.values
                            )
                        }

                        else -> null
                    }
                }

                is MessageSentInput -> {
                    when (input.userAction) {
                        in supportedScenarioSelectionUserAction -> {
                            val newScenario = input.getTargetScenarioOption()
                            when {
                                // Requesting the reported scenario cancels the pending target here
                                // as well.
                                currentScenario == newScenario -> {
                                    ScenarioSelection(
                                        currentScenario = currentScenario,
                                        values = this.values
                                    )
                                }

                                targetScenario != newScenario -> {
                                    // For example, current FORWARDS, target BACKWARDS and a
                                    // request for LEFT_PARALLEL give
                                    // WaitingForScenarioConfirmation(current FORWARDS, target
                                    // LEFT_PARALLEL).
                                    WaitingForScenarioConfirmation(
                                        currentScenario = currentScenario,
                                        targetScenario = newScenario,
                                        values = this.values
                                    )
                                }

                                else -> null
                            }
                        }

                        else -> null
                    }
                }

                is TimeElapsedInput -> {
                    // Same ten-second limit as the parent, leading to the same failed substate
                    // with the current scenario kept.
                    if (input.timeSinceStateStarted >= MEBConfiguration.tenSecondDuration) {
                        ScenarioSelectionFailed(
                            currentScenario = currentScenario,
                            values = this.values
                        )
                    } else null
                }

                else -> null
            }
        }
    }
}
