/*
 * Runs a multi-step vehicle tracking registration flow. On creation it loads agreement data, then
 * security questions for the view model's VIN, then personal data, one after another, and stores
 * each successful result in the shared registration view model. When loading ends it either opens
 * the legal step or shows an error banner and closes. Each step fragment is built from that same
 * view model or one of its child view models, and goToItem handles every move between steps.
 * Leaving the flow always asks for confirmation first.
 */
package uk.co.obtenix.mybentley.theftalarm.vts.ui.register

import android.os.Bundle
import android.view.View
import de.ixmevex.bentleyconnector.vehicletracking.AgreementTypesAndLanguages
import de.ixmevex.bentleyconnector.vehicletracking.SecurityQuestionsAndAvailableCountries
import de.ixmevex.bentleyui.components.BannerGroup
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import technology.cariad.cat.idk.IdentityKit
import technology.cariad.cat.idk.personalData.PersonalData
import technology.cariad.cat.utility.error.SDKError
import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.alertdialog.viewmodel.AlertDialogViewModel
import uk.co.obtenix.mybentley.backend.BentleyConnector
import uk.co.obtenix.mybentley.common.data.BackendManager
import uk.co.obtenix.mybentley.common.ui.AppViewModelFragment
import uk.co.obtenix.mybentley.theftalarm.vts.ui.VTSViewModel
import uk.co.obtenix.mybentley.ui.banner.presentSdkError
import uk.co.obtenix.mybentley.util.hideKeyboardFromFragment
import uk.co.obtenix.mybentley.util.kotlin.onSuccess

