/*
 * Holds the states before and after one processed input, together with that input.
 */
package technology.cariad.cat.remoteparkassistcoremeb.core.statemachine.state

/**
 * Describes a state transition.
 *
 * @param oldState State before the input was processed.
 * @param newState State after the input was processed.
 * @param input    State machine input received.
 */
data class StateChangeInformation (
    val oldState: StateMachineState,
    val newState: StateMachineState,
    val input:    StateMachineInput
) {
    /**
     * Prints each part on its own line, prefixed by four underscores.
     */
    override fun toString() = "StateChangeInformation\n____$oldState\n____$newState\n____$input\n"
}
