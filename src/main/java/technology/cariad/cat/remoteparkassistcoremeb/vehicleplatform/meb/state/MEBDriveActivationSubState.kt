/*
 * Supplies the transition shared by all drive activation sub-states; each subclass runs it first
 * and falls back to its own rules when it returns null. For every received message it records the
 * function status, refreshes the values and reports changes and interruptions through the
 * callback. It routes ENGINE_START_REQUESTED to WaitingForResponseConfirmed from any sub-state.
 */
package technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.meb.state

import technology.cariad.cat.remoteparkassistcoremeb.core.common.signal.SideEffect
import technology.cariad.cat.remoteparkassistcoremeb.core.statemachine.StateMachine
import technology.cariad.cat.remoteparkassistcoremeb.core.statemachine.state.MessageReceivedInput
import technology.cariad.cat.remoteparkassistcoremeb.core.statemachine.state.StateMachineInput
import technology.cariad.cat.remoteparkassistcoremeb.core.statemachine.state.StateMachineState
import technology.cariad.cat.remoteparkassistcoremeb.messages.meb.FunctionStatusMEB
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.meb.data.MEBStateValues
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.meb.screen.MEBSubScreenState
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.meb.util.isParkingInterrupted
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.meb.util.functionStatus

/**
 * Reusable state for the drive activation substate machine.
 */
internal abstract class MEBDriveActivationSubState : MEBSubScreenState() {

    /**
     * Inputs other than messages return null, so the subclass decides. For messages, the status
     * and values are set before the subclass branch runs, so its checks see the new data.
     */
    override val transition: (input: StateMachineInput) -> StateMachineState? = {
        when (it) {
            is MessageReceivedInput -> {
                currentFunctionStatus = it.functionStatus()
                updateValues(messageReceivedInput = it, stateCallback = stateCallback)
                // For example, a message with ENGINE_START_REQUESTED sends
                // DRIVE_ACTIVATION_STARTED_WAITING and yields WaitingForResponseConfirmed carrying
                // the refreshed values.
                when (it.functionStatus()) {
                    FunctionStatusMEB.ENGINE_START_REQUESTED -> {
                        stateCallback?.onSideEffect(sideEffect = SideEffect.DRIVE_ACTIVATION_STARTED_WAITING)
                        MEBDriveActivationState.WaitingForResponseConfirmed(values, it.functionStatus())
                    }
                    else -> null
                }
            }
            else -> null
        }
    }

    /**
     * Updates the current values and notifies the listener if values have changed.
     * Requests stopping the drive activation when the parking was interrupted.
     */
    private fun updateValues(
        messageReceivedInput: MessageReceivedInput,
        stateCallback: StateMachine.StateCallback?
    ) {
        val newValues = MEBStateValues.fromMessageReceivedInput(input = messageReceivedInput)
        // Values are compared by equality, so a message that changes nothing sends no value
        // update.
        if (values != newValues) {
            values = newValues
            stateCallback?.onStateValuesChange(values = values)
        }
        // This is checked on every message, not only on a change, so the stop request repeats for
        // each message while the interruption lasts. The null test also lets stateCallback be used
        // without a safe call.
        if (isParkingInterrupted(
                newValues.stoppingReasonStatus,
                newValues.obstacleStatus,
                newValues.keyStatus
            ) && stateCallback != null
        ) {
            stateCallback.onSideEffect(SideEffect.STOP_DRIVE_AND_DRIVE_ACTIVATION)
        }
    }

    /**
     * Set by the shared transition from each message and read by subclasses to pick their next
     * sub-state.
     */
    abstract var currentFunctionStatus: FunctionStatusMEB
    /**
     * Replaced by updateValues and passed on to whichever sub-state comes next.
     */
    abstract var values: MEBStateValues
}
