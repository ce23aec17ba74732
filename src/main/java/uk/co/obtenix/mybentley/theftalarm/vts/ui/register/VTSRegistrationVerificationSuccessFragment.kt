/*
 * Shows confirmation that the phone was verified: it inflates a layout whose button, the only
 * control wired here, leads to ADD_ADDITIONAL_NUMBERS, while the close icon goes back. Both use
 * the view model's vtsRegisterDelegate without a null check, unlike the registerDelegate calls of
 * the neighbouring steps.
 */
package uk.co.obtenix.mybentley.theftalarm.vts.ui.register

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.databinding.FragmentVtsRegistrationVerificationSuccessBinding
import uk.co.obtenix.mybentley.fragment.ToolBarViewModelFragment
import uk.co.obtenix.mybentley.ui.applySystemBarsPadding

class VTSRegistrationVerificationSuccessFragment : ToolBarViewModelFragment<VTSRegistrationViewModel>() {

    override val title: String = formatString(R.string.vts_registration_verification_success_toolbar_subtitle)
    override val titleText: String = formatString(R.string.vts_registration_toolbar_title)
    override fun getEndIconResId(): Int = R.drawable.ic_close_white

    /**
     * Because this is lateinit, reading binding before onCreateContentView has run throws
     * UninitializedPropertyAccessException. Unlike the language step, it is a plain property, so
     * it keeps its last value after the view goes away.
     */
    lateinit var binding: FragmentVtsRegistrationVerificationSuccessBinding

    override fun onCreateContentView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentVtsRegistrationVerificationSuccessBinding.inflate(
            inflater,
            container,
            false
        )

        binding.button.applySystemBarsPadding()
        binding.button.setOnClickListener {
            navigateToAdditionalNumbers()
        }

        return binding.root
    }

    override fun onEndIconClick() {
        viewModel.vtsRegisterDelegate.navigateBack()
    }

    fun navigateToAdditionalNumbers() {
        viewModel.vtsRegisterDelegate.goToItem(VTSRegistrationFragmentItem.ADD_ADDITIONAL_NUMBERS)
    }

    companion object {
        fun newInstance(viewModel: VTSRegistrationViewModel): VTSRegistrationVerificationSuccessFragment {
            return VTSRegistrationVerificationSuccessFragment().apply {
                this.viewModel = viewModel
            }
        }
    }
}
