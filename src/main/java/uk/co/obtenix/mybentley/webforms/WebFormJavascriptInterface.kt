/*
 * Carries messages posted by the page's JavaScript to a listener. postMessage parses the string
 * into a ScriptEvent and calls the matching callback, logging submit and cancel at debug level.
 */
package uk.co.obtenix.mybentley.webforms

import android.webkit.JavascriptInterface
import technology.cariad.cat.logger.L

/**
 * Via "@JavascriptInterface" function - "postMessage" in Javascript context
 * we can send a message from Javascript to Android
 */
class WebFormJavascriptInterface(private val interfaceListener: JavaScriptInterfaceListener) {

    companion object {
        private fun submitMessage() = "postMessage(): Got submit javascript event."
        private fun cancelMessage() = "postMessage(): Got cancel javascript event."
    }

    /**
     * WebView calls this on one of its own background threads, not the main thread, so listeners
     * must switch threads for UI work.
     */
    @JavascriptInterface
    fun postMessage(message: String) {
        when (val event = ScriptEvent.fromJson(message)) {
            ScriptEvent.Submit -> {
                L.logDebug { submitMessage() }
                interfaceListener.onSubmit()
            }

            ScriptEvent.Cancel -> {
                L.logDebug { cancelMessage() }
                interfaceListener.onCancel()
            }

            ScriptEvent.ContractAccepted -> interfaceListener.onContractAccepted()
            ScriptEvent.Ready -> interfaceListener.onReady()
            // These three events share one callback, which receives the event so it can tell them
            // apart.
            ScriptEvent.Dashboard,
            ScriptEvent.Resize,
            ScriptEvent.PageSuccess -> interfaceListener.onPageEvent(event)

            // A message that parses to null is dropped with no log and no callback.
            null -> Unit
        }
    }

    interface JavaScriptInterfaceListener {
        fun onSubmit()
        fun onContractAccepted()
        fun onPageEvent(event: ScriptEvent)
        fun onReady()
        fun onCancel()
    }
}
