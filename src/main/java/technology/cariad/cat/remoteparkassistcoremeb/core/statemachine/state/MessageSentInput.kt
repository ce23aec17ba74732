package technology.cariad.cat.remoteparkassistcoremeb.core.statemachine.state

//
// State Machine Inputs
//

/**
 * A message has been sent.
 */
class MessageSentInput(val data: Any) : StateMachineInput()