class VTSRegistrationFragment :
    AppViewModelFragment<VTSRegistrationViewModel>(),
    VTSRegisterDelegate {
    private var vin: String? = null

    companion object {
        /**
         * The fragment must be created here and not through a bare constructor, because its view
         * model needs both the parent VTSViewModel and this fragment, which it uses as its
         * VTSRegisterDelegate.
         */
        fun newInstance(vtsViewModel: VTSViewModel): VTSRegistrationFragment {
            return VTSRegistrationFragment().also {
                it.viewModel = VTSRegistrationViewModel(vtsViewModel, it)
            }
        }
    }

    /**
     * Back navigation does not leave at once. Only the "leave" button, which is the negative one,
     * reaches onCancelClicked and hides the fragment, while "stay" keeps the user on the current
     * step.
     */
    override fun navigateBack() {
        showDialog(
            AlertDialogViewModel(
                title = formatString(R.string.vts_registration_cancel_title),
                message = formatString(R.string.vts_registration_cancel_message),
                positiveButtonTitle = formatString(R.string.dialog_button_stay),
                negativeButtonTitle = formatString(R.string.dialog_button_leave),
                negativeButtonOnClickListener = ::onCancelClicked
            )
        )
    }

    override fun goToItem(vtsRegistrationFragmentItem: VTSRegistrationFragmentItem) {
        // Every step, LEGAL first, is pushed onto the flow's stack, so system back returns to the
        // step before it.

        // The keyboard is closed before the switch so that it does not stay open over the next
        // step.
        hideKeyboardFromFragment()

        // The when is exhaustive over the enum, so adding a VTSRegistrationFragmentItem value
        // means adding a branch here. Steps that act on the whole flow receive viewModel itself,
        // and the others receive only their own child view model.
        val fragment = when (vtsRegistrationFragmentItem) {
            VTSRegistrationFragmentItem.LEGAL -> VTSRegistrationLegalFragment.newInstance(viewModel)
            VTSRegistrationFragmentItem.ADD_NAME -> VTSRegistrationNameFragment.newInstance(viewModel.nameViewModel)
            VTSRegistrationFragmentItem.ADD_ADDRESS -> VTSRegistrationAddressFragment.newInstance(viewModel.addressViewModel)
            VTSRegistrationFragmentItem.ADD_PHONE -> VTSRegistrationPhoneFragment.newInstance(viewModel.phoneViewModel)
            VTSRegistrationFragmentItem.VERIFY_PHONE -> VTSRegistrationVerificationFragment.newInstance(viewModel.verificationViewModel)
            VTSRegistrationFragmentItem.VERIFY_PHONE_SUCCESSFUL -> VTSRegistrationVerificationSuccessFragment.newInstance(viewModel)
            VTSRegistrationFragmentItem.ADD_ADDITIONAL_NUMBERS -> VTSRegistrationAdditionalNumbersFragment.newInstance(viewModel.additionalNumbersViewModel)
            VTSRegistrationFragmentItem.ADD_YOUR_BENTLEY -> VTSRegistrationVehicleFragment.newInstance(viewModel.vehicleViewModel)
            VTSRegistrationFragmentItem.ADD_SECURITY_LANGUAGE -> VTSRegistrationSecurityLanguageFragment.newInstance(viewModel.securityLanguageViewModel)
            VTSRegistrationFragmentItem.ADD_SECURITY_QUESTION -> VTSRegistrationSecurityQuestionFragment.newInstance(viewModel.securityQuestionViewModel)
            VTSRegistrationFragmentItem.ACTIVATION_SUBMITTED -> VTSRegistrationActivationSubmittedFragment.newInstance()
        }

        // LEGAL follows the loads, not a tap: app-triggered, so the 700 ms debouncing after the
        // tap that opened the flow cannot drop it.
        pushFragment(fragment, true, vtsRegistrationFragmentItem != VTSRegistrationFragmentItem.LEGAL)
    }

    private suspend fun loadLegalData(bentleyConnector: BentleyConnector): SDKError? {
        // Returns null on success, after the agreement data has been stored. On failure it returns
        // the error and leaves the view model unchanged.
        return bentleyConnector.loadTrackingInfo().onSuccess { onLegalDataLoaded(it) }
    }

    private fun onLegalDataLoaded(agreementTypesAndLanguages: AgreementTypesAndLanguages) {
        viewModel.agreementTypesAndLanguages = agreementTypesAndLanguages
    }

    fun getVin4(): String? = vin

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        loadVtsData()
    }

    private suspend fun loadPersonalData(idkConnector: IdentityKit.Connector): SDKError? {
        return idkConnector.loadPersonalData().onSuccess { onPersonalDataLoaded(it) }
    }

    private fun onPersonalDataLoaded(personalData: PersonalData) {
        viewModel.personalData = personalData
    }

    private suspend fun loadSecurityQuestionsAndLanguages(
        bentleyConnector: BentleyConnector,
        viewModelVin: String
    ): SDKError? {
        // Uses the VIN passed in from viewModel.vin, so the view model must already hold it when
        // onCreate runs.
        return bentleyConnector
            .fetchTrackingStatus(viewModelVin)
            .onSuccess { onSecurityQuestionsLoaded(it) }
    }

    private fun onSecurityQuestionsLoaded(securityQuestionsAndAvailableCountries: SecurityQuestionsAndAvailableCountries) {
        viewModel.securityQuestionsAndAvailableCountries = securityQuestionsAndAvailableCountries
    }

    private fun onCancelClicked(view: View) = hideFragment(this, true, true)

    /**
     * Each load suspends until it finishes before the next one starts, so the three requests run
     * in sequence inside the fragment's own coroutine scope.
     */
    private fun loadVtsData(): Job = this.launch {
        setProgressText(formatString(R.string.loading_data))
        val bentleyConnector = BackendManager.bentleyConnector
        val legalError = loadLegalData(bentleyConnector)
        val securityQuestionsinfoError = loadSecurityQuestionsAndLanguages(
            bentleyConnector,
            viewModel.vin
        )
        val personalDataError = loadPersonalData(BackendManager.identityKitConnector)
        hide(true)
        // The personal data error is left out of this list on purpose. Only a legal-data or
        // security-question failure stops the flow.
        val errors = listOfNotNull(
            legalError,
            securityQuestionsinfoError
        )
        if (errors.isEmpty()) {
            // A personal data error is only reported; registration still starts
            personalDataError?.let {
                this@VTSRegistrationFragment.presentSdkError(
                    formatString(R.string.vts_personal_data_error_title),
                    it,
                    group = BannerGroup.VTS
                )
            }
            // Starting at LEGAL means the flow begins without a back-stack entry, following
            // goToItem's rule.
            goToItem(VTSRegistrationFragmentItem.LEGAL)
        } else {
            // Only one banner is shown even when both loads fail. The legal error comes first in
            // the list, so it wins over the security-question error, and then the whole flow is
            // closed.
            this@VTSRegistrationFragment.presentSdkError(formatString(R.string.vts_registration_load_error_title),
            errors.first(),
                group = BannerGroup.VTS)
            hideFragment(this@VTSRegistrationFragment, true, true)
        }
    }
}
