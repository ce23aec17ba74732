/*
 * Lets the user stop climatisation from a quickstop screen driven by RPCQuickstopViewModel. A
 * button click starts the request. The view model's loading flag either shows progress text or
 * hides the screen, its error value shows or dismisses a retry dialog, and its completion signal
 * pops all fragments. The remaining-time label is bound to the shared RPC state view model.
 * Instances must come from newInstance so that both view models are set before onCreateView runs.
 */
package uk.co.obtenix.mybentley.rpc.ui.quickstop

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import de.ixmevex.bindables.addLifecycleObserver
import de.ixmevex.viewbinders.bindText
import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.alertdialog.AlertDialogFragment
import uk.co.obtenix.mybentley.alertdialog.AlertDialogs
import uk.co.obtenix.mybentley.common.signal.fromCallback
import uk.co.obtenix.mybentley.common.ui.AppViewModelFragment
import uk.co.obtenix.mybentley.databinding.FragmentRpcQuickstopBinding
import uk.co.obtenix.mybentley.rpc.ui.quickstop.viewmodel.RPCQuickstopViewModel
import uk.co.obtenix.mybentley.rpc.ui.viewmodel.RPCViewModel

class RPCQuickStopFragment : AppViewModelFragment<RPCQuickstopViewModel>() {
    override var title: String? = null

    private lateinit var rpcViewModel: RPCViewModel

    /**
     * Wrapping closeScreen in a single signal object lets onDestroyView stop observing the same
     * instance that onViewCreated registered.
     */
    private val lifecycleSignal = fromCallback { closeScreen() }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = FragmentRpcQuickstopBinding.inflate(inflater, container, false)
        binding.button.setOnClickListener { onStopClick() }

        viewModel.loading.addLifecycleObserver(viewLifecycleOwner) {
            onLoadingChanged()
        }

        viewModel.error.addLifecycleObserver(viewLifecycleOwner) {
            onErrorChanged()
        }

        // Example: with timers available, 12 minutes shows "12 " followed by the unit string,
        // while 0 or fewer minutes shows "--". When timers are unavailable, the minutes are
        // ignored and "--" is shown.
        binding.detail.bindText(
            viewLifecycleOwner,
            rpcViewModel.stateViewModel.remainingMinutesBindable,
            rpcViewModel.stateViewModel.remainingTimeAvailable
        ) { _, minutes, timersAvailable ->
            if (!(timersAvailable as Boolean))
                return@bindText "--"

            val minutesI = if ((minutes as Int) <= 0) null else minutes
            if (minutesI != null)
                "$minutesI ${formatString(R.string.unit_minutes)}"
            else "--"
        }

        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Undoes the registration made in onViewCreated, so a completion after the view is gone no
        // longer closes the screen.
        viewModel.completionSignal.unsubscribe(lifecycleSignal)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel.completionSignal.subscribe(lifecycleSignal)
    }

    private fun closeScreen() {
        clearBackStack()
    }

    private fun onStopClick() {
        viewModel.startRequest()
    }

    private fun onLoadingChanged() {
        val bindableValue = viewModel.loading.value

        // True while a stop request is running, as set by startRequest; false hides the screen.
        if (bindableValue) {
            setProgressText(formatString(R.string.rpc_quickstop_progress))
        } else {
            hide(true)
        }
    }

    private fun onErrorChanged() {
        val sdkError = viewModel.error.value

        // A null error means it was cleared, so any dialog still showing is dismissed.
        if (sdkError != null) {
            val dialog = AlertDialogs.createDialogFromResources(
                titleStringResource = R.string.rpc_quickstop_error_title,
                error = sdkError,
                dismissListener = { onDialogDismissed(it) },
                positiveClickListener = { onRetryClick() }
            )
            showDialog(dialog)
        } else {
            dismissDialog()
        }
    }

    private fun onRetryClick() {
        viewModel.clearError()
        viewModel.startRequest()
    }

    /**
     * The dismiss action is not inspected: every dismissal clears the error and hides the screen.
     */
    private fun onDialogDismissed(action: AlertDialogFragment.DismissAction) {
        viewModel.clearError()
        hide(true)
    }

    companion object {
        fun newInstance(rpcViewModel: RPCViewModel): RPCQuickStopFragment {
            val instance = RPCQuickStopFragment()
            // rpcViewModel is lateinit and set only here, so an instance built with the plain
            // constructor would fail when onCreateView binds the label.
            instance.rpcViewModel = rpcViewModel
            instance.viewModel = rpcViewModel.quickstopViewModel
            return instance
        }
    }
}
