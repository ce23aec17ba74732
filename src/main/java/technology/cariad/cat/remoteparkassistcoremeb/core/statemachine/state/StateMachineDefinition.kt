package technology.cariad.cat.remoteparkassistcoremeb.core.statemachine.state

import kotlin.reflect.KClass

/**
 * A state machine's blueprint, i.e. states, and transition rules for state
 * and input combinations.
 *
 * @param states                       All states of the state machines.
 * @param supportedInputs              All inputs supported by the state machine.
 * @param stateIndependentTransitions  Optional state transitions that can be triggered no
 *                                     matter what the current state is, for example
 *                                     transition to [StoppedState].
 * @param initialState                 The state the state machine should start with.
 * @param finalStates                  Set of states that should trigger the state machine
 *                                     into stopping mode if reached.
 */
data class StateMachineDefinition (

    val states: Set<KClass<out StateMachineState>>,
    val supportedInputs: Set<KClass<out StateMachineInput>>,
    val stateIndependentTransitions: ((StateMachineInput) -> StateMachineState?)?,

    val initialState: StateMachineState,
    val finalStates: Set<KClass<out StateMachineState>> = emptySet()
)
