/*
 * Works as a function object that returns null for every input, whatever its kind, so the state
 * that uses it as its transition never moves on.
 */
package technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.ppe.state

import technology.cariad.cat.remoteparkassistcoremeb.core.statemachine.state.StateMachineInput

// Never leaves the drive activation state.
internal object PPEDriveActivationIgnoreTransition: (StateMachineInput) -> Nothing? {
    private fun ignore(input: StateMachineInput): Nothing? = null
    override fun invoke(input: StateMachineInput) = ignore(input = input)
}
