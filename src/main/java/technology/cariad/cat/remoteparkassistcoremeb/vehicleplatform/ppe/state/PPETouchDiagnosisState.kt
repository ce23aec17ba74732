/*
 * Drives a touch diagnosis screen as a nested state machine. The outer state never leaves by
 * itself. It publishes PPEStateValues built from received messages and hands every input to a
 * sub-state machine. That machine starts locked, either by the car or by default. A user start
 * action begins an unlock, and finish, cancel or multi-touch actions send it back to a locked or
 * waiting sub-state. Every sub-state raises a timeout side effect once twenty seconds of
 * inactivity pass.
 */
package technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.ppe.state

import technology.cariad.cat.remoteparkassistcoremeb.core.common.logger.Logger
import technology.cariad.cat.remoteparkassistcoremeb.core.common.signal.SideEffect
import technology.cariad.cat.remoteparkassistcoremeb.core.common.signal.UserAction
import technology.cariad.cat.remoteparkassistcoremeb.core.statemachine.StateMachine
import technology.cariad.cat.remoteparkassistcoremeb.core.statemachine.state.MessageReceivedInput
import technology.cariad.cat.remoteparkassistcoremeb.core.statemachine.state.MessageSentInput
import technology.cariad.cat.remoteparkassistcoremeb.core.statemachine.state.StateMachineDefinition
import technology.cariad.cat.remoteparkassistcoremeb.core.statemachine.state.StateMachineInput
import technology.cariad.cat.remoteparkassistcoremeb.core.statemachine.state.StateMachineState
import technology.cariad.cat.remoteparkassistcoremeb.core.statemachine.state.TimeElapsedInput
import technology.cariad.cat.remoteparkassistcoremeb.core.statemachine.util.userAction
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.ppe.data.PPEConfiguration
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.ppe.data.PPEStateValues
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.ppe.screen.PPEScreenState
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.ppe.screen.PPESubScreenState
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.ppe.screen.PPESubStateMachine
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.ppe.util.highPrioMessage

