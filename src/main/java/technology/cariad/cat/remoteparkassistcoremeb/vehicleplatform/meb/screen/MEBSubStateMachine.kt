/*
 * Gives MEB sub-screen state machines a shared tick interval and a handler that diverts to
 * InvalidTouchState when a multi-touch is reported. While that state is active, every input is
 * still passed to the wrapped state so it keeps advancing. The latest wrapped state is returned
 * once the multi-touch ends.
 */
package technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.meb.screen

import technology.cariad.cat.remoteparkassistcoremeb.core.common.signal.UserAction
import technology.cariad.cat.remoteparkassistcoremeb.core.statemachine.StateMachine
import technology.cariad.cat.remoteparkassistcoremeb.core.statemachine.state.MessageSentInput
import technology.cariad.cat.remoteparkassistcoremeb.core.statemachine.state.StateMachineInput
import technology.cariad.cat.remoteparkassistcoremeb.core.statemachine.state.StateMachineState
import technology.cariad.cat.remoteparkassistcoremeb.core.statemachine.util.userAction
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.meb.data.MEBConfiguration

abstract class MEBSubStateMachine: StateMachine() {
    override val tickInterval = MEBConfiguration.thirtyMillisFallbackDuration
    /**
     * Yields a new InvalidTouchState wrapping currentState for a sent
     * INTERNAL_MULTI_TOUCH_DETECTED action; any other input gives null.
     */
    val inputHandler: (input: StateMachineInput) -> StateMachineState? = { input ->
        if (input is MessageSentInput) {
            if (input.userAction == UserAction.INTERNAL_MULTI_TOUCH_DETECTED) {
                InvalidTouchState(currentState, input)
            } else null
        } else null
    }

    // Follows the shadowed state while a multi-touch is active and returns to it once the touch ends.
    class InvalidTouchState(shadowState: StateMachineState, originInput: MessageSentInput): MEBSubScreenState() {
        private var shadowState: StateMachineState = shadowState
        override val transition: (input: StateMachineInput) -> StateMachineState? = { input ->
            val nextState = this.shadowState.transition(input)
            if (nextState is MEBSubScreenState?) {
                // Only MEBSubScreenState results are adopted; null or any other state type leaves
                // the shadow unchanged.
                if (nextState != null) this.shadowState = nextState
            }
            if (input is MessageSentInput && input.userAction == UserAction.INTERNAL_MULTI_TOUCH_ENDED) {
                // Every input other than a sent INTERNAL_MULTI_TOUCH_ENDED yields null; the end
                // action returns whatever shadow the inputs so far have advanced to.
                this.shadowState
            } else null
        }

        init {
            // Replays the input that triggered the multi-touch, so the shadow already reflects it
            // before later inputs arrive.
            val nextState = shadowState.transition(originInput)
            if (nextState is MEBSubScreenState?) {
                if (nextState != null) this.shadowState = nextState
            }
        }
    }

    override fun toString(): String {
        return "MEBSubStateMachine"
    }
}
