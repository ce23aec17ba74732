/*
 * Hosts a web form in a WebView inside a toolbar fragment, and maps the page's lifecycle, errors
 * and JavaScript calls onto the view model and back-stack pops. On view creation, reloadWebView
 * either reloads the last form URL or asks the view model for a request; applyRequest then sets
 * its cookies, and loadWegaForm configures the WebView and loads the URL. The web view client
 * callback, the chrome client and the JavaScript listener all feed back into shared state:
 * progressVisible, pendingReload and viewModel.status. A submission sets pendingReload, and the
 * next finished page load closes the form if no error was recorded and the view model has no
 * history. File chooser requests are answered with a camera photo, asking for camera permission
 * first when needed.
 */
package uk.co.obtenix.mybentley.webforms.ui

import android.Manifest
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.os.Message
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.ConsoleMessage
import android.webkit.CookieManager
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.FileProvider
import com.fullstory.FS
import de.ixmevex.bindables.MutableBindable
import de.ixmevex.bindables.mutableBindableOf
import de.ixmevex.viewbinders.bindVisibility
import java.io.File
import java.io.IOException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import technology.cariad.cat.httpclient.Header
import technology.cariad.cat.httpclient.httpResponseHeadersKey
import technology.cariad.cat.httpclient.httpResponseStatusCodeKey
import technology.cariad.cat.httpclient.httpResponseURLKey
import technology.cariad.cat.logger.L
import technology.cariad.cat.utility.error.ContextualizedErrorContext
import technology.cariad.cat.utility.error.ContextualizedErrorContextKey
import technology.cariad.cat.utility.error.SDKError
import technology.cariad.cat.utility.result.Failure
import technology.cariad.cat.utility.result.Success
import uk.co.obtenix.mybentley.ApplicationContextProvider
import uk.co.obtenix.mybentley.databinding.FragmentWebformBinding
import uk.co.obtenix.mybentley.device.DeviceConfiguration
import uk.co.obtenix.mybentley.errorhandling.WebformError
import uk.co.obtenix.mybentley.fragment.ToolBarViewModelFragment
import uk.co.obtenix.mybentley.gem.VersionInformation
import uk.co.obtenix.mybentley.ui.applyPaddingInsets
import uk.co.obtenix.mybentley.util.permissions.PermissionManager
import uk.co.obtenix.mybentley.webforms.Request
import uk.co.obtenix.mybentley.webforms.ScriptEvent
import uk.co.obtenix.mybentley.webforms.WebFormJavascriptInterface
import uk.co.obtenix.mybentley.webforms.WebFormWebViewClient
import uk.co.obtenix.mybentley.webforms.ui.viewmodel.WebFormViewModel

/**
 * Subclasses supply progressText and may override the open hooks (reload, link handling, script
 * events, cancel, close, submission) to change how the form reacts; the view model type decides
 * the form, headers and error policy used.
 */
abstract class WebFormFragment<ViewModel : WebFormViewModel> : ToolBarViewModelFragment<ViewModel>() {
    protected var webView: WebView? = null
    /**
     * Set by beginFormSubmission and cleared after the next onPageLoaded or by resetState; while
     * it is set, a page load without error closes the form.
     */
    var pendingReload = false
        private set
    /**
     * Stored after the first load, so later reloadWebView calls reload it directly instead of
     * fetching headers and cookies again; cleared by resetState.
     */
    private var lastFormUrl: String? = null
    /**
     * Temp file the camera writes into; cameraLauncher reads it to build the content URI and
     * resets it to null after each result.
     */
    private var cameraImageFile: File? = null
    /**
     * Pending WebView file chooser callback; it is answered with null before being replaced or
     * when the camera permission is refused, and cleared once the camera result arrives.
     */
    private var filePathCallback: ValueCallback<Array<Uri>>? = null
    /**
     * Collector of permission results, started only when the camera permission is missing; it
     * cancels itself on the first result.
     */
    private var fileChooserJob: Job? = null

    abstract val progressText: String
    /**
     * Drives the visibility of the full-screen progress layout bound in onCreateContentView,
     * separately from the showProgress and hideProgress hooks.
     */
    private val progressVisible: MutableBindable<Boolean> = mutableBindableOf(false)

