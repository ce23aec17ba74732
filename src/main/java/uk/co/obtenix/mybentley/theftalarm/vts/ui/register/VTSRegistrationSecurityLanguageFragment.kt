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
import de.ixmevex.viewbinders.bindText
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
    override fun getEndIconResId(): Int = R.drawable.ic_close_white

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

        // The view model derives the language code and its display name from the selection, so
        // the field only shows that name.
        binding.languageInput.bindText(viewLifecycleOwner, viewModel.displayNameBindable)

        // The picker is built on this same view model instance, so the state it changes is the
        // state the lambda above reads.
        binding.languageInput.setOnClickListener {
            pushFragment(SelectableFilterListFragment.newInstance(viewModel, false), false)
        }

        FSAnalyticsHelpers.excludeView(binding.languageInput)

        binding.button.applySystemBarsPadding()
        binding.button.setOnClickListener {
            navigateToAddSecurityQuestion()
        }

        return binding.root
    }

    override fun onEndIconClick() {
        viewModel.vtsRegisterDelegate.navigateBack()
    }

    /**
     * It always targets ADD_SECURITY_QUESTION through the same delegate that onEndIconClick uses
     * to go back.
     */
    fun navigateToAddSecurityQuestion() {
        viewModel.vtsRegisterDelegate.goToItem(VTSRegistrationFragmentItem.ADD_SECURITY_QUESTION)
    }

    companion object {
        fun newInstance(viewModel: VTSSecurityLanguageViewModel): VTSRegistrationSecurityLanguageFragment {
            return VTSRegistrationSecurityLanguageFragment().apply {
                this.viewModel = viewModel
            }
        }
    }
}
