/*
 * Models the drive screen of the parking flow as an outer screen state that never leaves on its
 * own, holding a nested sub-state machine that tracks the parking and undoing phases. Each input
 * goes to inputHandler first. If that returns nothing, a received message is turned into
 * MEBStateValues, which are stored and reported through stateCallback only when they change.
 * Interrupted parking, and paused or custom-drive status, raise the stop side effect. Sub-states
 * move on user actions that were sent and on function statuses that were received, and
 * CUSTOM_DRIVE jumps straight to TargetPositionReached.
 */
package technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.meb.state

import technology.cariad.cat.remoteparkassistcoremeb.core.common.signal.SideEffect
import technology.cariad.cat.remoteparkassistcoremeb.core.common.signal.UserAction
import technology.cariad.cat.remoteparkassistcoremeb.core.statemachine.state.MessageReceivedInput
import technology.cariad.cat.remoteparkassistcoremeb.core.statemachine.state.MessageSentInput
import technology.cariad.cat.remoteparkassistcoremeb.core.statemachine.state.StateMachineDefinition
import technology.cariad.cat.remoteparkassistcoremeb.core.statemachine.state.StateMachineInput
import technology.cariad.cat.remoteparkassistcoremeb.core.statemachine.state.StateMachineState
import technology.cariad.cat.remoteparkassistcoremeb.core.statemachine.util.userAction
import technology.cariad.cat.remoteparkassistcoremeb.messages.meb.FunctionStatusMEB
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.meb.data.MEBStateValues
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.meb.screen.MEBScreenState
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.meb.screen.MEBSubScreenState
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.meb.screen.MEBSubStateMachine
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.meb.util.isParkingInterrupted
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.meb.util.isParkingReversible
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.meb.util.isPausedOrCustomDrive
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.meb.util.functionStatus

