/*
 * Shows request feedback from the current messages UI state. It shows an error message when the
 * state has an error, and otherwise an animated sending indicator.
 */
package uk.co.obtenix.mybentley.messages.ui

import androidx.compose.runtime.State
import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.ui.banner.presentError
import uk.co.obtenix.mybentley.util.kotlin.localizedString
import uk.co.obtenix.mybentley.util.requestsending.UIRequestSendingPresenting

class MessagesSendingState(private val state: State<MessagesFragment.MessagesUiState>, private val presenting: UIRequestSendingPresenting) {
    fun run() {
        // The state is read once per call, so later state changes need another run call to be
        // shown.
        if (MessagesFragment.stateValue(state).hasError()) {
            presenting.presentError(title = R.string.messages_request_error.localizedString(), message = "")
        } else {
            presenting.setProgressText("")
        }
    }
}