    /**
     * Shows the progress layout, then in a coroutine either reloads lastFormUrl with fresh headers
     * or, on the first load, fetches the request from the view model; a failure is routed to
     * handleSdkError.
     */
    protected open fun reloadWebView() {
        progressVisible.value = true
        launch {
            lastFormUrl?.let {
                configureWebView()
                loadUrlWithHeaders(it)
            } ?: run {
                when (val response = viewModel.fetchHttpHeaders()) {
                    is Success -> applyRequest(response.result)
                    is Failure -> handleSdkError(response.error)
                }
            }
        }
    }

    /**
     * Clears submission state, error status and the stored URL so the next reloadWebView fetches a
     * fresh request.
     */
    protected fun resetState() {
        pendingReload = false
        viewModel.status.value = null
        lastFormUrl = null
    }

    /**
     * Returns null until onCreateContentView has run and after onDestroyView.
     */
    fun getWebViewForm() = webView

    override fun onNavigateUp() {
        onBackPressed()
    }

    /**
     * Back first navigates inside the WebView when canGoBackInWebView allows it; otherwise the
     * view model is told onReady, and the event is consumed while the view model is pending, else
     * passed to the superclass.
     */
    override fun onBackPressed(): Boolean {
        if (canGoBackInWebView()) {
            webView?.goBack()
            return true
        }
        if (viewModel.isPending) {
            viewModel.onReady()
            return true
        }
        viewModel.onReady()
        return super.onBackPressed()
    }

    override val titleBindable: MutableBindable<String>? get() = viewModel.webForm.dynamicTitle

    override val titleText: String get() = viewModel.webForm.title

    /**
     * Inflates the layout, enables DOM storage, sets the user agent and starts loading; JavaScript
     * and the clients are set up later in loadWegaForm, just before a form URL is first loaded.
     */
    override fun onCreateContentView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = FragmentWebformBinding.inflate(inflater, container, false)
        binding.container.applyPaddingInsets()

        webView = binding.webView.apply {
            settings?.apply {
                domStorageEnabled = true
                userAgentString = VersionInformation.getUserAgent()
            }
        }

        // Remote WebView debugging is switched on only for debuggable builds of the app.
        if ((ApplicationContextProvider.applicationContext.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            WebView.setWebContentsDebuggingEnabled(true)
        }

        // reloadWebView sets progressVisible to true synchronously, before its coroutine runs.
        reloadWebView()

        binding.progressScreen.root.bindVisibility(viewLifecycleOwner, progressVisible)

        return binding.root
    }

    /**
     * Detaches the JavaScript bridge under the same name addJavascriptInterface used, clears the
     * WebView's cache, including disk files, and its history, stops the permission collector and
     * destroys the WebView.
     */
    override fun onDestroyView() {
        webView?.removeJavascriptInterface("mybentley")
        clearWebViewCache()
        fileChooserJob?.cancel()
        webView?.destroy()
        webView = null
        super.onDestroyView()
    }

    private fun clearWebViewCache() {
        webView?.let {
            it.clearCache(true)
            it.clearHistory()
        }
    }

    /**
     * Runs on every loadWegaForm, so the clients and the JavaScript interface are installed again
     * each time a request is applied; multiple windows are enabled so new-window requests reach
     * onCreateWindow.
     */
    protected fun configureWebView() {
        webView?.settings?.apply {
            javaScriptEnabled = true
            setSupportMultipleWindows(true)
            javaScriptCanOpenWindowsAutomatically = true
        }

        val callback = WEGAFormWebViewClientCallback()
        // The web view client is set through FS.setWebViewClient rather than directly on the
        // WebView.
        webView?.let { FS.setWebViewClient(it, createWebViewClient(callback)) }
        webView?.webChromeClient = BentleyWebChromeClient()

        addJavascriptInterface()
    }

    /**
     * Exposes a WebFormJavascriptInterface to page scripts, whose calls arrive in
     * WEGAFormsWebAppInterfaceListener; override to register a different bridge.
     */
    protected open fun addJavascriptInterface() {
        webView?.addJavascriptInterface(WebFormJavascriptInterface(WEGAFormsWebAppInterfaceListener()), "mybentley")
    }

    /**
     * Hook for subclasses to supply their own client; the callback must be passed on so page
     * events still reach this fragment.
     */
    protected open fun createWebViewClient(webViewClientCallback: WEGAFormWebViewClientCallback): WebFormWebViewClient =
        WebFormWebViewClient(webViewClientCallback)

    protected open fun showProgress(progressText: String) {
        setProgressText(progressText)
    }

    protected open fun hideProgress(hideImmediately: Boolean) {
        hide(hideImmediately)
    }

