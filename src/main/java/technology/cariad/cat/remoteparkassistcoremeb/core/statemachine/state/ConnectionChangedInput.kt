package technology.cariad.cat.remoteparkassistcoremeb.core.statemachine.state

//
// State Machine Inputs
//

/**
 * The connection has changed.
 */
class ConnectionChangedInput(val data: Any) : StateMachineInput()
