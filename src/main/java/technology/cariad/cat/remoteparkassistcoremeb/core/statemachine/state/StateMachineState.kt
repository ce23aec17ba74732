/*
 * Base for states: each supplies a transition from an input to the next state and may own a sub
 * state machine. start stores the dependencies and callback, starts the sub machine, passes it the
 * input that entered this state, and then runs onStart; stop stops the sub machine before onStop
 * runs.
 */
package technology.cariad.cat.remoteparkassistcoremeb.core.statemachine.state

import technology.cariad.cat.remoteparkassistcoremeb.core.common.data.RemoteParkAssistDependencies
import technology.cariad.cat.remoteparkassistcoremeb.core.common.logger.Logger
import technology.cariad.cat.remoteparkassistcoremeb.core.statemachine.StateMachine

/**
 * The current state of the state machine, and transition rules for input/next state.
 */
abstract class StateMachineState {

    /**
     * Falls back to a fixed name for classes without a simple name, such as anonymous ones.
     */
    override fun toString() = this::class.simpleName ?: "StateMachineState"

    //
    // Properties
    //

    private var dependencies: RemoteParkAssistDependencies? = null
    var stateCallback: StateMachine.StateCallback? = null

    /**
     * The transition to the next state for a given input.
     * @param input The state machine's current input.
     * @return Next state.
     */
    abstract val transition: (StateMachineInput) -> StateMachineState?

    /**
     * Optional sub state machine that gets started while this state is active.
     */
    open val stateMachine: StateMachine? = null

    /**
     * Stays null until start has supplied dependencies.
     */
    val logger: Logger?
        get() = dependencies?.logger

    fun start(
        dependencies:  RemoteParkAssistDependencies?,
        stateCallback: StateMachine.StateCallback,
        stateInput:    StateMachineInput)
    {
        this.dependencies = dependencies
        this.stateCallback = stateCallback

        stateMachine?.let {
            it.start(dependencies, stateCallback)
            // The sub machine gets this state's entering input right after it starts.
            it.reactToInput(stateInput)
        }

        onStart()
    }

    open fun onStart() {}

    fun stop() {
        stateMachine?.stop()
        onStop()
    }

    open fun onStop() {}

    //
    // Overrides
    //

    override fun equals(other:Any?) = other is StateMachineState && other.javaClass == this.javaClass

    override fun hashCode() = this.javaClass.hashCode()
}
