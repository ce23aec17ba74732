/*
 * Runs the parking-finished screen of the MEB flow as a nested sub-state machine whose outer state
 * ignores input and only publishes its initial values on start. The inner machine starts in
 * WaitingForFinish, which waits for both a FINISHED function status and the two-second mark before
 * choosing a window sub-state by the open-window flag. WindowClosingPossible, ClosingWindows and
 * WindowClosingNotPossible switch among themselves on sent user actions and received window flags,
 * each refreshing its values through the shared updateValues. Every sub-state except Timeout sends
 * DISCONNECT and moves to Timeout once the inactivity limit is reached.
 */
package technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.meb.state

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
import technology.cariad.cat.remoteparkassistcoremeb.messages.meb.FunctionStatusMEB
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.meb.data.MEBConfiguration
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.meb.screen.MEBScreenState
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.meb.screen.MEBSubScreenState
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.meb.screen.MEBSubStateMachine
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.meb.util.functionStatus
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.meb.util.highPrioMessage
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.meb.util.normalPrioVehicleInfoMessage

/**
 * Screen state that holds the starting values; two instances are equal when those values are
 * equal.
 */
class MEBParkingFinishedState(
    val initialStateValues: MEBParkingFinishedStateValues
) : MEBScreenState() {

    /**
     * The machine-level onInput always returns null, so it can emit a side effect but never picks
     * the next sub-state itself.
     */
    override val stateMachine: StateMachine =
        object : MEBSubStateMachine() {
        override val definition: StateMachineDefinition =
            StateMachineDefinition(
                states = setOf(
                    WaitingForFinish::class,
                    WindowClosingNotPossible::class,
                    WindowClosingPossible::class,
                    ClosingWindows::class,
                    Timeout::class
                ),
                supportedInputs = setOf(
                    MessageSentInput::class,
                    MessageReceivedInput::class,
                    TimeElapsedInput::class
                ),
                stateIndependentTransitions = ::stopClosingWindows,
                initialState = WaitingForFinish(initialStateValues),
                finalStates = setOf()
            )

            // Stops closing the windows once the vehicle reports no open windows anymore.
            private fun stopClosingWindows(input: StateMachineInput): StateMachineState? {
                // Only received vehicle messages carry the window flag; sent messages and timer
                // ticks are ignored here.
                if(input is MessageReceivedInput) {
                    val message = input.normalPrioVehicleInfoMessage()
                    // Compared with false so that a null (unknown) flag does not stop the closing.
                    if(message.hasOpenWindows == false){
                        stateCallback.onSideEffect(SideEffect.STOP_CLOSING_WINDOWS)
                    }
                }

                return null
            }
    }

    /**
     * Always yields null, because every screen change comes from the inner sub-states.
     */
    override val transition: (StateMachineInput) -> StateMachineState? =
        ::ignoreInput

    private fun ignoreInput(input: StateMachineInput): StateMachineState? {
        return null
    }

    override fun onStart() {
        super.onStart()
        // Publishes the starting values at once, so listeners have data before the first vehicle
        // message arrives.
        stateCallback?.onStateValuesChange(initialStateValues)
    }

    override fun equals(other: Any?): Boolean {
        return other is MEBParkingFinishedState && other.initialStateValues == initialStateValues
    }

    override fun hashCode(): Int {
        return 31 * super.hashCode() + initialStateValues.hashCode()
    }

    override fun toString(): String {
        return "${MEBParkingFinishedState::class.simpleName}(initialStateValues: $initialStateValues)"
    }

    /**
     * First sub-state; it gates the window screens on two independent conditions.
     */
    class WaitingForFinish(
        override var values: MEBParkingFinishedStateValues
    ) : MEBSubScreenState(), MEBParkingFinishedSubState {

        /**
         * Both flags only ever go from false to true, so the two conditions may be met in either
         * order. For example, FINISHED at 0.5 s and a tick at 2 s leads to a transition on that
         * tick.
         */
        private var isFunctionStateFinished = false
        private var isFinishTimeoutReached = false

        override var transition: (StateMachineInput) -> StateMachineState? =
            ::onInput

        private fun onInput(input: StateMachineInput): StateMachineState? {
            if (input is MessageReceivedInput) {
                // Values are refreshed before the transition check, so the window branch sees the
                // flag from this same message.
                updateValues(input, logger, stateCallback)

                val parkingTask = input.functionStatus()

                if (parkingTask == FunctionStatusMEB.FINISHED) {
                    isFunctionStateFinished = true
                }

                return transitToWindowClosingState()
            }

            if (input is TimeElapsedInput) {
                // Checked before the two-second rule, so once the inactivity limit is reached
                // Timeout wins even if the finish conditions also hold.
                if(input.isTimeoutReachedOnInactivity(logger)){
                    stateCallback?.onSideEffect(SideEffect.DISCONNECT)
                    return Timeout()
                }

                val config = MEBConfiguration

                // Uses >=, so a tick landing exactly on the duration already counts as reached.
                if (input.timeSinceStateStarted >= config.twoSecondDuration) {
                    isFinishTimeoutReached = true
                }

                return transitToWindowClosingState()
            }

            return null
        }

        // Leaves this state only after the function has finished and the finish timeout has passed.
        private fun transitToWindowClosingState(): StateMachineState? {
            if (!isFunctionStateFinished || !isFinishTimeoutReached) {
                return null
            }

            // Only an explicit true leads to WindowClosingPossible; false or null falls through to
            // WindowClosingNotPossible.
            return if (values.isHavingOpenWindows == true) {
                WindowClosingPossible(values)
            } else {
                WindowClosingNotPossible(values)
            }
        }
    }

    /**
     * Shown while no window is reported open; it leaves only when a message reports open windows
     * or on inactivity timeout.
     */
    class WindowClosingNotPossible(
        override var values: MEBParkingFinishedStateValues
    ) : MEBSubScreenState(), MEBParkingFinishedSubState {

        override var transition: (StateMachineInput) -> StateMachineState? =
            ::onInput

        private fun onInput(input: StateMachineInput): StateMachineState? {
            if (input is MessageReceivedInput) {
                updateValues(input, logger, stateCallback)

                // The current values object is passed on, so the next sub-state starts with the
                // refreshed data.
                if (values.isHavingOpenWindows == true) {
                    return WindowClosingPossible(values)
                }
            }

            if(input is TimeElapsedInput){
                if(input.isTimeoutReachedOnInactivity(logger)){
                    stateCallback?.onSideEffect(SideEffect.DISCONNECT)
                    return Timeout()
                }
            }

            return null
        }
    }

    /**
     * Waits for the user to start window closing, and falls back if the vehicle reports the
     * windows closed.
     */
    class WindowClosingPossible(
        override var values: MEBParkingFinishedStateValues
    ) : MEBSubScreenState(), MEBParkingFinishedSubState {

        override var transition: (StateMachineInput) -> StateMachineState? =
            ::onInput

        private fun onInput(input: StateMachineInput): StateMachineState? {
            // A sent FINISH_START_CLOSE_WINDOWS action moves straight into ClosingWindows without
            // waiting for a vehicle reply.
            if (input is MessageSentInput) {
                if (input.userAction == UserAction.FINISH_START_CLOSE_WINDOWS) {
                    return ClosingWindows(values)
                }
            }

            if (input is MessageReceivedInput) {
                updateValues(input, logger, stateCallback)

                // A null flag keeps this sub-state; only an explicit false leaves it.
                if (values.isHavingOpenWindows == false) {
                    return WindowClosingNotPossible(values)
                }
            }

            if(input is TimeElapsedInput){
                if(input.isTimeoutReachedOnInactivity(logger)){
                    stateCallback?.onSideEffect(SideEffect.DISCONNECT)
                    return Timeout()
                }
            }

            return null
        }

    }

    /**
     * Active while windows close. Because of the else-if chain, each input is handled by exactly
     * one of its type branches.
     */
    class ClosingWindows(
        override var values: MEBParkingFinishedStateValues
    ) : MEBSubScreenState(), MEBParkingFinishedSubState {

        override var transition: (StateMachineInput) -> StateMachineState? =
            ::onInput

        private fun onInput(input: StateMachineInput): StateMachineState? {
            if (input is MessageSentInput) {
                // Sending FINISH_STOP_CLOSE_WINDOWS returns to WindowClosingPossible, so the user
                // can start closing again.
                if (input.userAction == UserAction.FINISH_STOP_CLOSE_WINDOWS) {
                    return WindowClosingPossible(values)
                }
            } else if (input is MessageReceivedInput) {
                updateValues(input, logger, stateCallback)

                // Windows reported closed ends the closing phase. The machine-level onInput also
                // sends STOP_CLOSING_WINDOWS for the same message.
                if (values.isHavingOpenWindows == false) {
                    return WindowClosingNotPossible(values)
                }
            }  else if(input is TimeElapsedInput){
                if(input.isTimeoutReachedOnInactivity(logger)){
                    stateCallback?.onSideEffect(SideEffect.DISCONNECT)
                    return Timeout()
                }
            }

            return null
        }
    }

    /**
     * Terminal sub-state with no values: every input yields null, so the inner machine stays here.
     */
    class Timeout : MEBSubScreenState(){
        override val transition: (StateMachineInput) -> StateMachineState? =
            ::ignoreInput

        private fun ignoreInput(input: StateMachineInput): StateMachineState? {
            return null
        }
    }

    /**
     * Shared by the value-carrying sub-states, each of which holds its own mutable copy of the
     * screen values.
     */
    interface MEBParkingFinishedSubState {
        var values: MEBParkingFinishedStateValues

        /**
         * Compares the input's timeSinceStateStarted against config.thirtySecondDuration, using >=
         * as the two-second check does, and logs once when the limit is hit.
         */
        fun TimeElapsedInput.isTimeoutReachedOnInactivity(logger: Logger?): Boolean {
            val config = MEBConfiguration

            if(timeSinceStateStarted >= config.thirtySecondDuration){
                logger?.info("Timeout occurred during MEBParkingFinishedState. Finish the RPA process and inform the user.")
                return true
            }

            return false
        }

        fun updateValues(
            input: MessageReceivedInput,
            logger: Logger?,
            stateCallback: StateMachine.StateCallback?
        ) {
            // Both message views are read from the same received input.
            val hpMessage = input.highPrioMessage()
            val nmMessage = input.normalPrioVehicleInfoMessage()

            // The maneuver status and isTargetPositionReached come from the current values rather
            // than the message, so they carry over into newValues.
            val parkingManeuverStatus = values.parkingManeuverStatus

            val newValues =
                MEBParkingFinishedStateValues.fromMessages(
                    highPrioMessage = hpMessage,
                    normalPrioVehicleInfoMessage = nmMessage,
                    activeParkingManeuver = parkingManeuverStatus,
                    isTargetPositionReached = values.isTargetPositionReached
                )

            // This only logs; newValues is still applied by the check below.
            if (values.parkingManeuverStatus != newValues.parkingManeuverStatus) {
                logger?.debug("Received a new different active parking maneuver in ParkingFinished")
            }

            // The callback fires only when the values actually change, so repeated identical
            // messages cause no updates.
            if (values != newValues) {
                values = newValues
                stateCallback?.onStateValuesChange(values)
            }
        }
    }
}
