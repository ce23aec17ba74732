/*
 * Registration-flow version of the additional phone numbers screen, reusing
 * VTSAdditionalNumbersFragment and routing navigation through the view model's registerDelegate.
 * The end icon steps back, and a completed save moves on to the ADD_YOUR_BENTLEY step.
 */
package uk.co.obtenix.mybentley.theftalarm.vts.ui.register

import android.os.Bundle
import android.view.View
import de.ixmevex.viewbinders.bindEnabled
import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.theftalarm.vts.ui.additionalnumbers.VTSAdditionalNumbersFragment
import uk.co.obtenix.mybentley.theftalarm.vts.ui.additionalnumbers.VTSAdditionalNumbersViewModel

class VTSRegistrationAdditionalNumbersFragment : VTSAdditionalNumbersFragment() {

    companion object {

        fun newInstance(viewModel: VTSAdditionalNumbersViewModel) =
            VTSRegistrationAdditionalNumbersFragment().apply {
                this.viewModel = viewModel
            }
    }

    override val title: String = formatString(R.string.vts_registration_additional_numbers_title)

    override val titleText: String? = formatString(R.string.vts_registration_title_text)

    override fun getEndIconResId(): Int = R.drawable.ic_toolbar_end

    override fun onEndIconClick() {
        // If registerDelegate is null, the safe call makes this do nothing.
        viewModel.registerDelegate?.navigateBack()
    }

    override fun onSaveRequested() {
        viewModel.registerDelegate?.goToItem(VTSRegistrationFragmentItem.ADD_YOUR_BENTLEY)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The button is enabled only while canSubmit allows it, and this follows the view
        // lifecycle.
        binding.firstButton.bindEnabled(viewLifecycleOwner, viewModel.canSubmit)
        binding.firstButton.setOnClickListener {
            // A mismatch first goes through the save dialog; otherwise the numbers are marked as
            // edited at once.
            if (viewModel.hasMismatch) {
                showSaveDialog()
            } else {
                viewModel.markEdited()
            }
        }
    }
}
