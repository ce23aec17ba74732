/*
 * Shows the terms-and-conditions web form using the base WebFormFragment, supplying a progress
 * text and title from string resources. After the base class creates the view, it enables file
 * access on its web view. newInstance attaches the view model to a fresh fragment.
 */
package uk.co.obtenix.mybentley.theftalarm.vts.ui.register

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.common.ui.withViewModel
import uk.co.obtenix.mybentley.webforms.ui.WebFormFragment
import uk.co.obtenix.mybentley.util.kotlin.localizedString

class VTSTermsAndConditionsWebFormFragment : WebFormFragment<VTSTermsAndConditionsWebFormViewModel>() {
    /**
     * Looked up on each access, unlike title, which is resolved once when the fragment is
     * constructed.
     */
    override val progressText: String
        get() = localizedString(R.string.vts_terms_and_conditions_progress)
    override val title: String = localizedString(R.string.vts_terms_and_conditions_title)
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View =
        super.onCreateView(inflater, container, savedInstanceState).also {
            // Set after super.onCreateView so it applies to the web view the base class has just
            // set up. If there is no web view, the setting is skipped.
            webView?.settings?.allowFileAccess = true
        }

    companion object {
        @JvmStatic
        fun newInstance(viewModel: VTSTermsAndConditionsWebFormViewModel) =
            VTSTermsAndConditionsWebFormFragment().withViewModel(viewModel)
    }
}
