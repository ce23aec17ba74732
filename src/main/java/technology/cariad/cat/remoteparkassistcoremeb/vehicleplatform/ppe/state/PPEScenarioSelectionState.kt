/*
 * Drives the parking-scenario selection screen for the PPE platform as a nested state machine,
 * like its MLB counterpart. The screen never leaves itself; its sub-states follow the scenario the
 * car reports, the scenarios it enables, the user's change requests and elapsed time.
 * ScenarioSelectionGeneral shows the reported scenario. A change request for an enabled scenario
 * waits in WaitingForScenarioConfirmation until the car reports it; a further request while
 * waiting is held in DelayingScenarioConfirmation until the delay has passed. A confirmation that
 * takes too long ends in ScenarioSelectionFailed, and an aborted-but-resumable function status
 * pauses the selection. Every received message refreshes the state values and requests a stop
 * when the car reports a reason for one.
 */
package technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.ppe.state

import technology.cariad.cat.remoteparkassistcoremeb.core.common.signal.ScenarioSelectionOption
import technology.cariad.cat.remoteparkassistcoremeb.core.common.signal.SideEffect
import technology.cariad.cat.remoteparkassistcoremeb.core.statemachine.StateMachine
import technology.cariad.cat.remoteparkassistcoremeb.core.statemachine.state.MessageReceivedInput
import technology.cariad.cat.remoteparkassistcoremeb.core.statemachine.state.MessageSentInput
import technology.cariad.cat.remoteparkassistcoremeb.core.statemachine.state.StateMachineDefinition
import technology.cariad.cat.remoteparkassistcoremeb.core.statemachine.state.StateMachineInput
import technology.cariad.cat.remoteparkassistcoremeb.core.statemachine.state.StateMachineState
import technology.cariad.cat.remoteparkassistcoremeb.core.statemachine.state.TimeElapsedInput
import technology.cariad.cat.remoteparkassistcoremeb.core.statemachine.util.getTargetScenarioOption
import technology.cariad.cat.remoteparkassistcoremeb.messages.ppe.FunctionStatusPPE
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.ppe.data.PPEConfiguration
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.ppe.data.PPEStateValues
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.ppe.screen.PPEScreenState
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.ppe.screen.PPESubScreenState
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.ppe.screen.PPESubStateMachine
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.ppe.util.enabledScenarios
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.ppe.util.functionStatus
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.ppe.util.isStopRequired
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.ppe.util.toScenarioSelectionOption

/**
 * The screen-level state. initialStateValues seeds both values and the current scenario of the
 * first sub-state, while initialEnabledScenarios seeds only that sub-state's enabled set.
 */
