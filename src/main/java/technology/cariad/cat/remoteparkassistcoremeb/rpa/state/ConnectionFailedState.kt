/*
 * Models the screen shown after a connection attempt fails, picking a retry or a no-retry
 * sub-state from the kind of error and whether connecting is allowed. The constructor values fix
 * the initial sub-state once. After that, each ConnectionChangedInput re-evaluates the choice from
 * the input's own error status and flags, while other inputs leave the sub-state as it is. No
 * final states are declared, and the outer transition always returns null. The private isRetryable
 * extension sorts error kinds into retryable and non-retryable and drives both decisions.
 */
package technology.cariad.cat.remoteparkassistcoremeb.rpa.state

import technology.cariad.cat.remoteparkassistcoremeb.core.common.status.ConnectionErrorStatus
import technology.cariad.cat.remoteparkassistcoremeb.core.statemachine.StateMachine
import technology.cariad.cat.remoteparkassistcoremeb.core.statemachine.state.ConnectionChangedInput
import technology.cariad.cat.remoteparkassistcoremeb.core.statemachine.state.MessageReceivedInput
import technology.cariad.cat.remoteparkassistcoremeb.core.statemachine.state.ScreenStateMachineState
import technology.cariad.cat.remoteparkassistcoremeb.core.statemachine.state.StateMachineDefinition
import technology.cariad.cat.remoteparkassistcoremeb.core.statemachine.state.StateMachineInput
import technology.cariad.cat.remoteparkassistcoremeb.core.statemachine.state.StateMachineState
import technology.cariad.cat.remoteparkassistcoremeb.core.statemachine.state.SubScreenStateMachineState

class ConnectionFailedState(
    val isConnectionAllowed: Boolean,
    val connectionErrorStatus: ConnectionErrorStatus
) : ScreenStateMachineState() {

    override val stateMachine: StateMachine = object : RPASubStateMachine() {
        override val definition = StateMachineDefinition(
            states = setOf(
                ConnectionFailedWithRetry::class,
                ConnectionFailedWithoutRetry::class
            ),
            supportedInputs = setOf(
                ConnectionChangedInput::class,
                MessageReceivedInput::class
            ),
            stateIndependentTransitions = null,
            initialState = when (connectionErrorStatus.isRetryable() && isConnectionAllowed) {
                true -> {
                    ConnectionFailedWithRetry(connectionErrorStatus)
                }

                else -> {
                    ConnectionFailedWithoutRetry(connectionErrorStatus)
                }
            },
            finalStates = setOf()
        )

    }

    override val transition = { _: StateMachineInput -> null }

    abstract class ConnectionFailedSubState : SubScreenStateMachineState() {
        abstract var connectionErrorStatus: ConnectionErrorStatus

        override val transition: (StateMachineInput) -> StateMachineState? = { input: StateMachineInput ->
            if (input is ConnectionChangedInput) {
                // Retry is chosen only when the input's error is retryable and both flags are
                // exactly true; a null flag counts as not allowed. The new sub-state carries this
                // sub-state's stored connectionErrorStatus, not the input's. A fresh instance is
                // built even when the outcome matches the current sub-state.
                when (
                    input.getConnectionErrorStatus()
                        .isRetryable() && (input.isConnectionToCarAllowed() == true && input.isCarReadyForRPA() == true)
                ) {
                    true -> {
                        ConnectionFailedWithRetry(connectionErrorStatus)
                    }

                    else -> {
                        ConnectionFailedWithoutRetry(connectionErrorStatus)
                    }
                }
            } else {
                // Message inputs and any other non-connection input keep the current sub-state.
                null
            }
        }

        override fun equals(other: Any?) =
            other is ConnectionFailedSubState && other::class == this::class &&
                    other.connectionErrorStatus == this.connectionErrorStatus

        override fun hashCode() = (super.hashCode() * 31) + connectionErrorStatus.hashCode()

        override fun toString() =
            "${this::class.simpleName}(connectionError: $connectionErrorStatus)"
    }

    class ConnectionFailedWithRetry(
        override var connectionErrorStatus: ConnectionErrorStatus
    ) : ConnectionFailedSubState()

    class ConnectionFailedWithoutRetry(
        override var connectionErrorStatus: ConnectionErrorStatus
    ) : ConnectionFailedSubState()

    override fun equals(other: Any?): Boolean =
        other is ConnectionFailedState && other.connectionErrorStatus == this.connectionErrorStatus

    override fun hashCode(): Int =
        (super.hashCode() * 31) + connectionErrorStatus.hashCode()

    override fun toString() =
        "${ConnectionFailedState::class.simpleName}(connectionError: $connectionErrorStatus)"
}

/**
 * Null and NoError count as retryable, so a missing status never blocks a retry on its own. The
 * when has no else branch, so a new ConnectionErrorStatus subtype must be placed in one of the
 * groups before this compiles.
 */
private fun ConnectionErrorStatus?.isRetryable() = when (this) {
    // Retryable
    is ConnectionErrorStatus.UnknownError,
    is ConnectionErrorStatus.BackgroundActivityError,
    is ConnectionErrorStatus.ConnectionEstablishmentError,
    is ConnectionErrorStatus.ConnectionLostError,
    is ConnectionErrorStatus.NoError,
    null -> {
        true
    }

    // Non-retryable
    is ConnectionErrorStatus.PlayProtectionError,
    is ConnectionErrorStatus.UnsupportedRpaVersionError,
    is ConnectionErrorStatus.AntennaVersionOutdated,
    is ConnectionErrorStatus.AppVersionOutdated -> {
        false
    }
}
