/*
 * Models the drive-correction screen of the PPE parking flow as a screen state that ignores inputs
 * itself and hands them to a nested sub state machine. Each sub state first refreshes its copy of
 * the values from every received message and reports changes through the state callback. It then
 * picks a next state from the message's function status or from the user action of a sent message.
 * When the sub state returns nothing, the machine's handler checks the key status, which can force
 * PausedAndHoldKeyInterruption, and signals a stop side effect when a stop is required. Forward
 * and backward driving each pass through a requested state until the vehicle reports IN_PROGRESS,
 * and every pause ends in PausedParking.
 */
package technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.ppe.state

import technology.cariad.cat.remoteparkassistcoremeb.core.common.signal.SideEffect
import technology.cariad.cat.remoteparkassistcoremeb.core.common.signal.UserAction
import technology.cariad.cat.remoteparkassistcoremeb.core.statemachine.StateMachine
import technology.cariad.cat.remoteparkassistcoremeb.core.statemachine.state.MessageReceivedInput
import technology.cariad.cat.remoteparkassistcoremeb.core.statemachine.state.MessageSentInput
import technology.cariad.cat.remoteparkassistcoremeb.core.statemachine.state.StateMachineDefinition
import technology.cariad.cat.remoteparkassistcoremeb.core.statemachine.state.StateMachineInput
import technology.cariad.cat.remoteparkassistcoremeb.core.statemachine.state.StateMachineState
import technology.cariad.cat.remoteparkassistcoremeb.core.statemachine.util.userAction
import technology.cariad.cat.remoteparkassistcoremeb.messages.ppe.FunctionStatusPPE
import technology.cariad.cat.remoteparkassistcoremeb.messages.ppe.StoppingReasonStatusPPE
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.ppe.data.PPEStateValues
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.ppe.screen.PPEScreenState
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.ppe.screen.PPESubScreenState
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.ppe.screen.PPESubStateMachine
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.ppe.util.functionStatus
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.ppe.util.isKeyStatusInvalid
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.ppe.util.isStopRequired
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.ppe.util.stoppingReasonStatus

/**
 * A screen state class for the drive correction.
 *
 * @param initialStateValues The initial state values.
 * */
internal class PPEDriveCorrectionState(initialStateValues: PPEStateValues) : PPEScreenState() {

    /**
     * Only the constructor sets this here, while the sub states keep and refresh their own copies,
     * so it holds the values the screen was created with.
     */
    var values: PPEStateValues = initialStateValues
        private set

    /**
     * Equality looks only at values, so two drive-correction screens with equal values compare
     * equal whatever sub state their machines are in.
     */
    override fun equals(other: Any?) = other is PPEDriveCorrectionState && other.values == values

    /**
     * Mixes the base hash with the values' hash, using the usual 31 multiplier.
     */
    override fun hashCode() = super.hashCode() * 31 + values.hashCode()

    // The screen state itself ignores all inputs; the sub state machine handles them.
    override val transition: (StateMachineInput) -> StateMachineState? = { null }

    /**
     * The sub machine receives the inputs that the screen's own transition rejects.
     */
    override val stateMachine: StateMachine =
        object : PPESubStateMachine() {
            // No final states are given, so the sub machine never finishes by itself; it runs
            // until the screen state is left.
            override val definition =
                StateMachineDefinition(
                    states =
                    setOf(
                        Init::class,
                        RequestedParkingForward::class,
                        ParkingForward::class,
                        PausedParking::class,
                        PausedAndHoldKeyInterruption::class,
                        RequestedParkingBackward::class,
                        ParkingBackward::class,
                        InvalidTouchState::class,
                    ),
                    supportedInputs =
                    setOf(
                        MessageReceivedInput::class,
                        MessageSentInput::class,
                    ),
                    stateIndependentTransitions = transitionHandler@{ input ->
                        val transitionState = transition(input)
                        // The current sub state's answer wins. For example, a received
                        // ABORTED_RESUMING_POSSIBLE while in ParkingForward returns PausedParking
                        // here, and the key and stop checks below are skipped for that message.
                        if (transitionState != null) return@transitionHandler transitionState

                        if (input is MessageReceivedInput) {
                            // Values are parsed again here, separately from the copy the sub state
                            // just refreshed.
                            val stateValues = PPEStateValues.fromInput(input)

                            // The guard keeps the machine from re-entering the interruption state
                            // on every message while the key status stays invalid.
                            if (currentState !is PausedAndHoldKeyInterruption &&
                                isKeyStatusInvalid(stateValues.keyStatus)
                            )
                                return@transitionHandler PausedAndHoldKeyInterruption(stateValues)

                            // This check never changes the state. It only asks the callback for
                            // the STOP_DRIVE_AND_DRIVE_ACTIVATION side effect, and it throws if no
                            // callback is set.
                            if (isStopRequired(
                                    stoppingReasonStatus = stateValues.stoppingReasonStatus,
                                    obstacleDetectedStatus = stateValues.obstacleStatus.detectedStatus,
                                    keyStatus = stateValues.keyStatus,
                                )
                            ) stateCallback.onSideEffect(SideEffect.STOP_DRIVE_AND_DRIVE_ACTIVATION)
                        }
                        // Null keeps the current sub state.
                        null
                    },
                    initialState = Init(initialStateValues),
                    finalStates = emptySet()
                )
        }

