/*
 * Ends a suspended call with a successful result once a refresh finishes.
 */
package uk.co.obtenix.mybentley.theftalarm.dwa.ui

import kotlin.coroutines.Continuation
import technology.cariad.cat.mbb.exceptions.MBBError
import technology.cariad.cat.utility.result.Success
import uk.co.obtenix.mybentley.util.loadables.RefreshResult

internal class DeleteAlertHistoryRefreshCallback(private val continuation: Continuation<Any>) :
    Function1<RefreshResult, Unit> {
    override fun invoke(result: RefreshResult) {
        // The refresh result is ignored, so the caller gets Success however the refresh ended.
        continuation.resumeWith(kotlin.Result.success(Success<Unit, MBBError>(Unit)))
    }
}
