/*
 * Drives the touch diagnosis screen as a nested state machine that locks or unlocks touch input
 * based on car messages and user actions. The outer screen state never transitions on its own. Its
 * sub machine handles received messages, sent messages and elapsed time, keeps the latest
 * MLBStateValues and reports them to stateCallback on start and whenever a received message
 * changes them. Sub states move from a locked state (by car or by default) through
 * UnlockInProgress to waiting for the car's answer or for a new function. Each unlock state
 * remembers which locked state it came from, so a cancel returns there, and all sub states share a
 * base rule that raises a timeout side effect.
 */
package technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.mlb.state

import technology.cariad.cat.remoteparkassistcoremeb.core.common.logger.Logger
import technology.cariad.cat.remoteparkassistcoremeb.core.common.signal.SideEffect
import technology.cariad.cat.remoteparkassistcoremeb.core.common.signal.UserAction
import technology.cariad.cat.remoteparkassistcoremeb.core.statemachine.state.MessageReceivedInput
import technology.cariad.cat.remoteparkassistcoremeb.core.statemachine.state.MessageSentInput
import technology.cariad.cat.remoteparkassistcoremeb.core.statemachine.state.StateMachineDefinition
import technology.cariad.cat.remoteparkassistcoremeb.core.statemachine.state.StateMachineInput
import technology.cariad.cat.remoteparkassistcoremeb.core.statemachine.state.StateMachineState
import technology.cariad.cat.remoteparkassistcoremeb.core.statemachine.state.TimeElapsedInput
import technology.cariad.cat.remoteparkassistcoremeb.core.statemachine.util.userAction
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.mlb.data.MLBConfiguration
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.mlb.data.MLBStateValues
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.mlb.screen.MLBScreenState
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.mlb.screen.MLBSubScreenState
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.mlb.screen.MLBSubStateMachine
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.mlb.util.getHighPrioMessage

/**
 * Touch diagnosis screen state. Its sub state machine starts in LockedByCar when the car
 * requested the touch diagnosis, otherwise in LockedByDefault.
 */