    /**
     * Pushes the initial values so observers have them before any message arrives. With no
     * callback set, nothing happens.
     */
    override fun onStart() {
        stateCallback?.onStateValuesChange(values)
    }


    /**
     * Shows only the values, matching what equals compares.
     */
    override fun toString(): String =
        "${PPEDriveCorrectionState::class.simpleName}(values: $values)"

    /**
     * An abstract state class for the drive correction sub states.
     */
    sealed class DriveCorrectionSubState() : PPESubScreenState() {

        /**
         * Each sub state keeps its own copy. It is replaced in the base transition and passed on
         * to whichever state comes next.
         */
        abstract var values: PPEStateValues

        /**
         * If the vehicle already reports IN_PROGRESS when the user starts, the requested state is
         * skipped and ParkingForward is entered directly.
         */
        fun getTransitionForStartParking(values: PPEStateValues): StateMachineState =
            if (values.functionStatus == FunctionStatusPPE.IN_PROGRESS)
                ParkingForward(values)
            else
                RequestedParkingForward(values)

        /**
         * The backward counterpart of the start-parking choice, with the same IN_PROGRESS shortcut
         * to ParkingBackward.
         */
        fun getTransitionForStartUndoing(values: PPEStateValues): StateMachineState =
            if (values.functionStatus == FunctionStatusPPE.IN_PROGRESS)
                ParkingBackward(values)
            else
                RequestedParkingBackward(values)

        /**
         * The base transition only refreshes values and always returns null. Subclasses call it
         * first and then decide the next state themselves.
         */
        override val transition: (StateMachineInput) -> StateMachineState? = { input: StateMachineInput ->
            if (input is MessageReceivedInput) {
                val newValues = PPEStateValues.fromInput(input)
                // Relies on PPEStateValues equality, so a repeated identical message triggers no
                // callback.
                if (values != newValues) {
                    values = newValues
                    stateCallback?.onStateValuesChange(newValues)
                }
            }
            null
        }
    }

    /**
     * An initial drive state class.
     *
     * @property values Functional status state values.
     */
    class Init(override var values: PPEStateValues) : DriveCorrectionSubState() {

        /**
         * From Init, only a resumable abort or a user start action leaves the state.
         */
        override val transition = fun(input: StateMachineInput): StateMachineState? {
            // Runs before the decision, so any next state is built from the values of this very
            // message.
            super.transition(input)

            return when (input) {
                is MessageReceivedInput -> when (input.functionStatus()) {
                    // Every other function status, including IN_PROGRESS, keeps Init.
                    FunctionStatusPPE.ABORTED_RESUMING_POSSIBLE -> PausedParking(values)
                    else -> null
                }

                is MessageSentInput -> when (input.userAction) {
                    // Start actions reach the drive states only through the helpers, which may
                    // skip the requested state.
                    UserAction.DRIVE_START_PARKING -> getTransitionForStartParking(values)
                    UserAction.DRIVE_START_UNDOING -> getTransitionForStartUndoing(values)
                    else -> null
                }

                else -> null
            }
        }
    }

    /**
     * A requested forward parking drive state class.
     *
     * @property values Functional status state values.
     */
    class RequestedParkingForward(override var values: PPEStateValues) : DriveCorrectionSubState() {

        /**
         * Waits for the vehicle to confirm forward driving after the start request was sent.
         */
        override val transition = fun(input: StateMachineInput): StateMachineState? {
            super.transition(input)

            return when (input) {
                is MessageReceivedInput -> when (input.functionStatus()) {
                    // The vehicle confirmed the start, so driving has begun.
                    FunctionStatusPPE.IN_PROGRESS ->
                        ParkingForward(values)

                    // Unlike ParkingForward, CUSTOM_DRIVE does not pause this requested state.
                    FunctionStatusPPE.ABORTED_RESUMING_POSSIBLE,
                    FunctionStatusPPE.PAUSED -> PausedParking(values)

                    else -> null
                }

                is MessageSentInput -> when (input.userAction) {
                    // A multi-touch or an explicit stop from the user pauses the drive even before
                    // the vehicle confirms it.
                    UserAction.INTERNAL_MULTI_TOUCH_DETECTED,
                    UserAction.DRIVE_STOP_PARKING ->
                        PausedParking(values)

                    else -> null
                }

                else -> null
            }
        }
    }

    /**
     * A forward parking drive state class.
     *
     * @property values Functional status state values.
     */
    class ParkingForward(override var values: PPEStateValues) : DriveCorrectionSubState() {