internal class MEBDriveState(
    initialStateValues: MEBStateValues,
) : MEBScreenState() {

    /**
     * Latest values taken from a received message. Only the sub-machine transition below replaces
     * it, and only when the new value differs, so an identical repeated message never calls
     * onStateValuesChange again.
     */
    var values = initialStateValues
        private set

    /**
     * Always null, so the outer screen state has no exit of its own here; every phase change
     * happens inside stateMachine.
     */
    override val transition: (input: StateMachineInput) -> StateMachineState? = {
        null
    }

    override val stateMachine = object : MEBSubStateMachine() {
        // Whitelists the sub-states, including the base InvalidTouchState, and the two accepted
        // input types; the machine begins in Init.
        override val definition = StateMachineDefinition(
            setOf(
                Init::class,
                RequestedParking::class,
                Parking::class,
                RequestedUndoing::class,
                Undoing::class,
                PausedUndoingNotPossible::class,
                TargetPositionReached::class,
                Paused::class,
                MEBSubStateMachine.InvalidTouchState::class
            ),
            setOf(
                MessageReceivedInput::class,
                MessageSentInput::class,
            ),
            stateIndependentTransitions = transition@{ input ->
                inputHandler(input).let {
                    // A non-null result from inputHandler wins outright, so that input skips the
                    // value update, both stop checks and the CUSTOM_DRIVE jump.
                    if (it != null) {
                        return@transition it
                    }
                }

                // Only received messages update values or raise stop side effects; a sent input
                // falls through to the null below.
                if (input is MessageReceivedInput) {
                    val valueToBeSet = MEBStateValues.fromMessageReceivedInput(input)
                    if (this@MEBDriveState.values != valueToBeSet) {
                        this@MEBDriveState.values = valueToBeSet
                        stateCallback.onStateValuesChange(valueToBeSet)

                        // The interruption check sits inside the change guard, so a repeated
                        // identical interrupted message raises the stop side effect only once.
                        if (isParkingInterrupted(
                                this@MEBDriveState.values.stoppingReasonStatus,
                                this@MEBDriveState.values.obstacleStatus,
                                this@MEBDriveState.values.keyStatus
                            )
                        ) {
                            stateCallback.onSideEffect(SideEffect.STOP_DRIVE_AND_DRIVE_ACTIVATION)
                        }
                    }
                    // Unlike the interruption check, this runs on every received message, changed
                    // or not. One message can therefore raise the stop side effect twice: once for
                    // the interruption and once for a paused status.
                    triggerStopDriveIfFunctionStateIsPausedOrCustomDrive(
                        this,
                        input.functionStatus()
                    )
                    // Taken from any sub-state, so a custom-drive report overrides the per-state
                    // transitions, whose result this returned state replaces.
                    if (input.functionStatus() == FunctionStatusMEB.CUSTOM_DRIVE) {
                        return@transition TargetPositionReached()
                    }
                }
                null
            },
            initialState = Init(),
            emptySet(),
        )
    }

    /**
     * The exact class of the current sub-state is compared, so RequestedParking and
     * RequestedUndoing suppress the stop. Example: a PAUSED status while in Parking or Paused
     * raises STOP_DRIVE_AND_DRIVE_ACTIVATION, but the same status in RequestedParking raises
     * nothing.
     */
    private fun triggerStopDriveIfFunctionStateIsPausedOrCustomDrive(
        mebSubStateMachine: MEBSubStateMachine,
        functionState: FunctionStatusMEB,
    ) {
        if (isPausedOrCustomDrive(functionState) &&
            mebSubStateMachine.currentState::class != RequestedParking::class &&
            mebSubStateMachine.currentState::class != RequestedUndoing::class
        ) {
            mebSubStateMachine.stateCallback.onSideEffect(SideEffect.STOP_DRIVE_AND_DRIVE_ACTIVATION)
        }
    }

    /**
     * Two drive states are equal whenever their values match; the current sub-state plays no part.
     */
    override fun equals(other: Any?): Boolean {
        return (other as? MEBDriveState)?.values == values
    }

    override fun hashCode(): Int {
        var result = super.hashCode()
        result = 31 * result + values.hashCode()
        return result
    }

    /**
     * Pushes the stored values when the state is entered, so listeners have them before any new
     * message arrives.
     */
    override fun onStart() {
        stateCallback?.onStateValuesChange(values)
    }

    override fun toString(): String {
        return "${MEBDriveState::class.simpleName}(values: $values)"
    }

    /**
     * Moves straight to Parking if the vehicle already reports IN_PROGRESS; otherwise it waits for
     * a sent start command for parking or undoing.
     */
    class Init : MEBSubScreenState() {
        override val transition: (input: StateMachineInput) -> StateMachineState? = { input ->
            when (input) {
                is MessageReceivedInput -> {
                    when (input.functionStatus()) {
                        FunctionStatusMEB.IN_PROGRESS -> Parking()
                        else -> null
                    }
                }

                is MessageSentInput -> {
                    when (input.userAction) {
                        UserAction.DRIVE_START_PARKING -> RequestedParking()
                        UserAction.DRIVE_START_UNDOING -> RequestedUndoing()
                        else -> null
                    }
                }

                else -> null
            }
        }
    }

    /**
     * Waits for the vehicle to confirm with IN_PROGRESS; a stop sent before that confirmation
     * leads to Paused.
     */
    class RequestedParking : MEBSubScreenState() {
        override val transition: (input: StateMachineInput) -> StateMachineState? = { input ->
            when (input) {
                is MessageReceivedInput -> {
                    when (input.functionStatus()) {
                        FunctionStatusMEB.IN_PROGRESS -> Parking()
                        else -> null
                    }
                }

                is MessageSentInput -> {
                    when (input.userAction) {
                        UserAction.DRIVE_STOP_PARKING -> Paused()
                        else -> null
                    }
                }

                else -> null
            }
        }
    }

    /**
     * A sent multi-touch detection is treated exactly like a user stop, and a received PAUSED also
     * leads to Paused.
     */
    class Parking : MEBSubScreenState() {
        override val transition: (input: StateMachineInput) -> StateMachineState? = { input ->
            when (input) {
                is MessageReceivedInput -> {
                    when (input.functionStatus()) {
                        FunctionStatusMEB.PAUSED -> Paused()
                        else -> null
                    }
                }

                is MessageSentInput -> {
                    when (input.userAction) {
                        UserAction.DRIVE_STOP_PARKING,
                        UserAction.INTERNAL_MULTI_TOUCH_DETECTED -> Paused()

                        else -> null
                    }
                }

                else -> null
            }
        }
    }

    /**
     * Reversibility is checked before status, so a non-reversible message leads to
     * PausedUndoingNotPossible even when it also reports IN_PROGRESS.
     */
    class RequestedUndoing : MEBSubScreenState() {
        override val transition: (input: StateMachineInput) -> StateMachineState? = { input ->
            when (input) {
                is MessageReceivedInput -> {
                    when {
                        !input.isParkingReversible() -> PausedUndoingNotPossible()
                        else -> when (input.functionStatus()) {
                            FunctionStatusMEB.IN_PROGRESS -> Undoing()
                            else -> null
                        }
                    }
                }

                is MessageSentInput -> {
                    when (input.userAction) {
                        UserAction.DRIVE_STOP_UNDOING -> Paused()
                        else -> null
                    }
                }

                else -> null
            }
        }
    }

    /**
     * A vehicle-reported PAUSED sets pausedWhileUndoingIsActive, so a later non-reversible message
     * in Paused still ends undoing. A user stop or multi-touch gives a Paused with the flag false,
     * which ignores reversibility.
     */
    class Undoing : MEBSubScreenState() {
        override val transition: (input: StateMachineInput) -> StateMachineState? = { input ->
            when (input) {
                is MessageReceivedInput -> {
                    when {
                        !input.isParkingReversible() -> PausedUndoingNotPossible()
                        else -> {
                            when (input.functionStatus()) {
                                FunctionStatusMEB.PAUSED -> Paused(
                                    pausedWhileUndoingIsActive = true
                                )

                                else -> null
                            }
                        }
                    }
                }

                is MessageSentInput -> {
                    when (input.userAction) {
                        UserAction.DRIVE_STOP_UNDOING,
                        UserAction.INTERNAL_MULTI_TOUCH_DETECTED -> Paused()

                        else -> null
                    }
                }

                else -> null
            }
        }
    }

    /**
     * The flag is fixed at construction and only gates the non-reversible branch. Example:
     * Paused(true) plus a non-reversible message leads to PausedUndoingNotPossible, while Paused()
     * goes on to check status.
     */
    class Paused(
        pausedWhileUndoingIsActive: Boolean = false,
    ) : MEBSubScreenState() {
        override val transition: (input: StateMachineInput) -> StateMachineState? = { input ->
            when (input) {
                is MessageReceivedInput -> {
                    when {
                        !input.isParkingReversible() && pausedWhileUndoingIsActive -> PausedUndoingNotPossible()

                        else -> when (input.functionStatus()) {
                            // Resumes into Parking even when the pause came from undoing, because
                            // this branch does not look at the flag.
                            FunctionStatusMEB.IN_PROGRESS -> {
                                logger?.warn("Received `IN_PROGRESS` after `PAUSED` without sending a `DRIVE_1` or `DRIVE_2` command.")
                                Parking()
                            }

                            else -> null
                        }
                    }
                }

                is MessageSentInput -> {
                    when (input.userAction) {
                        UserAction.DRIVE_START_PARKING -> RequestedParking()
                        UserAction.DRIVE_START_UNDOING -> RequestedUndoing()
                        else -> null
                    }
                }

                else -> null
            }
        }
    }

    /**
     * Terminal for parking: only a sent undo start leaves it, and received messages are ignored
     * here.
     */
    class TargetPositionReached : MEBSubScreenState() {
        override val transition: (input: StateMachineInput) -> StateMachineState? = { input ->
            when (input) {
                is MessageSentInput -> {
                    when (input.userAction) {
                        UserAction.DRIVE_START_UNDOING -> RequestedUndoing()
                        else -> null
                    }
                }

                else -> null
            }
        }

        override fun onStart() {
            super.onStart()
            // Runs after the base start logic and raises the stop every time this state is
            // entered, which can add to the stop already raised by the custom-drive check.
            stateCallback?.onSideEffect(SideEffect.STOP_DRIVE_AND_DRIVE_ACTIVATION)
        }
    }

    /**
     * No received message leaves this state; only a sent parking start does, since undoing is not
     * offered again.
     */
    class PausedUndoingNotPossible : MEBSubScreenState() {
        override val transition: (input: StateMachineInput) -> StateMachineState? = { input ->
            when (input) {
                is MessageSentInput -> {
                    when (input.userAction) {
                        UserAction.DRIVE_START_PARKING -> RequestedParking()

                        else -> null
                    }
                }

                else -> null
            }
        }

        override fun onStart() {
            super.onStart()
            // Raises the stop when this state is entered, which ends any undo drive still in
            // progress.
            stateCallback?.onSideEffect(SideEffect.STOP_DRIVE_AND_DRIVE_ACTIVATION)
        }
    }
}
