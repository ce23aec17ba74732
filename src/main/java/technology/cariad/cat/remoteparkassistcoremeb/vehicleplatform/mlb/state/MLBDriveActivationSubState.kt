/*
 * Drives the drive-activation sub-states from vehicle messages and elapsed time. Each message
 * refreshes the function status and the parsed state values, but only a change in values leads to
 * side effects or a state change. A changed key status that is out of range or invalid moves to
 * HoldKeyState; otherwise listeners get the new values. During a pull-out maneuver, time inputs
 * report a motor timeout once the configured limit is reached.
 */
package technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.mlb.state

import technology.cariad.cat.remoteparkassistcoremeb.core.common.signal.SideEffect
import technology.cariad.cat.remoteparkassistcoremeb.core.statemachine.state.MessageReceivedInput
import technology.cariad.cat.remoteparkassistcoremeb.core.statemachine.state.StateMachineInput
import technology.cariad.cat.remoteparkassistcoremeb.core.statemachine.state.StateMachineState
import technology.cariad.cat.remoteparkassistcoremeb.core.statemachine.state.TimeElapsedInput
import technology.cariad.cat.remoteparkassistcoremeb.messages.mlb.FunctionStatusMLB
import technology.cariad.cat.remoteparkassistcoremeb.messages.mlb.ParkingManeuverStatusMLB
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.mlb.data.MLBConfiguration
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.mlb.data.MLBStateValues
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.mlb.screen.MLBSubScreenState
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.mlb.util.getFunctionStatus
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.mlb.util.isKeyOutOfRangeOrInvalid
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.mlb.util.hasStopCondition

abstract class MLBDriveActivationSubState : MLBSubScreenState() {

    abstract var values: MLBStateValues
    abstract var currentFunctionStatus: FunctionStatusMLB

    override val transition: (StateMachineInput) -> StateMachineState? = lambda@{ input: StateMachineInput ->
        if (input is MessageReceivedInput) {
            // The function status is refreshed on every message, even when the values below turn
            // out unchanged.
            currentFunctionStatus = input.getFunctionStatus()
            val newValues = MLBStateValues.fromInput(input)
            // Repeated identical messages stop here, so the side effects and callbacks below fire
            // only when the values change.
            if (values != newValues) {
                values = newValues

                if (hasStopCondition(values.stoppingReasonStatus, values.obstacleStatus, values.keyStatus)) {
                    // The stop is requested before the key check, so it can be sent together with
                    // a move to HoldKeyState.
                    stateCallback?.onSideEffect(SideEffect.STOP_DRIVE_AND_DRIVE_ACTIVATION)
                }

                if (isKeyOutOfRangeOrInvalid(newValues.keyStatus)) {
                    // Returning null while already in HoldKeyState keeps the current state instead
                    // of building an identical one.
                    return@lambda if (this !is MLBDriveActivationState.HoldKeyState) {
                        MLBDriveActivationState.HoldKeyState(
                            values = newValues,
                            currentFunctionStatus = input.getFunctionStatus()
                        )
                    } else {
                        null
                    }
                } else {
                    // Listeners get the new values only while the key is usable.
                    stateCallback?.onStateValuesChange(newValues)
                }
            }
        } else if (input is TimeElapsedInput &&
            values.parkingManeuverStatus == ParkingManeuverStatusMLB.PULLOUT &&
            input.timeSinceStateStarted >= MLBConfiguration.maneuverTimeout
        ) {
            // The current state is kept; only the timeout side effect is reported.
            stateCallback?.onSideEffect(SideEffect.INTERNAL_MOTOR_TIMEOUT)
        }

        // Every other path stays in the current state.
        null
    }

}
