/*
 * Declares a screen state whose own transition returns null for every input and which holds a
 * nested MEB state machine.
 */
package technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.meb

import technology.cariad.cat.remoteparkassistcoremeb.core.statemachine.StateMachine
import technology.cariad.cat.remoteparkassistcoremeb.core.statemachine.state.ScreenStateMachineState
import technology.cariad.cat.remoteparkassistcoremeb.core.statemachine.state.StateMachineInput
import technology.cariad.cat.remoteparkassistcoremeb.core.statemachine.state.StateMachineState

class MEBParkingState : ScreenStateMachineState() {

    override val transition: (StateMachineInput) -> StateMachineState? = {
        null
    }

    /**
     * A new machine is created for each instance, starting from its default touch diagnosis state.
     */
    override val stateMachine: StateMachine = MEBStateMachine()
}
