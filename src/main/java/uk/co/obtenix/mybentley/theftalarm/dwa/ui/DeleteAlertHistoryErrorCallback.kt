/*
 * Ends a delete-history request that reports back through a nullable error. A non-null error
 * resumes the waiting coroutine with a Failure. Null starts a forced refresh of the model, and
 * when that refresh finishes, DeleteAlertHistoryRefreshCallback resumes the coroutine with
 * Success.
 */
package uk.co.obtenix.mybentley.theftalarm.dwa.ui

import kotlin.coroutines.Continuation
import technology.cariad.cat.mbb.exceptions.MBBError
import technology.cariad.cat.utility.result.Failure
import uk.co.obtenix.mybentley.util.loadables.RefreshTrigger
import uk.co.obtenix.mybentley.util.loadables.refreshAsync

internal class DeleteAlertHistoryErrorCallback(
    private val continuation: Continuation<Any>,
    private val model: DWAViewModel
) :
    Function1<MBBError?, Unit> {
    override fun invoke(error: MBBError?) {
        if (error != null) {
            continuation.resumeWith(kotlin.Result.success(Failure<Unit, MBBError>(error)))

        } else {
            model.refreshAsync(
                RefreshTrigger.Forced,
                DeleteAlertHistoryRefreshCallback(continuation)
            )
        }
    }
}
