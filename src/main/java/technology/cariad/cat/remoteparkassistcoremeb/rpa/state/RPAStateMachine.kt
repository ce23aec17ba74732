/*
 * Drives the top-level remote park assist screen flow: the connection, failure and stop screens,
 * plus one parking state per vehicle platform. The transition builder maps each input to a
 * candidate state or to null. Every candidate passes through showIfNotAlreadyShown, so a screen
 * whose class is already current is not produced again. The two internal getters then look into
 * the current state's nested state machine to expose the active screen and sub-screen.
 */
package technology.cariad.cat.remoteparkassistcoremeb.rpa.state

import kotlin.time.Duration
import technology.cariad.cat.remoteparkassistcoremeb.core.common.connection.ConnectionStatus
import technology.cariad.cat.remoteparkassistcoremeb.core.common.data.PiloPaVersion
import technology.cariad.cat.remoteparkassistcoremeb.core.common.signal.UserAction
import technology.cariad.cat.remoteparkassistcoremeb.core.common.status.ConnectionErrorStatus
import technology.cariad.cat.remoteparkassistcoremeb.core.statemachine.StateMachine
import technology.cariad.cat.remoteparkassistcoremeb.core.statemachine.state.ConnectionChangedInput
import technology.cariad.cat.remoteparkassistcoremeb.core.statemachine.state.MessageReceivedInput
import technology.cariad.cat.remoteparkassistcoremeb.core.statemachine.state.MessageSentInput
import technology.cariad.cat.remoteparkassistcoremeb.core.statemachine.state.SafetyInstructionInput
import technology.cariad.cat.remoteparkassistcoremeb.core.statemachine.state.ScreenStateMachineState
import technology.cariad.cat.remoteparkassistcoremeb.core.statemachine.state.StateMachineDefinition
import technology.cariad.cat.remoteparkassistcoremeb.core.statemachine.state.StoppedState
import technology.cariad.cat.remoteparkassistcoremeb.core.statemachine.state.SubScreenStateMachineState
import technology.cariad.cat.remoteparkassistcoremeb.core.statemachine.state.TimeElapsedInput
import technology.cariad.cat.remoteparkassistcoremeb.core.statemachine.util.userAction
import technology.cariad.cat.remoteparkassistcoremeb.rpa.data.RPAConfiguration
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.meb.MEBParkingState
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.mlb.MLBParkingState
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.ppe.PPEParkingState

/**
 * Defaults to the connection establishment screen; a caller may pass another initial state.
 */
