/*
 * MLBSubStateMachine is a base for MLB sub-state machines that run at the MLB default send
 * interval and react to multi-touch. Its transition inspects only sent inputs. When the user
 * action is INTERNAL_MULTI_TOUCH_DETECTED, it replaces the current state with an InvalidTouchState
 * that wraps it. That state keeps feeding every input to the wrapped state and tracks its
 * MLBSubScreenState successors. It then hands back the latest wrapped state once
 * INTERNAL_MULTI_TOUCH_ENDED is sent.
 */
package technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.mlb.screen

import kotlin.time.Duration
import technology.cariad.cat.remoteparkassistcoremeb.core.common.signal.UserAction
import technology.cariad.cat.remoteparkassistcoremeb.core.statemachine.StateMachine
import technology.cariad.cat.remoteparkassistcoremeb.core.statemachine.state.MessageSentInput
import technology.cariad.cat.remoteparkassistcoremeb.core.statemachine.state.StateMachineInput
import technology.cariad.cat.remoteparkassistcoremeb.core.statemachine.state.StateMachineState
import technology.cariad.cat.remoteparkassistcoremeb.core.statemachine.util.userAction
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.mlb.data.MLBConfiguration

/**
 * Sub-StateMachine that switches to [InvalidTouchState] while a multi touch is detected.
 */
abstract class MLBSubStateMachine : StateMachine() {

    /**
     * Follows the transitions of the shadowed state and returns to it
     * once the multi touch has ended.
     */
    class InvalidTouchState(
        shadowState: StateMachineState,
        originInput: MessageSentInput
    ) : MLBSubScreenState() {
        /**
         * This is mutable so the eventual return goes to where the shadowed flow has moved
         * meanwhile, not to the state it had when the multi-touch began.
         */
        private var shadowState = shadowState
        init {
            // The input that triggered the switch is replayed to the shadowed state, so it still
            // advances that state even though InvalidTouchState took over.
            val result = shadowState.transition(originInput)
            // Results that are not MLBSubScreenState, including null, are ignored, and the
            // previous shadow state is kept.
            if (result is MLBSubScreenState) {
                this.shadowState = result
            }
        }

        override val transition: (StateMachineInput) -> StateMachineState? = {
            val result = this.shadowState.transition(it)
            if (result is MLBSubScreenState) {
                this.shadowState = result
            }
            when {
                // The shadow is updated before this check, so the ended input itself also reaches
                // the shadowed state. Every other input returns null, which keeps
                // InvalidTouchState active.
                it is MessageSentInput && it.userAction == UserAction.INTERNAL_MULTI_TOUCH_ENDED ->
                    this.shadowState
                else ->
                    null
            }
        }
    }

    /**
     * The [tickInterval] is set to [MLBConfiguration.defaultSendInterval].
     */
    override val tickInterval: Duration = MLBConfiguration.defaultSendInterval

    /**
     * Transition to [InvalidTouchState] once a multi touch is detected.
     */
    val transition: (StateMachineInput) -> StateMachineState? = {
        when (it) {
            is MessageSentInput -> detectMultiTouch(it)
            else -> null
        }
    }

    override fun toString() = "MLBSubStateMachine"

    /**
     * currentState is the state active at the moment of detection, and it becomes the shadow. Any
     * other user action returns null, so no transition happens.
     */
    private fun detectMultiTouch(it: MessageSentInput): StateMachineState? =
        if (it.userAction == UserAction.INTERNAL_MULTI_TOUCH_DETECTED) {
            InvalidTouchState(currentState, it)
        } else {
            null
        }
}
