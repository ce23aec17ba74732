/*
 * Shows a quick-start screen built with Compose inside a fragment: a centred description, an
 * optional settings section, and a send button at the bottom. Pressing the button runs up to three
 * steps in a fixed order: an engine disclaimer if the view model asks for one, then SPIN entry if
 * required, and otherwise a direct request behind a blocking progress screen. Both view models are
 * assigned by newInstance and held in restorableState delegates, and onCreateView reads them
 * without checks. A successful send closes the fragment, and a failure offers a retry dialog.
 */
package uk.co.obtenix.mybentley.rpc.ui.quickstart

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import de.ixmevex.compose.theme.BentleyTypography
import de.ixmevex.compose.theme.Spacings
import de.ixmevex.compose.widgets.BentleyButton
import de.ixmevex.compose.widgets.BentleyStringText
import de.ixmevex.compose.widgets.VerticalSpacer2XL
import de.ixmevex.compose.widgets.VerticalSpacerL
import de.ixmevex.compose.widgets.VerticalSpacerM
import de.ixmevex.viewbinders.observeAsState
import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.alertdialog.AlertDialogs
import uk.co.obtenix.mybentley.common.ui.BaseFragment
import uk.co.obtenix.mybentley.disclaimer.EngineDisclaimerFragment
import uk.co.obtenix.mybentley.fragment.restorableState
import uk.co.obtenix.mybentley.rpc.ui.RPCDetailsFragment
import uk.co.obtenix.mybentley.rpc.ui.quickstart.viewmodel.RPCQuickstartViewModel
import uk.co.obtenix.mybentley.rpc.ui.settings.RPCSettings
import uk.co.obtenix.mybentley.rpc.ui.viewmodel.RPCViewModel
import uk.co.obtenix.mybentley.spin.ui.SPINFlowPresenting
import uk.co.obtenix.mybentley.spin.ui.presentSPINFlow
import uk.co.obtenix.mybentley.spin.ui.rememberSPINFlowScope
import uk.co.obtenix.mybentley.util.compose.bentleyComposeViewForBaseFragment
import uk.co.obtenix.mybentley.util.kotlin.localizedString
import uk.co.obtenix.mybentley.util.kotlin.composeString
import uk.co.obtenix.mybentley.util.requestsending.UIRequestSendingPresenting
import uk.co.obtenix.mybentley.util.requestsending.blockingProgressScreenBehaviour
import uk.co.obtenix.mybentley.util.requestsending.launchRequestWithCompletion
import uk.co.obtenix.mybentley.util.requestsending.rememberUiRequestSendingPresenting

class RPCQuickStartFragment : BaseFragment() {

    override val title: String? = null

    /**
     * The key is built from the view model's simple class name, so the two restorable properties
     * get different keys. It must be assigned, as newInstance does, before onCreateView reads it.
     */
    private var viewModel: RPCQuickstartViewModel by restorableState("viewModel<${RPCQuickstartViewModel::class.simpleName}>")

    private var rpcViewModel: RPCViewModel by restorableState("viewModel<${RPCViewModel::class.simpleName}>")

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = bentleyComposeViewForBaseFragment(inflater) {
        // Observed as Compose state, so the settings section appears or disappears whenever
        // availability changes.
        val settingsEnabled by viewModel.settingsViewModel.settingsAvailable.observeAsState()
        // Both presenters are remembered, so the click callbacks get the same instances on every
        // recomposition.
        val presenting = rememberUiRequestSendingPresenting()
        val spinPresenting = rememberSPINFlowScope()
        // Runs once on the first composition, not on each recomposition, so availability is
        // fetched a single time when the screen opens.
        LaunchedEffect(Unit) { viewModel.settingsViewModel.refresh() }
        Content(settingsEnabled, presenting, spinPresenting)
    }


