/*
 * Models the MLB "parking failed" screen state, which holds a stopping reason and an optional
 * internal timeout and runs a one-node sub-state machine beneath it. When the state starts, it may
 * ask its callback to disconnect, depending on the disconnect option. Each received message is
 * turned into a fresh ParkingFailed sub-state. The sub-machine switches to that sub-state only
 * when it differs from the current one. The outer state and its sub-state never leave on their
 * own, because their own transitions always return null.
 */
package technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.mlb.state

import technology.cariad.cat.remoteparkassistcoremeb.core.common.data.InternalTimeout
import technology.cariad.cat.remoteparkassistcoremeb.core.common.signal.SideEffect
import technology.cariad.cat.remoteparkassistcoremeb.core.statemachine.StateMachine
import technology.cariad.cat.remoteparkassistcoremeb.core.statemachine.state.MessageReceivedInput
import technology.cariad.cat.remoteparkassistcoremeb.core.statemachine.state.StateMachineDefinition
import technology.cariad.cat.remoteparkassistcoremeb.core.statemachine.state.StateMachineInput
import technology.cariad.cat.remoteparkassistcoremeb.core.statemachine.state.StateMachineState
import technology.cariad.cat.remoteparkassistcoremeb.messages.mlb.StoppingReasonStatusExtendedMLB
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.mlb.screen.MLBScreenState
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.mlb.screen.MLBSubScreenState
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.mlb.screen.MLBSubStateMachine
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.mlb.util.getInternalTimeout
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.mlb.util.getStoppingReasonStatus

/**
 * disconnectOption is read only in onStart and is left out of equals and hashCode, so two states
 * that differ only in this option compare equal.
 */
internal class MLBParkingFailedState(
    val errorState: StoppingReasonStatusExtendedMLB = StoppingReasonStatusExtendedMLB.NO_REASON,
    val internalStateTimeout: InternalTimeout? = null,
    private val disconnectOption: MLBDisconnectOption?
) : MLBScreenState() {

    override fun equals(other: Any?): Boolean {
        return when (other) {
            is MLBParkingFailedState -> {
                // Both fields are compared by reference (===). For the enum this matches value
                // equality, but two distinct InternalTimeout instances count as different even if
                // their contents match.
                other.errorState === errorState
                        && other.internalStateTimeout === internalStateTimeout
            }

            else -> false
        }
    }

    /**
     * Sub-state: parking failed.
     */
    class ParkingFailed(
        val errorState: StoppingReasonStatusExtendedMLB,
        val internalTimeout: InternalTimeout?,
    ) : MLBSubScreenState() {

        override fun equals(other: Any?): Boolean {
            return when (other) {
                is ParkingFailed -> {
                    other.errorState === errorState
                            && other.internalTimeout === internalTimeout
                }

                else -> false
            }
        }

        /**
         * Always returns null, so this sub-state never picks a successor itself; all changes come
         * from the sub-machine's definition-level transition.
         */
        override val transition: (currentState: StateMachineInput) -> StateMachineState? = { null }

        override fun hashCode(): Int {
            var result = super.hashCode()
            // Folds in the same two fields that equals compares, using the usual 31 multiplier,
            // with 0 standing in for a null timeout.
            result = 31 * result + errorState.hashCode()
            result = 31 * result + (internalTimeout?.hashCode() ?: 0)
            return result
        }

        override fun toString(): String {
            return "${ParkingFailed::class.simpleName}(errorState: $errorState)"
        }
    }

    /**
     * ParkingFailed is the only node and also the initial state, seeded from the outer state's
     * errorState and internalStateTimeout. With an empty finalStates set, the machine never
     * finishes by itself.
     */
    override val stateMachine: StateMachine = object : MLBSubStateMachine() {
            override val definition: StateMachineDefinition = StateMachineDefinition(
                states = setOf(
                    ParkingFailed::class,
                ),
                supportedInputs = setOf(
                    MessageReceivedInput::class,
                ),
                stateIndependentTransitions = { input ->
                    nextState(input)
                },
                initialState = ParkingFailed(
                    errorState = errorState,
                    internalTimeout = internalStateTimeout,
                ),
                finalStates = setOf()
            )

            private fun nextState(
                input: StateMachineInput
            ): StateMachineState? {
                // Only MessageReceivedInput is handled; any other input falls through to null, and
                // the current sub-state is kept.
                if (input is MessageReceivedInput) {
                    // The stopping reason and the timeout are both taken from the same message, so
                    // a single message updates them together.
                    val newErrorState = input.getStoppingReasonStatus()
                    val newParkingFailedState = ParkingFailed(
                        errorState = newErrorState,
                        internalTimeout = input.getInternalTimeout(),
                    )

                    // Returning null keeps currentState. A message with the same stopping reason
                    // and the same timeout reference therefore causes no transition, while a
                    // change in either field does.
                    if (newParkingFailedState != currentState) {
                        return newParkingFailedState
                    }
                }

                return null
            }
        }

    /**
     * The outer screen state never transitions through its own function; only its sub-machine
     * reacts to input.
     */
    override val transition: (currentState: StateMachineInput) -> StateMachineState? = { null }

    override fun hashCode(): Int {
        var result = super.hashCode()
        result = 31 * result + errorState.hashCode()
        result = 31 * result + (internalStateTimeout?.hashCode() ?: 0)
        return result
    }

    override fun onStart() {
        // Emits at most one side effect, chosen by the option. A null option emits nothing, and so
        // does a null stateCallback.
        when (disconnectOption) {
            MLBDisconnectOption.DISCONNECT -> {
                stateCallback?.onSideEffect(SideEffect.DISCONNECT)
            }

            MLBDisconnectOption.DISCONNECT_WITH_PREVIOUS_FUNCTION_STOP -> {
                stateCallback?.onSideEffect(SideEffect.DISCONNECT_WITH_PREVIOUS_FUNCTION_STOP)
            }

            null -> {}
        }
    }

    override fun toString(): String {
        // Only errorState is printed; the timeout and disconnect option are omitted.
        return "${MLBParkingFailedState::class.simpleName}(errorState: $errorState)"
    }
}
