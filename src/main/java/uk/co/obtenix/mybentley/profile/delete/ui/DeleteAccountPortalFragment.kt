/*
 * Hosts the delete-account web form in a web view and watches which pages it finishes loading. The
 * base WebFormFragment obtains its client through createWebViewClient. The inner client forwards
 * each finished URL to forwardUrl. When the portal lands on a URL ending in "account/deleted", the
 * fragment closes itself and logs the user out with the DeletedAccount reason.
 */
package uk.co.obtenix.mybentley.profile.delete.ui

import android.webkit.WebView
import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.common.ui.withViewModel
import uk.co.obtenix.mybentley.fragment.FragmentPresenting
import uk.co.obtenix.mybentley.login.LoginManager
import uk.co.obtenix.mybentley.profile.delete.ui.viewmodel.DeleteAccountPortalViewModel
import uk.co.obtenix.mybentley.webforms.WebFormWebViewClient
import uk.co.obtenix.mybentley.webforms.ui.WebFormFragment

class DeleteAccountPortalFragment :
    WebFormFragment<DeleteAccountPortalViewModel>() {

    companion object {
        @JvmStatic
        fun newInstance(viewModel: DeleteAccountPortalViewModel): DeleteAccountPortalFragment =
            DeleteAccountPortalFragment().withViewModel(viewModel)
    }

    private val screenTitle = formatString(R.string.delete_account_portal_title)
    override val title: String = screenTitle

    /**
     * Overridden so the base fragment drives this subclass client, which adds the completion
     * check.
     */
    override fun createWebViewClient(webViewClientCallback: WEGAFormWebViewClientCallback) =
        DeleteAccountPortalWebViewClient(webViewClientCallback)

    override val progressText: String get() = formatString(R.string.delete_account_portal_loading)

    /**
     * Inner so that it can call the enclosing fragment's forwardUrl and popBackStack.
     */
    inner class DeleteAccountPortalWebViewClient(
        webViewCallback: WebFormWebViewClient.WebViewCallback
    ) : WebFormWebViewClient(webViewCallback) {
        override fun onPageFinished(webView: WebView, url: String) {
            // The base handling runs first, and the URL check comes after it.
            super.onPageFinished(webView, url)
            url.forwardUrl()
        }
    }

    // Once the portal reports the account as deleted, close and log out
    private fun String.forwardUrl() {
        // The match is case-insensitive and only at the end: "/Account/Deleted" matches, while
        // "/account/deleted?x=1" does not.
        if (endsWith("account/deleted", ignoreCase = true)) {
            // The fragment is dismissed before logout is requested.
            popBackStack()
            LoginManager.logout(LoginManager.LogoutReason.DeletedAccount)
        }
    }
}
