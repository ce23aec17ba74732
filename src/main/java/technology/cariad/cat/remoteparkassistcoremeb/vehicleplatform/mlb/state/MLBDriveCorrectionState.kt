/*
 * Runs the drive-correction screen of the MLB platform through a nested sub state machine whose
 * sub states track whether a forward or backward maneuver is idle, requested, running or paused.
 * Each received or sent message goes to the definition's checkForTransition, which first asks
 * inputTransition for a sub state change and otherwise checks received messages for key loss and
 * stop conditions. Each sub state's transition first lets the shared base refresh its
 * MLBStateValues from the message, then picks the next sub state from function status 3 or the
 * user action. Every new sub state is built with the values of the state it replaces, so values
 * carry across transitions.
 */
package technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.mlb.state

import technology.cariad.cat.remoteparkassistcoremeb.core.common.signal.SideEffect
import technology.cariad.cat.remoteparkassistcoremeb.core.common.signal.UserAction
import technology.cariad.cat.remoteparkassistcoremeb.core.statemachine.StateMachine
import technology.cariad.cat.remoteparkassistcoremeb.core.statemachine.state.MessageReceivedInput
import technology.cariad.cat.remoteparkassistcoremeb.core.statemachine.state.MessageSentInput
import technology.cariad.cat.remoteparkassistcoremeb.core.statemachine.state.StateMachineDefinition
import technology.cariad.cat.remoteparkassistcoremeb.core.statemachine.state.StateMachineInput
import technology.cariad.cat.remoteparkassistcoremeb.core.statemachine.state.StateMachineState
import technology.cariad.cat.remoteparkassistcoremeb.core.statemachine.util.userAction
import technology.cariad.cat.remoteparkassistcoremeb.messages.mlb.FunctionStatusMLB
import technology.cariad.cat.remoteparkassistcoremeb.messages.mlb.StoppingReasonStatusExtendedMLB
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.mlb.data.MLBStateValues
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.mlb.screen.MLBScreenState
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.mlb.screen.MLBSubScreenState
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.mlb.screen.MLBSubStateMachine
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.mlb.util.getFunctionStatus
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.mlb.util.getStoppingReasonStatus
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.mlb.util.isKeyOutOfRangeOrInvalid
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.mlb.util.isPausedOrCustomDrive
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.mlb.util.hasStopCondition

internal class MLBDriveCorrectionState(initialStateValues: MLBStateValues) : MLBScreenState() {

    /**
     * The outer screen never changes state on its own, because this always returns null; all
     * changes on this screen happen inside the nested machine.
     */
    override val transition: (StateMachineInput) -> StateMachineState? = { _ ->
        null
    }

    /**
     * Nothing in the shown code reassigns this after construction, so equals, hashCode and onStart
     * all work from the values the screen was created with.
     */
    var values: MLBStateValues = initialStateValues
        private set

    override val stateMachine: StateMachine =
        object : MLBSubStateMachine() {
            // Only received and sent message inputs are accepted, and the machine always starts in
            // Init with the same values the screen was built from.
            override val definition = StateMachineDefinition(
                states = setOf(
                    Init::class,
                    RequestedParkingForward::class,
                    ParkingForward::class,
                    PausedParking::class,
                    PausedAndHoldKeyInterruption::class,
                    RequestedParkingBackward::class,
                    ParkingBackward::class,
                    InvalidTouchState::class
                ),
                supportedInputs = setOf(MessageReceivedInput::class, MessageSentInput::class),
                stateIndependentTransitions = { intent ->
                    nextState(this@MLBDriveCorrectionState, intent)
                },
                initialState = Init(initialStateValues),
                finalStates = setOf()

            )

