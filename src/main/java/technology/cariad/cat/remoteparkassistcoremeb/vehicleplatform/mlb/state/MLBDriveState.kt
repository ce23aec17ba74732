/*
 * Drives the remote parking screen for the MLB platform by feeding every received and sent message
 * into a nested sub state machine whose states track parking, undoing, pauses, bad connection and
 * key interruptions. Each input is first offered to the current sub state's own transition. Only
 * when that yields nothing does resolveTransition refresh the shared MLBStateValues from a
 * received message, report changes through the state callback and possibly force
 * PausedAndHoldKeyInterruption. Stop-drive side effects come from three places: a paused or
 * custom-drive function status, a stopping condition in the new values, and entering
 * PausedUndoingNotPossible.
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
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.mlb.util.isParkingReversible
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.mlb.util.isPausedOrCustomDrive
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.mlb.util.isKeyOutOfRangeOrInvalid
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.mlb.util.hasStopCondition

/**
 * Screen state for the drive, running its own sub state machine.
 */
public class MLBDriveState(initialStateValues: MLBStateValues) : MLBScreenState() {

    /**
     * Latest values decoded from vehicle messages; only resolveTransition replaces them, and
     * equality of the whole screen state is based on them alone.
     */
    var values: MLBStateValues = initialStateValues
        private set

    /**
     * Publishes the initial values right away so the callback has them before the first message
     * arrives.
     */
    override fun onStart() {
        stateCallback?.onStateValuesChange(values)
    }

    /**
     * This screen state's own transition always yields null; all input handling runs through the
     * sub state machine's onSuperTransition below.
     */
    override val transition: (StateMachineInput) -> StateMachineState? = { _ ->
        null
    }

    override val stateMachine: StateMachine = object : MLBSubStateMachine() {

        // Both received and sent messages are injected as inputs, and with no end states the sub
        // machine keeps running for as long as this screen is active.
        override val definition: StateMachineDefinition = StateMachineDefinition(
            states = setOf(
                Init::class,
                RequestedParking::class,
                Parking::class,
                RequestedUndoing::class,
                Undoing::class,
                PausedUndoingNotPossible::class,
                Paused::class,
                PausedAndHoldKeyInterruption::class,
                BadConnection::class,
                MLBSubStateMachine.InvalidTouchState::class
            ),
            supportedInputs = setOf(
                MessageReceivedInput::class,
                MessageSentInput::class
            ),
            stateIndependentTransitions = { input ->
                resolveTransition(
                    stateMachine = this,
                    state = this@MLBDriveState,
                    input = input
                )
            },
            initialState = Init(),
            finalStates = emptySet()
        )

        /**
         * Applies the sub state transition first; otherwise updates the state values from a
         * received message and may switch to [PausedAndHoldKeyInterruption].
         */
        private fun resolveTransition(
            stateMachine: MLBSubStateMachine,
            state: MLBDriveState,
            input: StateMachineInput
        ): StateMachineState? {
            // Stays null unless the sub state changes or a key interruption is detected, so
            // returning it unchanged means "stay in the current sub state".
            var newStateExtra: StateMachineState? = null

            // The sub state's transition wins: for example, in Parking a message with status
            // PAUSED returns Paused here, and that message then never updates the values or runs
            // the stop checks below.
            val newState = stateMachine.transition(input)
            if (newState != null) {
                newStateExtra = newState
            } else if (input is MessageReceivedInput) {
                // Read before the values are replaced, so the stop check uses the status of this
                // very message.
                val functionStatus = input.getFunctionStatus()

                // This check runs on every received message that caused no sub state change, even
                // when the values end up equal to the stored ones.
                state.triggerStopDriveIfFunctionStateIsPausedOrCustomDrive(
                    stateMachine = stateMachine,
                    functionStatus = functionStatus
                )

                val newValues = MLBStateValues.fromInput(input)
                // Identical values are ignored, so a repeated message sends no callback, no stop
                // side effect and no key-interruption switch.
                if (state.values != newValues) {
                    state.values = newValues

                    // Evaluated on the freshly stored values; together with the check above, one
                    // message can raise STOP_DRIVE_AND_DRIVE_ACTIVATION twice.
                    if (hasStopCondition(
                            stoppingReasonStatus = state.values.stoppingReasonStatus,
                            obstacleStatus = state.values.obstacleStatus,
                            keyStatus = state.values.keyStatus
                        )) {
                        stateMachine.stateCallback.onSideEffect(
                            SideEffect.STOP_DRIVE_AND_DRIVE_ACTIVATION
                        )
                    }

                    // Called after any stop side effect, so listeners see the stop request before
                    // the new values.
                    stateMachine.stateCallback.onStateValuesChange(newValues)

                    // The guard keeps an already held key interruption from being entered again,
                    // for example when a later message still carries an invalid key.
                    if (stateMachine.currentState !is PausedAndHoldKeyInterruption &&
                        isKeyOutOfRangeOrInvalid(newValues.keyStatus)
                    ) {
                        newStateExtra = PausedAndHoldKeyInterruption()
                    }
                }
            }

            return newStateExtra
        }
    }

