/*
 * The final state a park-assist run ends in; it reacts to no input.
 */
package technology.cariad.cat.remoteparkassistcoremeb.core.statemachine.state

class StoppedState : StateMachineState() {
    override val transition: (StateMachineInput) -> StateMachineState? = StoppedStateTransition
}