    /**
     * Receives page events from the web view client and turns them into progress updates, error
     * status and back-stack pops.
     */
    inner class WEGAFormWebViewClientCallback : WebFormWebViewClient.WebViewCallback {
        override fun openExternal(url: Uri) {
            onExternalLink(url)
        }

        override fun onLoadingStarted() {
        }

        /**
         * After each page load, both progress indicators are hidden, and when a submission is
         * pending, no error is recorded and the view model has no history, the form closes.
         * pendingReload is always cleared, so only the first load after a submission can close it.
         */
        override fun onPageLoaded() {
            progressVisible.value = false
            hideProgress(false)

            if (pendingReload && !hasError() && !viewModel.hasMultiPage) {
                closeFormIfNoHistory()
            }
            pendingReload = false
        }

        /**
         * Dismissal is treated as the start of a submission, so the following page load may close
         * the form.
         */
        override fun onDismiss() {
            beginFormSubmission()
        }

        /**
         * Connection failures record a WebformError.Connection with no status code, report it to
         * the view model and leave the form.
         */
        override fun onConnectError(request: WebResourceRequest, webResourceError: WebResourceError) {
            progressVisible.value = false
            hideProgress(false)
            val error = WebformError.Connection(webResourceError, buildErrorContext(request, null))
            viewModel.status.value = error
            viewModel.onError(error)
            popBackStack()
        }

        /**
         * Builds an HTTP error whose context includes the response status code, records it as
         * status, reports it and leaves the form.
         */
        override fun onHttpError(request: WebResourceRequest, errorResponse: WebResourceResponse) {
            val error = WebformError.HTTP(buildErrorContext(request, errorResponse.statusCode))
            hideProgress(false)
            viewModel.status.value = error
            viewModel.onError(error)
            popBackStack()
        }

        /**
         * Hands mailto links to an ACTION_SENDTO activity; when no app can handle it, the
         * exception is only logged.
         */
        override fun composeEmail(link: Uri) {
            try {
                val intent = Intent(Intent.ACTION_SENDTO, link)
                activity?.startActivity(intent)
            } catch (ex: ActivityNotFoundException) {
                L.logWarn(ex) { "mailToLinkClicked() No email application client installed" }
            }
        }

        /**
         * Dial links are ignored on devices without telephony; otherwise ACTION_DIAL opens the
         * dialer with the number filled in.
         */
        override fun dialPhone(link: Uri) {
            if (DeviceConfiguration.hasTelephony()) {
                try {
                    val intent = Intent(Intent.ACTION_DIAL, link).apply {
                        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    }
                    startActivity(intent)
                } catch (ex: ActivityNotFoundException) {
                    L.logWarn(ex) { "telLinkClicked() No phone call application client installed" }
                }
            }
        }

        /**
         * Starts from the form's own error context and adds the request URL, the request headers
         * keyed as Header, and the status code only when one is given (null for connection
         * errors).
         */
        private fun buildErrorContext(webResourceRequest: WebResourceRequest, statusCode: Int?): ContextualizedErrorContext {
            return viewModel.webForm.createErrorContext().apply {
                statusCode?.let {
                    this[ContextualizedErrorContextKey.httpResponseStatusCodeKey] = it
                }
                this[ContextualizedErrorContextKey.httpResponseURLKey] = webResourceRequest.url
                this[ContextualizedErrorContextKey.httpResponseHeadersKey] = webResourceRequest.requestHeaders.mapKeys {
                    Header(it.key)
                }
            }
        }
    }

    /**
     * Handles console output, new-window requests, window closing, page titles and file chooser
     * requests for the WebView.
     */
    inner class BentleyWebChromeClient : WebChromeClient() {
        /**
         * Returning true marks console messages as handled once they are written to the debug log.
         */
        override fun onConsoleMessage(consoleMessage: ConsoleMessage): Boolean {
            L.logDebug {
                "ChromeFormWebViewClient, \"${consoleMessage.message()}\" -- From line " +
                        "\"${consoleMessage.lineNumber()} of ${consoleMessage.sourceId()}\""
            }
            return true
        }

        /**
         * requestFocusNodeHref fills the message data with the focused link's url. With a url,
         * shouldOpenInWebView returning true (the default) sends it to an external ACTION_VIEW
         * activity, and false loads it in this WebView. Without a url, the result message goes to
         * a WebformPopupFragment. Always returns true.
         */
        override fun onCreateWindow(view: WebView?, isDialog: Boolean,
                                    isUserGesture: Boolean, resultMsg: Message?): Boolean {
            val message = view?.handler?.obtainMessage()
            view?.requestFocusNodeHref(message)

            L.logInfo {
                val url = message?.data
                val resultMessage = resultMsg?.data
                "onCreateWindow(): Received new window request with message: $url; ResultMsg: $resultMessage"
            }

            message?.data?.getString("url")?.let {
                if (shouldOpenInWebView(it)) {
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(it))
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    startActivity(intent)
                } else {
                    FS.trackWebView(view)
                    view?.loadUrl(it)
                }
            } ?: run {
                resultMsg?.let {
                    val popupFragment = WebformPopupFragment.newInstance(viewModel, it)
                    hideFragment(popupFragment, true, true)
                }
            }
            return true
        }

