/*
 * Base of every input a state machine reacts to.
 */
package technology.cariad.cat.remoteparkassistcoremeb.core.statemachine.state

abstract class StateMachineInput {
    override fun toString(): String = this::class.simpleName ?: "StateMachineInput"
}
