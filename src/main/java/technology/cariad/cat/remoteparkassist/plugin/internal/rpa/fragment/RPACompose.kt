/*
 * Hosts the remote park assist screen in Jetpack Compose and connects Compose state to the
 * RPAContentController contract. Content collects whether any RPA is running, then installs
 * effects that hold the current Context, attach window callbacks, report display metrics and view
 * size, and forward lifecycle and focus changes to updateRPALifecycle. It then renders RPAContent
 * with the latest value of rpaScreenViewModel. The rpaScreenViewModel and windowHasFocus flows are
 * state shared with the interface's default methods, which the overrides here only delegate to.
 * Leaving the composition stops RPA for the vin if it was ever running.
 */
package technology.cariad.cat.remoteparkassist.plugin.internal.rpa.fragment

import android.content.Context
import android.util.Size
import android.view.View

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow

import technology.cariad.cat.remoteparkassist.plugin.internal.rpa.util.RPAWindowCallbackDecorator
import technology.cariad.cat.remoteparkassist.plugin.internal.util.findActivity
import technology.cariad.cat.remoteparkassist.plugin.internal.util.findWindow
import technology.cariad.cat.remoteparkassist.plugin.internal.util.logDebug
import technology.cariad.cat.remoteparkassist.plugin.internal.util.logError
import technology.cariad.cat.remoteparkassist.plugin.internal.util.logInfo
import technology.cariad.cat.remoteparkassist.plugin.util.DeviceDisplaySize
import technology.cariad.cat.remoteparkassist.plugin.util.getDisplayHeight
import technology.cariad.cat.remoteparkassist.plugin.util.getDisplayWidth
import technology.cariad.cat.remoteparkassist.plugin.viewmodel.RPAScreenViewModel
import technology.cariad.cat.remoteparkassistcoremeb.rpa.viewmodel.RPAViewModelController

