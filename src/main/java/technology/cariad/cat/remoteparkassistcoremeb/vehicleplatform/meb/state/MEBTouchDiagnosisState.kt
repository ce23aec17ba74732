/*
 * Runs the touch diagnosis screen of the MEB park assist flow as a screen state with its own sub
 * state machine, whose sub states track whether the screen is locked, being unlocked or waiting
 * after an unlock. Separately from the sub states, processInput rebuilds the shared state values
 * from each received message and reports changes and parking interruptions through stateCallback.
 * Each sub state's transition calls its base class first, which only checks the twenty second
 * inactivity timeout and always yields null. Whether the car requested the diagnosis decides the
 * starting sub state and which locked or waiting sub state an unlock returns to.
 */
package technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.meb.state

import kotlin.collections.setOf

import technology.cariad.cat.remoteparkassistcoremeb.core.common.logger.Logger
import technology.cariad.cat.remoteparkassistcoremeb.core.common.signal.SideEffect
import technology.cariad.cat.remoteparkassistcoremeb.core.common.signal.UserAction
import technology.cariad.cat.remoteparkassistcoremeb.core.common.status.SafetyInstructionStatus
import technology.cariad.cat.remoteparkassistcoremeb.core.statemachine.StateMachine
import technology.cariad.cat.remoteparkassistcoremeb.core.statemachine.state.MessageReceivedInput
import technology.cariad.cat.remoteparkassistcoremeb.core.statemachine.state.MessageSentInput
import technology.cariad.cat.remoteparkassistcoremeb.core.statemachine.state.SafetyInstructionInput
import technology.cariad.cat.remoteparkassistcoremeb.core.statemachine.state.StateMachineDefinition
import technology.cariad.cat.remoteparkassistcoremeb.core.statemachine.state.StateMachineInput
import technology.cariad.cat.remoteparkassistcoremeb.core.statemachine.state.StateMachineState
import technology.cariad.cat.remoteparkassistcoremeb.core.statemachine.state.TimeElapsedInput
import technology.cariad.cat.remoteparkassistcoremeb.core.statemachine.util.userAction
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.meb.data.MEBConfiguration
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.meb.data.MEBStateValues
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.meb.screen.MEBScreenState
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.meb.screen.MEBSubScreenState
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.meb.screen.MEBSubStateMachine
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.meb.util.highPrioMessage
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.meb.util.isParkingInterrupted

/**
 * Represents the state of the touch diagnosis screen within the Remote Park Assist functionality.
 *
 * This state is active when the system is in the touch diagnosis screen and enforces specific
 * behavior and UI interaction based on the current state.
 *
 * @param isTouchDiagnosisRequestByCar Indicates whether the current state was triggered by a car request.
 * @param initialStateValues The initial state values to be set.
 */
