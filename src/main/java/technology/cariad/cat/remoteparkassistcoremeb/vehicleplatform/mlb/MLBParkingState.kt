/*
 * Models the MLB parking screen as a screen state whose transition never names a next state for
 * any input, while each instance carries its own state machine.
 */
package technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.mlb

import technology.cariad.cat.remoteparkassistcoremeb.core.statemachine.StateMachine
import technology.cariad.cat.remoteparkassistcoremeb.core.statemachine.state.ScreenStateMachineState
import technology.cariad.cat.remoteparkassistcoremeb.core.statemachine.state.StateMachineInput
import technology.cariad.cat.remoteparkassistcoremeb.core.statemachine.state.StateMachineState

internal class MLBParkingState : ScreenStateMachineState() {

    /**
     * No transition out of the parking state is defined; every input yields null.
     */
    override val transition: (input: StateMachineInput) -> StateMachineState? = {
        null
    }

    /**
     * The initializer runs once per MLBParkingState, so every instance gets a separate
     * MLBStateMachine rather than a shared one.
     */
    override val stateMachine: StateMachine = MLBStateMachine()
}
