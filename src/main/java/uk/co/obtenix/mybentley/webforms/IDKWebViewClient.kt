/*
 * WebView client for identity kit login pages that catches navigation to the login redirect URL.
 * It dismisses the form through the callback, hands the URL to LoginWebAuth and returns true so
 * the WebView does not load it. Both the string overload and the request overload are overridden,
 * so either entry point is intercepted.
 */
package uk.co.obtenix.mybentley.webforms

import android.net.Uri
import android.webkit.WebResourceRequest
import android.webkit.WebView
import technology.cariad.cat.idk.webauth.LoginWebAuth
import technology.cariad.cat.logger.L

class IDKWebViewClient(
    webViewCallback: WebFormWebViewClient.WebViewCallback, private val loginWebAuth: LoginWebAuth
) : WebFormWebViewClient(webViewCallback) {

    /**
     * For URLs that are not the redirect, this overload returns false directly instead of
     * delegating to the superclass as the request overload does.
     */
    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
        L.logDebug { "shouldOverrideUrlLoading(): url = $url." }

        val url = Uri.parse(url)
        return when {
            loginWebAuth.isRedirectUrl(url) -> {
                // onDismiss runs before handleRedirect, so the form is closed before the redirect
                // is processed.
                webViewCallback.onDismiss()
                loginWebAuth.handleRedirect(url)
                true
            }
            else -> false
        }
    }

    override fun shouldOverrideUrlLoading(
        view: WebView?,
        request: WebResourceRequest
    ): Boolean {
        L.logDebug { "shouldOverrideUrlLoading(): url = ${request.url}" }

        return when {
            loginWebAuth.isRedirectUrl(request.url) -> {
                webViewCallback.onDismiss()
                loginWebAuth.handleRedirect(request.url)
                true
            }
            else -> super.shouldOverrideUrlLoading(view, request)
        }
    }
}
