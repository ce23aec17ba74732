/*
 * Drives the PPE remote parking screen by holding the latest PPEStateValues and a nested sub-state
 * machine. That machine accepts only received and sent messages, and every input goes through
 * handleInput. If transition returns a non-null state, that result wins. Otherwise a received
 * message is turned into new values, which are pushed to the callback and checked for stop and
 * key-invalid conditions. Sub-states step between requested, active and paused phases for parking
 * and undoing, following the vehicle's functionStatus and the user actions the app sends. The
 * outer transition always yields null, so this screen never picks its own successor.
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
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.ppe.util.hasBadConnection
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.ppe.util.isParkingReversible
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.ppe.util.stoppingReasonStatus
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.ppe.util.isKeyStatusInvalid
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.ppe.util.isStopRequired

class PPEDriveState(initialStateValues: PPEStateValues) : PPEScreenState() {

    /**
     * The latest values from the vehicle. Only handleInput replaces them, and only when a received
     * message decodes to something different.
     */
    var values = initialStateValues
        get() = field
        private set(updatedValue) {
            field = updatedValue
        }

    /**
     * Always null, so moving away from this screen is left to whatever hosts it, and all logic
     * lives in the nested machine.
     */
    override val transition: (StateMachineInput) -> StateMachineState? = { null }

    /**
     * The set of states lists every class the nested machine may enter. A sub-state transition
     * that returns a class outside this set would not be part of the definition. Because
     * finalStates is empty, the machine never ends on its own.
     */
    override val stateMachine: StateMachine = object : PPESubStateMachine() {
        override val definition = StateMachineDefinition(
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
                PPESubStateMachine.InvalidTouchState::class
            ),
            supportedInputs = setOf(
                MessageReceivedInput::class,
                MessageSentInput::class
            ),
            stateIndependentTransitions = { input ->
                handleInput(
                    this@PPEDriveState,
                    input
                )
            },
            initialState = Init(),
            finalStates = setOf()
        )

        // Runs for every input. A non-null state from transition is returned at once and skips
        // value tracking for that input. The values are compared by equality, so a repeated
        // identical message causes no callback, no stop check and no key check.
        private fun handleInput(
            state: PPEDriveState,
            input: StateMachineInput
        ): StateMachineState? {
            val transition = transition(input)
            if (transition != null) {
                return transition
            }
            if (input is MessageReceivedInput) {
                val newValues = PPEStateValues.fromInput(input)
                if (state.values != newValues) {
                    state.values = newValues

                    if (isStopRequired(
                            values.stoppingReasonStatus,
                            values.obstacleStatus.detectedStatus,
                            values.keyStatus
                        )
                    ) {
                        // This side effect fires once per changed message while a stop is
                        // required. If a later message changes some other field but the stop
                        // condition still holds, it fires again.
                        stateCallback.onSideEffect(SideEffect.STOP_DRIVE_AND_DRIVE_ACTIVATION)
                    }
                    // Listeners receive every value change, even when the code below also forces a
                    // state change.
                    stateCallback.onStateValuesChange(
                        newValues
                    )

                    // The current-state guard stops an endless re-entry. For example, a
                    // key-invalid message in Parking moves to PausedAndHoldKeyInterruption. If the
                    // next changed message is still key-invalid, the machine stays put and does
                    // not create a fresh instance.
                    if (currentState !is PausedAndHoldKeyInterruption) {
                        val isKeyInvalidUsecase = isKeyStatusInvalid(newValues.keyStatus)
                        if (isKeyInvalidUsecase) {
                            return PausedAndHoldKeyInterruption()
                        }
                    }
                }
            }

            return null
        }
    }

    /**
     * Equality depends only on values, so two drive screens holding equal values compare as equal
     * whatever their sub-state.
     */
    override fun equals(other: Any?): Boolean {
        return other is PPEDriveState && other.values == values
    }

    override fun hashCode(): Int {
        var result = super.hashCode()
        result = 31 * result + values.hashCode()
        return result
    }

    /**
     * Publishes the starting values as soon as the screen starts, so listeners have data before
     * the first message changes anything.
     */
    override fun onStart() {
        stateCallback?.onStateValuesChange(values)
    }

    override fun toString(): String {
        return "${PPEDriveState::class.simpleName}(values: $values)"
    }

    /**
     * Starting point of the nested machine. It waits either for the user to request parking or
     * undoing, or for the vehicle to report IN_PROGRESS, which skips the requested step and goes
     * straight to Parking.
     */
    class Init : PPESubScreenState() {
        override val transition: (StateMachineInput) -> StateMachineState? = { input ->
            when (input) {
                is MessageReceivedInput -> {
                    when (input.functionStatus()) {
                        FunctionStatusPPE.IN_PROGRESS -> Parking()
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
     * Parking has been asked for but not yet confirmed. A bad connection is checked before
     * functionStatus, so a message that shows both goes to BadConnection.
     */
    class RequestedParking : PPESubScreenState() {
        override val transition: (StateMachineInput) -> StateMachineState? = { input ->
            when (input) {
                is MessageReceivedInput -> {
                    when {
                        input.hasBadConnection() -> BadConnection()
                        else -> when (input.functionStatus()) {
                            FunctionStatusPPE.IN_PROGRESS -> Parking()
                            else -> null
                        }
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
     * Undoing has been asked for. Irreversibility is checked first: a message that is both
     * irreversible and badly connected goes to PausedUndoingNotPossible rather than BadConnection.
     */
    class RequestedUndoing : PPESubScreenState() {
        override val transition: (StateMachineInput) -> StateMachineState? = { input ->
            when (input) {
                is MessageReceivedInput -> {
                    when {
                        !input.isParkingReversible() -> PausedUndoingNotPossible()
                        input.hasBadConnection() -> BadConnection()
                        else -> when (input.functionStatus()) {
                            FunctionStatusPPE.IN_PROGRESS -> Undoing()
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
     * Reacts only to vehicle messages, so user actions are ignored until the link recovers.
     * IN_PROGRESS always goes back to Parking, even if undoing was active before the drop.
     */
    class BadConnection : PPESubScreenState() {
        override val transition: (StateMachineInput) -> StateMachineState? = { input ->
            when (input) {
                is MessageReceivedInput -> {
                    when (input.functionStatus()) {
                        FunctionStatusPPE.IN_PROGRESS -> Parking()
                        FunctionStatusPPE.PAUSED -> Paused()
                        FunctionStatusPPE.READY_TO_START -> Init()
                        else -> null
                    }
                }

                else -> null
            }
        }
    }

    /**
     * Undoing is active. A vehicle PAUSED creates Paused(true) so that the paused state remembers
     * undoing was running. A user stop creates a plain Paused() instead.
     */
    class Undoing : PPESubScreenState() {
        override val transition: (StateMachineInput) -> StateMachineState? = { input ->
            when (input) {
                is MessageReceivedInput -> {
                    when {
                        !input.isParkingReversible() -> PausedUndoingNotPossible()
                        input.hasBadConnection() -> BadConnection()
                        else -> when (input.functionStatus()) {
                            FunctionStatusPPE.PAUSED -> Paused(true)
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
     * pausedWhileUndoingIsActive is true only when this state comes from Undoing on a vehicle
     * PAUSED.
     */
    class Paused(private val pausedWhileUndoingIsActive: Boolean = false) : PPESubScreenState() {
        override val transition: (StateMachineInput) -> StateMachineState? = { input ->
            when (input) {
                is MessageReceivedInput -> {
                    // If undoing was active when the pause happened and a message reports the
                    // parking as not reversible, any such message leads to
                    // PausedUndoingNotPossible. In every other case only IN_PROGRESS moves on, and
                    // it resumes Parking. For example, Paused(true) plus a reversible IN_PROGRESS
                    // message gives Parking.
                    when {
                        input.isParkingReversible() ||
                                !pausedWhileUndoingIsActive -> when (input.functionStatus()) {
                            FunctionStatusPPE.IN_PROGRESS -> Parking()
                            else -> null
                        }

                        else -> PausedUndoingNotPossible()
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
     * Parking is in progress. A bad connection takes priority over a vehicle PAUSED. On the sent
     * side, an internal multi-touch detection pauses the drive just like an explicit stop.
     */
    class Parking : PPESubScreenState() {
        override val transition: (StateMachineInput) -> StateMachineState? = { input ->
            when (input) {
                is MessageReceivedInput -> {
                    when {
                        input.hasBadConnection() -> BadConnection()
                        else -> when (input.functionStatus()) {
                            FunctionStatusPPE.PAUSED -> Paused()
                            else -> null
                        }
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
     * Undoing cannot continue. The only ways out are a bad connection or the user starting a new
     * parking run, and starting undoing again is ignored here.
     */
    class PausedUndoingNotPossible : PPESubScreenState() {
        override val transition: (StateMachineInput) -> StateMachineState? = { input ->
            when (input) {
                is MessageReceivedInput -> {
                    when {
                        input.hasBadConnection() -> BadConnection()
                        else -> null
                    }
                }

                is MessageSentInput -> {
                    when {
                        input.userAction == UserAction.DRIVE_START_PARKING -> RequestedParking()
                        else -> null
                    }
                }

                else -> null
            }
        }

        /**
         * Every entry into this state asks for the drive and its activation to stop, whichever
         * path led here.
         */
        override fun onStart() {
            super.onStart()
            stateCallback?.onSideEffect(SideEffect.STOP_DRIVE_AND_DRIVE_ACTIVATION)
        }
    }

    /**
     * Entered from handleInput when the key status becomes invalid. Any stopping reason other than
     * NO_REASON turns it into an ordinary Paused, and the user can also restart parking or undoing
     * directly.
     */
    class PausedAndHoldKeyInterruption : PPESubScreenState() {
        override val transition: (StateMachineInput) -> StateMachineState? = { input ->
            when (input) {
                is MessageReceivedInput -> {
                    when {
                        input.stoppingReasonStatus() != StoppingReasonStatusPPE.NO_REASON -> Paused()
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

}