            private fun nextState(
                state: MLBDriveCorrectionState, input: StateMachineInput
            ): StateMachineState? {
                // A sub state change found here wins: nextState returns it at once and skips the
                // key and stop checks below for that input.
                val transition = transition(input)
                if (transition != null) {
                    return transition
                }
                if (input is MessageReceivedInput) {
                    // The function status check runs before the key check, so it can emit its side
                    // effect even on a message that then switches to PausedAndHoldKeyInterruption.
                    state.triggerStopDriveIfFunctionStateIsPausedOrCustomDrive(
                        this,
                        input.getFunctionStatus()
                    )

                    // The values are decoded fresh from this message rather than taken from the
                    // current sub state.
                    val stateValues =
                        MLBStateValues.fromInput(input)

                    // The guard keeps a message with a bad key from building a new
                    // PausedAndHoldKeyInterruption when the machine is already in one. Returning
                    // here also skips the stopping check for that message.
                    if (currentState !is PausedAndHoldKeyInterruption && isKeyOutOfRangeOrInvalid(
                            stateValues.keyStatus
                        )
                    ) {
                        return PausedAndHoldKeyInterruption(stateValues)
                    }

                    // Meeting a stop condition only emits a side effect. The sub state stays
                    // unchanged, because control still falls through to the null return.
                    if (hasStopCondition(
                            stateValues.stoppingReasonStatus, stateValues.obstacleStatus,
                            stateValues.keyStatus
                        )
                    ) {
                        this.stateCallback.onSideEffect(
                            SideEffect.STOP_DRIVE_AND_DRIVE_ACTIVATION
                        )
                    }

                }
                // Null means the current sub state is kept for this input.
                return null
            }
        }

    private fun triggerStopDriveIfFunctionStateIsPausedOrCustomDrive(
        subStateMachine: MLBSubStateMachine, functionStatus: FunctionStatusMLB?
    ) {
        // The check compares exact runtime classes, so the side effect is held back only while the
        // current sub state is RequestedParkingForward or RequestedParkingBackward. For example, a
        // paused or custom-drive status that arrives in ParkingForward triggers
        // STOP_DRIVE_AND_DRIVE_ACTIVATION.
        if (functionStatus != null && isPausedOrCustomDrive(functionStatus) && subStateMachine.currentState::class.java != RequestedParkingForward::class.java && subStateMachine.currentState::class.java != RequestedParkingBackward::class.java) {
            subStateMachine.stateCallback.onSideEffect(SideEffect.STOP_DRIVE_AND_DRIVE_ACTIVATION)
        }
    }

    /**
     * Equality depends only on the screen's values and ignores the current sub state, so two
     * screens in different sub states but with equal values compare equal.
     */
    override fun equals(other: Any?) = when (other) {
        is MLBDriveCorrectionState -> {
            other.values == values
        }
        else -> false
    }

    override fun hashCode() = 31 * super.hashCode() + values.hashCode()

    /**
     * Publishes the starting values once when the screen starts. If no callback is attached,
     * nothing is sent.
     */
    override fun onStart() {
        stateCallback?.onStateValuesChange(values)
    }

    override fun toString(): String {
        return "${MLBDriveCorrectionState::class.simpleName}(values: $values)"
    }

    /**
     * Holds the value bookkeeping and the start-transition helpers shared by all sub states.
     * Subclasses call its transition first and then decide the next state themselves.
     */
    abstract class DriveCorrectionSubState : MLBSubScreenState() {
        abstract var values: MLBStateValues

        /**
         * On every received message the values are replaced by the decoded ones. The base always
         * returns null, so it never changes the state itself.
         */
        override val transition: (StateMachineInput) -> StateMachineState? = transition@{ intent ->
            if (intent is MessageReceivedInput) {
                val newValues = MLBStateValues.fromInput(intent)
                // The comparison sends one notification per real change, so repeated identical
                // messages stay silent.
                if (values != newValues) {
                    values = newValues
                    values.let { stateCallback?.onStateValuesChange(it) }
                }
            }
            return@transition null
        }

        /**
         * A start request skips the requested state when the vehicle already reports progress. For
         * example, if functionStatus2 is IN_PROGRESS the result is ParkingForward, and for any
         * other status, PAUSED included, it is RequestedParkingForward.
         */
        fun getTransitionForStartParking(values: MLBStateValues): StateMachineState {
            return if (values.functionStatus == FunctionStatusMLB.IN_PROGRESS) {
                ParkingForward(values)
            } else {
                RequestedParkingForward(values)
            }
        }