    @Composable
    private fun Content(
        settingsEnabled: Boolean,
        presenting: UIRequestSendingPresenting,
        spinPresenting: SPINFlowPresenting
    ) {
        // SpaceBetween splits the two child columns, keeping the header at the top and the send
        // button at the bottom. verticalScroll lets the column scroll when the settings make it
        // taller than the screen.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(horizontal = Spacings.spacing16)
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.SpaceBetween
        ) {
            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                // Header
                VerticalSpacer2XL()
                BentleyStringText(
                    text = composeString(R.string.rpc_quickstart_description),
                    textAlign = TextAlign.Center,
                    typography = BentleyTypography.content
                )
                // Settings are composed only while settingsAvailable is true. Until the refresh
                // reports availability, only the description and button show.
                if (settingsEnabled) {
                    // Settings Section
                    VerticalSpacerL()
                    RPCSettings(settingsViewModel = viewModel.settingsViewModel)
                }
                VerticalSpacerM()
            }

            Column(
                modifier = Modifier.wrapContentHeight(Alignment.Bottom)
            ) {
                // Send Button
                BentleyButton(
                    onClick = {
                        when {
                            // The disclaimer check comes first, so it takes precedence over SPIN.
                            // showDisclaimer checks SPIN again once the disclaimer is accepted, so
                            // that step is not skipped.
                            viewModel.isAuxiliaryHeatingAvailable() -> showDisclaimer(spinPresenting, presenting)
                            viewModel.isAuxiliaryHeatingOn() -> sendQuickStartWithSpin(spinPresenting)
                            else -> sendQuickStart(presenting)
                        }
                    },
                    text = composeString(R.string.rpc_quickstart_send)
                )
                VerticalSpacerM()
            }
        }

    }


    /**
     * Sends the request behind a blocking progress screen with an error banner. On success the
     * fragment is dismissed. On failure an error dialog appears: its positive action calls this
     * method again, sending a fresh request, and its negative action ends the request state.
     */
    private fun sendQuickStart(presenting: UIRequestSendingPresenting) {
        presenting.launchRequestWithCompletion(
            presenting.blockingProgressScreenBehaviour(localizedString(R.string.rpc_quickstart_sending)),
            handleSuccess = { presenting.popBackStack() },
            handleFailure = { error ->
                presenting.showDialog(
                    AlertDialogs.createDialogFromResources(
                        R.string.rpc_quickstart_failed,
                        error,
                        positiveClickListener = { sendQuickStart(presenting) },
                        dismissListener = { presenting.dismissDialog() }
                    )
                )
            },
            block = { viewModel.applySettings() }
        )
    }

    /**
     * The PIN entered in the SPIN flow is passed to viewModel.sendQuickStart. Dismissing the flow
     * pops back to the parent only when that parent is an RPCDetailsFragment; with any other
     * parent, nothing is popped.
     */
    private fun sendQuickStartWithSpin(spinPresenting: SPINFlowPresenting) {
        spinPresenting.presentSPINFlow(
            localizedString(R.string.rpc_quickstart_spin_title),
            localizedString(R.string.rpc_quickstart_failed),
            onCancel = { (parentFragment as? RPCDetailsFragment)?.let { spinPresenting.clearBackStack(it.tag) } },
            performRequest = { viewModel.applySettings(it) }
        )
    }


    private fun showDisclaimer(spinPresenting: SPINFlowPresenting, uiPresenting: UIRequestSendingPresenting) {
        // Once the disclaimer is accepted, the quick start is sent with or without SPIN
        val disclaimerViewModel = viewModel.createDisclaimerViewModel {
            // This check runs when the disclaimer is accepted, not when the button is pressed, so
            // it uses the SPIN requirement as it stands at that moment.
            when {
                viewModel.isAuxiliaryHeatingOn() -> sendQuickStartWithSpin(spinPresenting)
                else -> sendQuickStart(uiPresenting)
            }
        }
        // The disclaimer is presented as its own fragment. The send only happens through the
        // callback above, so declining it sends nothing from here.
        uiPresenting.pushFragment(EngineDisclaimerFragment.newInstance(disclaimerViewModel))
    }

    companion object {
        /**
         * Use this factory instead of the constructor, so both view models are set before the view
         * is created. viewModel is taken from rpcViewModel.quickstartViewModel, so this screen
         * works on the parent view model's quick-start state.
         */
        fun newInstance(rpcViewModel: RPCViewModel): RPCQuickStartFragment {
            val f = RPCQuickStartFragment()
            f.rpcViewModel = rpcViewModel
            f.viewModel = rpcViewModel.quickstartViewModel
            return f
        }
    }
}
