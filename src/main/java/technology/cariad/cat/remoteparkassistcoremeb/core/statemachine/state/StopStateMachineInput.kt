/*
 * The input with which a state machine leaves for the not-running state.
 */
package technology.cariad.cat.remoteparkassistcoremeb.core.statemachine.state

class StopStateMachineInput : StateMachineInput()