        /**
         * Works like getTransitionForStartParking for the reverse direction, returning
         * ParkingBackward or RequestedParkingBackward.
         */
        fun getTransitionForStartUndoing(values: MLBStateValues): StateMachineState {
            return if (values.functionStatus == FunctionStatusMLB.IN_PROGRESS) {
                ParkingBackward(values)
            } else {
                RequestedParkingBackward(values)
            }
        }
    }

    class Init(initialValues: MLBStateValues) : DriveCorrectionSubState() {
        override var values: MLBStateValues = initialValues

        override val transition: (StateMachineInput) -> StateMachineState? = transition@{ intent ->
            super.transition(intent)
            if (intent is MessageReceivedInput) {
                // Of all received statuses, only ABORTED_RESUMING_POSSIBLE moves Init on, to
                // PausedParking. Every other status keeps Init and only refreshes its values.
                when (intent.getFunctionStatus()) {
                    FunctionStatusMLB.ABORTED_RESUMING_POSSIBLE -> {
                        return@transition PausedParking(values)
                    }

                    else -> {}
                }
            } else if (intent is MessageSentInput) {
                when (intent.userAction) {
                    UserAction.DRIVE_START_PARKING -> {
                        return@transition getTransitionForStartParking(values)
                    }

                    UserAction.DRIVE_START_UNDOING -> {
                        return@transition getTransitionForStartUndoing(values)
                    }
                    else -> {}
                }
            }
            return@transition null
        }
    }

    /**
     * Received messages here only refresh values. Only a start-parking or start-undoing user
     * action leaves this state, through the shared start helpers.
     */
    class PausedParking(initialValues: MLBStateValues) : DriveCorrectionSubState() {
        override var values: MLBStateValues = initialValues

        override val transition: (StateMachineInput) -> StateMachineState? = transition@{ intent ->
            super.transition.invoke(intent)
            if (intent is MessageSentInput) {
                when (intent.userAction) {
                    UserAction.DRIVE_START_PARKING -> {
                        return@transition getTransitionForStartParking(values)
                    }

                    UserAction.DRIVE_START_UNDOING -> {
                        return@transition getTransitionForStartUndoing(values)
                    }

                    else -> {}
                }
            }

            return@transition null
        }
    }

    class PausedAndHoldKeyInterruption(initialValues: MLBStateValues) :
        DriveCorrectionSubState() {
        override var values: MLBStateValues = initialValues

        override val transition: (StateMachineInput) -> StateMachineState? = transition@{ intent ->
            super.transition.invoke(intent)
            if (intent is MessageReceivedInput) {
                // Any stopping reason other than NO_REASON moves to PausedParking. While the
                // reason stays NO_REASON the state holds until the user starts again.
                if (intent.getStoppingReasonStatus() != StoppingReasonStatusExtendedMLB.NO_REASON) {
                    return@transition PausedParking(values)
                }
            } else if (intent is MessageSentInput) {
                when (intent.userAction) {
                    UserAction.DRIVE_START_PARKING -> {
                        return@transition getTransitionForStartParking(values)
                    }

                    UserAction.DRIVE_START_UNDOING -> {
                        return@transition getTransitionForStartUndoing(values)
                    }

                    else -> {}
                }
            }

            return@transition null
        }
    }

    /**
     * Waits for function status 3 to confirm the forward request. IN_PROGRESS moves to
     * ParkingForward, ABORTED_RESUMING_POSSIBLE or PAUSED moves to PausedParking, and any other
     * status keeps waiting.
     */
    class RequestedParkingForward(initialValues: MLBStateValues) :
        DriveCorrectionSubState() {
        override var values: MLBStateValues = initialValues

        override val transition: (StateMachineInput) -> StateMachineState? = transition@{ intent ->
            super.transition.invoke(intent)
            if (intent is MessageReceivedInput) {
                when (intent.getFunctionStatus()) {
                    FunctionStatusMLB.IN_PROGRESS -> {
                        return@transition ParkingForward(values)
                    }

                    FunctionStatusMLB.ABORTED_RESUMING_POSSIBLE,
                    FunctionStatusMLB.PAUSED -> {
                        return@transition PausedParking(values)
                    }

                    else -> {}
                }
            } else if (intent is MessageSentInput) {
                when (intent.userAction) {
                    // A detected multi-touch is handled the same way as an explicit stop and
                    // pauses the maneuver.
                    UserAction.INTERNAL_MULTI_TOUCH_DETECTED,
                    UserAction.DRIVE_STOP_PARKING -> {
                        return@transition PausedParking(values)
                    }

                    else -> {}
                }
            }
            return@transition null
        }
    }

