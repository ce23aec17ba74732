/*
 * Tracks the loading state of a WebView's main frame and reports each change to a WebViewCallback.
 * shouldInterceptRequest marks a main-frame request as Loading. onPageFinished then marks it
 * Successful, unless a main-frame error was stored, and injects a script that forwards the page's
 * message events. onReceivedError and
 * onReceivedHttpError mark ConnectError or ResponseError, but only for main-frame requests.
 * shouldOverrideUrlLoading hands redirect-scheme, mailto and tel links to the callback, and
 * reloads cleartext main-frame URLs over HTTPS. All handlers write the single
 * mainFrameLoadingState field, so it holds whichever was called last, except that an error is
 * not replaced by Successful.
 */
package uk.co.obtenix.mybentley.webforms

import android.net.Uri
import android.security.NetworkSecurityPolicy
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import com.fullstory.FS
import technology.cariad.cat.logger.L.logDebug
import technology.cariad.cat.logger.L.logWarn
import uk.co.obtenix.mybentley.common.data.BackendManager
import uk.co.obtenix.mybentley.util.kotlin.startsWithPrefix

open class WebFormWebViewClient(val webViewCallback: WebViewCallback) : WebViewClient() {

    /**
     * Stays null until the first main-frame request is intercepted. This class only ever
     * overwrites it and never resets it to null.
     */
    @Volatile
    var mainFrameLoadingState: MainFrameLoadingState? = null

    @Suppress("DEPRECATION")
    override fun onPageFinished(webView: WebView, url: String) {

        logDebug { "onPageFinished: url = $url" }

        FS.trackWebView(webView)
        // Forwards the page's "message" events to the native JavaScript bridge
        webView.loadUrl("javascript:(function(){window.addEventListener('message', function(event){window.mybentley.postMessage(event.data), false; });})()")
        // Not set when an error handler already stored an error, so a failed load stays failed.
        val state = mainFrameLoadingState
        if (state is MainFrameLoadingState.Finished.ConnectError ||
            state is MainFrameLoadingState.Finished.ResponseError
        ) return
        mainFrameLoadingState = MainFrameLoadingState.Finished.Successful
        // The state is assigned before the callback runs, so the callback can read the new value
        // from mainFrameLoadingState.
        webViewCallback.onPageLoaded()
    }

    @Suppress("DEPRECATION")
    override fun onReceivedError(
        webView: WebView,
        request: WebResourceRequest,
        error: WebResourceError
    ) {
        super.onReceivedError(webView, request, error)

        // Some things to note:
        // - request.isForMainFrame() returning true means that the error is associated with the
        //   main request that the WebView is attempting to load a page from.
        // - In case of an error that occurs when trying to load one of the assets from the page,
        //   a call to isForMainFrame() will return false.
        // - If there are multiple assets on the page that fail to load, this method will be
        //   called once for each.

        // Errors of any request other than the main request are only logged.
        val shouldIgnore = request.isForMainFrame.not()
        // This text is used only in the log line below.
        val responseAssessment =
            "description = '${error.description}', errorCode = '${error.errorCode}'"

        logWarn { "onReceivedError(): URL = ${request.url}, method = ${request.method} ($responseAssessment), ignored = $shouldIgnore" }

        // Same test as shouldIgnore, negated, so only a main-frame failure changes the state and
        // reaches the callback.
        if (request.isForMainFrame) {
            FS.trackWebView(webView)
            // Replaces the failed page in the WebView before the callback is told of the error.
            webView.loadUrl("about:blank")
            mainFrameLoadingState = MainFrameLoadingState.Finished.ConnectError
            webViewCallback.onConnectError(request, error)
        }
    }

