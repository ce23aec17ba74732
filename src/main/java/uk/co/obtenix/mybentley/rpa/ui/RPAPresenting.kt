/*
 * Decides whether a vehicle's RPA screen can open at once or must go through a setup flow, and
 * manages when the RPA fragment is pushed and later popped. The default methods launch on the
 * implementer's own coroutine scope and present through its dialog and fragment members. Both the
 * push and the pop taken on finish hold the same `app.mutex` and wait for the presenter to go
 * idle, so they run one after another.
 */
package uk.co.obtenix.mybentley.rpa.ui

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import technology.cariad.cat.logger.L
import uk.co.obtenix.mybentley.alertdialog.DialogPresenting
import uk.co.obtenix.mybentley.bluetooth.BluetoothServiceConnectionStateViewModel
import uk.co.obtenix.mybentley.common.preferences.Preferences
import uk.co.obtenix.mybentley.fragment.FragmentPresenting
import uk.co.obtenix.mybentley.rpa.RPABluetoothApp
import uk.co.obtenix.mybentley.rpa.ui.fragment.RPAFragment
import uk.co.obtenix.mybentley.rpa.ui.fragment.RPASetupFlowFragment
import uk.co.obtenix.mybentley.rpa.ui.viewmodel.RPAViewModel

interface RPAPresenting : DialogPresenting, FragmentPresenting, CoroutineScope {

    fun enterRPAIfPossible(viewModel: RPAViewModel) {
        viewModel.resetState()
        // Launched without waiting, so the check below reads the connection state as it is now.
        launch { viewModel.awaitConnectionState() }

        val model = viewModel.connectionStateViewModel
        val state = model.connectionState.value
        // Direct entry needs all three: the model can connect, the first-start preference is
        // false, and the state is `Available` with an app. Any other case shows the setup flow
        // modally.
        if (model.canConnect && !Preferences.rpaIsFirstStarted.value && state is BluetoothServiceConnectionStateViewModel.ConnectionState.Available<*>) {
            val app = state.app as RPABluetoothApp
            pushRPAFragmentPlugin(viewModel, app)
        } else {
            presentFragmentModally(RPASetupFlowFragment.newInstance(viewModel, model))
        }
    }

    /**
     * `userTriggered` only decides whether the push is added to the back stack.
     */
    fun pushRPAFragmentPlugin(viewModel: RPAViewModel, app: RPABluetoothApp, userTriggered: Boolean = true) = launch(Dispatchers.Main.immediate) {
        L.logDebug { "pushRPAFragmentPlugin(): vin = ${viewModel.vin}, status = ${viewModel.rpaState.value}" }
        // The lambda runs when RPA finishes. A null result from `startRpa` ends the coroutine
        // before anything is pushed.
        val startRPA = viewModel.startRPA {
            L.logInfo { "pushRPAFragmentPlugin(): onFinish() vin = ${viewModel.vin}" }
            // - Execute this code on the main thread even if we are called from a non-UI thread
            withContext(Dispatchers.Main.immediate) {
                // - ensure we run this code atomic and sequential
                app.mutex.withLock {
                    // - Wait until the presenter is idle before removing the RPAFragment
                    awaitIdle()
                    if (isFragmentShowing(RPAFragment::class.java)) {
                        popBackStack()
                    }
                }
            }
        } ?: return@launch

        // - Wait until the presenter is idle before displaying the RPAFragment
        app.mutex.withLock {
            awaitIdle()
            // Guards against pushing a second RPA fragment when this is called twice.
            if (!isFragmentShowing(RPAFragment::class.java)) {
                viewModel.activate()
                pushFragment(RPAFragment.create(viewModel, startRPA), animated = true, userTriggered = userTriggered)
            } else {
                L.logWarn { "pushRPAFragmentPlugin(): RPA Fragment is already displayed " }
            }
        }
    }
}
