/*
 * Connects the state machine, the host app and the per-screen coordinators. Car status, connection
 * and safety instruction reports go straight to the state machine as inputs. Touch and lifecycle
 * events are posted through the dispatcher and folded into the shared AppStatus, and user actions
 * are sent back to the machine as MessageSentInput. stateCallback carries the machine's output: a
 * screen state builds a new CoordinatorController through the factory and notifies the
 * NavigationDelegate; other states and values update the current view model; StoppedState tears
 * everything down. Touch and lifecycle events have no effect until start has run, because
 * appStatus stays null until then.
 */
package technology.cariad.cat.remoteparkassistcoremeb.rpa.navigation

import technology.cariad.cat.remoteparkassistcoremeb.core.common.connection.ConnectionData
import technology.cariad.cat.remoteparkassistcoremeb.core.common.data.RemoteParkAssistDependencies
import technology.cariad.cat.remoteparkassistcoremeb.core.common.data.StateValues
import technology.cariad.cat.remoteparkassistcoremeb.core.common.lifecycle.Lifecycle
import technology.cariad.cat.remoteparkassistcoremeb.core.common.service.communication.ServiceCommunicationDelegate
import technology.cariad.cat.remoteparkassistcoremeb.core.common.signal.SideEffect
import technology.cariad.cat.remoteparkassistcoremeb.core.common.signal.UserAction
import technology.cariad.cat.remoteparkassistcoremeb.core.common.signal.UserActionEvent
import technology.cariad.cat.remoteparkassistcoremeb.core.common.status.AppStatus
import technology.cariad.cat.remoteparkassistcoremeb.core.common.status.AppStatusDelegate
import technology.cariad.cat.remoteparkassistcoremeb.core.common.status.SafetyInstructionStatus
import technology.cariad.cat.remoteparkassistcoremeb.core.common.touchcell.Point
import technology.cariad.cat.remoteparkassistcoremeb.core.common.touchcell.TouchCell
import technology.cariad.cat.remoteparkassistcoremeb.core.common.touchcell.TouchCellFuSiGrid
import technology.cariad.cat.remoteparkassistcoremeb.core.common.touchcell.findTouchCell
import technology.cariad.cat.remoteparkassistcoremeb.core.statemachine.StateMachine
import technology.cariad.cat.remoteparkassistcoremeb.core.statemachine.state.ConnectionChangedInput
import technology.cariad.cat.remoteparkassistcoremeb.core.statemachine.state.MessageReceivedInput
import technology.cariad.cat.remoteparkassistcoremeb.core.statemachine.state.MessageSentInput
import technology.cariad.cat.remoteparkassistcoremeb.core.statemachine.state.SafetyInstructionInput
import technology.cariad.cat.remoteparkassistcoremeb.core.statemachine.state.ScreenStateMachineState
import technology.cariad.cat.remoteparkassistcoremeb.core.statemachine.state.StateChangeInformation
import technology.cariad.cat.remoteparkassistcoremeb.core.statemachine.state.StoppedState
import technology.cariad.cat.remoteparkassistcoremeb.rpa.factory.RPACoordinatorFactory

/**
 * This is a state machine wrapper that has all things that wrap the state machine behaviour
 * depending on whether they are in the Grid or in the Screen that the user sees them in.
 */
