/*
 * Runs the add-vehicle flow along one of two paths, picked by the debug VIN-scanning preference.
 * With the preference off, it skips all view binding and goes straight to an identity-kit sign-in
 * and an external web form. With it on, it binds the VIN input, the permission texts and the save
 * button to the view model's observables, and registers itself as the view model's delegate. Each
 * later step (scanner, confirmation, dealer, dealer picker) then goes through showItem, which
 * pushes a child fragment sharing the same view model. Camera permission status is read again on
 * resume and after a denied request so the prompt texts stay current.
 */
package uk.co.obtenix.mybentley.addvehicle.ui

import android.Manifest
import android.os.Bundle
import android.text.InputFilter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import de.ixmevex.bentleyui.components.BannerGroup
import de.ixmevex.viewbinders.bindEnabled
import de.ixmevex.viewbinders.bindText
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext
import technology.cariad.cat.utility.error.SDKError
import technology.cariad.cat.utility.result.Failure
import technology.cariad.cat.utility.result.Success
import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.addvehicle.dealer.ui.DealerFragment
import uk.co.obtenix.mybentley.addvehicle.dealer.ui.DealerPickerFragment
import uk.co.obtenix.mybentley.addvehicle.ui.AddVehicleFragmentItem.ADD_VEHICLE_WEB_FLOW
import uk.co.obtenix.mybentley.addvehicle.ui.AddVehicleFragmentItem.DEALER
import uk.co.obtenix.mybentley.addvehicle.ui.AddVehicleFragmentItem.DEALER_PICKER
import uk.co.obtenix.mybentley.addvehicle.ui.AddVehicleFragmentItem.VIN_SCANNER
import uk.co.obtenix.mybentley.addvehicle.ui.AddVehicleFragmentItem.VIN_SCANNER_CONFIRM
import uk.co.obtenix.mybentley.addvehicle.ui.viewmodel.AddVehicleViewModel
import uk.co.obtenix.mybentley.addvehicle.vinscanner.ui.VINConfirmFragment
import uk.co.obtenix.mybentley.addvehicle.vinscanner.ui.VINScannerFragment
import uk.co.obtenix.mybentley.alertdialog.viewmodel.AlertDialogViewModel
import uk.co.obtenix.mybentley.analytics.fragmentTag
import uk.co.obtenix.mybentley.common.preferences.Preferences
import uk.co.obtenix.mybentley.common.ui.withViewModel
import uk.co.obtenix.mybentley.databinding.FragmentAddVehicleBinding
import uk.co.obtenix.mybentley.errorhandling.AddVehicleError
import uk.co.obtenix.mybentley.fragment.ToolBarViewModelFragment
import uk.co.obtenix.mybentley.login.useraccount.UserAccount
import uk.co.obtenix.mybentley.observables.bindEditText
import uk.co.obtenix.mybentley.ui.applySystemBarsPadding
import uk.co.obtenix.mybentley.ui.banner.presentSdkError
import uk.co.obtenix.mybentley.util.openAppSettings
import uk.co.obtenix.mybentley.util.hideKeyboardFromFragment
import uk.co.obtenix.mybentley.util.kotlin.requestPermission
import uk.co.obtenix.mybentley.util.permissions.PermissionManager
import uk.co.obtenix.mybentley.util.permissions.PermissionManager.PermissionStatus.BLOCKED
import uk.co.obtenix.mybentley.webforms.webview.ui.WebViewActivity

