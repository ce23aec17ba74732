/*
 * Ends the user's session when the backend no longer accepts it, for example when the identity
 * provider refuses the refresh token. invalidate runs an InvalidateSessionAction off the caller's
 * thread: it logs out and then publishes the reason, which the root screen observes to tell the
 * user that the session has expired.
 */
package uk.co.obtenix.mybentley.login.domain

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.launch
import uk.co.obtenix.mybentley.common.data.WorkerHandler

object SessionInvalidator {
    enum class Reason {
        INVALID_GRANT_RECEIVED,
    }

    private val reasons = MutableSharedFlow<Reason>(extraBufferCapacity = 1)

    fun sessionFlow(): MutableSharedFlow<Reason> = reasons

    fun observeReasons(): SharedFlow<Reason> = reasons

    fun invalidate(reason: Reason) {
        WorkerHandler.launch {
            InvalidateSessionAction(reason)(this)
        }
    }
}
