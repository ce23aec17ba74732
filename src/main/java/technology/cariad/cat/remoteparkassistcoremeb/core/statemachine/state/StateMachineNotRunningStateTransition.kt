/*
 * Maps every input to null, so no input yields a next state.
 */
package technology.cariad.cat.remoteparkassistcoremeb.core.statemachine.state

internal val StateMachineNotRunningStateTransition: (StateMachineInput) -> StateMachineState? = { _:StateMachineInput -> null}