open class NavigationController(
    private val dependencies: RemoteParkAssistDependencies,
    private val stateMachine: StateMachine,
    private val coordinatorFactory: RPACoordinatorFactory,
) : ServiceCommunicationDelegate, TouchPositionListening, LifecycleListening {

    /**
     * Kept separately, so it can be set before start and reapplied whenever setCurrentAppStatus
     * installs a new AppStatus.
     */
    private var appStatusDelegate: AppStatusDelegate? = null

    /**
     * Shared status for the session, created in start and cleared in stop. While it is null,
     * touch, lifecycle and user-action events are ignored.
     */
    private var appStatus: AppStatus? = null
    /**
     * Controller for the screen on display. It is replaced in showScreen and cleared in stop.
     */
    var coordinatorController: CoordinatorController? = null
        private set
    private var navigationDelegate: NavigationDelegate? = null
    /**
     * Invoked at most once per start, because stop nulls it before calling it.
     */
    private var finishCallback: (() -> Unit)? = null
    /**
     * Cache of the last grid. It is rebuilt only when the display size changes.
     */
    private var touchCellGrid: TouchCellFuSiGrid? = null
    /**
     * True from the first multi-touch event until the touch ends. It limits the detection log to
     * one line and makes INTERNAL_MULTI_TOUCH_ENDED go out once.
     */
    private var multiTouchActive = false

    private val stateCallback = object : StateMachine.StateCallback {
        override fun onStateValuesChange(values: StateValues) {
            coordinatorController?.viewModelController?.onStateValuesChange(values)
        }

        override fun onStateChange(stateChangeInformation: StateChangeInformation) {
            // StoppedState tears down through stop, a screen state swaps the coordinator, and any
            // other state is passed to the current view model as an update.
            when (val newState = stateChangeInformation.newState) {
                is StoppedState -> stop()

                is ScreenStateMachineState -> applyScreenState(newState)

                else -> {
                    coordinatorController?.viewModelController?.update(newState)
                }
            }
        }

        override fun onSideEffect(sideEffect: Any) {
            // Only SideEffect instances reach the app status; anything else is logged and dropped.
            if (sideEffect is SideEffect) {
                currentAppStatus()?.sideEffect = sideEffect
            } else {
                dependencies.logger.warn("Got unexpected side effect $sideEffect")
            }
        }

        override fun onSafetyInstructionChange(safetyInstructionStatus: SafetyInstructionStatus) {
            currentAppStatus()?.safetyInstructionStatus = safetyInstructionStatus
        }
    }

    private fun currentAppStatus(): AppStatus? = appStatus

    private fun applyScreenState(screenState: ScreenStateMachineState) {
        showScreen(screenState)
    }

    private fun forwardLifecycleToStatus(lifecycle: Lifecycle) {
        appStatus?.lifecycle = lifecycle
    }

    private fun forwardUserAction(action: UserActionEvent) {
        appStatus?.userAction = action
        // Feeds the updated status back to the state machine, so the machine reacts to the action.
        appStatus?.let { reactToMessageSent(it) }
    }

    private fun notifyNavigationDelegate(coordinator: CoordinatorController) {
        navigationDelegate?.navigateTo(coordinator.viewModelController.toRPAViewModel())
    }

    private fun handleTouchPosition(
        multiTouchCount: Short,
        touchEnded: Boolean,
        deviceDisplayWidthPx: Float,
        deviceDisplayHeightPx: Float,
        xPositionPx: Float,
        yPositionPx: Float
    ) {
        // Read once into a local, so the null check holds for the whole handler; nothing happens
        // before start or after stop.
        val currentAppStatus = appStatus
        if (currentAppStatus != null) {
            val isMultiTouchDetected = multiTouchCount > 1

            handleMultiTouch(isMultiTouchDetected, touchEnded, currentAppStatus)

            // A single finger that is still down maps to the grid cell containing (x, y) for the
            // current display size.
            currentAppStatus.touchCell = if (!touchEnded && !isMultiTouchDetected) {
                    touchCells(
                            deviceDisplayWidthPx = deviceDisplayWidthPx,
                            deviceDisplayHeightPx = deviceDisplayHeightPx
                        ).findTouchCell(
                        touchPointPx = Point(
                            x = xPositionPx,
                            y = yPositionPx
                        )
                    )
                } else {
                    // No touch cell once the touch has ended or several fingers are down.
                    TouchCell.EMPTY
                }
        }
    }

    override fun carStatusChanged(status: Any) {
        stateMachine.reactToInput(MessageReceivedInput(status))
    }

    override fun connectionStatusChanged(status: ConnectionData) {
        stateMachine.reactToInput(ConnectionChangedInput(status))
    }

    fun touchCells(deviceDisplayWidthPx: Float, deviceDisplayHeightPx: Float): List<TouchCell> {
        val grid = touchCellGrid
        // Float sizes must match exactly. For example, 1080×2400 twice reuses the cached cells,
        // while a rotation to 2400×1080 builds and caches a new grid.
        if (grid != null && grid.deviceDisplayWidthPx == deviceDisplayWidthPx && grid.deviceDisplayHeightPx == deviceDisplayHeightPx) {
            return grid.cells
        }
        val newGrid = TouchCellFuSiGrid(deviceDisplayWidthPx, deviceDisplayHeightPx)
        touchCellGrid = newGrid
        return newGrid.cells
    }

    private fun handleMultiTouch(isMultiTouchDetected: Boolean, isTouchEnded: Boolean, appStatus: AppStatus) {
        // Every multi-touch event re-sends INTERNAL_MULTI_TOUCH_DETECTED; only the log is limited
        // to the first one.
        if (isMultiTouchDetected) {
            if (!multiTouchActive) {
                multiTouchActive = true
                dependencies.logger.info("handleMultiTouchDetection(): MULTI_TOUCH_DETECTED!")
            }
            val action = UserAction.INTERNAL_MULTI_TOUCH_DETECTED
            appStatus.userAction = action
            reactToMessageSent(appStatus.copy(userAction = action))
        }

        // This check also runs in the same call as detection. For example, a two-finger event that
        // also ends sends DETECTED and then ENDED, and resets the flag.
        if (multiTouchActive && isTouchEnded) {
            multiTouchActive = false

            dependencies.logger.debug("handleMultiTouchDetection(): MULTI_TOUCH_ENDED.")
            val action = UserAction.INTERNAL_MULTI_TOUCH_ENDED
            appStatus.userAction = action
            reactToMessageSent(appStatus.copy(userAction = action))
        }
    }

    override fun lifecycleChanged(lifecycle: Lifecycle) {
        // Posted through the dispatcher like touch input, so the status is only changed from
        // dispatched work.
        dependencies.dispatcher.dispatchToRPAThread { forwardLifecycleToStatus(lifecycle) }
    }

    fun showScreen(screenState: ScreenStateMachineState) {
        // When the factory returns no coordinator, the current screen and coordinator stay as they
        // are.
        val attempt = coordinatorFactory.createCoordinator(screenState) ?: return
        // The old coordinator is stopped before the new one starts, so its view model stops
        // forwarding actions.
        coordinatorController?.stop()
        coordinatorController = attempt
        attempt.start(screenState) { userAction ->
            forwardUserAction(userAction)
        }
        appStatus?.screen = attempt.viewModelController.representingScreen
        // The delegate is told only after the new coordinator has started and the screen has been
        // recorded in the status.
        dependencies.dispatcher.dispatchToRPAThread { notifyNavigationDelegate(attempt) }
    }

    private fun reactToMessageSent(appStatus: AppStatus) {
        stateMachine.reactToInput(MessageSentInput(appStatus))
    }

    private fun setCurrentAppStatus(value: AppStatus?) {
        appStatus = value
        // Reapplies the stored delegate, so a status created in start reports to a delegate that
        // was set earlier.
        value?.delegate = appStatusDelegate
    }

    fun setAppStatusDelegate(value: AppStatusDelegate?) {
        appStatusDelegate = value
        appStatus?.delegate = value
    }

    override fun safetyInstructionChanged(status: AppStatus) {
        stateMachine.reactToInput(SafetyInstructionInput(status))
    }

    /**
     * Setup runs on the dispatcher. The delegate and finish callback are stored before the state
     * machine starts, so its first callbacks can reach them.
     */
    open fun start(navigationDelegate: NavigationDelegate, onFinish: () -> Unit) {
        dependencies.dispatcher.dispatchToRPAThread {
            this.navigationDelegate = navigationDelegate
            finishCallback = onFinish
            setCurrentAppStatus(AppStatus.createDefault())
            stateMachine.start(dependencies, stateCallback)
        }
    }

    override fun touchPositionChanged(
        xPositionPx: Float,
        yPositionPx: Float,
        deviceDisplayWidthPx: Float,
        deviceDisplayHeightPx: Float,
        multiTouchCount: Short,
        touchEnded: Boolean
    ) {
        dependencies.dispatcher.dispatchToRPAThread {
            handleTouchPosition(
                multiTouchCount,
                touchEnded,
                deviceDisplayWidthPx,
                deviceDisplayHeightPx,
                xPositionPx,
                yPositionPx
            )
        }
    }

    open fun stop() {
        dependencies.dispatcher.dispatchToRPAThread {
            stateMachine.stop()
            // The callback is cleared before it runs, so a later stop does not call it again.
            finishCallback?.let {
                finishCallback = null
                it()
            }
            navigationDelegate = null
            coordinatorController?.stop()
            coordinatorController = null
            setCurrentAppStatus(null)
        }
    }
}
