/*
 * Models the MEB parking-failed screen as an outer screen state holding a stopping reason, an
 * optional internal timeout and an optional disconnect choice, plus a nested sub state machine
 * whose only state type is ParkingFailed. When the screen starts, onStart turns the disconnect
 * choice into a disconnect side effect for the state callback. After that, each received message
 * is turned into a new ParkingFailed. The sub machine moves to it only when its stopping reason or
 * timeout differs from the current one. The outer state never transitions by itself.
 */
package technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.meb.state

import technology.cariad.cat.remoteparkassistcoremeb.core.common.data.InternalTimeout
import technology.cariad.cat.remoteparkassistcoremeb.core.common.signal.SideEffect
import technology.cariad.cat.remoteparkassistcoremeb.core.statemachine.StateMachine
import technology.cariad.cat.remoteparkassistcoremeb.core.statemachine.state.MessageReceivedInput
import technology.cariad.cat.remoteparkassistcoremeb.core.statemachine.state.StateMachineDefinition
import technology.cariad.cat.remoteparkassistcoremeb.core.statemachine.state.StateMachineInput
import technology.cariad.cat.remoteparkassistcoremeb.core.statemachine.state.StateMachineState
import technology.cariad.cat.remoteparkassistcoremeb.messages.meb.StoppingReasonStatusMEB
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.meb.screen.MEBScreenState
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.meb.screen.MEBSubScreenState
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.meb.screen.MEBSubStateMachine
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.meb.util.internalTimeout
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.meb.util.stoppingReasonStatus

/**
 * The defaults describe a failure with no error and no timeout. disconnectOption has no default,
 * so every caller must decide whether a disconnect is requested; null means none.
 */
class MEBParkingFailedState(
    val stoppingReasonStatus: StoppingReasonStatusMEB = StoppingReasonStatusMEB.NO_ERROR,
    val internalTimeout: InternalTimeout? = null,
    private val disconnectOption: MEBDisconnectOption?
) : MEBScreenState() {

    /**
     * Always yields null, so this state never leaves the screen in response to an input; only the
     * nested machine reacts to inputs.
     */
    override val transition: (input: StateMachineInput) -> StateMachineState? = { null }

    /*  ----------------- StateMachine --------- */

    override val stateMachine: StateMachine = object : MEBSubStateMachine() {
        // The sub machine starts from the constructor's stopping reason and timeout and accepts
        // only MessageReceivedInput.
        override val definition = StateMachineDefinition(
            states = setOf(ParkingFailed::class),
            supportedInputs = setOf(MessageReceivedInput::class),
            stateIndependentTransitions = this::resolveNextState,
            initialState = ParkingFailed(
                stoppingReasonStatus = stoppingReasonStatus,
                internalTimeout = internalTimeout
            ),
            emptySet()
        )

        /*  ----------------- StateMachineState transitions --------- */

        private fun resolveNextState(input: StateMachineInput): StateMachineState? {
            return when (input) {
                is MessageReceivedInput -> {
                    // Both values are read from the message, so each message replaces the whole
                    // ParkingFailed rather than updating one field.
                    val newState = ParkingFailed(
                        stoppingReasonStatus = input.stoppingReasonStatus(),
                        internalTimeout = input.internalTimeout()
                    )
                    // Returning null keeps the current state. For example, a repeated message with
                    // the same stopping reason and timeout builds an equal ParkingFailed and
                    // causes no transition, while a message that changes only the timeout does.
                    if (newState != currentState)
                        newState
                    else
                        null
                }
                else -> null
            }
        }
    }

    /*  ----------------- Any --------- */

    override fun equals(other: Any?): Boolean {
        // Equality looks only at stoppingReasonStatus, so two instances that differ only in
        // timeout or disconnect option count as equal.
        return when (other) {
            is MEBParkingFailedState -> other.stoppingReasonStatus == stoppingReasonStatus
            else -> false
        }
    }

    override fun hashCode(): Int {
        var hash = super.hashCode()
        hash = hash * 31 + stoppingReasonStatus.hashCode()
        return hash
    }

    /*  ----------------- State --------- */


    override fun onStart() {
        // A null option emits nothing, and when no stateCallback is set, the side effect is not
        // delivered.
        when (disconnectOption) {
            MEBDisconnectOption.DISCONNECT ->
                stateCallback?.onSideEffect(SideEffect.DISCONNECT)

            MEBDisconnectOption.DISCONNECT_WITH_PREVIOUS_FUNCTION_STOP ->
                stateCallback?.onSideEffect(SideEffect.DISCONNECT_WITH_PREVIOUS_FUNCTION_STOP)

            null -> {}
        }
    }

    override fun toString(): String {
        return "${MEBParkingFailedState::class.simpleName}(stoppingReasonStatus: $stoppingReasonStatus)"
    }

    /*  ----------------- PARKING FAILED --------- */

    class ParkingFailed(
        val stoppingReasonStatus: StoppingReasonStatusMEB,
        val internalTimeout: InternalTimeout?
    ) : MEBSubScreenState() {

        /*  ----------------- StateMachineState transitions --------- */

        override val transition: (input: StateMachineInput) -> StateMachineState? = { null }

        /*  ----------------- Any --------- */

        override fun equals(other: Any?): Boolean {
            // Unlike the outer state, the timeout takes part in equality here, which is what lets
            // a timeout-only change produce a transition in resolveNextState.
            return when (other) {
                is ParkingFailed -> other.stoppingReasonStatus == stoppingReasonStatus
                        && other.internalTimeout == internalTimeout
                else -> false
            }
        }

        override fun hashCode(): Int {
            var hash = super.hashCode()
            hash = hash * 31 + stoppingReasonStatus.hashCode()
            // internalTimeout is nullable, and Kotlin's hashCode on a null receiver returns 0, so
            // a missing timeout still contributes to the hash.
            hash = hash * 31 + internalTimeout.hashCode()
            return hash
        }

        override fun toString(): String {
            // The stopping reason is printed under the label errorState.
            return "${ParkingFailed::class.simpleName}(errorState: $stoppingReasonStatus)"
        }
    }
}
