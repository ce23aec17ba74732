/*
 * Returns null for any input, so it never names a next state.
 */
package technology.cariad.cat.remoteparkassistcoremeb.core.statemachine.state

internal val StoppedStateTransition: (StateMachineInput) -> StateMachineState? = { _:StateMachineInput -> null}
