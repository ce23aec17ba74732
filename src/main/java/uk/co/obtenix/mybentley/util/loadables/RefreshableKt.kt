/*
 * Starts a refresh without suspending the caller and can report the outcome to a callback.
 */
package uk.co.obtenix.mybentley.util.loadables

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import uk.co.obtenix.mybentley.common.data.WorkerHandler

/**
 * Kick off an async refresh.
 * @param completion A function that will be invoked when the refresh has completed.
 */
fun Refreshable.refreshAsync(refreshTrigger: RefreshTrigger, completion: ((RefreshResult) -> Unit)? = null) {
    WorkerHandler.launch(Dispatchers.IO) {
        val result = refresh2(refreshTrigger)
        // completion runs inside the launched coroutine after refresh2 returns. When completion is
        // null, the result is discarded.
        completion?.invoke(result)
    }
}