    /**
     * Asks for a drive stop when the vehicle reports a paused or custom-drive function, except
     * while a user request is still pending in RequestedParking or RequestedUndoing; the check
     * compares exact classes, so subclasses of those states would not be exempt.
     */
    private fun triggerStopDriveIfFunctionStateIsPausedOrCustomDrive(
        stateMachine: MLBSubStateMachine,
        functionStatus: FunctionStatusMLB
    ) {
        if (isPausedOrCustomDrive(functionStatus) &&
            stateMachine.currentState::class != RequestedParking::class &&
            stateMachine.currentState::class != RequestedUndoing::class
        ) {
            stateMachine.stateCallback.onSideEffect(
                SideEffect.STOP_DRIVE_AND_DRIVE_ACTIVATION
            )
        }
    }

    /**
     * Initial state; waits for parking to start or for the user to request parking or undoing.
     **/
    class Init() : MLBSubScreenState() {

        /**
         * A drive already in progress when the screen starts jumps straight to Parking without
         * passing through RequestedParking.
         */
        override val transition: (StateMachineInput) -> StateMachineState? = { input ->
            var newStateExtra: StateMachineState? = null
            if (input is MessageReceivedInput) {
                val functionStatus = input.getFunctionStatus()
                if (functionStatus == FunctionStatusMLB.IN_PROGRESS) {
                    newStateExtra = Parking()
                }
            } else if (input is MessageSentInput) {
                // Any other user action, including stop actions, leaves Init in place.
                when (input.userAction) {
                    UserAction.DRIVE_START_PARKING -> newStateExtra = RequestedParking()
                    UserAction.DRIVE_START_UNDOING -> newStateExtra = RequestedUndoing()
                    else -> { }
                }
            }
            newStateExtra
        }
    }

    /**
     * Parking was requested; waits for the vehicle to start it.
     **/
    class RequestedParking() : MLBSubScreenState() {

        /**
         * ABORTED_RESUMING_POSSIBLE goes to BadConnection; any other status keeps waiting for the
         * request to be confirmed.
         */
        override val transition: (StateMachineInput) -> StateMachineState? = { input ->
            var newStateExtra: StateMachineState? = null
            if (input is MessageReceivedInput) {
                val functionStatus = input.getFunctionStatus()
                if (functionStatus == FunctionStatusMLB.IN_PROGRESS) {
                    newStateExtra = Parking()
                } else if (functionStatus == FunctionStatusMLB.ABORTED_RESUMING_POSSIBLE) {
                    newStateExtra = BadConnection()
                }
            } else if (input is MessageSentInput) {
                // A stop from the user goes to Paused at once, without waiting for the vehicle to
                // confirm.
                if (input.userAction == UserAction.DRIVE_STOP_PARKING) {
                    newStateExtra = Paused()
                }
            }
            newStateExtra
        }
    }

    /**
     * Parking requested and the parking has started. Here, the parking can be stopped while active
     * via app action.
     **/
    class Parking() : MLBSubScreenState() {