internal class RPACompose(
    private val vin : String,
    override val rpaViewModel: RPAViewModel
) : RPAContentController {

    /**
     * Set and cleared only by SetupContext's effect; the display size getters read it.
     */
    private var context: Context? = null

    /**
     * Caches for the display size getters, null until the first read that finds a non-null
     * context; they are never reset afterwards.
     */
    private var _deviceDisplayHeightInPx: Float? = null
    private var _deviceDisplayWidthInPx: Float? = null

    override val deviceDisplayHeightInPx: Float?
        get() {
            // While context is null the cache stays null, so a later read retries instead of
            // keeping a missing value.
            if (_deviceDisplayHeightInPx == null) {
                _deviceDisplayHeightInPx = context?.getDisplayHeight()?.toFloat()
            }
            return _deviceDisplayHeightInPx
        }

    override val deviceDisplayWidthInPx: Float?
        get() {
            if (_deviceDisplayWidthInPx == null) {
                _deviceDisplayWidthInPx = context?.getDisplayWidth()?.toFloat()
            }
            return _deviceDisplayWidthInPx
        }

    override var windowCallback: RPAWindowCallbackDecorator? = null

    override val rpaScreenViewModel = MutableStateFlow<RPAScreenViewModel?>(null)

    /**
     * Starts as true; SetupLifecycleAndWindowObserving collects it and passes its value to
     * updateRPALifecycle.
     */
    override val windowHasFocus = MutableStateFlow(true)

    override fun navigateTo(viewModelController: RPAViewModelController) {
        super.navigateTo(viewModelController)
    }

    override fun windowFocusChanged(hasFocus: Boolean) {
        super.windowFocusChanged(hasFocus)
    }

    override fun updateRPALifecycle(windowHasFocus: Boolean, lifecycleState: Lifecycle.State) {
        super.updateRPALifecycle(windowHasFocus, lifecycleState)
    }

    @Composable
    fun Content(onRPAFinish: () -> Unit) {

        // Collected with the lifecycle, so the teardown logic below only sees changes while the
        // owner is at least STARTED.
        val isAnyRPARunning by rpaViewModel.isAnyRPARunning.collectAsStateWithLifecycle()

        // These effects are tied to this composable, so RPA can be stopped (based on isAnyRPARunning)
        // when leaving the composable.
        SetupRPATearDown(isAnyRPARunning = isAnyRPARunning, onFinish = onRPAFinish)

        val context = LocalContext.current
        // Effects run in composition order, so context is already set when the window and display
        // effects run.
        SetupContext(context = context)
        SetupWindow(context = context)
        SetupDisplaySize(context = context)
        SetupLifecycleAndWindowObserving()

        rpaScreenViewModel.collectAsStateWithLifecycle().value.let {
            RPAContent(rpaViewModel = rpaViewModel, rpaScreenViewModel = it)
        }
    }

    @Composable
    private fun SetupRPATearDown(isAnyRPARunning: Boolean, onFinish: () -> Unit) {

        // Remembered so the flag survives recompositions; it tells "not started yet" apart from
        // "finished".
        val wasRPAEverRunning = remember { mutableStateOf(false) }

        // Restarts on every change, for example false (initial) does nothing, true sets the flag,
        // then false waits 150 ms and calls onFinish; if the value turns true again within those
        // 150 ms the effect is cancelled and onFinish is not called.
        LaunchedEffect(isAnyRPARunning) {
            logInfo { "SetupRPATearDown(): isAnyRPARunning = $isAnyRPARunning" }
            when {
                isAnyRPARunning -> wasRPAEverRunning.value = true
                !isAnyRPARunning && wasRPAEverRunning.value -> {
                    // Short delay before reporting that RPA has finished
                    delay(150L)
                    onFinish.invoke()
                }
            }
        }

        // Keyed by Unit, so onDispose runs only when this composable leaves the composition.
        DisposableEffect(Unit) {
            onDispose {
                logDebug { "SetupRPATearDown(): onDispose()" }
                if (wasRPAEverRunning.value) {
                    logDebug { "SetupRPATearDown(): onDispose() - stop RPA immediately for vin = $vin" }
                    rpaViewModel.stopRPAImmediately(vin = vin)
                }
            }
        }
    }

    @Composable
    private fun SetupContext(context: Context) {
        // When the context changes, the old effect's onDispose clears the field before the new
        // effect sets it.
        DisposableEffect(context) {
            this@RPACompose.context = context
            onDispose { this@RPACompose.context = null }
        }
    }

    @Composable
    private fun SetupDisplaySize(context: Context) {

        // findActivity runs once per context, not on every recomposition.
        val activity = remember(context) {
            mutableStateOf(context.findActivity())
        }
        // Stays null until the first layout callback reports a size.
        val viewSize = remember { mutableStateOf<Size?>(null) }

        val view = LocalView.current

        // Keyed by Unit, so display metrics are sent once, even if the context later changes.
        LaunchedEffect(key1 = Unit) {
            val displayMetrics = context.resources.displayMetrics
            rpaViewModel.updateDisplayMetrics(metrics = displayMetrics)
        }

        DisposableEffect(view) {
            logDebug { "SetupDisplaySize(): DisposableEffect view = $view" }
            // Fires on every layout pass; because Size has value equality and mutableStateOf
            // compares structurally, an unchanged size does not restart the calculation effect.
            val layoutChangeListener = View.OnLayoutChangeListener { v, _, _, _, _, _, _, _, _ ->
                val newViewSize = Size(v.width, v.height)
                newViewSize.logDebug { "SetupDisplaySize(): OnLayoutChangeListener viewSize = $newViewSize" }
                viewSize.value = newViewSize
            }
            view.addOnLayoutChangeListener(layoutChangeListener)
            onDispose {
                logDebug { "SetupDisplaySize(): onDispose view = ${view.toString()}" }
                view.removeOnLayoutChangeListener(layoutChangeListener)
            }
        }

        // Reruns whenever the activity or the view size changes; if either is null, including the
        // first run before any layout, execution falls through to the error log.
        LaunchedEffect(key1 = activity.value, key2 = viewSize.value) {
            activity.value?.let { activityNotNull ->
                viewSize.value?.let { viewSizeNotNull ->
                    val deviceDisplaySize = DeviceDisplaySize.fromContext(context = activityNotNull)
                    rpaViewModel.updateDisplayCalculationInDp(
                        rpaViewSize = viewSizeNotNull,
                        deviceDisplaySize = deviceDisplaySize,
                        isInMultiWindowMode = activityNotNull.isInMultiWindowMode
                    )
                    // Returns early so the error log is skipped after a successful update.
                    return@LaunchedEffect
                }
            }
            logError { "SetupDisplaySize(): failed! Could not find an 'Activity'!" }
        }
    }

    /**
     * Forwards changes of the lifecycle state and of the window focus to [updateRPALifecycle].
     */
    @Composable
    private fun SetupLifecycleAndWindowObserving() {

        // With minActiveState CREATED, collection keeps going below STARTED, so moves down to
        // CREATED are still forwarded.
        val windowLifecycleState =
            LocalLifecycleOwner.current.lifecycle.currentStateFlow.collectAsStateWithLifecycle(
                minActiveState = Lifecycle.State.CREATED
            )

        val windowHasFocusState = windowHasFocus.collectAsStateWithLifecycle()

        // Both values are keys, so a change in either one calls updateRPALifecycle again with the
        // current pair.
        LaunchedEffect(
            key1 = windowLifecycleState.value,
            key2 = windowHasFocusState.value
        ) {
            updateRPALifecycle(
                windowHasFocus = windowHasFocusState.value,
                lifecycleState = windowLifecycleState.value
            )
        }
    }

    /**
     * Sets up the window callbacks for the window of [context] and tears them down with
     * [tearDownWindowCallbacks] on dispose. Stops RPA if no window can be found.
     */
    @Composable
    private fun SetupWindow(context: Context) {

        // findWindow runs once per context.
        val window = remember(context) {
            mutableStateOf(context.findWindow())
        }

        // Keyed by the window, so callbacks are set up again only when a different window is
        // found; a null window stops RPA at once.
        DisposableEffect(window.value) {
            val nonNullWindow = window.value
            if (nonNullWindow != null) {
                setUpWindowCallbacks(nonNullWindow)
            } else {
                logError { "SetupWindow(): failed to launch RPA properly! Window is missing!" }
                rpaViewModel.stopRPAImmediately(vin)
            }
            // Only a non-null window is torn down, which matches the branch that set its callbacks
            // up.
            onDispose { window.value?.let { tearDownWindowCallbacks(it) } }
        }
    }

}