internal class MEBTouchDiagnosisState(
    private val isTouchDiagnosisRequestByCar: Boolean,
    initialStateValues: MEBStateValues,
) : MEBScreenState() {
    /**
     * Only processInput reassigns this, and only when a received message yields values unequal to
     * the stored ones, so listeners see each distinct set once.
     */
    var values = initialStateValues
        private set

    /**
     * The screen's own transition returns null, so every state change on this screen comes from
     * this sub state machine.
     */
    override val stateMachine: StateMachine = object : MEBSubStateMachine() {
        // Built once with the object, so the constructor flag is read a single time: true starts
        // in LockedByCar, false in LockedByDefault. InvalidTouchState is allowed as a target state
        // beside this file's own sub states.
        override val definition = StateMachineDefinition(
            setOf(
                LockedByDefault::class,
                LockedByCar::class,
                UnlockInProgress::class,
                UnlockInProgressThresholdReached::class,
                UnlockRequestedWaitingForResponseByCar::class,
                WaitingForNewFunctionState::class,
                MEBSubStateMachine.InvalidTouchState::class,
            ),
            setOf(
                MessageReceivedInput::class,
                MessageSentInput::class,
                TimeElapsedInput::class,
                SafetyInstructionInput::class,
            ),
            { processInput(this@MEBTouchDiagnosisState, it) },
            if (isTouchDiagnosisRequestByCar) LockedByCar() else LockedByDefault(),
            emptySet(),
        )


        // Returns a next state only when getInputHandler gives one; otherwise it updates values as
        // a side task and returns null.
        private fun processInput(
            state: MEBTouchDiagnosisState,
            input: StateMachineInput,
        ): StateMachineState? {
            // A non-null result from getInputHandler is returned at once, so the values update
            // below is skipped for that input.
            inputHandler.invoke(input).let {
                if (it != null) return it
            }

            when (input) {
                is MessageReceivedInput -> {
                    val newValues = MEBStateValues.fromMessageReceivedInput(input)
                    // Comparing before assigning keeps repeated identical messages from firing
                    // onStateValuesChange and the stop side effect again.
                    if (state.values != newValues) {
                        state.values = newValues
                        stateCallback.onStateValuesChange(newValues)

                        // The interruption check runs only on a change, so an interruption that
                        // stays the same across messages raises the stop side effect once.
                        if (isParkingInterrupted(
                                newValues.stoppingReasonStatus,
                                newValues.obstacleStatus,
                                newValues.keyStatus,
                            )
                        ) {
                            stateCallback.onSideEffect(SideEffect.STOP_DRIVE_AND_DRIVE_ACTIVATION)
                        }
                    }
                }

                else -> {
                    /* Nothing to do */
                }
            }

            // Null means no state change, leaving the decision to the active sub state's
            // transition.
            return null
        }
    }

    /**
     * Pushes the initial values so listeners have data before the first message arrives.
     */
    override fun onStart() {
        stateCallback?.onStateValuesChange(values)
    }

    /**
     * Shared base for all sub states: subclasses call super.transition first and continue with
     * their own when only because this one always returns null.
     */
    abstract class MEBTouchDiagnosisSubState : MEBSubScreenState() {
        /**
         * Past the timeout, onSideEffect is called on every TimeElapsedInput, but the sub state
         * itself is never changed here.
         */
        override val transition: (StateMachineInput) -> StateMachineState? = {
            when (it) {
                is TimeElapsedInput ->
                    if (isTimeoutReachedOnInactivity(it, logger))
                        stateCallback?.onSideEffect(SideEffect.INTERNAL_TOUCH_DIAGNOSIS_TIMEOUT)

                else -> null
            }
            null
        }

        private fun isTimeoutReachedOnInactivity(
            input: TimeElapsedInput,
            logger: Logger?,
        ): Boolean {
            val configuration = MEBConfiguration
            // Compares time since the sub state started, so any sub state change starts the count
            // again.
            if (input.timeSinceStateStarted >= configuration.twentySecondDuration) {
                logger?.error("Timeout occurred during MEBTouchDiagnosisState. Finish the RPA process and inform the user.")
                return true
            }

            return false
        }
    }

    /**
     * Locked state without a car request; a received touch diagnosis request switches to
     * LockedByCar, and a sent start-unlock action begins an unlock marked as not car requested.
     */
    inner class LockedByDefault : MEBTouchDiagnosisSubState() {
        override val transition: (StateMachineInput) -> StateMachineState? = {
            super.transition(it) ?: when (it) {
                is MessageReceivedInput -> {
                    // Only the high priority message decides, and a message without the request
                    // leaves the state as it is.
                    if (it.highPrioMessage().isTouchDiagnosisRequest) {
                        LockedByCar()
                    } else {
                        null
                    }
                }

                is MessageSentInput -> {
                    if (it.userAction == UserAction.TOUCH_DIAGNOSIS_START_UNLOCK) {
                        UnlockInProgress(
                            isTouchDiagnosisRequestByCar = false,
                        )
                    } else {
                        null
                    }
                }

                else -> null
            }
        }
    }

    /**
     * Mirror of LockedByDefault for a car request: losing the request in a received message drops
     * back to LockedByDefault, and a start-unlock action begins an unlock marked as car requested.
     */
    inner class LockedByCar : MEBTouchDiagnosisSubState() {
        override val transition: (StateMachineInput) -> StateMachineState? = {
            super.transition(it) ?: when (it) {
                is MessageReceivedInput -> {
                    if (it.highPrioMessage().isTouchDiagnosisRequest.not()) {
                        LockedByDefault()
                    } else {
                        null
                    }
                }

                is MessageSentInput -> {
                    if (it.userAction == UserAction.TOUCH_DIAGNOSIS_START_UNLOCK) {
                        UnlockInProgress(
                            isTouchDiagnosisRequestByCar = true,
                        )
                    } else {
                        null
                    }
                }

                else -> null
            }
        }
    }

    /**
     * The constructor parameter, not the outer class property of the same name, is captured by the
     * transition below, so each unlock keeps the flag it was started with.
     */
    abstract inner class MEBUnlockSubState(
        isTouchDiagnosisRequestByCar: Boolean,
    ) : MEBTouchDiagnosisSubState() {
        override val transition: (StateMachineInput) -> StateMachineState? = {
            super.transition(it) ?: when (it) {
                is MessageReceivedInput -> {
                    // A car request that arrives during an unlock started without one aborts it to
                    // LockedByCar; during a car-requested unlock the same message is ignored.
                    if (it.highPrioMessage().isTouchDiagnosisRequest && !isTouchDiagnosisRequestByCar) {
                        LockedByCar()
                    } else {
                        null
                    }
                }

                is MessageSentInput -> {
                    val userAction = it.userAction
                    if (userAction == UserAction.TOUCH_DIAGNOSIS_FINISH_UNLOCK) {
                        // Acceptance is reported before the next state is chosen, for both kinds
                        // of unlock.
                        stateCallback?.onSafetyInstructionChange(SafetyInstructionStatus.ACCEPTED)
                        if (isTouchDiagnosisRequestByCar) {
                            UnlockRequestedWaitingForResponseByCar()
                        } else {
                            WaitingForNewFunctionState()
                        }
                    } else if (userAction == UserAction.TOUCH_DIAGNOSIS_CANCEL_UNLOCK ||
                        userAction == UserAction.INTERNAL_MULTI_TOUCH_DETECTED
                    ) {
                        // Cancelling or a detected multi touch returns to the locked state
                        // matching how the unlock began.
                        if (isTouchDiagnosisRequestByCar) {
                            LockedByCar()
                        } else {
                            LockedByDefault()
                        }
                    } else {
                        null
                    }
                }

                else -> null
            }
        }
    }

    /**
     * Adds a time check after the shared unlock handling, so finish, cancel and multi touch still
     * take priority over the threshold.
     */
    inner class UnlockInProgress(
        private val isTouchDiagnosisRequestByCar: Boolean,
    ) : MEBUnlockSubState(
        isTouchDiagnosisRequestByCar = isTouchDiagnosisRequestByCar,
    ) {
        override val transition: (StateMachineInput) -> StateMachineState? = {
            val configuration = MEBConfiguration

            super.transition(it) ?: when (it) {
                is TimeElapsedInput -> {
                    // Once the retry duration passes, moves to UnlockInProgressThresholdReached
                    // with the same flag; that state has no timer of its own, so this fires once
                    // per unlock.
                    if (it.timeSinceStateStarted >= configuration.threeSecondRetryDuration) {
                        UnlockInProgressThresholdReached(
                            isTouchDiagnosisRequestByCar = isTouchDiagnosisRequestByCar,
                        )
                    } else {
                        null
                    }
                }

                else -> null
            }
        }
    }

    /**
     * Keeps the unlock handling of MEBUnlockSubState without the retry timer, so it waits for
     * finish, cancel, multi touch or a car request.
     */
    inner class UnlockInProgressThresholdReached(
        isTouchDiagnosisRequestByCar: Boolean,
    ) : MEBUnlockSubState(
        isTouchDiagnosisRequestByCar = isTouchDiagnosisRequestByCar,
    )

    /**
     * Entered after a car-requested unlock finishes; it waits for the car to withdraw the request.
     */
    inner class UnlockRequestedWaitingForResponseByCar : MEBTouchDiagnosisSubState() {
        override val transition: (StateMachineInput) -> StateMachineState? = {
            val configuration = MEBConfiguration
            super.transition(it) ?: when (it) {
                is MessageReceivedInput -> {
                    // The car dropping its request counts as confirmation and leads to
                    // WaitingForNewFunctionState.
                    if (it.highPrioMessage().isTouchDiagnosisRequest.not()) {
                        WaitingForNewFunctionState()
                    } else {
                        null
                    }
                }

                is TimeElapsedInput -> {
                    // If the request is still present three times thirtyMillisDuration after
                    // entry, the unlock is treated as not taken and the screen relocks to
                    // LockedByCar.
                    if (it.timeSinceStateStarted >= configuration.thirtyMillisDuration * 3) {
                        LockedByCar()
                    } else {
                        null
                    }
                }

                else -> null
            }
        }
    }

    /**
     * Idle state after an unlock; only a fresh touch diagnosis request from the car moves it, to
     * LockedByCar.
     */
    inner class WaitingForNewFunctionState : MEBTouchDiagnosisSubState() {
        override val transition: (StateMachineInput) -> StateMachineState? = {
            super.transition(it) ?: when (it) {
                is MessageReceivedInput -> {
                    if (it.highPrioMessage().isTouchDiagnosisRequest) {
                        LockedByCar()
                    } else {
                        null
                    }
                }

                else -> null
            }
        }
    }

    /**
     * Always null: this screen never leaves by its own transition, and all logic runs in the sub
     * state machine.
     */
    override val transition: (StateMachineInput) -> StateMachineState? = { null }
}
