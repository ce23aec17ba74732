/*
 * Joins request launching on a coroutine scope and UIPresenting into one type, and shows a
 * request's error as an error banner and its sending as the progress indicator.
 */
package uk.co.obtenix.mybentley.util.requestsending

import uk.co.obtenix.mybentley.fragment.UIPresenting
import uk.co.obtenix.mybentley.ui.banner.presentError

interface UIRequestSendingPresenting: RequestSendingPresenting, UIPresenting {
    fun showError(message: String) {
        presentError(title = message, message = "")
    }

    fun showSending(animated: Boolean) {
        setProgressText("")
    }
}
