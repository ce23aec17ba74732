/*
 * The input with which a state machine enters its initial state.
 */
package technology.cariad.cat.remoteparkassistcoremeb.core.statemachine.state

class StartStateMachineInput : StateMachineInput()
