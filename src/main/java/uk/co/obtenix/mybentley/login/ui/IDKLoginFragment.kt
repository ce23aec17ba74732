/*
 * Hosts the login web form in a web view and turns the form's outcome into either a finished login
 * or an aborted one. The view model's loginResult bindable drives everything: each change calls
 * onTokenResult, which reads the current value. A token is passed to the view model's
 * completeLogin behind a blocking progress screen, and the screen pops back when that succeeds. A
 * failure or a missing token hides the page, shows an error banner, logs out and leaves the
 * screen. In South Korea, links to legal documents are kept out of the web view.
 */
package uk.co.obtenix.mybentley.login.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import de.ixmevex.bindables.observeBindable
import kotlinx.coroutines.launch
import technology.cariad.cat.idk.token.JWTToken
import technology.cariad.cat.utility.error.SDKError
import technology.cariad.cat.utility.result.Failure
import technology.cariad.cat.utility.result.Success
import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.common.ui.withViewModel
import uk.co.obtenix.mybentley.errorhandling.IDKError
import uk.co.obtenix.mybentley.login.LoginManager
import uk.co.obtenix.mybentley.login.ui.viewmodel.IDKLoginViewModel
import uk.co.obtenix.mybentley.ui.banner.presentSdkError
import uk.co.obtenix.mybentley.util.MarketRegionManager
import uk.co.obtenix.mybentley.util.kotlin.errorToResult
import uk.co.obtenix.mybentley.util.requestsending.blockingProgressScreenBehaviour
import uk.co.obtenix.mybentley.util.requestsending.launchRequest
import uk.co.obtenix.mybentley.webforms.WebFormWebViewClient
import uk.co.obtenix.mybentley.util.hideKeyboardFromFragment
import uk.co.obtenix.mybentley.webforms.IDKWebViewClient
import uk.co.obtenix.mybentley.webforms.ui.WebFormFragment

internal class IDKLoginFragment : WebFormFragment<IDKLoginViewModel>() {

    // The title comes from the view model's IDKLoginWebForm (R.string.login_title).
    override val progressText: String
        get() = formatString(R.string.login_progress)

    /**
     * Returns false only when the market region is South Korea and the URL contains
     * "legal-documents", so a legal-documents URL outside South Korea still opens in the web view.
     */
    override fun shouldOpenInWebView(url: String): Boolean =
        !MarketRegionManager.isSouthKorea() || !url.isLegalDocumentsUrl()

    private fun String.isLegalDocumentsUrl() = contains("legal-documents")

    override fun createWebViewClient(webViewClientCallback: WEGAFormWebViewClientCallback): WebFormWebViewClient {
        // The client gets the view model's loginWebAuth along with the form callback.
        return IDKWebViewClient(webViewClientCallback, viewModel.loginWebAuth)
    }

    override fun onCreateContentView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val contentView = super.onCreateContentView(inflater, container, savedInstanceState)
        val view = getWebViewForm()

        // webView may be null, in which case these settings are skipped.
        view?.settings?.run {
            allowContentAccess = true
            domStorageEnabled = true
        }

        // Bound to the view lifecycle, so no callback arrives after the view is destroyed. The
        // handler ignores the emitted value and rereads loginResult.value.
        viewModel.loginResult.observeBindable(viewLifecycleOwner) {
            onTokenResult()
        }

        return contentView
    }

    private fun onTokenResult() {
        hideKeyboardFromFragment()
        val loginResult = viewModel.loginResult.value
        // A null result matches neither branch, so nothing happens.
        when (loginResult) {
            is Success -> {
                val token = loginResult.result
                // A Success that carries no token is handled as a MissingTokenError rather than as
                // a finished login.
                if (token != null) {
                    continueLogin(token)
                } else {
                    hide(false)
                    handleError(IDKError.MissingTokenError)
                }
            }
            is Failure -> {
                hide(false)
                handleError(loginResult.error)
            }
            null -> Unit
        }
    }

    private fun continueLogin(token: JWTToken) {
        val behaviour = blockingProgressScreenBehaviour(formatString(R.string.login_progress))
        // The request's result comes from completeLogin wrapped by errorToResult. A success pops
        // this screen and a failure goes through handleError, which also logs out. The pop follows
        // at once, with no minimal request time: the logged-in screen, shown as the login
        // completes, pushes its onboarding onto the same back stack, and a later pop took that.
        launchRequest(
            handleLoadingChanged = behaviour,
            handleSuccess = { popBackStack() },
            handleFailure = { handleError(it) },
            enableMinimalRequestTime = false,
        ) {
            viewModel.completeLogin(token).errorToResult<Unit>()
        }
    }

    // Keeps the progress visible while a reload is pending, unless an error occurred.
    override fun hideProgress(hideImmediately: Boolean) {
        if (!pendingReload || hasError()) {
            super.hideProgress(hideImmediately)
        }
    }

    private fun handleError(error: SDKError) {
        // Logout and popBackStack run in a coroutine, and the banner is presented without waiting
        // for them to finish.
        launch {
            viewModel.logout(LoginManager.LogoutReason.LoginAborted)
            popBackStack()
        }
        presentSdkError(formatString(R.string.login_error_title), error)
    }

    companion object {
        @JvmStatic
        fun newInstance(viewModel: IDKLoginViewModel) = IDKLoginFragment().withViewModel(viewModel)
    }
}
