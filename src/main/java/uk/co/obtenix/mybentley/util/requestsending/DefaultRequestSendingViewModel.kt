/*
 * Tracks a request's loading flag and last error as bindables, and fires completionSignal when a
 * request succeeds. completeRequest ends every request: it clears loading, then either stores an
 * unhandled error or clears the error and propagates the signal.
 */
package uk.co.obtenix.mybentley.util.requestsending

import de.ixmevex.bindables.MutableBindable
import de.ixmevex.bindables.mutableBindableOf

import technology.cariad.cat.logger.L
import technology.cariad.cat.utility.error.SDKError
import uk.co.obtenix.mybentley.errorhandling.logError

import uk.co.obtenix.mybentley.common.signal.SignalEmitter
import uk.co.obtenix.mybentley.common.ui.viewmodel.AndroidViewModel

open class DefaultRequestSendingViewModel : AndroidViewModel(), RequestSendingViewModel {

    override val loading: MutableBindable<Boolean> = mutableBindableOf(false)

    open val error: MutableBindable<SDKError?> = mutableBindableOf(null)

    /**
     * Used to notify when a async request has been completed without error.
     */
    open val completionSignal: SignalEmitter = SignalEmitter()

    /**
     * This methods should only be handling the complete request part.
     */
    override fun completeRequest(error: SDKError?, errorWasStillHandled: Boolean) {
        // Any non-null error clears loading and returns early, so completionSignal never fires for
        // a failed request.
        error?.let {
            loading.value = false
            // A handled error is not stored, so error keeps its previous value.
            if(!errorWasStillHandled) {
                L.logError(error) {
                    "completeRequest(): Error occurred while completing request from class $this"
                }
                this.error.value = error
            }
            return
        }
        loading.value = false
        // Success also clears a stale error before notifying.
        this.error.value = null
        notifyCompleted()
    }

    open fun clearError() {
        error.value = null
    }

    /**
     * Default implementation should be the basic implementation when a request has finished
     * marked as complete.
     */
    fun notifyCompleted() {
        completionSignal.propagate()
    }
}