        /**
         * A status of IN_PROGRESS keeps Parking unchanged, while PAUSED or
         * ABORTED_RESUMING_POSSIBLE from the vehicle leaves it.
         */
        override val transition: (StateMachineInput) -> StateMachineState? = { input ->
            var newStateExtra: StateMachineState? = null
            if (input is MessageReceivedInput) {
                val functionStatus = input.getFunctionStatus()
                if (functionStatus == FunctionStatusMLB.PAUSED) {
                    newStateExtra = Paused()
                } else if (functionStatus == FunctionStatusMLB.ABORTED_RESUMING_POSSIBLE) {
                    newStateExtra = BadConnection()
                }
            } else if (input is MessageSentInput) {
                val userAction = input.userAction
                // A detected multi-touch is handled exactly like the user pressing stop.
                if (userAction == UserAction.INTERNAL_MULTI_TOUCH_DETECTED ||
                    userAction == UserAction.DRIVE_STOP_PARKING) {
                    newStateExtra = Paused()
                }
            }
            newStateExtra
        }
    }

    /**
     * Undoing was requested; waits for the vehicle to start it.
     **/
    class RequestedUndoing() : MLBSubScreenState() {

        /**
         * Reversibility is checked before the function status: a message with IN_PROGRESS but not
         * reversible leads to PausedUndoingNotPossible, not Undoing.
         */
        override val transition: (StateMachineInput) -> StateMachineState? = { input ->
            var newStateExtra: StateMachineState? = null
            if (input is MessageReceivedInput) {
                val isReversing = input.isParkingReversible()
                if (!isReversing) {
                    newStateExtra = PausedUndoingNotPossible()
                } else {
                    val functionStatus = input.getFunctionStatus()
                    if (functionStatus == FunctionStatusMLB.IN_PROGRESS) {
                        newStateExtra = Undoing()
                    } else if (functionStatus == FunctionStatusMLB.ABORTED_RESUMING_POSSIBLE) {
                        newStateExtra = BadConnection()
                    }
                }
            } else if (input is MessageSentInput) {
                // Only the undo stop action is handled here; DRIVE_STOP_PARKING leaves this state
                // unchanged.
                if (input.userAction == UserAction.DRIVE_STOP_UNDOING) {
                    newStateExtra = Paused()
                }
            }
            newStateExtra
        }
    }

    /**
     * Undoing requested and the undoing has started. Here, the undoing can be stopped while active
     * via app action.
     **/
    class Undoing() : MLBSubScreenState() {

        /**
         * As in RequestedUndoing, losing reversibility overrides any function status in the same
         * message.
         */
        override val transition: (StateMachineInput) -> StateMachineState? = { input ->
            var newStateExtra: StateMachineState? = null
            if (input is MessageReceivedInput) {
                val isReversing = input.isParkingReversible()
                if (!isReversing) {
                    newStateExtra = PausedUndoingNotPossible()
                } else {
                    val functionStatus = input.getFunctionStatus()
                    if (functionStatus == FunctionStatusMLB.PAUSED) {
                        // A pause reported by the vehicle marks the flag, so Paused will still
                        // watch reversibility and can move to PausedUndoingNotPossible.
                        newStateExtra =  Paused(
                            pausedWhileUndoingIsActive = true
                        )
                    } else if (functionStatus == FunctionStatusMLB.ABORTED_RESUMING_POSSIBLE) {
                        newStateExtra = BadConnection()
                    }
                }
            } else if (input is MessageSentInput) {
                if (input.userAction == UserAction.DRIVE_STOP_UNDOING) {
                    // A pause from the user's stop keeps the default flag of false, so Paused then
                    // ignores reversibility.
                    newStateExtra = Paused()
                }
            }
            newStateExtra
        }
    }

    /**
     * System was paused. [pausedWhileUndoingIsActive] is true when the pause happened during
     * undoing.
     **/
    class Paused(
        pausedWhileUndoingIsActive: Boolean = false
    ) : MLBSubScreenState() {

        /**
         * With the flag false, reversibility is never checked here; with the flag true and
         * reversibility still given, IN_PROGRESS leads to Parking, not Undoing.
         */
        override val transition: (StateMachineInput) -> StateMachineState? = { input ->
            var newStateExtra: StateMachineState? = null
            if (input is MessageReceivedInput) {
                val isReversing = input.isParkingReversible()
                if (!isReversing && pausedWhileUndoingIsActive) {
                    newStateExtra = PausedUndoingNotPossible()
                } else {
                    val functionStatus = input.getFunctionStatus()
                    if (functionStatus == FunctionStatusMLB.IN_PROGRESS) {
                        newStateExtra = Parking()
                    }
                }
            } else if (input is MessageSentInput) {
                // The user can restart either direction from a pause; other actions are ignored.
                when (input.userAction) {
                    UserAction.DRIVE_START_PARKING -> newStateExtra = RequestedParking()
                    UserAction.DRIVE_START_UNDOING -> newStateExtra = RequestedUndoing()
                    else -> { }
                }
            }
            newStateExtra
        }
    }

