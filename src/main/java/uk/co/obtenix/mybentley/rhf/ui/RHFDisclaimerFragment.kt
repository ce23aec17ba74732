/*
 * Shows a full-screen disclaimer before a remote honk or flash, with heading, body and button text
 * chosen from the view model's action. HONK_AND_FLASH reuses the honk strings in all three places.
 * Instances come from create, which sets the view model before any view exists, because
 * onCreateContentView reads viewModel.action. Tapping the button navigates back first and then
 * calls confirmDisclaimer on the view model.
 */
package uk.co.obtenix.mybentley.rhf.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.databinding.FragmentRhfDisclaimerBinding
import uk.co.obtenix.mybentley.fragment.ToolBarViewModelFragment
import uk.co.obtenix.mybentley.rhf.ui.viewmodel.RHFDisclaimerViewModel
import uk.co.obtenix.mybentley.rhf.ui.viewmodel.RHFViewModel
import uk.co.obtenix.mybentley.ui.applySystemBarsPadding
import uk.co.obtenix.mybentley.util.kotlin.stringWithoutArgs

class RHFDisclaimerFragment : ToolBarViewModelFragment<RHFDisclaimerViewModel>() {

    /**
     * Property initialisers run when the fragment instance is constructed, so these strings are
     * fixed then, not when the view is created.
     */
    override val title = stringWithoutArgs(R.string.rhf_disclaimer_title)
    override val titleText = stringWithoutArgs(R.string.rhf_disclaimer_subtitle)

    override fun onCreateContentView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val binding = FragmentRhfDisclaimerBinding.inflate(inflater, container, false)
        binding.textView1.text = getHeadingText(viewModel.action)
        binding.titleText.text = getBodyText(viewModel.action)

        binding.button.apply {
            text = getButtonText(viewModel.action)
            // popBackStack is requested before the confirmation, so whatever confirmDisclaimer
            // starts runs after this screen has been asked to close.
            setOnClickListener {
                popBackStack()
                viewModel.confirmDisclaimer()
            }
        }.applySystemBarsPadding()

        return binding.root
    }

    /**
     * Each of these three when expressions must cover every Operation, so adding an operation
     * means adding a case to all three.
     */
    fun getHeadingText(action: RHFViewModel.Action): String = when (action.operation) {
        RHFViewModel.Operation.FLASH -> stringWithoutArgs(R.string.rhf_disclaimer_flash_heading)
        RHFViewModel.Operation.HONK -> stringWithoutArgs(R.string.rhf_disclaimer_honk_heading)
        RHFViewModel.Operation.HONK_AND_FLASH -> stringWithoutArgs(R.string.rhf_disclaimer_honk_heading)
    }

    fun getBodyText(action: RHFViewModel.Action): String = when (action.operation) {
        RHFViewModel.Operation.FLASH -> stringWithoutArgs(R.string.rhf_disclaimer_flash_body)
        RHFViewModel.Operation.HONK -> stringWithoutArgs(R.string.rhf_disclaimer_honk_body)
        RHFViewModel.Operation.HONK_AND_FLASH -> stringWithoutArgs(R.string.rhf_disclaimer_honk_body)
    }

    fun getButtonText(action: RHFViewModel.Action): String = when (action.operation) {
        RHFViewModel.Operation.FLASH -> stringWithoutArgs(R.string.rhf_disclaimer_flash_button)
        RHFViewModel.Operation.HONK -> stringWithoutArgs(R.string.rhf_disclaimer_honk_button)
        RHFViewModel.Operation.HONK_AND_FLASH -> stringWithoutArgs(R.string.rhf_disclaimer_honk_button)
    }

    companion object {
        /**
         * Use this rather than the bare constructor, since viewModel must already be set when
         * onCreateContentView reads its action.
         */
        fun create(viewModel: RHFDisclaimerViewModel): RHFDisclaimerFragment {
            return RHFDisclaimerFragment().apply {
                this.viewModel = viewModel
            }
        }
    }
}
