/*
 * The outcome of a node's latest refresh: not yet run, skipped with a reason, in progress,
 * succeeded with a duration, failed with an optional error, or a compound result.
 */
package uk.co.obtenix.mybentley.util.refresh

import technology.cariad.cat.utility.error.SDKError
import uk.co.obtenix.mybentley.util.loadables.RefreshResult

sealed class LastRefreshState {
    object NotRefreshed : LastRefreshState()
    class Skipped(val reason:String) : LastRefreshState()
    object Refreshing : LastRefreshState()
    class Succeeded(val duration:Long) : LastRefreshState()
    class Failed(val error: SDKError?) : LastRefreshState()
    class CompoundResult(val refreshResult: RefreshResult) : LastRefreshState()
}
