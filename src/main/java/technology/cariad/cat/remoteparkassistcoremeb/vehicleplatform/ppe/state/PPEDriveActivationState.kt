/*
 * Runs the drive activation screen. The outer state never moves on, and a nested sub machine
 * tracks whether the user may press, is pressing, released too early, holds the key or is waiting
 * after a completed press. Sub-states pass the same PPEStateValues snapshot forward and switch on
 * received function status, sent user actions and elapsed time. Each sub-state asks its base
 * transition first and applies its own rules only when that returns null. Multi-touch is handled
 * by the inherited PPESubStateMachine check, which wraps the current sub-state until the touch
 * ends.
 */
package technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.ppe.state

import technology.cariad.cat.remoteparkassistcoremeb.core.common.signal.ParkingManeuverStatus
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
import technology.cariad.cat.remoteparkassistcoremeb.messages.ppe.FunctionStatusPPE
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.ppe.data.PPEConfiguration
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.ppe.data.PPEStateValues
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.ppe.screen.PPEScreenState
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.ppe.screen.PPESubStateMachine
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.ppe.util.functionStatus
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.ppe.util.isKeyStatusInvalid
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.ppe.util.normalPrioManeuverInfoMessage

internal class PPEDriveActivationState(
        initialStateValues: PPEStateValues
): PPEScreenState() {

    /**
     * Read by getInitialState and handed to every sub-state constructor; only this class can
     * replace it.
     */
    var values: PPEStateValues = initialStateValues
        private set

    /**
     * Returns null for every input, so all progress happens in the sub-states of stateMachine.
     */
    override val transition = PPEDriveActivationIgnoreTransition

    /**
     * Equality ignores the sub machine and its current sub-state; only values is compared.
     */
    override fun equals(other: Any?) =
            (other is PPEDriveActivationState) && (other.values == values)

    /**
     * Combines the base hash with the hash of values, using the usual multiplier of 31.
     */
    override fun hashCode(): Int {
        var hash = super.hashCode()
        hash = (hash * 31) + values.hashCode()
        return hash
    }

    /**
     * Publishes the snapshot to the callback when the state starts; if there is no callback,
     * nothing is sent.
     */
    override fun onStart() {
        stateCallback?.onStateValuesChange(values)
    }

    /**
     * Prints the class name and the values, for example PPEDriveActivationState(values: ...).
     */
    override fun toString(): String {
        return "${PPEDriveActivationState::class.simpleName!!}(values: $values)"
    }

    /**
     * Built once during construction. It must stay declared after values, because getInitialState
     * reads values while this initializer runs.
     */
    override val stateMachine: StateMachine =
        object: PPESubStateMachine() {
        // finalStates is empty, so the sub machine has no end state of its own. The transition
        // lambda forwards to the inherited multi-touch check, not to any sub-state.
        override val definition: StateMachineDefinition = StateMachineDefinition(
            states = setOf(
                PressingNotAllowed::class,
                PressingAllowed::class,
                Pressing::class,
                PressTimeThresholdNotReached::class,
                WaitingForResponse::class,
                HoldKeyState::class,
                PPESubStateMachine.InvalidTouchState::class),
            supportedInputs = setOf(
                MessageReceivedInput::class,
                MessageSentInput::class,
                TimeElapsedInput::class),
            stateIndependentTransitions = { input -> transition.invoke(input) },
            initialState = getInitialState(),
            finalStates = setOf())
    }

    /**
     * Both choices start with the key-out-of-range flag cleared. For example, functionStatus
     * ENGINE_READY_TO_START gives PressingAllowed, and any other status gives PressingNotAllowed.
     */
    private fun getInitialState(): StateMachineState = when {
        values.isEngineReadyToStart() -> PressingAllowed(
                values = values,
                isKeyOutOfRangeErrorActive = false)
        else -> PressingNotAllowed(
                values = values,
                isKeyOutOfRangeErrorActive = false)
    }

    /**
     * Entered once a press reaches its time threshold; it waits for a received abort or for the
     * delay to run out.
     */
    @Suppress("unused")
    class WaitingForResponse(
            override var values: PPEStateValues
    ): PPEDriveActivationSubState() {

        /**
         * The base transition takes precedence: any non-null result from
         * PPEDriveActivationSubState is returned unchanged, and the local rules below never run.
         * All the other sub-states follow this order too.
         */
        override val transition: (input: StateMachineInput) -> StateMachineState? = transitionConfig@ {
                input: StateMachineInput ->
            val transition = super.transition(input)
            if (transition != null) {
                return@transitionConfig transition
            }
            return@transitionConfig when (input) {
                is MessageReceivedInput ->
                    when (input.functionStatus()) {
                        // An abort while waiting drops back to PressingNotAllowed and keeps the
                        // inherited key flag.
                        FunctionStatusPPE.ABORTED_RESUMING_POSSIBLE ->
                            PressingNotAllowed(
                                    values = this.values,
                                    isKeyOutOfRangeErrorActive = isKeyOutOfRangeErrorActive)
                        else -> null
                    }
                is TimeElapsedInput -> when {
                    (
                            input.timeSinceStateStarted >= PPEConfiguration.threeSecondDelay) &&
                            (this.values.functionStatus != FunctionStatusPPE.ENGINE_START_REQUESTED) -> when {
                        // Checks this.values, not the incoming message. After threeSecondDelay,
                        // with functionStatus not ENGINE_START_REQUESTED, a snapshot that is
                        // ready to start gives PressingAllowed and any other gives
                        // PressingNotAllowed. While the status is ENGINE_START_REQUESTED, the
                        // state keeps waiting.
                        this.values.isEngineReadyToStart() -> PressingAllowed(
                                values = this.values,
                                isKeyOutOfRangeErrorActive = isKeyOutOfRangeErrorActive)
                        else -> PressingNotAllowed(
                                values = this.values,
                                isKeyOutOfRangeErrorActive = isKeyOutOfRangeErrorActive)
                    }
                    else -> null
                }
                else -> null
            }
        }
    }

    /**
     * Waits for a received message reporting ENGINE_READY_TO_START; every other status and every
     * user action is ignored here.
     */
    @Suppress("unused")
    class PressingNotAllowed(
            override var values: PPEStateValues,
            override var isKeyOutOfRangeErrorActive: Boolean
    ): PPEDriveActivationSubState(isKeyOutOfRangeErrorActive) {

        override val transition: (input: StateMachineInput) -> StateMachineState? = outerTransition@ {
                input: StateMachineInput ->
            val transition = super.transition(input)
            if (transition != null) {
                return@outerTransition transition
            }
            return@outerTransition when (input) {
                is MessageReceivedInput ->
                    when (input.functionStatus()) {
                        // The key flag passes unchanged into PressingAllowed.
                        FunctionStatusPPE.ENGINE_READY_TO_START ->
                            PressingAllowed(
                                    values = this.values,
                                    isKeyOutOfRangeErrorActive = this.isKeyOutOfRangeErrorActive)
                        else -> null
                    }
                else -> null
            }
        }
    }

    /**
     * Accepts the start of a press, or falls back to PressingNotAllowed when a received message
     * reports an abort.
     */
    @Suppress("unused")
    class PressingAllowed(
            override var values: PPEStateValues,
            override var isKeyOutOfRangeErrorActive: Boolean
    ): PPEDriveActivationSubState(isKeyOutOfRangeErrorActive) {

        override val transition: (input: StateMachineInput) -> StateMachineState? = { input: StateMachineInput ->
            val transition = super.transition(input)
            if (transition != null) {
                transition
            } else {
                when (input) {
                    is MessageReceivedInput ->
                        when (input.functionStatus()) {
                            FunctionStatusPPE.ABORTED_RESUMING_POSSIBLE ->
                                PressingNotAllowed(
                                        values = this.values,
                                        isKeyOutOfRangeErrorActive = this.isKeyOutOfRangeErrorActive)
                            else -> null
                        }
                    is MessageSentInput ->
                        when (input.userAction) {
                            UserAction.DRIVE_ACTIVATION_START ->
                                Pressing(
                                        values = this.values)
                            else -> null
                        }
                    else -> null
                }
            }
        }
    }

    /**
     * Times an active press. A release, an abort, a multi-touch or reaching the threshold each
     * lead to a different state.
     */
    class Pressing(
            override var values: PPEStateValues
    ): PPEDriveActivationSubState() {

        override val transition: (input: StateMachineInput) -> StateMachineState? = {
                input: StateMachineInput ->
            val transition = super.transition(input)
            if (transition != null) {
                transition
            } else {
                when (input) {
                    is MessageReceivedInput ->
                        when (input.functionStatus()) {
                            // The key flag handed on here comes from the base class, because
                            // Pressing takes none in its constructor.
                            FunctionStatusPPE.ABORTED_RESUMING_POSSIBLE ->
                                PressingNotAllowed(
                                        values = this.values,
                                        isKeyOutOfRangeErrorActive = isKeyOutOfRangeErrorActive)
                            else -> null
                        }
                    is MessageSentInput ->
                        when (input.userAction) {
                            // Released before the threshold, so the press has to start again.
                            UserAction.DRIVE_ACTIVATION_STOP ->
                                PressTimeThresholdNotReached(
                                        values = this.values)
                            // InvalidTouchState's init also gets this result when it replays the
                            // detecting input on a Pressing shadow. After the touch ends, the user
                            // is therefore back at PressingAllowed, not in the middle of a press.
                            UserAction.INTERNAL_MULTI_TOUCH_DETECTED ->
                                PressingAllowed(
                                        values = this.values,
                                        isKeyOutOfRangeErrorActive = isKeyOutOfRangeErrorActive)
                            else -> null
                        }
                    is TimeElapsedInput -> {
                        // The threshold depends on the manoeuvre status: PARKING_IN uses
                        // oneSecondRetryDelay, and every other status uses oneSecondPollInterval.
                        val delay = when(this.values.parkingManeuverStatus) {
                            ParkingManeuverStatus.PARKING_IN -> PPEConfiguration.oneSecondRetryDelay
                            else -> PPEConfiguration.oneSecondPollInterval
                        }
                        when {
                            // The comparison is >=, so an input exactly at the delay already
                            // counts as reaching it. Any earlier input returns null and the press
                            // goes on.
                            input.timeSinceStateStarted >= delay -> {
                                // The side effect is sent before WaitingForResponse is returned.
                                // With no callback, the state still changes, but nothing is
                                // reported.
                                stateCallback?.onSideEffect(SideEffect.INTERNAL_DRIVE_ACTIVATION_THRESHOLD_REACHED)
                                WaitingForResponse(
                                        values = this.values)
                            }
                            else -> null
                        }
                    }
                    else -> null
                }
            }
        }
    }

    /**
     * Reached after a release that came too early; only a new start or an abort moves on from
     * here.
     */
    class PressTimeThresholdNotReached(
            override var values: PPEStateValues
    ): PPEDriveActivationSubState() {

        override val transition: (input: StateMachineInput) -> StateMachineState? = {
                input: StateMachineInput ->
            val transition = super.transition(input)
            if (transition != null) {
                transition
            } else {
                when (input) {
                    is MessageReceivedInput ->
                        when (input.functionStatus()) {
                            FunctionStatusPPE.ABORTED_RESUMING_POSSIBLE ->
                                PressingNotAllowed(
                                        values = this.values,
                                        isKeyOutOfRangeErrorActive = isKeyOutOfRangeErrorActive)
                            else -> null
                        }
                    is MessageSentInput ->
                        when (input.userAction) {
                            // Creates a new Pressing instance, so the time is counted from the
                            // start of that new state.
                            UserAction.DRIVE_ACTIVATION_START ->
                                Pressing(this.values)
                            else -> null
                        }
                    else -> null
                }
            }
        }
    }

    /**
     * Leaves as soon as a received key status is no longer invalid, or when the user starts
     * pressing.
     */
    class HoldKeyState(
            override var values: PPEStateValues
    ): PPEDriveActivationSubState() {

        override val transition: (input: StateMachineInput) -> StateMachineState? = { input: StateMachineInput ->
            val transition = super.transition(input)
            if (transition != null) {
                transition
            } else {
                when (input) {
                    is MessageReceivedInput ->
                        when {
                            // Reads the key status from the received message itself, unlike the
                            // other sub-states, which switch on function status.
                            !(input.normalPrioManeuverInfoMessage().keyStatus.let(::isKeyStatusInvalid)) ->
                                PressingAllowed(
                                        values = this.values,
                                        isKeyOutOfRangeErrorActive = isKeyOutOfRangeErrorActive)
                            else -> null
                        }
                    is MessageSentInput ->
                        when (input.userAction) {
                            UserAction.DRIVE_ACTIVATION_START ->
                                Pressing(
                                        values = this.values)
                            else -> null
                        }
                    else -> null
                }
            }
        }

        /**
         * Runs the base start logic first, then publishes the snapshot to the callback again.
         */
        override fun onStart() {
            super.onStart()
            stateCallback?.onStateValuesChange(values)
        }
    }
}
