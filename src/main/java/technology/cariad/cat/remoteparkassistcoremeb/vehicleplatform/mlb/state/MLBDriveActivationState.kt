/*
 * Drives the MLB drive-activation screen as a nested state machine whose sub-states follow one
 * press-and-hold of the drive button. Control starts in PressingNotAllowed with status INIT. An
 * ENGINE_READY_TO_START message moves it to PressingAllowed, a sent DRIVE_ACTIVATION_START moves
 * it to Pressing, and holding long enough emits a side effect and moves it to WaitingForResponse.
 * Releasing early, multi-touch, a cancel timeout or ABORTED_RESUMING_POSSIBLE each lead back to an
 * earlier state. Every sub-state hands its values and currentFunctionStatus to the next one
 * through the constructor, and the outer state itself never transitions.
 */
package technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.mlb.state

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
import technology.cariad.cat.remoteparkassistcoremeb.messages.mlb.FunctionStatusMLB
import technology.cariad.cat.remoteparkassistcoremeb.messages.mlb.ParkingManeuverStatusMLB
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.mlb.data.MLBConfiguration
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.mlb.data.MLBStateValues
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.mlb.screen.MLBScreenState
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.mlb.screen.MLBSubStateMachine
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.mlb.util.getHighPrioMessage
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.mlb.util.isKeyOutOfRangeOrInvalid

/**
 * Screen state that owns the sub-machine; it is compared and printed only by its values.
 */