    /**
     * Mirrors RequestedParkingForward for the backward direction. It confirms into
     * ParkingBackward, and DRIVE_STOP_UNDOING, not DRIVE_STOP_PARKING, pauses it.
     */
    class RequestedParkingBackward(initialValues: MLBStateValues) :
        DriveCorrectionSubState() {
        override var values: MLBStateValues = initialValues

        override val transition: (StateMachineInput) -> StateMachineState? = transition@{ intent ->
            super.transition.invoke(intent)
            if (intent is MessageReceivedInput) {
                when (intent.getFunctionStatus()) {
                    FunctionStatusMLB.IN_PROGRESS -> {
                        return@transition ParkingBackward(values)
                    }

                    FunctionStatusMLB.ABORTED_RESUMING_POSSIBLE,
                    FunctionStatusMLB.PAUSED -> {
                        return@transition PausedParking(values)
                    }

                    else -> {}
                }
            } else if (intent is MessageSentInput) {
                when (intent.userAction) {
                    UserAction.INTERNAL_MULTI_TOUCH_DETECTED,
                    UserAction.DRIVE_STOP_UNDOING -> {
                        return@transition PausedParking(values)
                    }

                    else -> {}
                }
            }
            return@transition null
        }
    }

    class ParkingForward(initialValues: MLBStateValues) : DriveCorrectionSubState() {
        override var values: MLBStateValues = initialValues

        /**
         * Unlike the requested states, a running maneuver also pauses on CUSTOM_DRIVE. IN_PROGRESS
         * and any status not listed keep it running.
         */
        override val transition: (StateMachineInput) -> StateMachineState? = transition@{ intent ->
            super.transition.invoke(intent)
            if (intent is MessageReceivedInput) {
                when (intent.getFunctionStatus()) {
                    FunctionStatusMLB.CUSTOM_DRIVE,
                    FunctionStatusMLB.ABORTED_RESUMING_POSSIBLE,
                    FunctionStatusMLB.PAUSED -> {
                        return@transition PausedParking(values)
                    }

                    else -> {}
                }
            } else if (intent is MessageSentInput) {
                when (intent.userAction) {
                    UserAction.INTERNAL_MULTI_TOUCH_DETECTED,
                    UserAction.DRIVE_STOP_PARKING -> {
                        return@transition PausedParking(values)
                    }

                    else -> {}
                }
            }

            return@transition null
        }
    }

    /**
     * Mirrors ParkingForward for the backward direction, using DRIVE_STOP_UNDOING as its stop
     * action.
     */
    class ParkingBackward(initialValues: MLBStateValues) : DriveCorrectionSubState() {
        override var values: MLBStateValues = initialValues

        override val transition: (StateMachineInput) -> StateMachineState? = transition@{ intent ->
            super.transition.invoke(intent)
            if (intent is MessageReceivedInput) {
                when (intent.getFunctionStatus()) {
                    FunctionStatusMLB.CUSTOM_DRIVE,
                    FunctionStatusMLB.ABORTED_RESUMING_POSSIBLE,
                    FunctionStatusMLB.PAUSED -> {
                        return@transition PausedParking(values)
                    }

                    else -> {}
                }
            } else if (intent is MessageSentInput) {
                when (intent.userAction) {
                    UserAction.INTERNAL_MULTI_TOUCH_DETECTED,
                    UserAction.DRIVE_STOP_UNDOING -> {
                        return@transition PausedParking(values)
                    }

                    else -> {}
                }
            }
            // Reached for every input that matched none of the branches above, so ParkingBackward
            // stays current with its freshly refreshed values.
            return@transition null
        }
    }
}
