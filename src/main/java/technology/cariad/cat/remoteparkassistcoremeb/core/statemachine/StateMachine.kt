/*
 * Drives a hierarchical state machine whose states, inputs and transitions come from a subclass's
 * definition. Every input goes through reactToInput under a reentrant lock, which tries a
 * definition-wide transition first, then the current state's own transition, then the current
 * state's nested machine. All changes funnel into updateState, which blocks leaving a final state,
 * stops the old state, reports the change and starts the new one. start installs dependencies and
 * a callback, enters the initial state and begins a self-rescheduling tick; stop tears this down
 * and restores the logging callback.
 */
package technology.cariad.cat.remoteparkassistcoremeb.core.statemachine

import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock
import kotlin.time.Duration
import kotlin.time.TimeMark
import technology.cariad.cat.remoteparkassistcoremeb.core.common.data.RemoteParkAssistDependencies
import technology.cariad.cat.remoteparkassistcoremeb.core.common.data.StateValues
import technology.cariad.cat.remoteparkassistcoremeb.core.common.lifecycle.Dispatcher
import technology.cariad.cat.remoteparkassistcoremeb.core.common.lifecycle.dispatchToRPAThreadWithDelay
import technology.cariad.cat.remoteparkassistcoremeb.core.common.logger.Logger
import technology.cariad.cat.remoteparkassistcoremeb.core.common.status.SafetyInstructionStatus
import technology.cariad.cat.remoteparkassistcoremeb.core.statemachine.state.StartStateMachineInput
import technology.cariad.cat.remoteparkassistcoremeb.core.statemachine.state.StateChangeInformation
import technology.cariad.cat.remoteparkassistcoremeb.core.statemachine.state.StateMachineDefinition
import technology.cariad.cat.remoteparkassistcoremeb.core.statemachine.state.StateMachineInput
import technology.cariad.cat.remoteparkassistcoremeb.core.statemachine.state.StateMachineNotRunningState
import technology.cariad.cat.remoteparkassistcoremeb.core.statemachine.state.StateMachineState
import technology.cariad.cat.remoteparkassistcoremeb.core.statemachine.state.StopStateMachineInput
import technology.cariad.cat.remoteparkassistcoremeb.core.statemachine.state.TimeElapsedInput

