/*
 * Runs the drive activation screen through a nested sub-state machine; the outer state itself
 * never transitions. The sub-states move from PressingNotAllowed to PressingAllowed once the
 * vehicle reports ENGINE_READY_TO_START. A user start action moves to Pressing, and holding past a
 * time threshold moves to WaitingForResponse, while an early release waits in
 * PressTimeThresholdNotReached for the next start. Every sub-state first runs the shared
 * MEBDriveActivationSubState transition, which refreshes values and status from each received
 * message and jumps to WaitingForResponseConfirmed whenever ENGINE_START_REQUESTED arrives. The
 * sub-machine accepts only received messages, sent user actions and elapsed time.
 */
package technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.meb.state

import kotlin.time.Duration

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
import technology.cariad.cat.remoteparkassistcoremeb.messages.meb.FunctionStatusMEB
import technology.cariad.cat.remoteparkassistcoremeb.messages.meb.ParkingManeuverActiveStatusMEB
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.meb.data.MEBConfiguration
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.meb.data.MEBStateValues
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.meb.screen.MEBScreenState
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.meb.screen.MEBSubStateMachine
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.meb.util.functionStatus

/**
 * The main driving activation state.
 *
 * @property values The [MEBStateValues].
 */
internal class MEBDriveActivationState(
    initialStateValues: MEBStateValues
) : MEBScreenState() {

    /**
     * These are the values reported when the screen starts. The property is declared before
     * stateMachine, so it already holds initialStateValues when the initial sub-state is built
     * from it. The sub-states keep their own values, which the shared transition replaces on each
     * message.
     */
    var values = initialStateValues
        private set

    /**
     * This always returns null, so no input moves this screen state itself, and all the logic
     * lives in the nested sub-states.
     */
    override val transition: (input: StateMachineInput) -> StateMachineState? = { null }
    override val stateMachine: StateMachine =
        object : MEBSubStateMachine() {
            // The sub-machine starts in PressingNotAllowed with status INIT, so nothing can be
            // pressed until a message reports the engine ready to start.
            override val definition: StateMachineDefinition = StateMachineDefinition(
                setOf(
                    PressingNotAllowed::class,
                    PressingAllowed::class,
                    Pressing::class,
                    PressTimeThresholdNotReached::class,
                    WaitingForResponse::class,
                    WaitingForResponseConfirmed::class,
                    InvalidTouchState::class
                ),
                setOf(
                    MessageReceivedInput::class,
                    MessageSentInput::class,
                    TimeElapsedInput::class
                ),
                { inputHandler(it) },
                PressingNotAllowed(values, FunctionStatusMEB.INIT),
                emptySet()
            )
        }

    /**
     * Publishes the initial values as soon as the screen starts, before any message has been
     * received.
     */
    override fun onStart() {
        stateCallback?.onStateValuesChange(values)
    }

    /**
     * Equality depends only on values, so two instances in different sub-states but with equal
     * values compare equal.
     */
    override fun equals(other: Any?): Boolean =
        other is MEBDriveActivationState && other.values == values

    override fun hashCode(): Int =
        31 * super.hashCode() + values.hashCode()

    override fun toString(): String =
        "${this::class.simpleName}(values: $values)"

    /**
     * Sub-state for pressing not allowed.
     */
    internal class PressingNotAllowed(
        override var values: MEBStateValues,
        override var currentFunctionStatus: FunctionStatusMEB
    ) : MEBDriveActivationSubState() {
        /**
         * This runs after the shared transition, which has already set currentFunctionStatus from
         * the received message, so the check sees the status just received. For example, a message
         * with ENGINE_READY_TO_START moves to PressingAllowed. Any status other than that and
         * ENGINE_START_REQUESTED keeps this sub-state.
         */
        override val transition: (input: StateMachineInput) -> StateMachineState? = {
            super.transition(it) ?: when (it) {
                is MessageReceivedInput -> when {
                    currentFunctionStatus.isReadyToStart() ->
                        PressingAllowed(
                            values = values,
                            currentFunctionStatus = it.functionStatus()
                        )
                    else -> null
                }
                else -> null
            }
        }
    }

    /**
     * Sub-state for pressing allowed.
     */
    internal class PressingAllowed(
        override var values: MEBStateValues,
        override var currentFunctionStatus: FunctionStatusMEB
    ) : MEBDriveActivationSubState() {
        /**
         * Only a sent DRIVE_ACTIVATION_START action starts the press, and other actions and
         * elapsed time are ignored. Received messages still update the status through the shared
         * transition, and they keep this sub-state unless ENGINE_START_REQUESTED arrives.
         */
        override val transition: (input: StateMachineInput) -> StateMachineState? = {
            super.transition(it) ?: when (it) {
                is MessageSentInput -> when (it.userAction) {
                    UserAction.DRIVE_ACTIVATION_START ->
                        Pressing(
                            values = values,
                            currentFunctionStatus = currentFunctionStatus
                        )
                    else -> null
                }
                else -> null
            }
        }
    }

    /**
     * Sub-state for the pressing state.
     */
    internal class Pressing(
        override var values: MEBStateValues,
        override var currentFunctionStatus: FunctionStatusMEB
    ) : MEBDriveActivationSubState() {
        /**
         * A multi-touch detected during the press falls back to PressingAllowed. A
         * DRIVE_ACTIVATION_STOP before the threshold goes to PressTimeThresholdNotReached.
         */
        override val transition: (input: StateMachineInput) -> StateMachineState? = {
            super.transition(it) ?: when (it) {
                is MessageSentInput -> when (it.userAction) {
                    UserAction.INTERNAL_MULTI_TOUCH_DETECTED ->
                        PressingAllowed(
                            values = values,
                            currentFunctionStatus = currentFunctionStatus
                        )
                    UserAction.DRIVE_ACTIVATION_STOP ->
                        PressTimeThresholdNotReached(
                            values = values,
                            currentFunctionStatus = currentFunctionStatus
                        )
                    else -> null
                }
                is TimeElapsedInput -> {
                    // The hold time depends on the second parking-maneuver status: PARKING_IN uses
                    // the hundredMillisDuration setting, and every other value uses
                    // oneSecondDuration.
                    val stopPressingThreshold: Duration =
                        when (values.parkingManeuverActiveStatus) {
                            ParkingManeuverActiveStatusMEB.PARKING_IN ->
                                MEBConfiguration.hundredMillisDuration
                            else -> MEBConfiguration.oneSecondDuration
                        }
                    when {
                        // The comparison is inclusive, so an elapsed-time input reporting exactly
                        // the threshold already completes the press. That input sends
                        // INTERNAL_DRIVE_ACTIVATION_THRESHOLD_REACHED along with the move to
                        // WaitingForResponse.
                        it.timeSinceStateStarted >= stopPressingThreshold -> {
                            stateCallback?.onSideEffect(SideEffect.INTERNAL_DRIVE_ACTIVATION_THRESHOLD_REACHED)
                            WaitingForResponse(
                                values = values,
                                currentFunctionStatus = currentFunctionStatus
                            )
                        }
                        else -> null
                    }
                }
                else -> null
            }
        }
    }

    /**
     * Sub-state after the press was released before the time threshold was reached.
     */
    internal class PressTimeThresholdNotReached(
        override var values: MEBStateValues,
        override var currentFunctionStatus: FunctionStatusMEB
    ) : MEBDriveActivationSubState() {
        /**
         * This sub-state ignores elapsed time. It leaves only on a new DRIVE_ACTIVATION_START,
         * which builds a fresh Pressing, or through the shared message handling.
         */
        override val transition: (input: StateMachineInput) -> StateMachineState? = {
            super.transition(it) ?: when (it) {
                is MessageSentInput -> when (it.userAction) {
                    UserAction.DRIVE_ACTIVATION_START ->
                        Pressing(
                            values = values,
                            currentFunctionStatus = currentFunctionStatus
                        )
                    else -> null
                }
                else -> null
            }
        }
    }

    /**
     * Sub-state for waiting for a confirm response from the vehicle.
     */
    internal class WaitingForResponse(
        override var values: MEBStateValues,
        override var currentFunctionStatus: FunctionStatusMEB
    ) : MEBDriveActivationSubState() {
        /**
         * Once the press has completed, a received ENGINE_READY_TO_START returns to
         * PressingAllowed at once; otherwise the sub-state waits for the timeout below.
         */
        override val transition: (input: StateMachineInput) -> StateMachineState? = {
            super.transition(it) ?: when (it) {
                is MessageReceivedInput -> when {
                    currentFunctionStatus.isReadyToStart() ->
                        PressingAllowed(
                            values = values,
                            currentFunctionStatus = currentFunctionStatus
                        )
                    else -> null
                }
                is TimeElapsedInput -> when {
                    // This times out after the threeSecondDuration setting, unless the status is
                    // ENGINE_START_REQUESTED, in which case the branch never fires. The status
                    // then picks the target: ENGINE_READY_TO_START gives PressingAllowed, and
                    // anything else, such as INIT, gives PressingNotAllowed.
                    it.timeSinceStateStarted >= MEBConfiguration.threeSecondDuration
                        && currentFunctionStatus != FunctionStatusMEB.ENGINE_START_REQUESTED ->
                        when {
                            currentFunctionStatus.isReadyToStart() ->
                                PressingAllowed(
                                    values = values,
                                    currentFunctionStatus = currentFunctionStatus
                                )
                            else ->
                                PressingNotAllowed(
                                    values = values,
                                    currentFunctionStatus = currentFunctionStatus
                                )
                        }

                    else -> null
                }

                else -> null
            }
        }
    }

    /**
     * Sub-state for the waiting for the engine to start confirmation.
     */
    internal class WaitingForResponseConfirmed(
        override var values: MEBStateValues,
        override var currentFunctionStatus: FunctionStatusMEB
    ) : MEBDriveActivationSubState() {
        /**
         * There is no timeout here: the sub-state stays until a message reports
         * ENGINE_READY_TO_START, then returns to PressingAllowed. A repeated
         * ENGINE_START_REQUESTED goes through the shared transition, which builds a new
         * WaitingForResponseConfirmed and sends the side effect again.
         */
        override val transition: (input: StateMachineInput) -> StateMachineState? = {
            super.transition(it) ?: when (it) {
                is MessageReceivedInput -> when {
                    currentFunctionStatus.isReadyToStart() ->
                        PressingAllowed(
                            values = values,
                            currentFunctionStatus = currentFunctionStatus
                        )
                    else -> null
                }
                else -> null
            }
        }
    }
}

/**
 * Whether the vehicle reports that the engine is ready to be started.
 */
private fun FunctionStatusMEB.isReadyToStart(): Boolean =
    this == FunctionStatusMEB.ENGINE_READY_TO_START
