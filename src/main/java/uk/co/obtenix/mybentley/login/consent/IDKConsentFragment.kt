/*
 * Hosts the consent web form and hands its view model the UI presenter, which the view model uses
 * for dialogs and error banners. Every external link the page opens is forwarded to the view
 * model, which decides whether to close the screen or reload it with the next form.
 */
package uk.co.obtenix.mybentley.login.consent

import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.common.ui.withViewModel
import uk.co.obtenix.mybentley.webforms.ui.WebFormFragment

/**
 * Consent fragment for IDK.
 *
 * This fragment displays the legal terms and login scope consent forms in a web view.
 */
class IDKConsentFragment : WebFormFragment<IDKConsentViewModel>() {
    override fun onCreateContentView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val contentView = super.onCreateContentView(inflater, container, savedInstanceState)
        // Runs after the superclass builds the content. Without it, the view model's ready dialog
        // and error banners have no presenter and do nothing.
        uiPresenting?.let { viewModel.setPresenting(it) }
        // The web view may be absent, in which case these settings are skipped. DOM storage and
        // content access are turned on for the consent page.
        getWebViewForm()?.apply {
            settings.setAllowContentAccess(true)
            settings.domStorageEnabled = true
        }
        return contentView
    }

    override fun onExternalLink(url: Uri) {
        viewModel.handleRedirect(
            url,
            { popBackStack() },
            {
                resetState()
                reloadWebView()
            }
        )
    }

    override val title: String get() = formatString(R.string.idk_consent_title)

    override val progressText: String
        get() = formatString(R.string.web_form_progress)

    companion object {
        @JvmStatic
        fun newInstance(viewModel: IDKConsentViewModel): IDKConsentFragment =
            IDKConsentFragment().withViewModel(viewModel)
    }
}
