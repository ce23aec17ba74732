/*
 * Shows the confirmation screen after a registration activation is submitted. Its single button
 * and the back key both leave through hideFragment, and the toolbar offers no navigation icon.
 */
package uk.co.obtenix.mybentley.theftalarm.vts.ui.register

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.common.ui.viewmodel.EmptyViewModel
import uk.co.obtenix.mybentley.databinding.FragmentVtsRegistrationActivationSubmittedBinding
import uk.co.obtenix.mybentley.fragment.ToolBarViewModelFragment
import uk.co.obtenix.mybentley.ui.applySystemBarsPadding

class VTSRegistrationActivationSubmittedFragment :
    ToolBarViewModelFragment<EmptyViewModel>() {

    companion object {

        /**
         * Needs no data of its own, so it gets an EmptyViewModel before it is returned.
         */
        fun newInstance() = VTSRegistrationActivationSubmittedFragment().apply {
            viewModel = EmptyViewModel()
        }
    }

    override val title: String = formatString(R.string.vts_registration_activation_submitted_title)

    override val titleText: String? = formatString(R.string.vts_registration_title_text)

    /**
     * backHandled is fixed at false, so the navigation icon is never shown and the user can leave
     * only by the button or the back key.
     */
    override fun showsNavigationIcon(): Boolean = backHandled

    private val backHandled: Boolean = false

    override fun onCreateContentView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        val binding =
            FragmentVtsRegistrationActivationSubmittedBinding.inflate(
                inflater,
                container,
                false,
            )

        binding.button.applySystemBarsPadding()
        binding.button.setOnClickListener { hideFragment(this, true, true) }

        return binding.root
    }

    /**
     * Returning true after hideFragment marks the back press as consumed, so it is not passed on.
     */
    override fun onBackPressed(): Boolean {
        hideFragment(this, true, true)

        return true
    }
}
