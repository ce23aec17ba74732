/*
 * Drives the remote-parking screen after a parking maneuver has finished, when the only thing left
 * is to offer closing the vehicle's windows. The outer state never changes by itself; its embedded
 * sub-machine starts in Init and moves between the window-closing sub-states based on received
 * vehicle messages, user actions sent to the vehicle, and elapsed time. All sub-states share one
 * values object, which each hands on to the next. Every sub-state except Timeout ends the session
 * with a DISCONNECT side effect once the inactivity timeout expires.
 */
package technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.mlb.state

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
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.mlb.data.MLBConfiguration
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.mlb.screen.MLBScreenState
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.mlb.screen.MLBSubScreenState
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.mlb.screen.MLBSubStateMachine
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.mlb.util.getHighPrioMessage
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.mlb.util.getNormalPrioManeuverInfoMessage

internal class MLBParkingFinishedState(var initialStateValues: MLBParkingFinishedStateValues) : MLBScreenState() {

    override fun onStart() {
        super.onStart()

        // Publishes the constructor values at start, so listeners get a full state before the
        // first vehicle message arrives.
        stateCallback?.onStateValuesChange(initialStateValues)
    }

    /**
     * Always yields null, so this screen state never picks a successor on its own; all changes
     * happen in the sub-machine below.
     */
    override val transition: (StateMachineInput) -> StateMachineState? = { null }

    override val stateMachine: StateMachine = object : MLBSubStateMachine() {
        // The finalStates set is empty, so none of the listed states, including Timeout, is marked
        // as final.
        override val definition = StateMachineDefinition(
            states = setOf(
                Init::class,
                WindowClosingPossible::class,
                WindowClosingNotPossible::class,
                ClosingWindows::class,
                Timeout::class
            ),
            supportedInputs = setOf(
                MessageSentInput::class,
                MessageReceivedInput::class,
                TimeElapsedInput::class
            ),
            stateIndependentTransitions = { input: StateMachineInput ->
                when (input) {
                    is MessageReceivedInput -> {
                        // This check runs for every received message, whichever sub-state is
                        // active; the lambda then always returns null, so it only emits side
                        // effects and never chooses the next state.
                        val message = input.getNormalPrioManeuverInfoMessage()
                        if (!message.hasOpenWindows) {
                            // If the vehicle reports no open windows, any window closing still in
                            // progress is told to stop, even though the active sub-state may not
                            // have changed yet.
                            stateCallback.onSideEffect(SideEffect.STOP_CLOSING_WINDOWS)
                        }
                    }
                }
                null
            },
            initialState = Init(initialStateValues),
            finalStates = setOf(),
        )
    }

    class Init(override var values: MLBParkingFinishedStateValues) : MLBSubScreenState(),
        MLBParkingFinishedSubState {

        /**
         * Once set, this flag stays true for the lifetime of this Init instance, so later messages
         * can leave Init right away.
         */
        private var isFinishTimeoutReached = false

        override var transition: (StateMachineInput) -> StateMachineState? = { input: StateMachineInput ->
            when (input) {
                is MessageReceivedInput -> {
                    updateValues(
                        input,
                        logger,
                        stateCallback,
                    )

                    // Moves on to a window closing state once the finish timeout has been reached
                    transitToWindowClosingState()
                }

                is TimeElapsedInput -> {
                    // The inactivity timeout is checked before the reconnect delay, so when both
                    // limits have passed the session disconnects rather than offering window
                    // closing.
                    if (input.isTimeoutReachedOnInactivity(logger)) {
                        stateCallback?.onSideEffect(SideEffect.DISCONNECT)
                        Timeout()
                    } else {
                        if (input.timeSinceStateStarted >= MLBConfiguration.reconnectDelay) {
                            isFinishTimeoutReached = true
                        }
                        transitToWindowClosingState()
                    }
                }

                else -> null
            }
        }

        /**
         * A null havingOpenWindows falls into the else branch. For example, once the reconnect
         * delay is reached: true leads to WindowClosingPossible, while false or null leads to
         * WindowClosingNotPossible.
         */
        private fun transitToWindowClosingState(): StateMachineState? {
            return if (isFinishTimeoutReached) {
                when (this.values.isHavingOpenWindows) {
                    true -> WindowClosingPossible(values)
                    else -> WindowClosingNotPossible(values)
                }
            } else null
        }

    }

    class WindowClosingPossible(override var values: MLBParkingFinishedStateValues) : MLBSubScreenState(),
        MLBParkingFinishedSubState {

        /**
         * Offers window closing; it leaves on a user start action, on a report of no open windows,
         * or on the inactivity timeout.
         */
        override var transition: (StateMachineInput) -> StateMachineState? = { input: StateMachineInput ->
            when (input) {
                is MessageSentInput -> {
                    val message = input.userAction
                    when (message) {
                        UserAction.FINISH_START_CLOSE_WINDOWS -> {
                            // Only FINISH_START_CLOSE_WINDOWS starts closing; any other sent
                            // action keeps this state.
                            ClosingWindows(values)
                        }

                        else -> null
                    }
                }

                is MessageReceivedInput -> {
                    updateValues(
                        input,
                        logger,
                        stateCallback,
                    )

                    // Compared with false explicitly, so a null havingOpenWindows keeps the
                    // current state instead of switching.
                    if (values.isHavingOpenWindows == false) {
                        WindowClosingNotPossible(values)
                    } else null
                }

                is TimeElapsedInput -> {
                    if (input.isTimeoutReachedOnInactivity(logger)) {
                        stateCallback?.onSideEffect(SideEffect.DISCONNECT)
                        Timeout()
                    } else {
                        null
                    }
                }

                else -> null
            }
        }
    }

