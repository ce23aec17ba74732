package technology.cariad.cat.remoteparkassistcoremeb.core.statemachine.state

//
// State Machine Inputs
//

/**
 * A message has been received.
 */
class MessageReceivedInput(val data: Any) : StateMachineInput()
