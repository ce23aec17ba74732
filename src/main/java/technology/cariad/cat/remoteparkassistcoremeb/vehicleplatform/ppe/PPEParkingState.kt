/*
 * A screen-level state for PPE parking that never leaves itself through its transition and works
 * through its own nested state machine instead.
 */
package technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.ppe

import technology.cariad.cat.remoteparkassistcoremeb.core.statemachine.StateMachine
import technology.cariad.cat.remoteparkassistcoremeb.core.statemachine.state.ScreenStateMachineState
import technology.cariad.cat.remoteparkassistcoremeb.core.statemachine.state.StateMachineInput
import technology.cariad.cat.remoteparkassistcoremeb.core.statemachine.state.StateMachineState

internal class PPEParkingState : ScreenStateMachineState() {
    // This state never moves to another state on its own.
    override val transition: (input: StateMachineInput) -> StateMachineState? = {
        null
    }

    /**
     * Built in the property initializer, so each PPEParkingState instance owns a separate
     * PPEStateMachine, created when the state is constructed.
     */
    override val stateMachine: StateMachine = PPEStateMachine()
}
