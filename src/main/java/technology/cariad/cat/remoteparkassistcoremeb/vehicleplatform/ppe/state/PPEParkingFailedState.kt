/*
 * Models the screen shown after a parking maneuver fails. It holds the stopping reason, an
 * optional internal timeout and a car-disconnected flag. A nested sub-state machine starts in a
 * ParkingFailed sub-state built from those constructor values. Each later MessageReceivedInput is
 * turned into a new ParkingFailed, which replaces the current sub-state only when its values
 * differ. The outer state makes no transition of its own. Its onStart emits the disconnect side
 * effect selected by disconnectOption.
 */
package technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.ppe.state

import technology.cariad.cat.remoteparkassistcoremeb.core.common.data.InternalTimeout
import technology.cariad.cat.remoteparkassistcoremeb.core.common.signal.SideEffect
import technology.cariad.cat.remoteparkassistcoremeb.core.statemachine.StateMachine
import technology.cariad.cat.remoteparkassistcoremeb.core.statemachine.state.MessageReceivedInput
import technology.cariad.cat.remoteparkassistcoremeb.core.statemachine.state.StateMachineDefinition
import technology.cariad.cat.remoteparkassistcoremeb.core.statemachine.state.StateMachineInput
import technology.cariad.cat.remoteparkassistcoremeb.core.statemachine.state.StateMachineState
import technology.cariad.cat.remoteparkassistcoremeb.messages.ppe.StoppingReasonStatusPPE
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.ppe.screen.PPEScreenState
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.ppe.screen.PPESubScreenState
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.ppe.screen.PPESubStateMachine
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.ppe.util.internalTimeout
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.ppe.util.carDisconnected
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.ppe.util.stoppingReasonStatus

/**
 * This state is reached when a parking maneuver has failed.
 */
class PPEParkingFailedState(
    val stoppingReasonStatus: StoppingReasonStatusPPE = StoppingReasonStatusPPE.NO_REASON,
    val internalTimeout: InternalTimeout? = null,
    val carDisconnected: Boolean = false,
    private val disconnectOption: PPEDisconnectOption?
) : PPEScreenState() {

    /**
     * Always yields null, so no input makes this outer state choose a successor by itself; only
     * the nested sub-state machine reacts to input.
     */
    override val transition: (StateMachineInput) -> StateMachineState? = {
        null
    }

    override val stateMachine: StateMachine = object : PPESubStateMachine() {
        override val definition: StateMachineDefinition = StateMachineDefinition(
            setOf(ParkingFailed::class),
            setOf(MessageReceivedInput::class),
            {
                // Only MessageReceivedInput is handled; any other input yields null and leaves the
                // sub-state unchanged.
                if (it is MessageReceivedInput) {
                    val newState = ParkingFailed(
                        stoppingReasonStatus = it.stoppingReasonStatus(),
                        internalTimeout = it.internalTimeout(),
                        carDisconnected = it.carDisconnected()
                    )
                    // The comparison uses ParkingFailed.equals, so a repeated message with
                    // identical values yields null and causes no transition. For example, the same
                    // stopping reason and timeout with the car now reported disconnected still
                    // gives a new sub-state, because carDisconnected differs.
                    if (newState != currentState) newState else null
                } else {
                    null
                }
            },
            ParkingFailed(
                stoppingReasonStatus = stoppingReasonStatus,
                internalTimeout = internalTimeout,
                carDisconnected = carDisconnected,
            ),
            emptySet()
        )
    }

    /**
     * Equality compares only stoppingReasonStatus and internalTimeout. Two instances that differ
     * only in carDisconnected or disconnectOption therefore compare equal.
     */
    override fun equals(other: Any?): Boolean {
        return if (other is PPEParkingFailedState) {
            other.stoppingReasonStatus == stoppingReasonStatus &&
                    other.internalTimeout == internalTimeout
        } else {
            false
        }
    }

    /**
     * Combines the base hash with the same two fields that equals uses, each step multiplying by
     * 31; a null timeout contributes 0.
     */
    override fun hashCode(): Int {
        var result = super.hashCode()
        result = 31 * result + stoppingReasonStatus.hashCode()
        result = 31 * result + (internalTimeout?.hashCode() ?: 0)
        return result
    }

    /**
     * A null disconnectOption emits nothing, and each of the other two options maps to its
     * matching SideEffect. Because of the safe call, nothing is emitted while stateCallback is
     * null.
     */
    override fun onStart() {
        when (disconnectOption) {
            null -> {}
            PPEDisconnectOption.DISCONNECT -> stateCallback?.onSideEffect(
                sideEffect = SideEffect.DISCONNECT,
            )
            PPEDisconnectOption.DISCONNECT_WITH_PREVIOUS_FUNCTION_STOP -> {
                stateCallback?.onSideEffect(
                    sideEffect = SideEffect.DISCONNECT_WITH_PREVIOUS_FUNCTION_STOP,
                )
            }
        }
    }

    /**
     * Prints only the stopping reason, labelled errorState; the timeout and disconnect flag are
     * omitted.
     */
    override fun toString(): String {
        return "${PPEParkingFailedState::class.simpleName}(errorState: $stoppingReasonStatus)"
    }

    /**
     * Sub-state carrying the values from the initial construction or the latest differing message.
     * Unlike the outer state, its equality also includes carDisconnected, so a change in
     * connection alone counts as a new sub-state.
     */
    class ParkingFailed(
        val stoppingReasonStatus: StoppingReasonStatusPPE,
        val internalTimeout: InternalTimeout?,
        val carDisconnected: Boolean
    ) : PPESubScreenState() {

        /**
         * Always null: changes to this sub-state come only from the enclosing sub-state machine's
         * definition.
         */
        override val transition: (StateMachineInput) -> StateMachineState? = {
            null
        }

        override fun equals(other: Any?): Boolean {
            return if (other is ParkingFailed) {
                other.stoppingReasonStatus == stoppingReasonStatus &&
                        other.internalTimeout == internalTimeout &&
                        other.carDisconnected == carDisconnected
            } else {
                false
            }
        }

        /**
         * Folds the base hash with all three compared fields, so values that are equal here also
         * hash alike on these fields.
         */
        override fun hashCode(): Int {
            var result = super.hashCode()
            result = 31 * result + stoppingReasonStatus.hashCode()
            result = 31 * result + (internalTimeout?.hashCode() ?: 0)
            result = 31 * result + carDisconnected.hashCode()
            return result
        }

        override fun toString(): String {
            return "${ParkingFailed::class.simpleName}(errorState: $stoppingReasonStatus)"
        }
    }
}