class MLBTouchDiagnosisState (
    initialStateValues: MLBStateValues,
    private val isTouchDiagnosisRequestByCar: Boolean
) : MLBScreenState() {

    /**
     * Returns null for every input, so this screen state is never left through its own transition;
     * all behaviour lives in the sub state machine.
     */
    override val transition: (StateMachineInput) -> StateMachineState? = {
        when (it) {
            is MessageReceivedInput -> null
            else -> null
        }
    }
    /**
     * Only the sub machine's handleInput writes this, so it always reflects the last received
     * message that did not trigger a sub state transition.
     */
    var values: MLBStateValues = initialStateValues
        private set

    override val stateMachine = object : MLBSubStateMachine() {

        // finalStates is empty, so the sub machine never finishes by itself and runs until the
        // screen is left from outside.
        override val definition: StateMachineDefinition = StateMachineDefinition(
            setOf(
                LockedByCar::class,
                LockedByDefault::class,
                UnlockInProgress::class,
                UnlockInProgressThresholdReached::class,
                UnlockRequestedWaitingForResponseByCar::class,
                WaitingForNewFunctionState::class,
                InvalidTouchState::class
            ),
            setOf(
                MessageReceivedInput::class,
                MessageSentInput::class,
                TimeElapsedInput::class,
            ),
            ::handleInput,
            initialState = if (isTouchDiagnosisRequestByCar ) LockedByCar() else LockedByDefault(),
            finalStates = setOf()
        )

        // Tries a state transition first and returns it straight away, so a message that changes
        // the sub state does not refresh values. Otherwise a received message is turned into
        // MLBStateValues and reported only if it differs from the stored one, which avoids
        // repeated callbacks for identical messages.
        private fun handleInput(input: StateMachineInput): StateMachineState? {
            val transitionToState = transition(input)
            if (transitionToState != null) {
                return transitionToState
            }

            if (input is MessageReceivedInput) {
                val newValues = MLBStateValues.fromInput(input)
                if (values != newValues) {
                    values = newValues
                    stateCallback.onStateValuesChange(values)

                }
            }
            return null
        }

    }

    /**
     * Pushes the initial values to the callback so the screen has data before the first message
     * arrives.
     */
    override fun onStart() {
        stateCallback?.onStateValuesChange(values)
    }

    /**
     * Entered after a finished unlock that needs no car answer. A new touch diagnosis request from
     * the car locks again; everything else falls through to the shared timeout check.
     */
    class WaitingForNewFunctionState : MLBTouchDiagnosisSubState() {

        override val transition: (StateMachineInput) -> StateMachineState? = {
            when {
                (it is MessageReceivedInput &&
                        it.getHighPrioMessage().isTouchDiagnosisRequest) -> LockedByCar()
                else -> super.transition.invoke(it)
            }
        }
    }

    /**
     * Runs the base rule first, which always returns null but may raise the timeout side effect,
     * then applies its own rules. A message without a request means the car accepted the unlock.
     * With no such message after three send intervals (for example 300 for an interval of 100), it
     * falls back to LockedByCar.
     */
    class UnlockRequestedWaitingForResponseByCar : MLBTouchDiagnosisSubState() {

        override val transition: (StateMachineInput) -> StateMachineState? = {
            super.transition.invoke(it) ?: when {
                (it is MessageReceivedInput && !it.getHighPrioMessage().isTouchDiagnosisRequest) ->
                    WaitingForNewFunctionState()

                (it is TimeElapsedInput &&
                        (it.timeSinceStateStarted >= MLBConfiguration.sendInterval * 3)) ->
                    LockedByCar()

                else -> null
            }
        }
    }

    /**
     * Adds no rules of its own, so unlike UnlockInProgress it stays here until a user action or
     * car request leaves it.
     */
    class UnlockInProgressThresholdReached(isTouchDiagnosisRequestByCar: Boolean) :
        MLBUnlockSubState(isTouchDiagnosisRequestByCar)


    /**
     * After confirmTimeout in this state, moves to the threshold state and passes the origin flag
     * along, so cancels still return to the right locked state.
     */
    class UnlockInProgress(private val isTouchDiagnosisRequestByCar: Boolean) :
        MLBUnlockSubState(isTouchDiagnosisRequestByCar) {

        override val transition: (StateMachineInput) -> StateMachineState? = {
            super.transition.invoke(it) ?: when {
                (it is TimeElapsedInput &&
                        (it.timeSinceStateStarted >= MLBConfiguration.confirmTimeout)) ->
                    UnlockInProgressThresholdReached(isTouchDiagnosisRequestByCar)
                else -> null
            }
        }
    }

    /**
     * The flag is true when the unlock started from LockedByCar. It decides where a finish or
     * cancel leads and whether a new car request interrupts the unlock.
     */
    abstract class MLBUnlockSubState(
        private val isTouchDiagnosisRequestByCar: Boolean
    ) : MLBTouchDiagnosisSubState() {

        /**
         * A car request only interrupts an unlock that started from LockedByDefault. When the flag
         * is true, such messages reach the base rule and give null.
         */
        override val transition: (StateMachineInput) -> StateMachineState? = {
            when {
                ((it is MessageReceivedInput) &&
                        it.getHighPrioMessage().isTouchDiagnosisRequest &&
                        !isTouchDiagnosisRequestByCar) ->
                    LockedByCar()

                // Sent-message actions are read after the command went out. Any action not listed
                // below leaves the state unchanged.
                it is MessageSentInput -> {
                    when (it.userAction) {
                        UserAction.TOUCH_DIAGNOSIS_FINISH_UNLOCK -> {
                            if (isTouchDiagnosisRequestByCar) {
                                UnlockRequestedWaitingForResponseByCar()
                            } else {
                                WaitingForNewFunctionState()
                            }
                        }
                        UserAction.TOUCH_DIAGNOSIS_CANCEL_UNLOCK,
                        UserAction.INTERNAL_MULTI_TOUCH_DETECTED -> {
                            if (isTouchDiagnosisRequestByCar) {
                                LockedByCar()
                            } else {
                                LockedByDefault()
                            }
                        }
                        else -> null
                    }
                }
                else -> super.transition.invoke(it)
            }
        }
    }

    /**
     * Stays locked while the car keeps sending the request. Once a message arrives without it,
     * drops to LockedByDefault.
     */
    class LockedByCar : MLBTouchDiagnosisSubState() {

        override val transition: (StateMachineInput) -> StateMachineState? = { input: StateMachineInput ->
            when {
                input is MessageReceivedInput -> {
                    if (input.getHighPrioMessage().isTouchDiagnosisRequest) {
                        null
                    } else {
                        LockedByDefault()
                    }
                }
                input is MessageSentInput -> {
                    // physical car command is already sent by the stateMachine
                    if (input.userAction == UserAction.TOUCH_DIAGNOSIS_START_UNLOCK) {
                        UnlockInProgress(true)
                    } else {
                        null
                    }
                }
                else -> super.transition.invoke(input)
            }
        }
    }

    /**
     * Mirrors LockedByCar, but a car request moves to LockedByCar, and an unlock started here is
     * marked as not requested by the car.
     */
    class LockedByDefault : MLBTouchDiagnosisSubState() {
        override val transition: (StateMachineInput) -> StateMachineState? = {
            when {
                it is MessageReceivedInput -> {
                    if (it.getHighPrioMessage().isTouchDiagnosisRequest) {
                        LockedByCar()
                    } else {
                        null
                    }
                }
                it is MessageSentInput -> {
                    // physical car command is already sent by the stateMachine
                    if (it.userAction == UserAction.TOUCH_DIAGNOSIS_START_UNLOCK) {
                        UnlockInProgress(false)
                    } else {
                        null
                    }
                }
                else -> super.transition.invoke(it)
            }
        }
    }

    /**
     * Base for all sub states: every subclass passes elapsed-time input here, and this rule never
     * causes a transition itself.
     */
    abstract class MLBTouchDiagnosisSubState : MLBSubScreenState() {
        override val transition: (input: StateMachineInput) -> StateMachineState? = {
            when (it) {
                is TimeElapsedInput -> {
                    // Because the state is not left, the side effect fires again on every
                    // elapsed-time tick once the timeout is reached, not just once.
                    if (isTimeoutReachedOnInactivity(it, logger)) {
                        stateCallback?.onSideEffect(SideEffect.INTERNAL_TOUCH_DIAGNOSIS_TIMEOUT)
                    }
                    null
                }
                else -> null
            }
        }

        /**
         * Compares the time spent in the current sub state, not on the whole screen, with
         * statusTimeout, and logs each time it is reached.
         */
        private fun isTimeoutReachedOnInactivity(event: TimeElapsedInput, logger: Logger?): Boolean {
            val statusTimeout = MLBConfiguration.statusTimeout
            if (event.timeSinceStateStarted >= statusTimeout) {
                logger?.info(
                    message = "Timeout occurred during MLBTouchDiagnosisState. " +
                            "Finish the RPA process and inform the user."
                )
                return true
            }
            return false
        }
    }
}
