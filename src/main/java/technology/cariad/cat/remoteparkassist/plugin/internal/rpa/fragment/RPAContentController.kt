/*
 * Bridges an Android window and the RPA module: setUpWindowCallbacks wraps the window's callback
 * in an RPAWindowCallbackDecorator whose event delegate is this controller, and
 * tearDownWindowCallbacks puts the wrapped callback back. Touch events arriving through the
 * delegate overrides go, with the display size, to rpaViewModel, while focus changes are written
 * to windowHasFocus. updateRPALifecycle combines focus with the Android lifecycle state into an
 * RPA lifecycle value, and navigateTo replaces the screen view model published in
 * rpaScreenViewModel. Set-up must come before tear-down, because tear-down relies on the stored
 * windowCallback to find the callback to restore.
 */
package technology.cariad.cat.remoteparkassist.plugin.internal.rpa.fragment

import android.view.MotionEvent
import android.view.Window
import androidx.lifecycle.Lifecycle.State
import com.fullstory.FS
import kotlinx.coroutines.flow.MutableStateFlow
import technology.cariad.cat.remoteparkassist.plugin.internal.rpa.util.RPAWindowCallbackDecorator
import technology.cariad.cat.remoteparkassist.plugin.internal.util.logDebug
import technology.cariad.cat.remoteparkassist.plugin.internal.util.logError
import technology.cariad.cat.remoteparkassist.plugin.internal.util.logVerbose
import technology.cariad.cat.remoteparkassist.plugin.internal.viewmodel.CloseableRPAScreenViewModel
import technology.cariad.cat.remoteparkassist.plugin.internal.viewmodel.createScreenViewModel
import technology.cariad.cat.remoteparkassist.plugin.viewmodel.RPAScreenViewModel
import technology.cariad.cat.remoteparkassistcoremeb.core.common.lifecycle.Lifecycle as RPALifecycle
import technology.cariad.cat.remoteparkassistcoremeb.rpa.navigation.NavigationDelegate
import technology.cariad.cat.remoteparkassistcoremeb.rpa.viewmodel.RPAViewModelController

