package technology.cariad.cat.remoteparkassistcoremeb.core.statemachine.state

//
// State Machine Inputs
//

/**
 * A safety instruction has been received.
 */
class SafetyInstructionInput(val data: Any) : StateMachineInput()