internal class PPETouchDiagnosisState(
    initialStateValues: PPEStateValues,
    private val isTouchDiagnosisRequestByCar: Boolean
) : PPEScreenState() {

    /**
     * Replaced only when a received message yields values unequal to the current ones, so
     * listeners see each distinct value set once.
     */
    var values: PPEStateValues = initialStateValues
        private set
    /**
     * Always null, so this screen is never left by its own transition.
     */
    override val transition: (StateMachineInput) -> StateMachineState? = { null }

    override val stateMachine: StateMachine = object : PPESubStateMachine() {
        override val definition: StateMachineDefinition = StateMachineDefinition(
            setOf(
                LockedByCar::class,
                LockedByDefault::class,
                UnlockInProgress::class,
                UnlockInProgressThresholdReached::class,
                UnlockRequestedWaitingForResponseByCar::class,
                WaitingForNewFunctionState::class,
                PPESubStateMachine.InvalidTouchState::class
            ),
            setOf(
                MessageReceivedInput::class,
                MessageSentInput::class,
                TimeElapsedInput::class
            ),
            {
                // The base transition is consulted first, and when it yields a state that input
                // does not update the published values.
                val newState = transition.invoke(it)
                if (newState != null) {
                    newState
                } else {
                    // Without a transition, received messages only update the published state values
                    if (it is MessageReceivedInput) {
                        val newValues = PPEStateValues.fromInput(it)
                        // Skipping equal values keeps repeated identical messages from firing the
                        // callback again.
                        if (values != newValues) {
                            values = newValues
                            stateCallback?.onStateValuesChange(newValues)
                        }
                    }
                    null
                }
            },
            if (isTouchDiagnosisRequestByCar) LockedByCar() else LockedByDefault(),
            emptySet()
        )
    }

    override fun onStart() {
        // Pushes the initial values at start so the listener has them before any message arrives.
        stateCallback?.onStateValuesChange(values)
    }

    internal class LockedByDefault :
        PPETouchDiagnosisSubState() {
        override val transition: (StateMachineInput) -> StateMachineState? = { input: StateMachineInput ->
            val stateToTransitionTo = super.transition.invoke(input)
            when {
                stateToTransitionTo != null -> stateToTransitionTo
                // Moves to the car-locked sub-state as soon as a high-priority message carries the
                // touch diagnosis request flag.
                input is MessageReceivedInput && input.highPrioMessage().isTouchDiagnosisRequest -> {
                    LockedByCar()
                }

                input is MessageSentInput && input.userAction == UserAction.TOUCH_DIAGNOSIS_START_UNLOCK ->
                    UnlockInProgress(isTouchDiagnosisRequestByCar = false)

                else -> null
            }
        }
    }

    internal class LockedByCar :
        PPETouchDiagnosisSubState() {
        override val transition: (StateMachineInput) -> StateMachineState? = { input: StateMachineInput ->
            val stateToTransitionTo = super.transition.invoke(input)
            when {
                stateToTransitionTo != null -> stateToTransitionTo
                // Falls back to the default lock once the car no longer flags the request.
                input is MessageReceivedInput && !input.highPrioMessage()
                    .isTouchDiagnosisRequest -> {
                    LockedByDefault()
                }

                // An unlock started from the car-locked sub-state records that the car requested
                // it.
                input is MessageSentInput && input.userAction == UserAction.TOUCH_DIAGNOSIS_START_UNLOCK ->
                    UnlockInProgress(isTouchDiagnosisRequestByCar = true)

                else -> {
                    null
                }
            }
        }
    }

    abstract class PPETouchDiagnosisSubState :
        PPESubScreenState() {
        /**
         * The shared base never picks a new state and returns null even on timeout, so the
         * subclasses decide transitions after it. Every TimeElapsedInput at or beyond the limit
         * raises the side effect.
         */
        override val transition: (StateMachineInput) -> StateMachineState? = { input: StateMachineInput ->
            if (input is TimeElapsedInput) {
                if (isTimeoutReachedOnInactivity(input, logger)) {
                    stateCallback?.onSideEffect(SideEffect.INTERNAL_TOUCH_DIAGNOSIS_TIMEOUT)
                }
            }
            null
        }

        private fun isTimeoutReachedOnInactivity(
            input: TimeElapsedInput,
            logger: Logger?
        ): Boolean {
            // The comparison is inclusive: an input reporting exactly the twenty-second limit
            // counts as a timeout.
            if (input.timeSinceStateStarted >= PPEConfiguration.twentySecondTimeout) {
                logger?.warn("Timeout occurred during PPETouchDiagnosisState. Finish the RPA process and inform the user.")
                return true
            }
            return false
        }
    }

    internal class UnlockInProgress(private val isTouchDiagnosisRequestByCar: Boolean) :
        PPEUnlockSubState(isTouchDiagnosisRequestByCar) {
        /**
         * Inherited handling runs first, so user actions and car requests win before the short
         * timer is checked.
         */
        override val transition: (StateMachineInput) -> StateMachineState? = { input: StateMachineInput ->
            val stateToTransitionTo = super.transition.invoke(input)
            when {
                stateToTransitionTo != null -> stateToTransitionTo
                input is TimeElapsedInput &&
                        input.timeSinceStateStarted >= PPEConfiguration.threeSecondTimeout -> {
                    // Once three seconds have passed, it moves to the threshold variant and keeps
                    // the origin flag, so finish and cancel still route the same way.
                    UnlockInProgressThresholdReached(isTouchDiagnosisRequestByCar)
                }

                else -> null
            }
        }
    }

    internal class UnlockInProgressThresholdReached(isTouchDiagnosisRequestByCar: Boolean) :
        PPEUnlockSubState(isTouchDiagnosisRequestByCar) {
        /**
         * Adds no rule of its own, so this state ends only through the inherited user actions, a
         * car request or the inactivity side effect.
         */
        override val transition: (StateMachineInput) -> StateMachineState? = { input: StateMachineInput ->
            super.transition.invoke(input)
        }
    }

    internal class UnlockRequestedWaitingForResponseByCar :
        PPETouchDiagnosisSubState() {
        override val transition: (StateMachineInput) -> StateMachineState? = { input: StateMachineInput ->
            val stateToTransitionTo = super.transition.invoke(input)
            when {
                stateToTransitionTo != null -> stateToTransitionTo
                // The message check comes before the timer. A received message clearing the
                // request leads to waiting for a new function, even late.
                input is MessageReceivedInput && !input.highPrioMessage()
                    .isTouchDiagnosisRequest -> {
                    WaitingForNewFunctionState()
                }

                // If the car still flags the request after 180 ms, it reverts to the car lock. For
                // example, an input at 200 ms with no clearing message returns to LockedByCar.
                input is TimeElapsedInput &&
                        input.timeSinceStateStarted >=
                        PPEConfiguration.oneHundredEightyMillisecondTimeout -> {
                    LockedByCar()
                }

                else -> {
                    null
                }
            }
        }
    }

    internal class WaitingForNewFunctionState :
        PPETouchDiagnosisSubState() {
        override val transition: (StateMachineInput) -> StateMachineState? = { input: StateMachineInput ->
            val stateToTransitionTo = super.transition.invoke(input)
            when {
                stateToTransitionTo != null -> stateToTransitionTo
                // Stays idle until the car raises the touch diagnosis request again.
                input is MessageReceivedInput && input.highPrioMessage().isTouchDiagnosisRequest -> {
                    LockedByCar()
                }

                else -> {
                    null
                }
            }
        }
    }

    /**
     * Holds the unlock rules shared by both in-progress states. The constructor flag tells whether
     * the car started the unlock and picks the lock or wait state to return to.
     */
    abstract class PPEUnlockSubState(isTouchDiagnosisRequestByCar: Boolean) :
        PPETouchDiagnosisSubState() {
        override val transition: (StateMachineInput) -> StateMachineState? = { input: StateMachineInput ->
            val stateToTransitionTo = super.transition.invoke(input)
            when {
                stateToTransitionTo != null -> stateToTransitionTo
                // A car request arriving during an unlock that began by default takes precedence
                // and locks by car. If the car began the unlock, the flag is already expected, so
                // this rule is skipped.
                input is MessageReceivedInput &&
                        input.highPrioMessage().isTouchDiagnosisRequest &&
                        isTouchDiagnosisRequestByCar.not() -> {
                    LockedByCar()
                }

                input is MessageSentInput ->
                    when (input.userAction) {
                        // When the car started the unlock, finishing waits for the car's response.
                        // Otherwise it goes straight to waiting for a new function.
                        UserAction.TOUCH_DIAGNOSIS_FINISH_UNLOCK -> {
                            if (isTouchDiagnosisRequestByCar) {
                                UnlockRequestedWaitingForResponseByCar()
                            } else {
                                WaitingForNewFunctionState()
                            }
                        }

                        // Cancel and detected multi-touch both abort the unlock and return to the
                        // lock matching its origin.
                        UserAction.TOUCH_DIAGNOSIS_CANCEL_UNLOCK,
                        UserAction.INTERNAL_MULTI_TOUCH_DETECTED -> {
                            if (isTouchDiagnosisRequestByCar) LockedByCar() else LockedByDefault()
                        }

                        else -> {
                            // Other sent actions leave the unlock running.
                            null
                        }
                    }

                else -> {
                    null
                }
            }
        }
    }
}