class RPAStateMachine(initialState: ScreenStateMachineState = ConnectionEstablishmentState()) :
    StateMachine() {

    /**
     * Reads the same configured tick as RPASubStateMachine, so the top-level and nested machines
     * share one RPAConfiguration value.
     */
    override val tickInterval: Duration = RPAConfiguration.durationMillis

    /**
     * Only StoppedState is final. TimeElapsedInput and SafetyInstructionInput are declared but not
     * matched in the builder, so they fall to the last else and yield null.
     */
    override val definition = StateMachineDefinition(
        states = setOf(
            ConnectionEstablishmentState::class,
            MEBParkingState::class,
            MLBParkingState::class,
            PPEParkingState::class,
            ConnectionFailedState::class,
            StoppedState::class
        ),
        supportedInputs = setOf(
            MessageReceivedInput::class,
            MessageSentInput::class,
            ConnectionChangedInput::class,
            TimeElapsedInput::class,
            SafetyInstructionInput::class
        ),
        stateIndependentTransitions = { input ->
            when (input) {
                is MessageSentInput -> {
                    // Only two user actions lead to a new state here; any other action yields
                    // null.
                    when (input.userAction) {
                        UserAction.STOP_AND_CLOSE_SCREEN -> StoppedState()
                        // A reconnect while the establishment screen is already current returns
                        // null instead of a fresh instance.
                        UserAction.RECONNECT -> showIfNotAlreadyShown(ConnectionEstablishmentState())
                        else -> null
                    }
                }

                is ConnectionChangedInput -> {
                    // The branches are checked in order, so an error status takes precedence over
                    // whatever connection status the same input carries.
                    val connectionError = input.getConnectionErrorStatus()

                    if (connectionError == ConnectionErrorStatus.ConnectionLostError ||
                        connectionError == ConnectionErrorStatus.ConnectionEstablishmentError
                    ) {
                        // Either error kind opens the failure screen with
                        // ConnectionEstablishmentError as its status. carAllowsConnection is true
                        // only when both flags are explicitly true; a null flag, as when the
                        // payload is not ConnectionData, counts as false.
                        showIfNotAlreadyShown(
                            ConnectionFailedState(
                                isConnectionAllowed = input.isConnectionToCarAllowed() == true &&
                                        input.isCarReadyForRPA() == true,
                                connectionErrorStatus = ConnectionErrorStatus.ConnectionEstablishmentError
                            )
                        )
                    } else if (input.getConnectionStatus() == ConnectionStatus.CONNECTING) {
                        showIfNotAlreadyShown(ConnectionEstablishmentState())
                    } else if (input.getConnectionStatus() == ConnectionStatus.CONNECTED &&
                        currentState !is MEBParkingState &&
                        currentState !is MLBParkingState &&
                        currentState !is PPEParkingState
                    ) {
                        // The CONNECTED branch applies only outside the platform parking states.
                        // For example, CONNECTED while MEBParkingState is current fails this check
                        // and the next one, so the builder gives null and parking continues.
                        showIfNotAlreadyShown(ConnectionEstablishmentState())
                    } else if (input.getConnectionStatus() == ConnectionStatus.DISCONNECTED &&
                        (input.getConnectionErrorStatus()
                            ?: ConnectionErrorStatus.NoError) != ConnectionErrorStatus.NoError
                    ) {
                        // A missing error status counts as NoError, so DISCONNECTED with a null
                        // error yields null rather than a failure screen.
                        showIfNotAlreadyShown(
                            ConnectionFailedState(
                                isConnectionAllowed = input.isConnectionToCarAllowed() == true &&
                                        input.isCarReadyForRPA() == true,
                                connectionErrorStatus = input.getConnectionErrorStatus() ?: ConnectionErrorStatus.NoError
                            )
                        )
                    } else {
                        null
                    }
                }

                is MessageReceivedInput -> {

                    // The platform version in the received car data picks the parking state.
                    // NotSet, NotSupported, or a payload that is not RPACarData (which gives null)
                    // lead to no new state.
                    when (input.getPiloPaVersion()) {
                        is PiloPaVersion.MEB -> showIfNotAlreadyShown(MEBParkingState())
                        is PiloPaVersion.MLB -> showIfNotAlreadyShown(MLBParkingState())
                        is PiloPaVersion.PPE -> showIfNotAlreadyShown(PPEParkingState())
                        is PiloPaVersion.NotSet, is PiloPaVersion.NotSupported, null -> null
                    }
                }

                else -> null
            }
        },
        initialState = initialState,
        finalStates = setOf(StoppedState::class)
    )

    /** Returns [screenState] unless a state of the same class is already the current one. */
    private fun showIfNotAlreadyShown(screenState: ScreenStateMachineState): ScreenStateMachineState? {
        // Only runtime classes are compared. A ConnectionFailedState with different flags or a
        // different error status is therefore dropped while another ConnectionFailedState is
        // current.
        if (currentState::class == screenState::class) {
            return null
        }
        return screenState
    }

    /**
     * The screen actually shown. The connection screens are returned as they are. For a platform
     * parking state, the result is the current state of that state's nested machine. Any other
     * state, such as StoppedState, gives null.
     */
    internal val currentScreenState: ScreenStateMachineState?
        get() {
            val state = currentState
            return when {
                state is ConnectionFailedState || state is ConnectionEstablishmentState -> state
                state is MEBParkingState || state is MLBParkingState || state is PPEParkingState -> state?.stateMachine?.currentState
                else -> null
            } as ScreenStateMachineState?
        }

    internal val currentSubScreenState: SubScreenStateMachineState?
        get() {
            val state = currentScreenState
            // Goes one level deeper: the current state of the current screen's nested machine, or
            // null when either the screen or its machine is missing.
            return state?.stateMachine?.currentState as SubScreenStateMachineState?
        }
}