        /**
         * A script closing its window leaves the form.
         */
        override fun onCloseWindow(window: WebView?) {
            popBackStack()
        }

        /**
         * Page titles replace the toolbar title bindable; null titles are ignored.
         */
        override fun onReceivedTitle(view: WebView?, title: String?) {
            super.onReceivedTitle(view, title)
            title?.let {
                viewModel.webForm.dynamicTitle?.value = it
            }
        }

        /**
         * Any earlier callback gets null first so its chooser finishes, and the new one is kept
         * until the camera result. Returning true tells the WebView the request is handled, so a
         * camera photo is the only file offered.
         */
        override fun onShowFileChooser(webView: WebView?, filePathCallback: ValueCallback<Array<Uri>>?,
                                       fileChooserParams: FileChooserParams?): Boolean {
            this@WebFormFragment.filePathCallback?.onReceiveValue(null)
            this@WebFormFragment.filePathCallback = filePathCallback

            if (!PermissionManager.isPermissionGranted(Manifest.permission.CAMERA)) {
                activity?.let {
                    // The collector calls launchCamera only when the result holds exactly the
                    // CAMERA permission and it was granted, and otherwise answers the callback with
                    // null; because it cancels its own job on the first result, later results are
                    // ignored.
                    fileChooserJob?.cancel()
                    fileChooserJob = CoroutineScope(Dispatchers.Main).launch {
                        PermissionManager.requestResults().collect { permissionsResult ->
                            fileChooserJob?.cancel()
                            if (permissionsResult.permissions.size == 1 &&
                                permissionsResult.permissions.single() == Manifest.permission.CAMERA &&
                                permissionsResult.grantResults.first() == PackageManager.PERMISSION_GRANTED) {
                                launchCamera()
                            } else {
                                this@WebFormFragment.filePathCallback?.onReceiveValue(null)
                                this@WebFormFragment.filePathCallback = null
                            }
                        }
                    }
                    PermissionManager.requestPermission(it, Manifest.permission.CAMERA)
                }
            } else {
                launchCamera()
            }

            return true
        }
    }

    /**
     * On RESULT_OK the temp file becomes a content URI under the package's ".provider" authority;
     * on any other result, or with no activity or file, the WebView gets null. The callback and
     * file are then cleared for the next chooser.
     */
    private val cameraLauncher =
        registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result ->
            val data = if (result.resultCode == Activity.RESULT_OK) {
                activity?.let { currentActivity ->
                    cameraImageFile?.let { file ->
                        arrayOf(
                            FileProvider.getUriForFile(
                                currentActivity,
                                "${ApplicationContextProvider.applicationContext.packageName}.provider",
                                file
                            )
                        )
                    }
                }
            } else {
                null
            }
            filePathCallback?.onReceiveValue(data)
            filePathCallback = null
            cameraImageFile = null
        }

    /**
     * Creates an empty temp JPEG under cacheDir/cache, points the camera intent's EXTRA_OUTPUT at
     * its content URI and stores the file for cameraLauncher. FileProvider only maps files in
     * paths configured for that authority.
     */
    private fun launchCamera() {
        val cameraIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        try {
            val file = File(ApplicationContextProvider.applicationContext.cacheDir, "cache")
            // mkdir returns false when the folder already exists, which is ignored; createTempFile
            // then yields names such as image123.jpg.
            file.mkdir()

            activity?.let { currentActivity ->
                val imageFile = File.createTempFile("image", ".jpg", file)
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                    FileProvider.getUriForFile(
                        currentActivity,
                        "${ApplicationContextProvider.applicationContext.packageName}.provider",
                        imageFile)
                )
                cameraImageFile = imageFile
            }
        } catch (ex: IOException) {
            L.logWarn(ex) { "openCamera(): error while launching camera" }
        }
        // Launched even when creating the file threw an IOException; the intent then carries no
        // output URI.
        cameraLauncher.launch(cameraIntent)
    }

    /**
     * Page JavaScript calls these methods on a WebView background thread, so each one hands its
     * work to the fragment's coroutine scope with launch.
     */
    inner class WEGAFormsWebAppInterfaceListener : WebFormJavascriptInterface.JavaScriptInterfaceListener {
        override fun onSubmit() {
            launch {
                beginFormSubmission()
            }
        }

        /**
         * A successful submission closes the form only when the view model has no history.
         */
        override fun onContractAccepted() {
            launch {
                closeFormIfNoHistory()
            }
        }

        override fun onPageEvent(event: ScriptEvent) {
            launch {
                onScriptEvent(event)
            }
        }

        override fun onReady() {
            launch {
                hideProgress(false)
            }
        }

        override fun onCancel() {
            launch {
                cancelForm()
            }
        }
    }

    /**
     * Errors other than ReloginRequired are dropped when the view model does not handle errors,
     * and the form just leaves; otherwise the error is recorded in status and reported before
     * leaving.
     */
    private fun handleSdkError(throwable: SDKError) {
        if (throwable !is WebformError.ReloginRequired && !viewModel.hasWebForm) {
            popBackStack()
            return
        }

        progressVisible.value = false
        viewModel.status.value = throwable
        viewModel.onError(throwable)
        popBackStack()
    }

    /**
     * Each cookie is set for its host with path=/ before the form URL loads, so the first request
     * already carries it; name sid with value abc gives "sid=abc; path=/".
     */
    private fun applyRequest(request: Request) {
        runOnUiThread {
            request.cookies.forEach { cookie ->
                L.logVerbose {
                    "setCookie(): Set cookie '${cookie.name}' with value '${cookie.value}' for host '${cookie.host}'"
                }
                CookieManager.getInstance().setCookie(cookie.host, "${cookie.name}=${cookie.value}; path=/")
            }
            loadWegaForm(request.uri)
        }
    }

    /**
     * Clears progress and error status, installs JavaScript and the clients, loads the URL with
     * headers, then stores it in lastFormUrl for later reloads.
     */
    private fun loadWegaForm(wegaFormUri: Uri) {
        runOnUiThread {
            progressVisible.value = false
            viewModel.status.value = null
            configureWebView()

            val url = wegaFormUri.toString()
            loadUrlWithHeaders(url)
            lastFormUrl = url
        }
    }

    /**
     * Headers are rebuilt from the view model on every load; nothing is loaded while webView is
     * null.
     */
    private fun loadUrlWithHeaders(targetUrl: String) {
        val headers = viewModel.createHttpHeaders()
        webView?.let {
            FS.trackWebView(it)
            it.loadUrl(targetUrl, headers)
        }
    }

    /**
     * The elvis operator binds tighter than &&. The WebView's own history decides, and the view
     * model's history is used when there is no WebView; the view model must also allow back
     * navigation.
     */
    protected fun canGoBackInWebView(): Boolean = webView?.canGoBack() ?: viewModel.hasMultiPage
            && viewModel.hasBackNavigation

    /**
     * Picks the branch taken in onCreateWindow for a new-window URL.
     */
    protected open fun shouldOpenInWebView(url: String): Boolean = true

    /**
     * Default for links the web view client marks as external: the form is left without opening
     * the link.
     */
    protected open fun onExternalLink(url: Uri) {
        popBackStack()
    }

    /**
     * Does nothing by default; subclasses react to script events here.
     */
    protected open fun onScriptEvent(event: ScriptEvent) {}

    /**
     * A cancel requested by the page resets the view model and leaves the form.
     */
    protected open fun cancelForm() {
        viewModel.onReady()
        popBackStack()
    }

    protected open fun closeFormIfNoHistory() {
        if (!viewModel.hasMultiPage) {
            popBackStack()
        }
    }

    /**
     * Shows the toolbar progress with progressText, clears any old error and sets pendingReload
     * for the next onPageLoaded.
     */
    protected open fun beginFormSubmission() {
        showProgress(progressText)
        viewModel.status.value = null
        pendingReload = true
    }

    /**
     * True if an error occurred
     */
    fun hasError(): Boolean = viewModel.status.value != null

    companion object
}
