/*
 * Models the screen shown while the link to the car is being set up, as a nested sub-state machine
 * that starts in Connecting and treats Connected as its only final state. Connecting watches
 * elapsed time and moves to Timeout once the configured limit is passed, reporting a side effect
 * first. The definition's connectedTransition maps a CONNECTED ConnectionChangedInput to
 * Connected. Timeout and Connected never move on by themselves.
 */
package technology.cariad.cat.remoteparkassistcoremeb.rpa.state

import technology.cariad.cat.remoteparkassistcoremeb.core.common.connection.ConnectionStatus
import technology.cariad.cat.remoteparkassistcoremeb.core.common.signal.SideEffect
import technology.cariad.cat.remoteparkassistcoremeb.core.statemachine.StateMachine
import technology.cariad.cat.remoteparkassistcoremeb.core.statemachine.state.ConnectionChangedInput
import technology.cariad.cat.remoteparkassistcoremeb.core.statemachine.state.MessageReceivedInput
import technology.cariad.cat.remoteparkassistcoremeb.core.statemachine.state.ScreenStateMachineState
import technology.cariad.cat.remoteparkassistcoremeb.core.statemachine.state.StateMachineDefinition
import technology.cariad.cat.remoteparkassistcoremeb.core.statemachine.state.StateMachineInput
import technology.cariad.cat.remoteparkassistcoremeb.core.statemachine.state.StateMachineState
import technology.cariad.cat.remoteparkassistcoremeb.core.statemachine.state.SubScreenStateMachineState
import technology.cariad.cat.remoteparkassistcoremeb.core.statemachine.state.TimeElapsedInput
import technology.cariad.cat.remoteparkassistcoremeb.rpa.data.RPAConfiguration

class ConnectionEstablishmentState : ScreenStateMachineState() {

    override val stateMachine: StateMachine = object : RPASubStateMachine() {

        override val definition = StateMachineDefinition(
            states = setOf(
                Connecting::class,
                Connected::class,
                Timeout::class
            ),
            supportedInputs = setOf(
                ConnectionChangedInput::class,
                MessageReceivedInput::class,
                TimeElapsedInput::class
            ),
            stateIndependentTransitions = ::connectedTransition,
            initialState = Connecting(),
            finalStates = setOf(Connected::class)
        )

        // Returns Connected only for a ConnectionChangedInput whose status is CONNECTED; any other
        // input type or status yields null, meaning no change.
        private fun connectedTransition(input: StateMachineInput): StateMachineState? {
            return if (input is ConnectionChangedInput && input.getConnectionStatus() == ConnectionStatus.CONNECTED) {
                Connected()
            } else null
        }
    }

    /**
     * Null for every input, so the screen never picks a successor itself; all movement happens
     * inside the sub-machine.
     */
    override val transition = { _: StateMachineInput -> null }

    class Connecting : SubScreenStateMachineState() {
        /**
         * The comparison is strictly greater than: with a timeout of 10 and timeSinceStateStarted
         * of 10 the state stays Connecting, and at 11 it moves to Timeout.
         */
        override val transition = { input: StateMachineInput ->
            if (
                input is TimeElapsedInput &&
                input.timeSinceStateStarted > RPAConfiguration.timeout
            ) {
                // The side effect is sent before Timeout is returned; when stateCallback is null
                // it is skipped, but the transition still happens.
                stateCallback?.onSideEffect(SideEffect.INTERNAL_CONNECTION_ESTABLISHMENT_TIMEOUT)
                Timeout()
            } else null
        }
    }

    class Connected : SubScreenStateMachineState() {
        override val transition = { _: StateMachineInput -> null }
    }


    /**
     * Has no outgoing transition, yet it is not listed in finalStates, unlike Connected.
     */
    class Timeout : SubScreenStateMachineState() {
        override val transition = { _: StateMachineInput -> null }
    }
}
