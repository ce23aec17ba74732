/*
 * The state of a state machine before start and after stop; it reacts to no input.
 */
package technology.cariad.cat.remoteparkassistcoremeb.core.statemachine.state

class StateMachineNotRunningState : StateMachineState() {
    override val transition: (StateMachineInput) -> StateMachineState? = StateMachineNotRunningStateTransition
}