    override fun onReceivedHttpError(
        webView: WebView,
        request: WebResourceRequest,
        errorResponse: WebResourceResponse
    ) {
        super.onReceivedHttpError(webView, request, errorResponse)

        // Some things to note:
        // - request.isForMainFrame() returning true means that the error is associated with the
        //   main request that the WebView is attempting to load a page from.
        // - In case of an error that occurs when trying to load one of the assets from the page,
        //   a call to isForMainFrame() will return false.
        // - If there are multiple assets on the page that fail to load, this method will be
        //   called once for each.

        // Errors of any request other than the main request, and of the favicon, are only logged.
        val shouldIgnore = request.isForMainFrame.not() || request.url.path == "/favicon.ico"
        // This text is used only in the log line below.
        val responseAssessment =
            "reasonPhrase = '${errorResponse.reasonPhrase}', statusCode = '${errorResponse.statusCode}'"

        logWarn { "onReceivedHttpError(): URL = ${request.url}, method = ${request.method} ($responseAssessment), ignored = $shouldIgnore" }

        // For example, a main-frame response with status 500 leads to ResponseError, while a 404
        // for an image or for /favicon.ico is only logged.
        if (shouldIgnore.not()) {
            // Unlike a connect error, the returned error page is left loaded in the WebView.
            mainFrameLoadingState = MainFrameLoadingState.Finished.ResponseError
            webViewCallback.onHttpError(request, errorResponse)
        }
    }

    override fun shouldInterceptRequest(
        webView: WebView?,
        request: WebResourceRequest
    ): WebResourceResponse? {

        logDebug {
            "shouldInterceptRequest() called with: method: ${request.method}," +
                    " isForMainFrame: ${request.isForMainFrame}" +
                    " url: ${request.url}," +
                    " hasGesture: ${request.hasGesture()}"
        }

        // WebView calls shouldInterceptRequest on a thread other than the UI thread. As a result,
        // this write and onLoadingStarted happen off the main thread.
        if (request.isForMainFrame) {
            mainFrameLoadingState = MainFrameLoadingState.Loading
            webViewCallback.onLoadingStarted()
        }
        // The base implementation returns null, which lets the WebView load the request itself.
        return super.shouldInterceptRequest(webView, request)
    }

    override fun shouldOverrideUrlLoading(
        webView: WebView?,
        request: WebResourceRequest
    ): Boolean {
        // A new backend configuration is created for every navigation checked here.
        val config = BackendManager.createBackendConfiguration()
        // A URL with no scheme is tested as an empty string.
        val scheme: String = request.url.scheme ?: ""
        // When the redirect URI matches the scheme through startsWithPrefix, the callback opens
        // the URL. Returning true stops the WebView from loading it.
        if (config.redirectUri.startsWithPrefix(scheme)) {
            webViewCallback.openExternal(request.url)
            return true
        }

        if (request.url.toString().startsWith("mailto:")) {
            webViewCallback.composeEmail(request.url)
            return true
        }

        if (request.url.toString().startsWith("tel:")) {
            webViewCallback.dialPhone(request.url)
            return true
        }

        // Upgrades the main frame to HTTPS where cleartext traffic is not permitted
        if ("http" == request.url.scheme && request.isForMainFrame && !NetworkSecurityPolicy.getInstance()
                .isCleartextTrafficPermitted(request.url.host)
        ) {
            // If webView is null, true is still returned, so the navigation is cancelled and
            // nothing else is loaded.
            if (webView != null) {
                FS.trackWebView(webView)
                webView.loadUrl(request.url.toString().replaceFirst("http", "https"), request.requestHeaders)
            }
            return true
        }
        // The base implementation returns false, so the WebView performs the navigation itself.
        return super.shouldOverrideUrlLoading(webView, request)
    }

    /**
     * Loading is the only non-terminal state. A check of "is Finished" covers all three outcomes.
     */
    sealed class MainFrameLoadingState {
        data object Loading : MainFrameLoadingState()
        sealed class Finished : MainFrameLoadingState() {
            data object Successful : Finished()
            data object ConnectError : Finished()
            data object ResponseError : Finished()
        }
    }

    interface WebViewCallback {
        fun onLoadingStarted()
        fun onPageLoaded()
        fun onConnectError(request: WebResourceRequest, webResourceError: WebResourceError)
        fun onHttpError(request: WebResourceRequest, errorResponse: WebResourceResponse)
        fun onDismiss()
        fun openExternal(url: Uri)
        fun composeEmail(link: Uri)
        fun dialPhone(link: Uri)
    }
}
