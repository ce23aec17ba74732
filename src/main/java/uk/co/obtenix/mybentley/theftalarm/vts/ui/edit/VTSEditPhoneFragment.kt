/*
 * Reuses the phone entry screen for editing an existing number, shown full screen. newInstance
 * supplies only the viewModel. A single confirm button either starts editing or submits the
 * pending number, depending on viewModel.hasPendingChanges.
 */
package uk.co.obtenix.mybentley.theftalarm.vts.ui.edit

import android.os.Bundle
import android.view.View
import de.ixmevex.viewbinders.bindEnabled
import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.theftalarm.vts.ui.phone.VTSPhoneFragment
import uk.co.obtenix.mybentley.theftalarm.vts.ui.phone.VTSPhoneViewModel
import uk.co.obtenix.mybentley.util.hideKeyboardFromFragment

class VTSEditPhoneFragment : VTSPhoneFragment() {

    companion object {
        private const val VISIBILITY_GONE = View.GONE

        fun newInstance(
            viewModel: VTSPhoneViewModel
        ): VTSEditPhoneFragment {
            val fragment = VTSEditPhoneFragment()
            fragment.viewModel = viewModel

            return fragment
        }

        /**
         * The same tap does one of two things: it submits when the number has pending changes, and
         * otherwise switches the viewModel into editing.
         */
        private fun onConfirmClicked(fragment: VTSEditPhoneFragment, it: View) {
            if (fragment.viewModel.hasPendingChanges()) fragment.onSubmitClicked()
            else fragment.viewModel.startEditing()
        }
    }

    override val title = formatString(R.string.vts_edit_phone_title)
    val useFullScreen = true
    override val titleText = formatString(R.string.vts_edit_phone_title_text)

    /**
     * vtsEditDelegate is nullable. When it is null, a sent code only hides the keyboard.
     */
    override fun onVerificationCodeSent() {
        hideKeyboardFromFragment()
        viewModel.vtsEditDelegate?.invoke()
    }

    override fun onEndIconClick() {
        hideKeyboardFromFragment()
        this.popBackStack()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The inherited button is reused: enabled by submitEnabledBindable, it confirms the edit.
        val textView = binding.footerText
        textView.text = formatString(R.string.vts_edit_phone_consent_text)

        val button = binding.button
        button.bindEnabled(viewLifecycleOwner, viewModel.submitEnabledBindable)
        button.text = formatString(R.string.vts_edit_confirm_button)
        // setOnClickListener replaces any listener set on this button before, so onConfirmClicked
        // is its only click handler.
        button.setOnClickListener { onConfirmClicked(this, it) }
    }
}
