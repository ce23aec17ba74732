/*
 * Base for per-screen view-model controllers. States come in through update, which routes each one
 * by type to a platform handler or the common handler. User actions go out through
 * triggerUserAction, which checks them against the screen's supported set and then dispatches them
 * to a delegate. The delegate is installed with setDelegate; until then, or after it is set to
 * null, actions are only logged as blocked. Subclasses supply the screen, the supported states and
 * actions, and the three platform handlers, while the hooks for state values and triggered actions
 * do nothing by default.
 */
package technology.cariad.cat.remoteparkassistcoremeb.rpa.viewmodel

import technology.cariad.cat.remoteparkassistcoremeb.core.common.data.RemoteParkAssistDependencies
import technology.cariad.cat.remoteparkassistcoremeb.core.common.data.StateValues
import technology.cariad.cat.remoteparkassistcoremeb.core.common.signal.Screen
import technology.cariad.cat.remoteparkassistcoremeb.core.common.signal.UserAction
import technology.cariad.cat.remoteparkassistcoremeb.core.common.signal.UserActionEvent
import technology.cariad.cat.remoteparkassistcoremeb.core.statemachine.state.StateMachineNotRunningState
import technology.cariad.cat.remoteparkassistcoremeb.core.statemachine.state.StateMachineState
import technology.cariad.cat.remoteparkassistcoremeb.core.statemachine.state.SubScreenStateMachineState
import technology.cariad.cat.remoteparkassistcoremeb.rpa.controller.RPAController
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.meb.screen.MEBSubScreenState
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.mlb.screen.MLBSubScreenState
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.ppe.screen.PPESubScreenState
import kotlin.reflect.KClass

abstract class ViewModelController(
	val dependencies: RemoteParkAssistDependencies
) : RPAController {

	/**
	 * simpleName is null for anonymous classes; in that case the fallback string appears in log
	 * lines.
	 */
	open val classSimpleName: String = this::class.simpleName ?: "ViewModelController"

	abstract override val representingScreen: Screen

	internal abstract val supportedScreenStates: Set<KClass<out StateMachineState>>

	internal abstract val supportedUserActions: Set<UserActionEvent>

	/**
	 * STOP_AND_CLOSE_SCREEN is always added, so closeScreen passes the check on every screen even
	 * when a subclass leaves it out.
	 */
	internal fun getAllSupportedUserActions(): Set<UserActionEvent> = supportedUserActions.plus(
		UserAction.STOP_AND_CLOSE_SCREEN
	)

	/**
	 * Default delegate: logs the action and drops it.
	 */
	private val onUserActionBlocked: (UserActionEvent) -> Unit = { event ->
		dependencies.logger.warn("User action $event was blocked.")
	}

	private var onUserAction: (UserActionEvent) -> Unit = onUserActionBlocked

	override fun closeScreen() {
		triggerUserAction(UserAction.STOP_AND_CLOSE_SCREEN)
	}

	override fun onAppear() {
		dependencies.logger.info("$classSimpleName appearing")
	}

	override fun onDisappear() {
		dependencies.logger.info("$classSimpleName disappearing")
	}

	internal open fun didTriggerUserAction(userAction: UserActionEvent) = dependencies.run {
	}

	internal open fun onStateValuesChange(values: StateValues) {
	}

	/**
	 * Passing null restores the blocking default instead of leaving no delegate.
	 */
	internal fun setDelegate(onUserAction: ((UserActionEvent) -> Unit)?) {
		this.onUserAction = onUserAction ?: onUserActionBlocked
	}

	internal abstract fun toRPAViewModel(): RPAViewModelController

	/**
	 * An accepted action runs inside a dispatched block: debug log, then the didTriggerUserAction
	 * hook, then the delegate. The delegate is read when the block runs, not when the action was
	 * triggered.
	 */
	internal fun triggerUserAction(userAction: UserActionEvent) {
		when {
			getAllSupportedUserActions().contains(userAction) ||
				// Also looks up the action's class object in the supported set
				(getAllSupportedUserActions() as Iterable<Any>).contains(userAction::class) ->
				dependencies.dispatcher.dispatchToRPAThread {
					dependencies.logger.debug("${classSimpleName}.triggerUserAction($userAction)")
					didTriggerUserAction(userAction)

					onUserAction.invoke(userAction)
				}

			else -> dependencies.logger.warn("Unsupported user action: $userAction during: ${this::class.simpleName}")
		}
	}

	/**
	 * Not-running states are ignored without a log. The checks run in order, so a state that
	 * matches several types goes to the first matching handler, and the platform handlers take
	 * precedence over updateCommon.
	 */
	internal fun update(newState: StateMachineState) {
		if (newState is StateMachineNotRunningState) {
			return
		}

		if (newState is MEBSubScreenState) {
			updateMEB(newState)
			return
		}

		if (newState is MLBSubScreenState) {
			updateMLB(newState)
			return
		}

		if (newState is PPESubScreenState) {
			updatePPE(newState)
			return
		}

		if (newState is SubScreenStateMachineState) {
			updateCommon(newState)
			return
		}

		// Reached only by states that match none of the types above.
		dependencies.logger.warn("update($newState) cannot be processed. Unknown.")
	}

	/**
	 * Subclasses that receive common sub-screen states must override this; otherwise every such
	 * state only produces a warning.
	 */
	internal open fun updateCommon(newState: SubScreenStateMachineState) {
		dependencies.logger.warn("updateCommon($newState) was called in in $classSimpleName. But not implemented!")
	}

	internal abstract fun updateMEB(newState: MEBSubScreenState)

	internal abstract fun updateMLB(newState: MLBSubScreenState)

	internal abstract fun updatePPE(newState: PPESubScreenState)
}
