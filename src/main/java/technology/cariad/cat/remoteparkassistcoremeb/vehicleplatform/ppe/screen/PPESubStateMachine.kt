/*
 * Detects multi-touch in the PPE sub-screen machines and holds the interrupted state behind an
 * InvalidTouchState until the touch ends. The machine-level transition returns either an
 * InvalidTouchState, built from the current state and the triggering input, or null. That wrapper
 * keeps the interrupted state as a shadow, feeds it every input and hands it back when the
 * multi-touch ends, so screen progress goes on during the touch.
 */
package technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.ppe.screen

import technology.cariad.cat.remoteparkassistcoremeb.core.common.signal.UserAction
import technology.cariad.cat.remoteparkassistcoremeb.core.statemachine.StateMachine
import technology.cariad.cat.remoteparkassistcoremeb.core.statemachine.state.MessageSentInput
import technology.cariad.cat.remoteparkassistcoremeb.core.statemachine.state.StateMachineInput
import technology.cariad.cat.remoteparkassistcoremeb.core.statemachine.state.StateMachineState
import technology.cariad.cat.remoteparkassistcoremeb.core.statemachine.util.userAction
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.ppe.data.PPEConfiguration

internal abstract class PPESubStateMachine: StateMachine() {

    override val tickInterval = PPEConfiguration.thirtyMillisecondRetryTimeout

    val transition: (input: StateMachineInput) -> StateMachineState? = {
            input -> createInvalidTouchState(machine = this, input = input)
    }

    private fun createInvalidTouchState(
            machine: PPESubStateMachine,
            input: StateMachineInput
    ): InvalidTouchState? {
        // Both conditions are needed: only a sent input carrying INTERNAL_MULTI_TOUCH_DETECTED
        // starts the wrapper, and every other input gives null.
        if ((input is MessageSentInput) && (input.userAction == UserAction.INTERNAL_MULTI_TOUCH_DETECTED)) {
            return InvalidTouchState(machine.currentState, input)
        }
        return null
    }

    /**
     * Always returns the base class name, even for anonymous subclasses.
     */
    override fun toString() = PPESubStateMachine::class.simpleName!!

    // Keeps feeding inputs to the interrupted state and returns to it once the multi touch has ended.
    internal class InvalidTouchState(
            shadowState: StateMachineState,
            originInput: MessageSentInput
    ): PPESubScreenState() {

        private var shadowState: StateMachineState = shadowState
        /**
         * Every input reaches the shadow, the ending one included, and only
         * INTERNAL_MULTI_TOUCH_ENDED releases it; any other input returns null and the wrapper
         * stays.
         */
        override val transition: (input: StateMachineInput) -> StateMachineState? = { input: StateMachineInput ->
            val nextShadowState = this.shadowState.transition(input)
            if (nextShadowState is PPESubScreenState) {
                // A result that is not a PPESubScreenState, null included, leaves the shadow
                // unchanged.
                this.shadowState = nextShadowState
            }
            when {
                (input is MessageSentInput) && (input.userAction == UserAction.INTERNAL_MULTI_TOUCH_ENDED) -> this.shadowState
                else -> null
            }
        }

        /**
         * Replays the detecting input on the shadow first. For example, a Pressing shadow answers
         * it with PressingAllowed, which is kept if it is a PPESubScreenState.
         */
        init {
            val nextShadowState = shadowState.transition(originInput)
            this.shadowState = if (nextShadowState is PPESubScreenState) nextShadowState else shadowState
        }
    }
}