class MLBDriveActivationState(
    initialStateValues: MLBStateValues
) : MLBScreenState() {

    /**
     * Declared before stateMachine on purpose: property initializers run in order, and the initial
     * sub-state reads values, so moving this below would hand that state an uninitialized value.
     */
    var values: MLBStateValues = initialStateValues
        private set

    override val stateMachine: StateMachine = object : MLBSubStateMachine() {
        // Lists every sub-state and input type the sub-machine accepts and routes each input
        // through inputTransition. The first state is PressingNotAllowed with
        // FunctionStatusMLB.INIT, so pressing is refused until a ready status arrives.
        internal override val definition: StateMachineDefinition = StateMachineDefinition(
            setOf(
                PressingNotAllowed::class,
                PressingAllowed::class,
                Pressing::class,
                PressTimeThresholdNotReached::class,
                WaitingForResponse::class,
                HoldKeyState::class,
                MLBSubStateMachine.InvalidTouchState::class
            ),
            setOf(
                MessageReceivedInput::class,
                MessageSentInput::class,
                TimeElapsedInput::class
            ),
            { transition(it) },
            PressingNotAllowed(
                values = this@MLBDriveActivationState.values,
                currentFunctionStatus = FunctionStatusMLB.INIT
            ),
            emptySet()
        )
    }

    /**
     * Always null, so this screen state never leaves on its own; every change of step happens
     * inside the sub-machine.
     */
    override val transition: (input: StateMachineInput) -> StateMachineState? = transition@{
        //No transition, all handled by the sub states

        return@transition null
    }

    /**
     * Publishes the current values once when the screen starts; with no callback set, nothing is
     * sent.
     */
    override fun onStart() {
        stateCallback?.onStateValuesChange(values)
    }

    /**
     * Sub-state is ignored here, so two instances with equal values are equal whatever step their
     * sub-machines are in.
     */
    override fun equals(other: Any?): Boolean {
        return other is MLBDriveActivationState && other.values == values
    }

    override fun hashCode(): Int {
        // Mixes the base hash with the values hash using the usual 31 multiplier.
        return 31 * super.hashCode() + values.hashCode()
    }

    override fun toString(): String {
        return "${MLBDriveActivationState::class.simpleName}(values: $values)"
    }

    /**
     * Button is being held; waits for release, multi-touch, abort or the hold threshold.
     */
    class Pressing(
        override var values: MLBStateValues,
        override var currentFunctionStatus: FunctionStatusMLB
    ) : MLBDriveActivationSubState() {
        override val transition: (input: StateMachineInput) -> StateMachineState? = transition@{
            // The shared sub-state transition runs first and wins whenever it returns a state, so
            // the checks below only see inputs it left alone.
            val baseTransition = super.transition(it)
            if(baseTransition != null) {
                return@transition baseTransition
            }

            when(it) {
                is MessageReceivedInput -> {
                    // An abort that allows resuming drops the press and blocks pressing until the
                    // vehicle reports readiness again.
                    if(currentFunctionStatus == FunctionStatusMLB.ABORTED_RESUMING_POSSIBLE) {
                        return@transition PressingNotAllowed(
                            values = values,
                            currentFunctionStatus = currentFunctionStatus
                        )
                    }

                }
                is MessageSentInput -> {
                    when(it.userAction) {
                        // Release arrived while still in Pressing, so the hold threshold was not
                        // reached.
                        UserAction.DRIVE_ACTIVATION_STOP -> {
                            return@transition PressTimeThresholdNotReached(
                                values = values,
                                currentFunctionStatus = currentFunctionStatus
                            )
                        }
                        // Multi-touch cancels the press without blocking, so the user may press
                        // again right away.
                        UserAction.INTERNAL_MULTI_TOUCH_DETECTED -> {
                            return@transition PressingAllowed(
                                values = values,
                                currentFunctionStatus = currentFunctionStatus
                            )
                        }
                    }
                }
                is TimeElapsedInput -> {
                    // Picks the hold time. For example, with parkingManeuverStatus2 PARKING the
                    // threshold is retryDelay; for any other status it is firstResponseDelay.
                    val threshold = if(values.parkingManeuverStatus == ParkingManeuverStatusMLB.PARKING) {
                        MLBConfiguration.retryDelay
                    } else {
                        MLBConfiguration.firstResponseDelay
                    }

                    // Time is counted from when this Pressing instance started, so each new press
                    // begins a fresh count.
                    if(it.timeSinceStateStarted >= threshold) {
                        // Emitted before leaving Pressing, so it fires only once per hold that
                        // reaches the threshold.
                        stateCallback?.onSideEffect(
                            SideEffect.INTERNAL_DRIVE_ACTIVATION_THRESHOLD_REACHED
                        )
                        return@transition WaitingForResponse(
                            values = values,
                            currentFunctionStatus = currentFunctionStatus
                        )
                    }
                }
            }

            // Null keeps the current sub-state for any other input.
            return@transition null
        }
    }

    /**
     * Pressing is refused here until the vehicle signals that the engine is ready.
     */
    class PressingNotAllowed(
        override var values: MLBStateValues,
        override var currentFunctionStatus: FunctionStatusMLB
    ) : MLBDriveActivationSubState() {
        override val transition: (input: StateMachineInput) -> StateMachineState? = transition@{
            val baseTransition = super.transition(it)
            if(baseTransition != null) {
                return@transition baseTransition
            }

            when(it) {
                is MessageReceivedInput -> {
                    when(currentFunctionStatus) {
                        // Only this status unlocks pressing; every other status leaves the state
                        // unchanged.
                        FunctionStatusMLB.ENGINE_READY_TO_START -> {
                            return@transition PressingAllowed(
                                values = values,
                                currentFunctionStatus = currentFunctionStatus
                            )
                        }
                        else -> {}
                    }
                }
            }

            return@transition null
        }
    }

    /**
     * Ready and idle: waits for the user to start pressing.
     */
    class PressingAllowed(
        override var values: MLBStateValues,
        override var currentFunctionStatus: FunctionStatusMLB
    ) : MLBDriveActivationSubState() {
        override val transition: (input: StateMachineInput) -> StateMachineState? = transition@{
            val baseTransition = super.transition(it)
            if(baseTransition != null) {
                return@transition baseTransition
            }

            when(it) {
                is MessageReceivedInput -> {
                    // Same abort rule as the other sub-states: an abort that allows resuming
                    // blocks pressing again.
                    if(currentFunctionStatus == FunctionStatusMLB.ABORTED_RESUMING_POSSIBLE) {
                        return@transition PressingNotAllowed(
                            values = values,
                            currentFunctionStatus = currentFunctionStatus
                        )
                    }

                }
                is MessageSentInput -> {
                    when(it.userAction) {
                        // A sent start action begins a hold and the threshold timer in Pressing.
                        UserAction.DRIVE_ACTIVATION_START -> {
                            return@transition Pressing(
                                values = values,
                                currentFunctionStatus = currentFunctionStatus
                            )
                        }
                    }
                }
            }

            return@transition null
        }
    }

    /**
     * Reached after releasing too early; the user may start a new press from here.
     */
    class PressTimeThresholdNotReached(
        override var values: MLBStateValues,
        override var currentFunctionStatus: FunctionStatusMLB
    ) : MLBDriveActivationSubState() {
        override val transition: (input: StateMachineInput) -> StateMachineState? = transition@{
            val baseTransition = super.transition(it)
            if(baseTransition != null) {
                return@transition baseTransition
            }

            when(it) {
                is MessageSentInput -> {
                    when(it.userAction) {
                        // Starting again enters a new Pressing state, whose timer starts from
                        // zero.
                        UserAction.DRIVE_ACTIVATION_START -> {
                            return@transition Pressing(
                                values = values,
                                currentFunctionStatus = currentFunctionStatus
                            )
                        }
                    }
                }
                is MessageReceivedInput -> {
                    // An abort still blocks pressing even after an early release.
                    if(currentFunctionStatus == FunctionStatusMLB.ABORTED_RESUMING_POSSIBLE) {
                        return@transition PressingNotAllowed(
                            values = values,
                            currentFunctionStatus = currentFunctionStatus
                        )
                    }
                }
            }

            return@transition null
        }
    }

    /**
     * Hold threshold was reached; waits for the vehicle to react or for the cancel timeout.
     */
    class WaitingForResponse(
        override var values: MLBStateValues,
        override var currentFunctionStatus: FunctionStatusMLB
    ) : MLBDriveActivationSubState() {
        override val transition: (input: StateMachineInput) -> StateMachineState? = transition@{
            val baseTransition = super.transition(it)
            if(baseTransition != null) {
                return@transition baseTransition
            }

            when(it) {
                is MessageReceivedInput -> {
                    if(currentFunctionStatus == FunctionStatusMLB.ABORTED_RESUMING_POSSIBLE) {
                        return@transition PressingNotAllowed(
                            values = values,
                            currentFunctionStatus = currentFunctionStatus
                        )
                    }
                }
                is TimeElapsedInput -> {
                    // If nothing has moved the state on within cancelTimeout, pressing is allowed
                    // again so the user can retry.
                    if(it.timeSinceStateStarted >= MLBConfiguration.cancelTimeout) {
                        return@transition PressingAllowed(
                            values = values,
                            currentFunctionStatus = currentFunctionStatus
                        )
                    }
                }
            }

            return@transition null
        }
    }

    /**
     * Entered when the key has to be held; nothing in this file leads here, and it leaves once the
     * key is usable.
     */
    class HoldKeyState(
        override var values: MLBStateValues,
        override var currentFunctionStatus: FunctionStatusMLB
    ) : MLBDriveActivationSubState() {
        override val transition: (input: StateMachineInput) -> StateMachineState? = transition@{
            val baseTransition = super.transition(it)
            if(baseTransition != null) {
                return@transition baseTransition
            }

            when(it) {
                is MessageReceivedInput -> {
                    // Looks at the key status in the high-priority message; a key that is in range
                    // and valid permits pressing again.
                    if(!it.getHighPrioMessage().keyStatus.let(::isKeyOutOfRangeOrInvalid)) {
                        return@transition PressingAllowed(
                            values = values,
                            currentFunctionStatus = currentFunctionStatus
                        )
                    }
                }
                is MessageSentInput -> {
                    // A start action is accepted even while waiting for the key and goes straight
                    // to Pressing.
                    if(it.userAction == UserAction.DRIVE_ACTIVATION_START) {
                        return@transition Pressing(
                            values = values,
                            currentFunctionStatus = currentFunctionStatus
                        )
                    }
                }
            }

            return@transition null
        }

        /**
         * The base start logic runs first, then the current values are published so the key-hold
         * step is shown.
         */
        override fun onStart() {
            super.onStart()
            stateCallback?.onStateValuesChange(values)
        }
    }
}
