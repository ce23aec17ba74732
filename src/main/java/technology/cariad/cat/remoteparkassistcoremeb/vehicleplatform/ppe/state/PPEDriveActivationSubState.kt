/*
 * Drives the drive-activation sub-screens from received vehicle messages, sent user actions and
 * elapsed time. Each received message becomes state values. Values that differ from the stored
 * ones replace them, may have a key-out-of-range stopping reason forced in and latched, can raise
 * a stop side effect, and then either switch to the hold-key state or are reported to the
 * callback. Sending a drive-activation start clears the latch. Elapsed time while parking out
 * raises a motor timeout.
 */
package technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.ppe.state

import technology.cariad.cat.remoteparkassistcoremeb.core.common.signal.ParkingManeuverStatus
import technology.cariad.cat.remoteparkassistcoremeb.core.common.signal.SideEffect
import technology.cariad.cat.remoteparkassistcoremeb.core.common.signal.UserAction
import technology.cariad.cat.remoteparkassistcoremeb.core.statemachine.state.MessageReceivedInput
import technology.cariad.cat.remoteparkassistcoremeb.core.statemachine.state.MessageSentInput
import technology.cariad.cat.remoteparkassistcoremeb.core.statemachine.state.StateMachineInput
import technology.cariad.cat.remoteparkassistcoremeb.core.statemachine.state.StateMachineState
import technology.cariad.cat.remoteparkassistcoremeb.core.statemachine.state.TimeElapsedInput
import technology.cariad.cat.remoteparkassistcoremeb.core.statemachine.util.userAction
import technology.cariad.cat.remoteparkassistcoremeb.messages.ppe.FunctionStatusPPE
import technology.cariad.cat.remoteparkassistcoremeb.messages.ppe.StoppingReasonStatusPPE
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.ppe.data.PPEConfiguration
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.ppe.data.PPEStateValues
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.ppe.screen.PPESubScreenState
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.ppe.util.isKeyStatusInvalid
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.ppe.util.isStopRequired

/**
 * Latch for the forced key-out-of-range reason; once set it stays until the vehicle reports its
 * own stopping reason or a drive-activation start is sent.
 */
internal abstract class PPEDriveActivationSubState(
    open var isKeyOutOfRangeErrorActive: Boolean = false
) : PPESubScreenState() {

    abstract var values: PPEStateValues

    override val transition: (StateMachineInput) -> StateMachineState? = transition@{ input ->
        when (input) {
            is MessageReceivedInput -> {
                val newValues = PPEStateValues.fromInput(input)
                // Computed before values is overwritten, since it compares stored against new:
                // true only for ENGINE_START_REQUESTED followed by ENGINE_READY_TO_START.
                val functionStatus4Changed =
                    (values.functionStatus == FunctionStatusPPE.ENGINE_START_REQUESTED) &&
                            (newValues.functionStatus == FunctionStatusPPE.ENGINE_READY_TO_START)
                // An identical message changes nothing, so no side effect or callback repeats for
                // it.
                if (values != newValues) {
                    values = newValues
                    // A real stopping reason from the vehicle takes precedence and clears the
                    // latch.
                    if (values.stoppingReasonStatus != StoppingReasonStatusPPE.NO_REASON) {
                         isKeyOutOfRangeErrorActive = false
                    } else if (isKeyOutOfRangeErrorActive || functionStatus4Changed) {
                        // While latched, a NO_REASON message is rewritten to KEY_OUT_OF_RANGE, so
                        // the error persists across later messages.
                        values = values.copy(
                            stoppingReasonStatus = StoppingReasonStatusPPE.KEY_OUT_OF_RANGE
                        )
                        isKeyOutOfRangeErrorActive = true
                    }

                    // Checked on the possibly rewritten values, so a forced key-out-of-range
                    // reason can also trigger the stop.
                    if (isStopRequired(
                            values.stoppingReasonStatus,
                            values.obstacleStatus.detectedStatus,
                            values.keyStatus
                        )
                    ) {
                        stateCallback?.onSideEffect(SideEffect.STOP_DRIVE_AND_DRIVE_ACTIVATION)
                    }

                    // An invalid key status switches to HoldKeyState, built from the raw new
                    // values; when already in that state it stays, and the values are not
                    // reported.
                    return@transition if (newValues.keyStatus.let(::isKeyStatusInvalid)) {
                        if (this !is PPEDriveActivationState.HoldKeyState) {
                            PPEDriveActivationState.HoldKeyState(newValues)
                        } else {
                            null
                        }
                    } else {
                        stateCallback?.onStateValuesChange(values)
                        null
                    }
                }
            }

            is MessageSentInput -> {
                if (input.userAction == UserAction.DRIVE_ACTIVATION_START) {
                    // A new activation attempt gives the key a fresh chance, so the forced error
                    // is dropped.
                    isKeyOutOfRangeErrorActive = false
                }
            }

            is TimeElapsedInput -> {
                // Nothing records that the timeout fired, so every time input at or past the
                // threshold raises it again.
                if (values.parkingManeuverStatus == ParkingManeuverStatus.PARKING_OUT &&
                    input.timeSinceStateStarted >= PPEConfiguration.thirtyFiveSecondTimeout
                ) {
                    stateCallback?.onSideEffect(SideEffect.INTERNAL_MOTOR_TIMEOUT)
                }
            }
        }
        // All other paths keep the current state.
        null
    }
}