    class WindowClosingNotPossible(override var values: MLBParkingFinishedStateValues) : MLBSubScreenState(),
        MLBParkingFinishedSubState {

        override var transition: (StateMachineInput) -> StateMachineState? = { input ->
            when (input) {
                is MessageReceivedInput -> {
                    updateValues(
                        input,
                        logger,
                        stateCallback,
                    )

                    // Only an explicit true switches back, so a null value keeps closing
                    // unavailable.
                    if (values.isHavingOpenWindows == true) {
                        WindowClosingPossible(values)
                    } else null
                }

                is TimeElapsedInput -> {
                    if (input.isTimeoutReachedOnInactivity(logger)) {
                        stateCallback?.onSideEffect(SideEffect.DISCONNECT)
                        Timeout()
                    } else null
                }

                else -> null
            }
        }
    }

    /**
     * Entered only from WindowClosingPossible, after the user starts closing.
     */
    class ClosingWindows(override var values: MLBParkingFinishedStateValues) : MLBSubScreenState(),
        MLBParkingFinishedSubState {

        override var transition: (StateMachineInput) -> StateMachineState? = { input ->
            when (input) {
                is MessageSentInput -> {
                    val message = input.userAction
                    when (message) {
                        // Stopping returns to WindowClosingPossible with the current values, so
                        // the user can start closing again.
                        UserAction.FINISH_STOP_CLOSE_WINDOWS -> {
                            WindowClosingPossible(values)
                        }

                        else -> null
                    }
                }

                is MessageReceivedInput -> {
                    updateValues(
                        input,
                        logger,
                        stateCallback,
                    )

                    // Reaching no open windows ends closing. The outer transition also emits
                    // STOP_CLOSING_WINDOWS for the same message.
                    if (values.isHavingOpenWindows == false) {
                        WindowClosingNotPossible(values)
                    } else null
                }

                is TimeElapsedInput -> {
                    if (input.isTimeoutReachedOnInactivity(logger)) {
                        stateCallback?.onSideEffect(SideEffect.DISCONNECT)
                        Timeout()
                    } else null
                }

                else -> null
            }
        }
    }

    /**
     * Carries no values, and its getter returns a lambda that always yields null, so once reached,
     * no input leads out of it.
     */
    class Timeout : MLBSubScreenState() {
        override val transition: (StateMachineInput) -> StateMachineState?
            get() = { _ -> null }
    }

    interface MLBParkingFinishedSubState {

        var values: MLBParkingFinishedStateValues

        /**
         * Measured from when the current sub-state started, so each sub-state change restarts the
         * countdown. Logs the timeout each time it is checked past the limit.
         */
        fun TimeElapsedInput.isTimeoutReachedOnInactivity(logger: Logger?): Boolean {
            return if (timeSinceStateStarted >= MLBConfiguration.trajectoryTimeout) {
                logger?.info("Timeout occurred during MLBParkingFinishedState. Finish the RPA process and inform the user.")
                true
            } else false
        }

        fun updateValues(
            input: MessageReceivedInput,
            logger: Logger?,
            stateCallback: StateMachine.StateCallback?,
        ) {
            // The previous maneuver status and target-reached flag are passed in alongside the two
            // decoded messages, so they can carry over into the new values object.
            val updatedStateParameters = MLBParkingFinishedStateValues.fromMessages(
                input.getHighPrioMessage(),
                input.getNormalPrioManeuverInfoMessage(),
                values.parkingManeuverStatus,
                values.isTargetPositionReached,
            )

            // A status change is only logged; the values are still replaced below like any other
            // change.
            if ((values.parkingManeuverStatus != updatedStateParameters.parkingManeuverStatus)) {
                logger?.info("Received a new different active parking maneuver in ParkingFinished")
            }

            // Repeated messages with identical content do not notify the callback again.
            if (values != updatedStateParameters) {
                values = updatedStateParameters
                stateCallback?.onStateValuesChange(updatedStateParameters)
            }
        }
    }

    override fun equals(other: Any?): Boolean {
        // Ignores the super state and the current sub-state, so two instances are equal whenever
        // their initial values are equal.
        return (other as? MLBParkingFinishedState)?.initialStateValues == initialStateValues
    }

    override fun hashCode(): Int {
        // Combines the super class hash with the initial values using the usual multiply-by-31
        // pattern.
        var result = super.hashCode()
        result = 31 * result + initialStateValues.hashCode()
        return result
    }

    override fun toString(): String {
        return MLBParkingFinishedState::class.simpleName + "(initialStateValues: " + this.initialStateValues + ")"
    }
}
