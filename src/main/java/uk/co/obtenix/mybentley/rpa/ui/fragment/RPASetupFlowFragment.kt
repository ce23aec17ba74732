/*
 * Supplies the remote parking (RPA) screens for the shared Bluetooth setup flow: the introduction,
 * the device-not-compatible page with its error dialog, and a toolbar info button. When the base
 * flow reports an available connection carrying an RPABluetoothApp, the fragment replaces itself
 * with the RPA plugin fragment. Both view models must be set through newInstance before the
 * fragment is shown, and rpaViewModel is restored when the fragment is recreated. On destroy, the
 * Bluetooth connection is dropped unless RPA is still active.
 */
package uk.co.obtenix.mybentley.rpa.ui.fragment

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import de.ixmevex.compose.widgets.BentleyIconButton
import uk.co.obtenix.mybentley.ApplicationContextProvider
import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.alertdialog.viewmodel.AlertDialogViewModel
import uk.co.obtenix.mybentley.bluetooth.BLESetupFlowFragment
import uk.co.obtenix.mybentley.bluetooth.BluetoothServiceConnectionStateViewModel
import uk.co.obtenix.mybentley.fragment.UIPresenting
import uk.co.obtenix.mybentley.fragment.compose.LocalUIPresenting
import uk.co.obtenix.mybentley.fragment.restorableState
import uk.co.obtenix.mybentley.rpa.RPABluetoothApp
import uk.co.obtenix.mybentley.rpa.ui.rememberRpaPresenting
import uk.co.obtenix.mybentley.rpa.ui.viewmodel.RPAViewModel
import uk.co.obtenix.mybentley.util.compose.ToolbarContent
import uk.co.obtenix.mybentley.util.kotlin.composeString
import uk.co.obtenix.mybentley.util.kotlin.localizedString
import uk.co.obtenix.mybentley.util.openUrlInBrowser

class RPASetupFlowFragment : BLESetupFlowFragment<BluetoothServiceConnectionStateViewModel<RPABluetoothApp>>() {
    /**
     * The state key includes the view model's simple class name, so this entry has its own slot
     * among the fragment's restorable values.
     */
    var rpaViewModel: RPAViewModel by restorableState("viewModel<${RPAViewModel::class.simpleName}>")
    companion object {
        fun newInstance(
            viewModel: RPAViewModel,
            bluetoothServiceConnectionStateViewModel: BluetoothServiceConnectionStateViewModel<RPABluetoothApp>,
        ): RPASetupFlowFragment = RPASetupFlowFragment().apply {
            rpaViewModel = viewModel
            this.viewModel = bluetoothServiceConnectionStateViewModel
        }
    }

    @Composable
    override fun connectionAvailableContent(connectionState: BluetoothServiceConnectionStateViewModel.ConnectionState.Available<*>, viewModel: BluetoothServiceConnectionStateViewModel<*>) {
        val presenting = rememberRpaPresenting()
        // Keyed on the fragment, so the hand-off runs once while this content stays composed
        // rather than on every recomposition.
        LaunchedEffect(this) {
            uiPresenting?.setProgressText("")
            (connectionState.app as? RPABluetoothApp)?.let {
                // Popping before pushing swaps this setup flow for the plugin, so back navigation
                // from the plugin skips the setup screens.
                presenting.popBackStack()
                presenting.pushRPAFragmentPlugin(rpaViewModel, it, false)
            }
        }
        // Until the hand-off completes, the vehicle-not-in-range page is drawn under the progress
        // indicator.
        connectionStateContent(BluetoothServiceConnectionStateViewModel.ConnectionState.VehicleNotInRange<RPABluetoothApp>(), viewModel)
    }

    @Composable
    override fun deviceNotCompatibleContent() {
        val presenting = LocalUIPresenting.current

        val title = composeString(R.string.rpa_device_not_compatible_title)
        val explanationParagraph = composeString(R.string.rpa_device_not_compatible_explanation)
        val imageAltText = composeString(R.string.rpa_device_not_compatible_image_description)
        // Pairs the button label with its click action; tapping it opens the not-compatible
        // dialog.
        val ctaTwo = composeString(R.string.rpa_device_not_compatible_action) to { presenting.showErrorDialog() }

        setUpFlowPage(
            toolbarTitle = title,
            title = title,
            description = explanationParagraph,
            action = ctaTwo,
            iconRes = R.drawable.device_not_compatible,
        )
    }

    @Composable
    override fun introductionContent() {
        ToolbarContent(title = composeString(R.string.rpa_introduction_title)) {
            ComposableSingletonsRPASetupFlowFragmentKt.renderSetupFlow()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Only an inactive RPA session drops the link, so a running manoeuvre keeps its Bluetooth
        // connection.
        if (rpaViewModel.rpaActive.not()) {
            (viewModel as? BluetoothServiceConnectionStateViewModel<*>)?.disconnect()
        }
    }

    @Composable
    override fun toolBarAction() {
        val presenting = LocalUIPresenting.current

        BentleyIconButton(
            icon = R.drawable.ic_info,
            onClick = { presenting.pushFragment(RPAParkingInformationFragment.create()) },
            contentDescription = composeString(R.string.info_button_description),
        )
    }

    fun UIPresenting.showErrorDialog() {
        // Only the positive button has an action, which opens the browser; the negative button
        // just closes the dialog.
        showDialog(
            AlertDialogViewModel(
                title = localizedString(R.string.rpa_not_compatible_dialog_title),
                positiveButtonTitle = localizedString(R.string.dialog_positive_button),
                negativeButtonTitle = localizedString(R.string.dialog_negative_button),
                positiveButtonOnClickListener = { openBluetoothSite() },
            )
        )
    }

    fun UIPresenting.openBluetoothSite() {
        ApplicationContextProvider.applicationContext.openUrlInBrowser("https://bluetooth.carmaker.example", this)
    }
}