internal class PPEScenarioSelectionState(
    initialStateValues: PPEStateValues,
    initialEnabledScenarios: Set<ScenarioSelectionOption>
) : PPEScreenState() {

    /**
     * INIT is left out, which matches the sub-states: they ignore any change request whose target
     * is INIT.
     */
    companion object {
        /** Every scenario a PPE car can offer; the car enables a subset of them. */
        val supportedScenarios: Set<ScenarioSelectionOption> =
            ScenarioSelectionOption.entries.toSet() - ScenarioSelectionOption.INIT
    }

    /**
     * Starts as initialStateValues and is replaced only through updateValues in the nested
     * machine, so other code can read it but not write it.
     */
    var values: PPEStateValues = initialStateValues
        private set

    /**
     * Always null, so the screen itself never moves to another screen state; every change happens
     * inside the nested stateMachine.
     */
    override val transition: (StateMachineInput) -> StateMachineState? = { null }

    /**
     * The nested machine. Its sub-states replace one another as immutable instances, each built
     * with the enabled set and scenario it shows.
     */
    override val stateMachine: StateMachine = object : PPESubStateMachine() {
        // Lists every sub-state the nested machine may enter and the three input kinds it accepts;
        // the sub-state transitions handle each of those kinds.
        override val definition = StateMachineDefinition(
            states = setOf(
                ScenarioSelectionGeneral::class,
                WaitingForScenarioConfirmation::class,
                DelayingScenarioConfirmation::class,
                ScenarioSelectionPaused::class,
                ScenarioSelectionFailed::class,
                PPESubStateMachine.InvalidTouchState::class
            ),
            supportedInputs = setOf(
                MessageReceivedInput::class,
                MessageSentInput::class,
                TimeElapsedInput::class
            ),
            stateIndependentTransitions = { input ->
                transition(input) ?: run {
                    // Only a received message carries new state values; sent messages and elapsed
                    // time leave values untouched.
                    if (input is MessageReceivedInput) updateValues(PPEStateValues.fromInput(input))
                    // Null means this state-independent step picks no target state itself.
                    null
                }
            },
            initialState = ScenarioSelectionGeneral(
                initialEnabledScenarios,
                initialStateValues.currentScenario
            )
        )

        // Equal values are dropped, so listeners hear only real changes. The same message received
        // twice notifies once, and a stop condition repeated with identical values requests the
        // stop only once.
        private fun updateValues(newValues: PPEStateValues) {
            if (values != newValues) {
                values = newValues
                stateCallback.onStateValuesChange(newValues)
                // The stop decision combines the stopping reason, the obstacle detection status
                // and the key status from the new values.
                if (isStopRequired(newValues.stoppingReasonStatus, newValues.obstacleStatus.detectedStatus, newValues.keyStatus)) {
                    stateCallback.onSideEffect(SideEffect.STOP_DRIVE_AND_DRIVE_ACTIVATION)
                }
            }
        }
    }

    /**
     * Pushes the current values as soon as the screen starts, so listeners have them before any
     * message arrives; with no callback set, nothing is sent.
     */
    override fun onStart() {
        stateCallback?.onStateValuesChange(values)
    }

    /**
     * What every sub-state shows: the scenarios the car enables and the scenario it reports. A
     * change request for an enabled scenario other than the current one waits for confirmation,
     * and a resumable abort pauses the selection.
     */
    abstract class ScenarioSelectionSubState(
        val enabledScenarios: Set<ScenarioSelectionOption>,
        val currentScenario: ScenarioSelectionOption
    ) : PPESubScreenState() {

        /**
         * For a sent message, a request counts only if its target is not INIT, differs from the
         * current scenario and is enabled. With current A and enabled {A, B}, a request for B
         * calls onChangeRequested(B), while a request for A or for a disabled C returns null.
         */
        override val transition: (StateMachineInput) -> StateMachineState? = { input ->
            when (input) {
                is MessageReceivedInput -> onReceived(
                    input.enabledScenarios(),
                    input.toScenarioSelectionOption(),
                    input.functionStatus()
                )
                is MessageSentInput -> input.getTargetScenarioOption().let { target ->
                    if (target != ScenarioSelectionOption.INIT && target != currentScenario && target in enabledScenarios) {
                        // Subclasses override this to ignore, delay or replace the request.
                        onChangeRequested(target)
                    } else {
                        null
                    }
                }
                is TimeElapsedInput -> onTimeElapsed(input)
                else -> null
            }
        }

        /**
         * The checks run in order, so a resumable abort wins even when the enabled set or the
         * scenario changed in the same message.
         */
        protected open fun onReceived(
            enabled: Set<ScenarioSelectionOption>,
            reported: ScenarioSelectionOption,
            functionStatus: FunctionStatusPPE
        ): StateMachineState? = when {
            functionStatus == FunctionStatusPPE.ABORTED_RESUMING_POSSIBLE -> ScenarioSelectionPaused(enabled, reported)
            // Builds a new General with the reported values. Because equals compares class and
            // fields, an unchanged report returns null instead and keeps the current instance.
            enabled != enabledScenarios || reported != currentScenario -> ScenarioSelectionGeneral(enabled, reported)
            else -> null
        }

        /**
         * Keeps the shown scenario and enabled set, and only records the requested target.
         */
        protected open fun onChangeRequested(target: ScenarioSelectionOption): StateMachineState? =
            WaitingForScenarioConfirmation(enabledScenarios, currentScenario, target)

        /**
         * By default, time has no effect; only the waiting states override this.
         */
        protected open fun onTimeElapsed(input: TimeElapsedInput): StateMachineState? = null

        /**
         * Both sides must have the exact same class, so General and Paused with equal fields
         * differ, and so do WaitingForScenarioConfirmation and DelayingScenarioConfirmation.
         */
        override fun equals(other: Any?): Boolean =
            other is ScenarioSelectionSubState && other.javaClass == javaClass &&
                other.enabledScenarios == enabledScenarios && other.currentScenario == currentScenario

        /**
         * Mixes the same three parts that equals compares, so equal states hash alike.
         */
        override fun hashCode(): Int = (javaClass.hashCode() * 31 + enabledScenarios.hashCode()) * 31 + currentScenario.hashCode()

        /**
         * The target scenario of the waiting states is not part of this text.
         */
        override fun toString(): String = "${this::class.simpleName}($currentScenario, $enabledScenarios)"
    }

    /**
     * Uses all default behaviour: it follows every report and waits on any valid change request.
     */
    class ScenarioSelectionGeneral(
        enabledScenarios: Set<ScenarioSelectionOption>,
        currentScenario: ScenarioSelectionOption
    ) : ScenarioSelectionSubState(enabledScenarios, currentScenario)

    /**
     * Entered on a function status of ABORTED_RESUMING_POSSIBLE, from any sub-state that checks
     * for it.
     */
    class ScenarioSelectionPaused(
        enabledScenarios: Set<ScenarioSelectionOption>,
        currentScenario: ScenarioSelectionOption
    ) : ScenarioSelectionSubState(enabledScenarios, currentScenario) {
        /**
         * The first message without that status ends the pause. The state goes to General with the
         * latest values, whether or not they changed.
         */
        override fun onReceived(
            enabled: Set<ScenarioSelectionOption>,
            reported: ScenarioSelectionOption,
            functionStatus: FunctionStatusPPE
        ): StateMachineState? =
            if (functionStatus == FunctionStatusPPE.ABORTED_RESUMING_POSSIBLE) null else ScenarioSelectionGeneral(enabled, reported)

        /**
         * Change requests are ignored while paused, even for enabled scenarios.
         */
        override fun onChangeRequested(target: ScenarioSelectionOption): StateMachineState? = null
    }

    /**
     * Entered only when a confirmation times out, and it keeps the scenario shown before the
     * request. The base onChangeRequested still applies, so a new valid request starts waiting
     * again.
     */
    class ScenarioSelectionFailed(
        enabledScenarios: Set<ScenarioSelectionOption>,
        currentScenario: ScenarioSelectionOption
    ) : ScenarioSelectionSubState(enabledScenarios, currentScenario) {
        // Stays until the user asks again; a reported scenario alone does not clear the failure.
        override fun onReceived(
            enabled: Set<ScenarioSelectionOption>,
            reported: ScenarioSelectionOption,
            functionStatus: FunctionStatusPPE
        ): StateMachineState? =
            if (functionStatus == FunctionStatusPPE.ABORTED_RESUMING_POSSIBLE) ScenarioSelectionPaused(enabled, reported) else null
    }

    /** Waits until the car reports targetScenario, or fails after the confirmation timeout. */
    open class WaitingForScenarioConfirmation(
        enabledScenarios: Set<ScenarioSelectionOption>,
        currentScenario: ScenarioSelectionOption,
        val targetScenario: ScenarioSelectionOption
    ) : ScenarioSelectionSubState(enabledScenarios, currentScenario) {
        /**
         * Reports of other scenarios and changes to the enabled set are ignored here. The state
         * keeps the enabled set from request time until the target arrives or the function pauses.
         */
        override fun onReceived(
            enabled: Set<ScenarioSelectionOption>,
            reported: ScenarioSelectionOption,
            functionStatus: FunctionStatusPPE
        ): StateMachineState? = when {
            functionStatus == FunctionStatusPPE.ABORTED_RESUMING_POSSIBLE -> ScenarioSelectionPaused(enabled, reported)
            // A confirmation shows the new scenario with the enabled set from the same message.
            reported == targetScenario -> ScenarioSelectionGeneral(enabled, reported)
            else -> null
        }

        /**
         * Repeating the pending target changes nothing. A different target is not sent for waiting
         * at once but held in DelayingScenarioConfirmation.
         */
        override fun onChangeRequested(target: ScenarioSelectionOption): StateMachineState? =
            if (target == targetScenario) null else DelayingScenarioConfirmation(enabledScenarios, currentScenario, target)

        /**
         * Time counts from the start of this state, and only strictly more than threeSecondTimeout
         * fails it.
         */
        override fun onTimeElapsed(input: TimeElapsedInput): StateMachineState? =
            if (input.timeSinceStateStarted > PPEConfiguration.threeSecondTimeout) {
                // The failure keeps the scenario shown before the request, not the target.
                ScenarioSelectionFailed(enabledScenarios, currentScenario)
            } else {
                null
            }

        /**
         * The cast cannot fail, because super.equals already required the same class.
         */
        override fun equals(other: Any?): Boolean =
            super.equals(other) && (other as WaitingForScenarioConfirmation).targetScenario == targetScenario

        /**
         * Extends the base hash with the target, in line with this equals.
         */
        override fun hashCode(): Int = super.hashCode() * 31 + targetScenario.hashCode()
    }

    /** Holds a further change request until the delay has passed, then waits for it. */
    class DelayingScenarioConfirmation(
        enabledScenarios: Set<ScenarioSelectionOption>,
        currentScenario: ScenarioSelectionOption,
        targetScenario: ScenarioSelectionOption
    ) : WaitingForScenarioConfirmation(enabledScenarios, currentScenario, targetScenario) {
        /**
         * A newer target replaces the held one, so only the last of several quick requests is
         * kept.
         */
        override fun onChangeRequested(target: ScenarioSelectionOption): StateMachineState? =
            if (target == targetScenario) null else DelayingScenarioConfirmation(enabledScenarios, currentScenario, target)

        /**
         * After more than oneSecondRetryDelay, waiting starts for the held target with its own
         * timeout. Before then, the inherited onReceived still ends the delay if the car reports
         * the target.
         */
        override fun onTimeElapsed(input: TimeElapsedInput): StateMachineState? =
            if (input.timeSinceStateStarted > PPEConfiguration.oneSecondRetryDelay) {
                WaitingForScenarioConfirmation(enabledScenarios, currentScenario, targetScenario)
            } else {
                null
            }
    }
}