abstract class StateMachine(
) {

    internal object TestEnforceStateUpdateStateMachineInput : StateMachineInput()

    interface StateCallback {
        fun onStateValuesChange(values: StateValues)
        fun onSafetyInstructionChange(safetyInstructionStatus: SafetyInstructionStatus)
        fun onStateChange(stateChangeInformation: StateChangeInformation)
        fun onSideEffect(sideEffect: Any)
    }

    private fun currentStateReactToInput(
        input: StateMachineInput,
        currentState: StateMachineState
    ): Boolean {
        // The test input class is removed from the allowed set, so it can never trigger a normal
        // transition; only enforceStateUpdateForTesting uses it, by calling updateState directly.
        if (!definition.supportedInputs.minus(TestEnforceStateUpdateStateMachineInput::class)
                .contains(input::class)
        ) {
            return false
        }

        // A null result means the state ignores this input, so false is returned and the nested
        // machine gets its turn.
        val newState = currentState.transition(input)

        if (newState != null) {
            // A state class missing from the definition is logged and rejected, and the current
            // state stays in place.
            if (!definition.states.contains(newState::class)) {
                logger?.warn("${this}.currentStateReactToInput($input) new state: $newState is not supported in this state machine!")
                return false
            }

            return updateState(newState, input)
        }

        return false
    }

    private fun currentSubStateReactToInput(
        input: StateMachineInput,
        currentState: StateMachineState
    ): Boolean {
        // A state without a nested machine yields false.
        return currentState.stateMachine?.reactToInput(input) ?: false
    }

    /**
     * Membership is checked by class, so any instance of a listed state class counts as final.
     */
    private fun isCurrentStateFinal() = definition.finalStates.contains(currentState::class)

    private var dependencies: RemoteParkAssistDependencies? = null

    val dispatcher: Dispatcher? get() = dependencies?.dispatcher
    val logger: Logger? get() = dependencies?.logger

    internal abstract val definition: StateMachineDefinition
    internal abstract val tickInterval: Duration

    private val initStateCallback = object : StateCallback {
        override fun onSideEffect(sideEffect: Any) {
            logger?.info(
                "${this@StateMachine}.onSideEffect($sideEffect) before StateMachine.start() was called"
            )
        }

        override fun onStateChange(stateChangeInformation: StateChangeInformation) {
            logger?.info(
                "${this@StateMachine}.onStateChange($stateChangeInformation) before StateMachine.start() was called"
            )
        }

        override fun onStateValuesChange(values: StateValues) {
            logger?.info(
                "${this@StateMachine}.onStateValuesChange($values) before StateMachine.start() was called"
            )
        }

        override fun onSafetyInstructionChange(safetyInstructionStatus: SafetyInstructionStatus) {
            logger?.info(
                "${this@StateMachine}.onSafetyInstructionChanged($safetyInstructionStatus) before StateMachine.start() was called"
            )
        }
    }
    /**
     * Until start is called, and again after stop, notifications only reach a callback that logs
     * them.
     */
    internal var stateCallback: StateCallback = initStateCallback
        private set

    /**
     * Stays null while not running or when no time source is available, and tick then emits
     * nothing.
     */
    internal var lastStateChangeTime: TimeMark? = null
        private set

    private var previousState: StateMachineState = StateMachineNotRunningState()
    var currentState: StateMachineState = StateMachineNotRunningState()
        private set

    private val lock = ReentrantLock()

    private var tickGeneration = 0

    // Emits a TimeElapsedInput every tick interval for as long as a dispatcher is available
    private fun runDelayedTick() {
        // Each run schedules the next one, so the loop ends on its own once stop clears
        // dependencies and dispatcher becomes null, or once a later start begins a new chain.
        val generation = tickGeneration
        dispatcher?.dispatchToRPAThread(tickInterval) {
            lock.withLock {
                if (generation == tickGeneration) {
                    tick()
                    runDelayedTick()
                }
            }
        }
    }

    /**
     * Runs before the current state's own transition, so definition-wide transitions take
     * precedence over per-state ones.
     */
    private fun stateIndependentTransitionReactToInput(input: StateMachineInput): Boolean {
        if (!definition.supportedInputs.minus(TestEnforceStateUpdateStateMachineInput::class)
                .contains(input::class)
        ) return false

        definition.stateIndependentTransitions?.let { stateIndependentTransitions ->
            stateIndependentTransitions(input)?.let { newState ->
                if (!definition.states.contains(newState::class)) {
                    logger?.warn("${this}.stateIndependentTransitionReactToInput($input) new state: $newState is not supported in this state machine!")
                    return false
                }

                return updateState(newState, input)
            }
        }

        return false
    }

    private fun tick() {
        lastStateChangeTime?.let { stateChangeTime ->
            val deltaTime = stateChangeTime.elapsedNow()

            // The value is time since the last state change, not since the last tick: with a
            // one-second interval and no transition, successive ticks carry about 1s, 2s, 3s,
            // until a change resets the mark.
            val timeElapsedInput = TimeElapsedInput(deltaTime)
            reactToInput(timeElapsedInput)
        }
    }

    private fun updateState(newState: StateMachineState, stateInput: StateMachineInput): Boolean {
        val currentStateName = currentState::class
        val updatedStateName = newState::class

        // Moving to a state of the same class does nothing: the state is not restarted, no
        // callback fires and false is returned.
        if (currentStateName != updatedStateName) {
            // A final state may only move to another final state or to the not-running state,
            // which keeps stop working from any final state.
            if (isCurrentStateFinal() &&
                newState !is StateMachineNotRunningState &&
                !definition.finalStates.contains(newState::class)
            ) {
                logger?.warn(
                    "${this}.updateState($newState, ${stateInput::class.simpleName}): failed. Current state($currentState) is final!"
                )
                return false
            } else {
                logger?.verbose("${this}.updateState(${stateInput::class.simpleName}): ${currentState::class.simpleName} -> ${newState::class.simpleName}")
            }

            // The not-running state gets no time mark, so later ticks carry no elapsed time.
            val currentTime = if (newState !is StateMachineNotRunningState) {
                dependencies?.timeSource?.markNow()
            } else {
                null
            }
            lastStateChangeTime = currentTime

            currentState.stop()
            currentState = newState

            // The change is reported before the new state starts, so listeners learn of it before
            // anything the new state does in start.
            stateCallback.onStateChange(
                StateChangeInformation(
                    previousState,
                    newState,
                    stateInput
                )
            )

            // After this line previousState equals the newly entered state, so it becomes the
            // "previous" value of the next reported change.
            previousState = currentState
            currentState.start(dependencies, stateCallback, stateInput)
            return true
        }

        return false
    }

    /**
     * Skips the supported-input and registered-state checks, but the same-class and final-state
     * rules in updateState still apply.
     */
    internal fun enforceStateUpdateForTesting(newStateUnderTest: StateMachineState): Boolean {
        logger?.warn("enforceStateUpdateForTesting() - Enforcing state update to ${newStateUnderTest::class.simpleName}")

        return updateState(newStateUnderTest, TestEnforceStateUpdateStateMachineInput)
    }

    fun reactToInput(input: StateMachineInput): Boolean {
        lock.withLock {
            val currentState = this.currentState

            // Inputs are ignored entirely until start has moved the machine out of the not-running
            // state.
            if (currentState is StateMachineNotRunningState) {
                return false
            }

            var reacted = stateIndependentTransitionReactToInput(input)
            if (!reacted) {
                reacted = currentStateReactToInput(input, currentState)
            }
            // Elapsed-time inputs are never forwarded to the nested machine.
            if (!reacted && input !is TimeElapsedInput) {
                reacted = currentSubStateReactToInput(input, currentState)
            }
            return reacted
        }
    }

    fun start(
        dependencies: RemoteParkAssistDependencies?,
        stateCallback: StateCallback
    ) {
        lock.withLock {
            this.dependencies = dependencies
            this.stateCallback = stateCallback
            // The initial state is entered with a start input, and the lock is held throughout so
            // no input can arrive before the state and callback are in place.
            updateState(definition.initialState, StartStateMachineInput())
            tickGeneration++
            runDelayedTick()
        }
    }

    fun stop() {
        lock.withLock {
            // Calling stop on a machine that is not running does nothing.
            if (currentState !is StateMachineNotRunningState) {
                // Clearing dependencies first means the not-running state starts with null
                // dependencies, and the pending tick neither reschedules nor finds a time mark.
                dependencies = null

                updateState(StateMachineNotRunningState(), StopStateMachineInput())
                // Restored only after the transition, so the final change to not-running still
                // reaches the caller's callback.
                stateCallback = initStateCallback
            }
        }
    }

    override fun toString(): String = this::class.simpleName ?: "StateMachine"

    /**
     * Looks one level down only and is null when the current state has no nested machine.
     */
    val currentSubState: StateMachineState?
        get() = currentState.stateMachine?.currentState
}