internal interface RPAContentController : NavigationDelegate,
    RPAWindowCallbackDecorator.RPAWindowEventDelegate {

    val rpaViewModel: RPAViewModel
    /**
     * Holds the screen view model being shown; it is null until navigateTo publishes the first
     * one, and it is replaced only when the navigation target changes.
     */
    val rpaScreenViewModel: MutableStateFlow<RPAScreenViewModel?>

    /**
     * Forwards a touch event to the RPA module together with the device display size.
     * The event is dropped if either display dimension is unknown.
     */
    override fun dispatchTouchEvent(event: MotionEvent) {
        // Both dimensions must be non-null. Width is checked first, so when both are missing only
        // the width message is logged and nothing is forwarded.
        deviceDisplayWidthInPx?.let { deviceDisplayWidthInPx ->
            deviceDisplayHeightInPx?.let {
                forwardTouchEvent(
                    event = event,
                    deviceDisplayWidthInPx = deviceDisplayWidthInPx,
                    deviceDisplayHeightInPx = it
                )
            } ?: run {
                logError { dispatchTouchEventHeightMissingMessage() }
            }
        } ?: run {
            logError { dispatchTouchEventWidthMissingMessage() }
        }
    }

    /**
     * These supply the sizes that dispatchTouchEvent needs; if either returns null, every touch
     * event is dropped.
     */
    val deviceDisplayWidthInPx: Float?
    val deviceDisplayHeightInPx: Float?

    /**
     * The decorator installed on the window by [setUpWindowCallbacks], or null if none is installed.
     */
    var windowCallback: RPAWindowCallbackDecorator?

    // Whether the hosting window currently has focus
    val windowHasFocus: MutableStateFlow<Boolean>
    /**
     * Only records focus and does not call updateRPALifecycle itself, so the RPA module sees the
     * change only through whoever reads windowHasFocus.
     */
    override fun windowFocusChanged(hasFocus: Boolean) {
        logDebug { windowFocusChangedMessage(hasFocus) }
        windowHasFocus.value = hasFocus
    }

    /**
     * Sets up a window callback on a given [window].
     *
     * Calling this method will fetch the window callback via [FS].
     * The original callback is restored by calling [tearDownWindowCallbacks].
     *
     * This method will initialize the [windowCallback] wrapper.
     *
     * @param window The [Window] to which to potentially tap into.
     *
     */
    fun setUpWindowCallbacks(window: Window) {
        val concreteWindowCallback: Window.Callback = FS.getWindowCallback(window)
        val newWindowCallback = RPAWindowCallbackDecorator(concreteWindowCallback)
        newWindowCallback.windowEventDelegate = this
        // The decorator is stored before it is installed on the window, so windowCallback already
        // refers to it by the time the window can use it.
        windowCallback = newWindowCallback
        FS.setWindowCallback(window, newWindowCallback)
        // Logged after installation, so the message shows the new decorator as windowCallback.
        newWindowCallback.logVerbose {
            setUpWindowCallbacksMessage(
                window = window,
                controller = this
            )
        }
    }

    fun tearDownWindowCallbacks(window: Window) {
        // Logged before restoring, so the message still shows the decorator that is being removed.
        logVerbose {
            tearDownWindowCallbacksMessage(
                window = window,
                controller = this
            )
        }

        // If no decorator is stored, for example because set-up never ran or tear-down already
        // ran, the window's callback is left as it is.
        windowCallback?.concreteWindowCallback?.let { concreteWindowCallback ->
            FS.setWindowCallback(window, concreteWindowCallback)
        }

        // Cleared in every case, so a repeated tear-down does nothing beyond logging.
        windowCallback = null
    }

    fun updateRPALifecycle(windowHasFocus: Boolean, appLifecycle: State) {
        // Example: RESUMED with windowHasFocus false gives NOT_ACTIVE, while CREATED gives
        // IN_BACKGROUND whatever the focus. The when covers every State value, so it needs no else
        // branch.
        val rpaLifecycle = when (appLifecycle) {

            State.INITIALIZED, State.CREATED -> RPALifecycle.IN_BACKGROUND

            State.STARTED, State.RESUMED -> {
                if (windowHasFocus) {
                    RPALifecycle.IN_FOREGROUND
                } else {
                    RPALifecycle.NOT_ACTIVE
                }
            }

            State.DESTROYED -> RPALifecycle.TERMINATED
        }

        logVerbose {
            updateRPALifecycleMessage(
                windowHasFocus = windowHasFocus,
                appLifecycle = appLifecycle,
                rpaLifecycle = rpaLifecycle
            )
        }

        rpaViewModel.onLifecycleChanged(lifecycle = rpaLifecycle)
    }

    /**
     * Passes the raw touch position, the display size, the pointer count and whether
     * the gesture ended to [rpaViewModel].
     * @param event [MotionEvent] the touch event to forward
     * @param deviceDisplayWidthInPx [Float] display width
     * @param deviceDisplayHeightInPx [Float] display height
     */
    fun forwardTouchEvent(
        event: MotionEvent,
        deviceDisplayWidthInPx: Float,
        deviceDisplayHeightInPx: Float
    ) {
        val touchRawX = event.rawX
        val touchRawY = event.rawY
        val pointerCount = event.pointerCount.toShort()
        // ACTION_CANCEL counts the same as ACTION_UP, so an aborted gesture is also reported as
        // ended; every other action, including ACTION_MOVE, reports false.
        val actionUp = event.action == MotionEvent.ACTION_UP || event.action == MotionEvent.ACTION_CANCEL

        rpaViewModel.onTouchPositionChanged(
            touchRawX,
            touchRawY,
            deviceDisplayWidthInPx,
            deviceDisplayHeightInPx,
            pointerCount,
            actionUp
        )
    }

    /**
     * Forwards the client's navigation request to the remote parking assist module.
     *
     * @param viewModelController The instance describing the navigation request.
     */
    override fun navigateTo(viewModelController: RPAViewModelController) {
        logDebug {
            navigateToMessage(
                viewModelController = viewModelController
            )
        }

        val currentScreenViewModel = rpaScreenViewModel.value

        val currentScreenViewModelCloseable = currentScreenViewModel as? CloseableRPAScreenViewModel

        // The match compares viewModelController.hashCode() with the value stored on the current
        // screen model. A null or non-closeable current model never matches, so in that case
        // navigation always goes ahead.
        if (currentScreenViewModelCloseable?.viewModelControllerHashCode == viewModelController.hashCode()) {
            // Bail out, if we're already showing that ViewModel & screen
            return
        }

        // Close the previous screen's view model
        currentScreenViewModelCloseable?.close()

        // Create Screen Model
        val screenViewModel = viewModelController.createScreenViewModel(
            latestRPAScreenViewModel = currentScreenViewModel,
        )

        // Assigned last, so collectors never see the new model before the old one has been closed.
        this.rpaScreenViewModel.value = screenViewModel
    }


    /**
     * Each builder reads controller state when it runs, so windowCallback in the set-up and
     * tear-down messages reflects where the log call sits relative to the windowCallback assignment.
     */
    companion object {

        private fun setUpWindowCallbacksMessage(window: Window, controller: RPAContentController) =
            "setUpWindowCallbacks() window = $window, windowCallback = ${controller.windowCallback}"

        private fun tearDownWindowCallbacksMessage(
            window: Window,
            controller: RPAContentController
        ) =
            "tearDownWindowCallbacks() window = $window, windowCallback = ${controller.windowCallback}"

        private fun updateRPALifecycleMessage(
            windowHasFocus: Boolean,
            appLifecycle: State,
            rpaLifecycle: RPALifecycle
        ) =
            "updateRPALifecycle(): windowHasFocus = $windowHasFocus, appLifecycle = $appLifecycle => $rpaLifecycle"

        private fun dispatchTouchEventHeightMissingMessage() = "dispatchTouchEvent() blocked. deviceDisplayHeightInPx is null!"

        private fun dispatchTouchEventWidthMissingMessage() = "dispatchTouchEvent() blocked. deviceDisplayWidthInPx is null!"

        private fun navigateToMessage(viewModelController: RPAViewModelController) = "navigateTo(): viewModelController = ${viewModelController.representingScreen}"

        private fun windowFocusChangedMessage(hasFocus: Boolean) =
            "windowFocusChanged(): hasFocus = $hasFocus"
    }
}