    /**
     * Undoing is not possible anymore. Triggers a stop drive request on start.
     **/
    class PausedUndoingNotPossible() : MLBSubScreenState() {

        /**
         * Only restarting parking is accepted; DRIVE_START_UNDOING is ignored, because undoing can
         * no longer run from here.
         */
        override val transition: (StateMachineInput) -> StateMachineState? = { input ->
            var newStateExtra: StateMachineState? = null
            if (input is MessageReceivedInput) {
                val functionStatus = input.getFunctionStatus()
                if (functionStatus == FunctionStatusMLB.ABORTED_RESUMING_POSSIBLE) {
                    newStateExtra = BadConnection()
                }
            } else if (input is MessageSentInput) {
                if (input.userAction == UserAction.DRIVE_START_PARKING) {
                    newStateExtra = RequestedParking()
                }
            }
            newStateExtra
        }

        /**
         * The base start runs first, then the stop request is raised each time this state is
         * entered.
         */
        override fun onStart() {
            super.onStart()
            stateCallback?.onSideEffect(SideEffect.STOP_DRIVE_AND_DRIVE_ACTIVATION)
        }
    }

    /**
     * Function was aborted but can be resumed; waits until it is in progress or paused again.
     **/
    class BadConnection() : MLBSubScreenState() {

        /**
         * Only vehicle messages can leave this state; user actions are ignored, and statuses other
         * than IN_PROGRESS or PAUSED keep waiting.
         */
        override val transition: (StateMachineInput) -> StateMachineState? = { input ->
            var newStateExtra: StateMachineState? = null
            if (input is MessageReceivedInput) {
                when (input.getFunctionStatus()) {
                    FunctionStatusMLB.IN_PROGRESS -> newStateExtra = Parking()
                    FunctionStatusMLB.PAUSED -> newStateExtra = Paused()
                    else -> { }
                }
            }
            newStateExtra
        }
    }

    /**
     * System was paused by an invalid or out-of-range key. Held until a stopping reason
     * other than none is received.
     **/
    class PausedAndHoldKeyInterruption : MLBSubScreenState() {

        /**
         * While the stopping reason stays NO_REASON the hold persists; any other reason turns it
         * into a plain Paused with the undo flag false.
         */
        override val transition: (StateMachineInput) -> StateMachineState? = { input ->
            var newStateExtra: StateMachineState? = null
            if (input is MessageReceivedInput) {
                val stoppingReason = input.getStoppingReasonStatus()
                if (stoppingReason != StoppingReasonStatusExtendedMLB.NO_REASON) {
                    newStateExtra = Paused()
                }
            } else if (input is MessageSentInput) {
                // Starting parking or undoing ends the hold directly, without waiting for a
                // stopping reason.
                when (input.userAction) {
                    UserAction.DRIVE_START_PARKING -> newStateExtra = RequestedParking()
                    UserAction.DRIVE_START_UNDOING -> newStateExtra = RequestedUndoing()
                    else -> { }
                }
            }
            newStateExtra
        }
    }

    /**
     * Two drive screens are equal whenever their values match, whichever sub state each one is in.
     */
    override fun equals(other: Any?): Boolean =
        other is MLBDriveState && other.values == values

    /**
     * Mixes the base hash with the values' hash using the usual multiplier of 31.
     */
    override fun hashCode(): Int {
        var result = super.hashCode()
        result = 31 * result + values.hashCode()
        return result
    }

    override fun toString(): String {
        return "${MLBDriveState::class.simpleName}(values: $values)"
    }
}