        /**
         * Active forward driving, left only for PausedParking.
         */
        override val transition = fun(input: StateMachineInput): StateMachineState? {
            super.transition(input)

            return when (input) {
                is MessageReceivedInput -> when (input.functionStatus()) {
                    // Any of these three vehicle statuses ends active forward driving.
                    FunctionStatusPPE.CUSTOM_DRIVE,
                    FunctionStatusPPE.ABORTED_RESUMING_POSSIBLE,
                    FunctionStatusPPE.PAUSED -> PausedParking(values)

                    else -> null
                }

                is MessageSentInput -> when (input.userAction) {
                    // Only the forward stop action applies here. DRIVE_STOP_UNDOING is ignored in
                    // this state.
                    UserAction.INTERNAL_MULTI_TOUCH_DETECTED,
                    UserAction.DRIVE_STOP_PARKING -> PausedParking(values)

                    else -> null
                }

                else -> null
            }
        }
    }

    /**
     * A paused parking drive state class.
     *
     * @property values Functional status state values.
     */
    class PausedParking(override var values: PPEStateValues) : DriveCorrectionSubState() {

        /**
         * Received messages only refresh values here, so leaving the pause takes a new user start
         * action.
         */
        override val transition = fun(input: StateMachineInput): StateMachineState? {
            super.transition(input)

            return when (input) {
                is MessageSentInput -> when (input.userAction) {
                    // Start actions resume through the same helpers as Init, so the direction can
                    // change after a pause.
                    UserAction.DRIVE_START_PARKING -> getTransitionForStartParking(values)
                    UserAction.DRIVE_START_UNDOING -> getTransitionForStartUndoing(values)
                    else -> null
                }

                else -> null
            }
        }
    }

    /**
     * A paused drive state class for a hold key interruption.
     *
     * @property values Functional status state values.
     */
    class PausedAndHoldKeyInterruption(override var values: PPEStateValues) : DriveCorrectionSubState() {

        /**
         * Entered only by the machine's key-status check, never from another sub state's own
         * transition.
         */
        override val transition = fun(input: StateMachineInput): StateMachineState? {
            super.transition(input)

            return when (input) {
                is MessageReceivedInput -> when {
                    // Any stopping reason other than NO_REASON turns the hold-key interruption
                    // into an ordinary pause. While the reason stays NO_REASON, the state remains.
                    input.stoppingReasonStatus() != StoppingReasonStatusPPE.NO_REASON -> {
                        PausedParking(values)
                    }

                    else -> null
                }

                is MessageSentInput -> when (input.userAction) {
                    // A start action resumes directly from the interruption, without passing
                    // through PausedParking.
                    UserAction.DRIVE_START_PARKING -> getTransitionForStartParking(values)
                    UserAction.DRIVE_START_UNDOING -> getTransitionForStartUndoing(values)
                    else -> null
                }

                else -> null
            }
        }
    }

    /**
     * A requested backward parking drive state class.
     *
     * @property values Functional status state values.
     */
    class RequestedParkingBackward(override var values: PPEStateValues) : DriveCorrectionSubState() {

        /**
         * Mirrors RequestedParkingForward for the backward direction.
         */
        override val transition = fun(input: StateMachineInput): StateMachineState? {
            super.transition(input)

            return when (input) {
                is MessageReceivedInput -> when (input.functionStatus()) {
                    // The vehicle confirmed the start, so backward driving has begun.
                    FunctionStatusPPE.IN_PROGRESS ->
                        ParkingBackward(values)

                    // As in the forward request, CUSTOM_DRIVE does not pause this state.
                    FunctionStatusPPE.ABORTED_RESUMING_POSSIBLE,
                    FunctionStatusPPE.PAUSED -> PausedParking(values)

                    else -> null
                }

                is MessageSentInput -> when (input.userAction) {
                    // Backward driving is stopped by DRIVE_STOP_UNDOING rather than
                    // DRIVE_STOP_PARKING.
                    UserAction.INTERNAL_MULTI_TOUCH_DETECTED,
                    UserAction.DRIVE_STOP_UNDOING ->
                        PausedParking(values)

                    else -> null
                }

                else -> null
            }
        }
    }

    /**
     * A backward parking drive state class.
     *
     * @property values Functional status state values.
     */
    class ParkingBackward(override var values: PPEStateValues) : DriveCorrectionSubState() {

        /**
         * Active backward driving, left only for PausedParking.
         */
        override val transition = fun(input: StateMachineInput): StateMachineState? {
            super.transition(input)

            return when (input) {
                is MessageReceivedInput -> when (input.functionStatus()) {
                    // The same three vehicle statuses that end forward driving also end backward
                    // driving.
                    FunctionStatusPPE.CUSTOM_DRIVE,
                    FunctionStatusPPE.ABORTED_RESUMING_POSSIBLE,
                    FunctionStatusPPE.PAUSED -> PausedParking(values)

                    else -> null
                }

                is MessageSentInput -> when (input.userAction) {
                    // Only the backward stop action applies here. DRIVE_STOP_PARKING is ignored in
                    // this state.
                    UserAction.INTERNAL_MULTI_TOUCH_DETECTED,
                    UserAction.DRIVE_STOP_UNDOING -> PausedParking(values)

                    else -> null
                }

                else -> null
            }
        }
    }
}
