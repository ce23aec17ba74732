/*
 * Base of the states that each stand for one screen of the park-assist flow.
 */
package technology.cariad.cat.remoteparkassistcoremeb.core.statemachine.state

abstract class ScreenStateMachineState : StateMachineState()
