/*
 * Hosts the security-language step of VTS registration: it inflates its layout, keeps the view
 * model's language updated from its selected value, opens a filterable list for picking a
 * language, and moves the registerDelegate back or on to ADD_SECURITY_QUESTION. All state lives in
 * the VTSSecurityLanguageViewModel that newInstance assigns, and onCreateContentView reads it
 * throughout, so it must be set before the view is built.
 */
package uk.co.obtenix.mybentley.theftalarm.vts.ui.register

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import de.ixmevex.bindables.d
import de.ixmevex.viewbinders.s
import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.analytics.fullstory.FSAnalyticsHelpers
import uk.co.obtenix.mybentley.common.ui.list.filterablelist.SelectableFilterListFragment
import uk.co.obtenix.mybentley.databinding.FragmentVtsRegistrationSecurityLanguageBinding
import uk.co.obtenix.mybentley.fragment.ToolBarViewModelFragment
import uk.co.obtenix.mybentley.theftalarm.vts.ui.security.VTSSecurityLanguageViewModel
import uk.co.obtenix.mybentley.ui.applySystemBarsPadding
import uk.co.obtenix.mybentley.util.kotlin.viewLifecycleProperty

class VTSRegistrationSecurityLanguageFragment :
    ToolBarViewModelFragment<VTSSecurityLanguageViewModel>() {

    /**
     * These toolbar strings are resolved once, in property initialisers when the fragment object
     * is constructed, not each time the view is rebuilt.
     */
    override val title: String = formatString(R.string.vts_registration_language_toolbar_subtitle)
    override val titleText: String = formatString(R.string.vts_registration_toolbar_title)
    override val endIconResId: Int = R.drawable.ic_close_white

    var binding: FragmentVtsRegistrationSecurityLanguageBinding by viewLifecycleProperty()

    override fun onCreateContentView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentVtsRegistrationSecurityLanguageBinding.inflate(
            inflater,
            container,
            false
        )

        // The lambda reads selectedLanguage straight off the view model instead of using an
        // argument, so updateLanguage always gets the view model's current value.
        viewModel.selectedLanguageBindable.d(viewLifecycleOwner, true) {
            viewModel.updateLanguage(viewModel.selectedLanguage)
        }

        binding.languageInput.s(viewLifecycleOwner, viewModel.languageText)

        // The picker is built on this same view model instance, so the state it changes is the
        // state the lambda above reads.
        binding.languageInput.setOnClickListener {
            presentFragment(SelectableFilterListFragment.newInstance(viewModel, false), false)
        }

        FSAnalyticsHelpers.maskView(binding.languageInput)

        binding.button.applySystemBarsPadding()
        binding.button.setOnClickListener {
            navigateToAddSecurityQuestion()
        }

        return binding.root
    }

    override fun onEndIconClick() {
        viewModel.registerDelegate.navigateBack()
    }

    /**
     * It always targets ADD_SECURITY_QUESTION through the same delegate that onEndIconClick uses
     * to go back.
     */
    fun navigateToAddSecurityQuestion() {
        viewModel.registerDelegate.goToItem(VTSRegistrationFragmentItem.ADD_SECURITY_QUESTION)
    }

    companion object {
        fun newInstance(viewModel: VTSSecurityLanguageViewModel): VTSRegistrationSecurityLanguageFragment {
            return VTSRegistrationSecurityLanguageFragment().apply {
                this.viewModel = viewModel
            }
        }
    }
}
