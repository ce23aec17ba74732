/*
 * Runs the legal step of vehicle tracking registration. A checkbox writes its state into the
 * shared legal view model's termsAcceptedBindable, and that value drives whether the continue
 * button is enabled. Pressing the button sends one terms acceptance for the vehicle through the
 * backend connector. Only a successful request makes the registration delegate move on to the name
 * step. The view model is set only by newInstance, and the view setup reads it, so the fragment
 * must be created through that factory.
 */
package uk.co.obtenix.mybentley.theftalarm.vts.ui.register

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.DrawableRes
import de.ixmevex.bentleyconnector.vehicletracking.AcceptanceData
import de.ixmevex.viewbinders.bindEnabled
import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.common.data.BackendManager
import uk.co.obtenix.mybentley.databinding.FragmentVtsRegistrationLegalBinding
import uk.co.obtenix.mybentley.fragment.ToolBarViewModelFragment
import uk.co.obtenix.mybentley.login.LoginManager
import uk.co.obtenix.mybentley.ui.applySystemBarsPadding
import uk.co.obtenix.mybentley.util.kotlin.makeTextClickable
import uk.co.obtenix.mybentley.util.requestsending.launchRequestWithErrorBanner
import uk.co.obtenix.mybentley.webforms.webview.ui.WebViewActivity

class VTSRegistrationLegalFragment : ToolBarViewModelFragment<VTSRegistrationViewModel>() {

    /**
     * Assigned in onCreateContentView, so reading it before the content view is built throws
     * UninitializedPropertyAccessException.
     */
    lateinit var binding: FragmentVtsRegistrationLegalBinding
    private val screenTitle: String = formatString(R.string.vts_registration_legal_title)
    private val trackingName: String = formatString(R.string.vts_registration_header_title)

    @DrawableRes
    private val iconRes: Int = R.drawable.ic_toolbar_end

    private var termsAccepted: Boolean = false

    override fun showsNavigationIcon(): Boolean = termsAccepted

    override fun onCreateContentView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentVtsRegistrationLegalBinding.inflate(inflater, container, false)

        // The link text loads the terms for the current account and shows them in a web form
        binding.firstText.makeTextClickable(
            formatString(R.string.vts_registration_legal_terms_link) to {
                // With no logged-in account the let block is skipped, so tapping the link does
                // nothing.
                LoginManager.currentUserAccount?.let { account ->
                    retrieveVTSLegalWebForm(
                        loadVTSTerms = {
                            account.accountLegalService.loadVTSTermsAndConditions()
                        },
                        onSuccess = { webFormViewModel ->
                            activity?.run {
                                // The web form view model produced by the fetch goes to the web
                                // view activity that hosts the terms fragment; if the fragment has
                                // no activity, nothing opens.
                                WebViewActivity.startFragment(this, VTSTermsAndConditionsWebFormFragment::class.java, webFormViewModel)
                            }
                        }
                    )
                }
            }
        )

        // Tapping anywhere in the row toggles the box, which fires the checked listener below, so
        // the row and the box share one update path.
        binding.termsLayout.setOnClickListener { binding.checkBox.toggle() }

        // The checkbox is the only writer of this flag here, and the button's enabled state
        // follows it.
        binding.checkBox.setOnCheckedChangeListener { _, isChecked ->
            viewModel.legalViewModel.termsAcceptedBindable.value = isChecked
        }

        binding.button.applySystemBarsPadding()

        // The binding is tied to the view lifecycle, so updates stop when the view is destroyed
        // while the view model lives on.
        binding.button.bindEnabled(viewLifecycleOwner, viewModel.legalViewModel.termsAcceptedBindable)

        binding.button.setOnClickListener {
            sendAgreementAndProceed()
        }

        return binding.root
    }

    override fun onEndIconClick() {
        viewModel.vtsRegisterDelegate.navigateBack()
    }

    override val title: String
        get() = screenTitle

    override fun getEndIconResId(): Int = iconRes

    override val titleText: String
        get() = trackingName

    companion object {
        /**
         * The view model is assigned directly on the instance instead of through arguments.
         */
        fun newInstance(viewModel: VTSRegistrationViewModel): VTSRegistrationLegalFragment {
            val fragment = VTSRegistrationLegalFragment()
            fragment.viewModel = viewModel
            return fragment
        }
    }

    // Sends the accepted terms and continues with the name step on success
    fun sendAgreementAndProceed() {
        // A single acceptance is sent: the fixed terms type, the locale string from
        // legalViewModel.itemName as the language, and the vehicle VIN.
        val agreements = listOf(
            AcceptanceData(
                agreementType = "TERMS_AND_CONDITIONS",
                language = viewModel.legalViewModel.itemName,
                vin = viewModel.vin
            )
        )

        // Navigation happens only in onSuccess, so a failed request leaves the user on this step
        // with the button still enabled.
        launchRequestWithErrorBanner(
            failureTitle = formatString(R.string.vts_registration_legal_sending_title),
            handleSuccess = {
                viewModel.vtsRegisterDelegate.goToItem(VTSRegistrationFragmentItem.ADD_NAME)
            },
            progressText = formatString(R.string.vts_registration_legal_sending_message),
            block = { BackendManager.bentleyConnector.acceptAgreementsRequest(agreements) }
        )
    }
}
