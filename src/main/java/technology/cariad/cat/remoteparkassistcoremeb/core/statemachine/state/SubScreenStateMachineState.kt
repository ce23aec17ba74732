/*
 * Base of the states inside one screen, which the screen's view-model controller shows.
 */
package technology.cariad.cat.remoteparkassistcoremeb.core.statemachine.state

abstract class SubScreenStateMachineState : StateMachineState()