class AddVehicleFragment :
    ToolBarViewModelFragment<AddVehicleViewModel>(),
    VehicleFragmentDelegate,
    CoroutineScope {

    override val title: String = formatString(R.string.add_vehicle_title)
    override val titleText = formatString(R.string.add_vehicle_web_form_title)
    /**
     * A SupervisorJob means one failed coroutine launched on this scope does not cancel the
     * others; work runs on Dispatchers.Default unless a launch names another dispatcher, as
     * onWebViewClosed does.
     */
    private val job: CompletableJob = SupervisorJob()
    override val coroutineContext: CoroutineContext = job + Dispatchers.Default

    override fun onCreateContentView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        val binding = FragmentAddVehicleBinding.inflate(inflater, container, false)

        // Without VIN scanning the vehicle is added through the web flow
        if (!Preferences.Debug.vinScanning.value) {
            // The web-flow path returns the bare layout, and the delegate is never registered, so
            // viewModel.fragmentDelegate stays unset for it.
            showItem(ADD_VEHICLE_WEB_FLOW)
            return binding.root
        }

        // Must happen before any callback uses viewModel.fragmentDelegate, such as the permission
        // result in requestCameraPermission.
        viewModel.fragmentDelegate = this

        binding.plateEditText.bindEditText(viewLifecycleOwner, viewModel.vinText)
        // Input is capped at viewModel.vinLength characters and letters are upper-cased as typed,
        // so "wba" becomes "WBA" and extra characters are dropped.
        binding.plateEditText.filters = inputFilters()

        // The formatter ignores its arguments and re-reads the current value, so the label follows
        // every change to permissionTitle.
        binding.modelLabel.bindText(
            viewLifecycleOwner,
            viewModel.permissionTitle
        ) { _, _ -> formatString(viewModel.permissionTitle.value) }

        binding.titleText.bindText(
            viewLifecycleOwner,
            viewModel.permissionActionText
        ) { _, _ -> formatString(viewModel.permissionActionText.value) }

        binding.titleText.setOnClickListener {
            requestCameraPermission()
        }

        // Enabling only checks that some text is present; the full validity check waits until
        // onNextClicked.
        binding.saveButton.bindEnabled(viewLifecycleOwner, viewModel.vinNotEmpty)
        binding.saveButton.setOnClickListener { onNextClicked() }

        binding.noteText.setOnClickListener { showHelpDialog() }
        binding.noteText.applySystemBarsPadding()

        return binding.root
    }

    /**
     * A BLOCKED status can no longer show the system dialog, so the user is sent to app settings;
     * otherwise a grant opens the scanner and a denial re-reads the status so the texts update.
     */
    private fun requestCameraPermission() =
        if (viewModel.permissionStatus.value == BLOCKED) {
            context?.openAppSettings()
        } else {
            requestPermission(requireActivity(), Manifest.permission.CAMERA) { granted ->
                if (granted) {
                    viewModel.fragmentDelegate?.showItem(VIN_SCANNER)
                } else {
                    refreshPermissionStatus()
                }
            }
        }

    private fun showAddVehicleWebsite() {
        // Runs on lifecycleScope, so authentication is abandoned if the fragment's lifecycle ends
        // first. The token and onWebViewClosed are handed to the web-form view model, and a
        // failure shows an error banner instead.
        lifecycleScope.launch {
            val idk = viewModel.userAccount.coreConnectors.idkConnector

            when (val authResult = idk.authenticate()) {
                is Success -> {
                    val idkToken = authResult.result.token
                    val webFormViewModel = viewModel.createWebFormViewModel(idkToken, ::onWebViewClosed)
                    activity?.let { WebViewActivity.startFragment(it, AddVehicleWebFormFragment::class.java, webFormViewModel) }
                }
                is Failure -> {
                    showSdkError(authResult.error)
                }
            }
        }
    }

    private fun showSdkError(bentleyError: SDKError) =
        this.presentSdkError(formatString(R.string.add_vehicle_error_title), bentleyError)

    private fun refreshPermissionStatus() {
        activity?.let {
            viewModel.permissionStatus.value = PermissionManager.permissionStatus(it, Manifest.permission.CAMERA)
        }
    }

    override fun onBackPressed(currentFragmentTag: String): Boolean {
        // Pops every entry above this fragment's own back-stack entry, found by its class-name
        // tag, while keeping this one. When nothing is popped, default back handling applies.
        if (parentFragmentManager.popBackStackImmediate(fragmentTag(), 0)) {
            return true
        }
        return super.onBackPressed()
    }

    override fun showItem(addVehicleFragmentItem: AddVehicleFragmentItem) {
        // The keyboard from the VIN field is hidden first so it does not stay over the pushed
        // screen.
        hideKeyboardFromFragment()

        when (addVehicleFragmentItem) {
            VIN_SCANNER -> pushFragment(VINScannerFragment.create(viewModel), animated = false)
            VIN_SCANNER_CONFIRM -> pushFragment(VINConfirmFragment.newInstance(viewModel), animated = false)
            DEALER -> pushFragment(DealerFragment.newInstance(viewModel), animated = false)
            // Unlike the other steps, the dealer picker gets its own view model, derived from this
            // one.
            DEALER_PICKER -> pushFragment(DealerPickerFragment.newInstance(viewModel.createDealerPickerViewModel()), animated = false)
            ADD_VEHICLE_WEB_FLOW -> showAddVehicleWebsite()
        }
    }

    override fun onResume() {
        super.onResume()
        // Catches permission changes made in system settings after openAppSettings returns the
        // user here.
        refreshPermissionStatus()
    }

    private fun inputFilters(): Array<InputFilter> =
        arrayOf(InputFilter.LengthFilter(viewModel.vinLength), InputFilter.AllCaps())

    override fun onNextClicked() {
        if (viewModel.vinValid.value) {
            showItem(DEALER)
        } else {
            presentSdkError(
                formatString(R.string.vin_invalid_title),
                AddVehicleError.InvalidVin,
                group = BannerGroup.ADD_VEHICLE
            )
        }
    }

    /**
     * Passed as the close callback in showAddVehicleWebsite: the bare web-flow screen is left, and
     * Main.immediate runs the refresh without a re-dispatch when already on the main thread.
     */
    private fun onWebViewClosed() {
        popBackStack()
        launch(Dispatchers.Main.immediate) {
            viewModel.onWebViewClosed()
        }
    }

    private fun showHelpDialog() {
        this.showDialog(
            AlertDialogViewModel(
                title = formatString(R.string.vin_help_title),
                message = formatString(R.string.vin_help_message),
                negativeButtonTitle = formatString(R.string.dialog_ok)
            )
        )
    }

    companion object {
        /**
         * Each call pairs a new fragment with a new view model built for the given account.
         */
        fun create(userAccount: UserAccount) =
            AddVehicleFragment().withViewModel(
                AddVehicleViewModel(userAccount)
            )
    }
}
