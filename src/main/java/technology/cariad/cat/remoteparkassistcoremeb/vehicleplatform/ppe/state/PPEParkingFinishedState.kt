/*
 * Runs the parking-finished screen of the PPE remote parking flow as a screen state that holds its
 * own sub-state machine. On start, the outer state reports its initial values. The sub-machine
 * then begins in Init, which waits for both a function status and a two-second delay before
 * picking a window-closing sub-state. Each window sub-state first runs the shared base transition,
 * which refreshes the values from received messages and ends in Timeout after thirty seconds of
 * inactivity. Only when that base transition returns null does the sub-state's own logic decide.
 * The machine's resolveTransition adds checks for disconnection, an inactive function and closed
 * windows.
 */
package technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.ppe.state

import technology.cariad.cat.remoteparkassistcoremeb.core.common.logger.Logger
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
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.ppe.screen.PPEScreenState
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.ppe.screen.PPESubScreenState
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.ppe.screen.PPESubStateMachine
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.ppe.util.functionStatus
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.ppe.util.carDisconnected
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.ppe.util.normalPrioManeuverInfoMessage
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.ppe.util.normalPrioVehicleInfoMessage

/**
 * Outer screen state; it compares equal to another instance only when their initialStateValues are
 * equal.
 */
class PPEParkingFinishedState(
    var initialStateValues: PPEParkingFinishedStateValues
) : PPEScreenState() {

    override fun onStart() {
        super.onStart()
        // Pushes the starting values to the callback so the screen has data before the first
        // vehicle message arrives.
        stateCallback?.onStateValuesChange(initialStateValues)
    }

    override fun equals(other: Any?): Boolean =
        other is PPEParkingFinishedState && other.initialStateValues == initialStateValues

    override fun hashCode(): Int = super.hashCode() * 31 + initialStateValues.hashCode()

    override fun toString(): String =
        "${PPEParkingFinishedState::class.simpleName}(initialStateValues: $initialStateValues)"

    /**
     * Shared base for the window-related sub-states; subclasses call super.transition first and
     * use their own rules only when it returns null.
     */
    abstract class PPEParkingFinishedSubState : PPESubScreenState() {
        abstract var values: PPEParkingFinishedStateValues

        override val transition: (StateMachineInput) -> StateMachineState? = {
            transitionFor(input = it)
        }

        private fun transitionFor(input: StateMachineInput): StateMachineState? =
            when (input) {
                is MessageReceivedInput -> {
                    updateValues(
                        input = input,
                        logger = logger,
                        stateCallback = stateCallback
                    )
                    // Returning null keeps the current sub-state, while the values have just been
                    // updated in place.
                    null
                }

                is TimeElapsedInput -> {
                    if (isTimeoutReachedOnInactivity(input)) {
                        // Unlike the machine-level Timeout for a disconnected car, the inactivity
                        // path also emits a DISCONNECT side effect before switching.
                        stateCallback?.onSideEffect(sideEffect = SideEffect.DISCONNECT)
                        Timeout()
                    } else {
                        null
                    }
                }

                else -> {
                    null
                }
            }

        private fun isTimeoutReachedOnInactivity(timeElapsed: TimeElapsedInput) =
            if (timeElapsed.timeSinceStateStarted >= PPEConfiguration.thirtySecondTimeout) {
                logger?.warn(
                    message = "Timeout occurred during PPEParkingFinishedState. " +
                        "Finish the RPA process and inform the user."
                )
                true
            } else {
                false
            }

        private fun updateValues(
            input: MessageReceivedInput,
            logger: Logger?,
            stateCallback: StateMachine.StateCallback?
        ) {
            // parkingManeuverStatus and isTargetPositionReached are copied from the current
            // values, so only the fields taken from the two messages can change here.
            val newValues = PPEParkingFinishedStateValues.fromMessages(
                normalPrioManeuverInfoMessage = input.normalPrioManeuverInfoMessage(),
                normalPrioVehicleInfoMessage = input.normalPrioVehicleInfoMessage(),
                activeParkingManeuver = values.parkingManeuverStatus,
                isTargetPositionReached = values.isTargetPositionReached
            )

            // Only logs the difference; it does not cause a transition by itself.
            if (values.parkingManeuverStatus != newValues.parkingManeuverStatus) {
                logger?.info(message = "Received a new different active parking maneuver in ParkingFinished")
            }

            // The callback fires only on a real change, so repeated identical messages do not
            // flood it.
            if (values != newValues) {
                values = newValues
                stateCallback?.onStateValuesChange(newValues)
            }
        }

        /**
         * havingOpenWindows is compared with true, so both null and false give false; closing also
         * requires isCloseWindowsEnabled.
         */
        val PPEParkingFinishedStateValues.isWindowsClosingPossible get() =
            this.isHavingOpenWindows == true && this.isCloseWindowsEnabled

    }

    /**
     * Entry sub-state; it chooses the first window sub-state once a status is known and the short
     * delay has passed.
     */
    class Init(override var values: PPEParkingFinishedStateValues) : PPEParkingFinishedSubState() {
        /**
         * Latest received function status, or null until a message has been seen.
         */
        private var finishStatus: FunctionStatusPPE? = null
        /**
         * Latches to true once the two-second delay is reached and never resets.
         */
        private var isFinishTimeoutReached = false

        override var transition: (StateMachineInput) -> StateMachineState? = { transitionFor(input = it) }

        private fun transitToWindowClosingState(): StateMachineState? {
            val sStatus = finishStatus

            // Both conditions must hold. Example: CLAMP_OFF arrives at 0.5 s and returns null; the
            // tick at 2 s then yields WindowClosingPossible if windows are open and closing is
            // enabled.
            return if (sStatus != null && isFinishTimeoutReached) {
                // Statuses other than FINISHED, CLAMP_OFF and NOT_ACTIVE keep Init waiting.
                when (sStatus) {
                    FunctionStatusPPE.FINISHED -> WindowClosingNotPossible(values)
                    FunctionStatusPPE.CLAMP_OFF -> {
                        if (values.isWindowsClosingPossible) {
                            WindowClosingPossible(values)
                        } else {
                            WindowClosingNotPossible(values)
                        }
                    }

                    FunctionStatusPPE.NOT_ACTIVE -> NotActive()
                    else -> null
                }
            } else {
                null
            }
        }

        private fun transitionFor(input: StateMachineInput): StateMachineState? =
            super.transition.invoke(input) ?: when (input) {
                is MessageReceivedInput -> {
                    // Each message overwrites the stored status, so the most recent one decides.
                    finishStatus = input.functionStatus()

                    transitToWindowClosingState()
                }

                is TimeElapsedInput -> {
                    // Crossing the delay only sets the flag; the status check below then decides
                    // whether to leave Init.
                    if (input.timeSinceStateStarted >= PPEConfiguration.twoSecondDelay) {
                        isFinishTimeoutReached = true
                    }

                    // Re-evaluating on ticks lets a status that arrived before the delay still
                    // trigger the move once the delay passes.
                    transitToWindowClosingState()
                }
                else -> {
                    null
                }
            }

    }

    /**
     * Closing is offered; this state moves on when the user starts closing or when the conditions
     * stop holding.
     */
    class WindowClosingPossible(
        override var values: PPEParkingFinishedStateValues
    ) : PPEParkingFinishedSubState() {
        override val transition: (StateMachineInput) -> StateMachineState? = { transitionFor(input = it) }

        private fun transitionFor(input: StateMachineInput): StateMachineState? =
            super.transition.invoke(input) ?: when (input) {
                is MessageSentInput -> {
                    // The switch happens when the start action is sent, not when the vehicle
                    // confirms it.
                    if (input.userAction == UserAction.FINISH_START_CLOSE_WINDOWS) {
                        ClosingWindows(values)
                    } else {
                        null
                    }
                }

                is MessageReceivedInput -> {
                    // The check sees values already refreshed by the base transition, which ran
                    // just before.
                    if (!values.isWindowsClosingPossible) {
                        WindowClosingNotPossible(values)
                    } else {
                        null
                    }
                }

                else -> {
                    null
                }
            }
    }

    /**
     * Closing is not offered; this state returns to WindowClosingPossible only when the status is
     * CLAMP_OFF and the windows can be closed.
     */
    class WindowClosingNotPossible(override var values: PPEParkingFinishedStateValues) : PPEParkingFinishedSubState() {
        override val transition: (StateMachineInput) -> StateMachineState? = { transitionFor(input = it) }

        private fun transitionFor(input: StateMachineInput): StateMachineState? =
            super.transition.invoke(input) ?: when (input) {
                is MessageReceivedInput -> {
                    // A FINISHED status never satisfies this, so Init's FINISHED branch stays here
                    // until CLAMP_OFF is reported.
                    if (input.functionStatus() == FunctionStatusPPE.CLAMP_OFF && values.isWindowsClosingPossible) {
                        WindowClosingPossible(values)
                    } else {
                        null
                    }
                }

                else -> {
                    null
                }
            }
    }

    /**
     * Windows are closing; sending the stop action or losing the closing conditions ends this
     * state.
     */
    class ClosingWindows(override var values: PPEParkingFinishedStateValues) : PPEParkingFinishedSubState() {
        override val transition: (StateMachineInput) -> StateMachineState? = { transitionFor(input = it) }

        private fun transitionFor(input: StateMachineInput): StateMachineState? =
            super.transition.invoke(input) ?: when (input) {
                is MessageSentInput -> {
                    if (input.userAction == UserAction.FINISH_STOP_CLOSE_WINDOWS) {
                        // Stopping returns to the offer state, from which closing can be started
                        // again.
                        WindowClosingPossible(values)
                    } else {
                        null
                    }
                }

                is MessageReceivedInput -> {
                    if (!values.isWindowsClosingPossible) {
                        WindowClosingNotPossible(values)
                    } else {
                        null
                    }
                }

                else -> {
                    null
                }
            }
    }

    /**
     * Terminal: it extends PPESubScreenState directly, so it neither refreshes values nor checks
     * the inactivity timeout.
     */
    class NotActive : PPESubScreenState() {
        override val transition: (StateMachineInput) -> StateMachineState? = { null }
    }

    /**
     * Terminal end state, reached either through inactivity or through disconnection.
     */
    class Timeout : PPESubScreenState() {
        override val transition: (StateMachineInput) -> StateMachineState? = { null }
    }

    /**
     * The outer state never transitions on its own; all progress happens in the sub-machine.
     */
    override val transition: (StateMachineInput) -> StateMachineState? = { null }

    override val stateMachine: StateMachine? = object : PPESubStateMachine() {
        // The initial Init is built from initialStateValues when this object is created, so
        // reassigning initialStateValues later changes only what onStart reports.
        override val definition =

            StateMachineDefinition(
                states = setOf(
                    Init::class, WindowClosingPossible::class, WindowClosingNotPossible::class,
                    ClosingWindows::class, NotActive::class, Timeout::class
                ),
                supportedInputs = setOf(
                    MessageSentInput::class, MessageReceivedInput::class, TimeElapsedInput::class
                ),
                stateIndependentTransitions = ::resolveTransition,
                initialState = Init(initialStateValues),
                finalStates = setOf()
            )

        private fun resolveTransition(input: StateMachineInput): StateMachineState? =
            when (input) {
                is MessageReceivedInput -> {
                    // Emitted on every received message while no window is open, in whatever
                    // sub-state is current.
                    if (!input.normalPrioVehicleInfoMessage().hasOpenWindows) {
                        stateCallback.onSideEffect(SideEffect.STOP_CLOSING_WINDOWS)
                    }

                    // Disconnection is checked first, so a disconnected car goes to Timeout even
                    // if the status is NOT_ACTIVE.
                    if (input.carDisconnected()) {
                        Timeout()
                    } else if (input.functionStatus() == FunctionStatusPPE.NOT_ACTIVE) {
                        NotActive()
                    } else {
                        null
                    }
                }

                else -> {
                    null
                }
            }
    }
}
