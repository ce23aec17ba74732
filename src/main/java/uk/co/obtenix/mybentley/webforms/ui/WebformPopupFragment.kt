/*
 * Shows a web form inside a popup window that the page opened. The URL comes from popupUrl and no
 * progress text is shown. On reload, the fragment configures its own WebView and passes it back to
 * the requesting WebView through the WebViewTransport in resultMessage. resultMessage is lateinit,
 * so newInstance, or a direct assignment, must set it before reloadWebView runs.
 */
package uk.co.obtenix.mybentley.webforms.ui

import android.os.Message
import android.webkit.WebView
import uk.co.obtenix.mybentley.webforms.ui.viewmodel.WebFormViewModel

class WebformPopupFragment<ViewModel : WebFormViewModel> : WebFormFragment<ViewModel>() {

    lateinit var resultMessage: Message
    var popupUrl: String? = null

    override val progressText: String = ""

    fun getUrl(): String? = popupUrl

    override fun reloadWebView() {
        // Configuring comes first so the WebView is ready before it is handed to the transport.
        configureWebView()
        (resultMessage.obj as? WebView.WebViewTransport)?.webView = webView
        // The message is delivered only after the transport holds this fragment's WebView.
        resultMessage.sendToTarget()
    }

    companion object {
        @Suppress("UNCHECKED_CAST")
        fun newInstance(viewModel: WebFormViewModel, resultMessage: Message): WebformPopupFragment<WebFormViewModel> =
            WebformPopupFragment<WebFormViewModel>().also {
                it.resultMessage = resultMessage
                it.viewModel = viewModel
            }
    }
}
