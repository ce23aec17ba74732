/*
 * Binds one screen state to one view model controller and filters the user actions that come back
 * from it. start checks the screen state's class against the controller's supported set, stores
 * the caller's listener and attaches the screen. attachScreen installs userActionForwarder as the
 * controller's delegate, so every action passes through handleUserAction before it can reach the
 * listener. stop detaches both ends.
 */
package technology.cariad.cat.remoteparkassistcoremeb.rpa.navigation

import technology.cariad.cat.remoteparkassistcoremeb.core.common.data.RemoteParkAssistDependencies
import technology.cariad.cat.remoteparkassistcoremeb.core.common.signal.UserActionEvent
import technology.cariad.cat.remoteparkassistcoremeb.core.statemachine.StateMachine
import technology.cariad.cat.remoteparkassistcoremeb.core.statemachine.state.StateMachineState
import technology.cariad.cat.remoteparkassistcoremeb.rpa.viewmodel.ViewModelController

/**
 * Wraps one ViewModelController plus a delegate. The wrapper knows the state and when to set the delegate.
 * it can prevent user-input if the underlying coordinator doesn't support it.
 */
class CoordinatorController(
    val viewModelController: ViewModelController,
    private val dependencies: RemoteParkAssistDependencies,
) {
    private var userActionListener: ((event: UserActionEvent) -> Unit)? = null
    /**
     * Screen state last attached. It is null after stop or clearCurrentScreenState, so the next
     * start always reattaches.
     */
    private var currentScreenState: StateMachineState? = null

    fun attachScreen(screenState: StateMachineState) {
        currentScreenState = screenState
        viewModelController.setDelegate(userActionForwarder)
        // Pushes the state machine's current state at once, so the view model starts from that
        // state instead of waiting for the next change.
        stateMachine()?.run {
            viewModelController.update(this.currentState)
        }
    }

    private fun stateMachine(): StateMachine? = currentScreenState?.stateMachine

    /**
     * Held as one function value, so every attach installs the same delegate instance.
     */
    private val userActionForwarder: (userAction: UserActionEvent) -> Unit = {
        handleUserAction(it)
    }

    // Only actions supported by the view model controller, by instance or by class, are forwarded.
    private fun handleUserAction(userAction: UserActionEvent) {
        if (!viewModelController.getAllSupportedUserActions().contains(userAction)
            && !(viewModelController.getAllSupportedUserActions() as Iterable<Any>).contains(userAction::class)
        ) {
            dependencies.logger.warn("Blocking user action $userAction as it is not supported for ${viewModelController::class.simpleName}.")
        } else {
            // The action is dropped silently when no listener is set, for example after stop.
            userActionListener?.let { it(userAction) }
        }
    }

    fun start(screenState: StateMachineState, onUserAction: (UserActionEvent) -> Unit) {
        // For an unsupported screen state class, nothing changes: the previous listener and screen
        // stay in place.
        if (!viewModelController.supportedScreenStates.contains(screenState::class)) {
            dependencies.logger.warn("Cannot start with ${screenState::class.simpleName} as it's not supported.")
            return
        }
        // The listener is replaced even when the same screen is already attached.
        userActionListener = onUserAction
        // Don't recreate the screen if it's already on display.
        if (screenState != currentScreenState) {
            clearCurrentScreenState()
            attachScreen(screenState)
        }
    }

    fun stop() {
        userActionListener = null
        // Once the delegate is detached, actions from the view model no longer reach
        // handleUserAction.
        viewModelController.setDelegate(null)
        clearCurrentScreenState()
    }

    fun clearCurrentScreenState() {
        currentScreenState = null
    }

}
