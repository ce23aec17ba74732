/*
 * Puts GatedRefreshable's gates in front of a SuspendLoadable. When the gates pass, doRefresh
 * reloads the loadable and converts its outcome, and staleness is judged from the loadable's
 * lastUpdatedBindable. The refresh task is optional.
 */
package uk.co.obtenix.mybentley.util.loadables

import java.time.Instant
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.withContext
import technology.cariad.cat.utility.error.SDKError
import uk.co.obtenix.mybentley.util.refresh.RefreshTask

internal class GatedSuspendLoadableRefreshable<Result, Error: SDKError>(
    private val loadable: SuspendLoadable<Result, Error>,
    private val coroutineScope: CoroutineScope,
    stalenessTimeout: StalenessTimeout,
    override val refreshTask: RefreshTask?,
    importantFor: AffectedVehicle,
    condition: ((RefreshTrigger) -> ConditionResult)
) : GatedRefreshable(loadable.debugDescription, stalenessTimeout, importantFor, condition), TaskedRefreshable {

    /**
     * Runs the reload in the coroutine context of the supplied scope instead of the caller's, then
     * converts the loadable's outcome with resultToRefreshResult.
     */
    override suspend fun doRefresh(refreshTrigger: RefreshTrigger): RefreshResult = withContext(coroutineScope.coroutineContext) {
        loadable.reload().resultToRefreshResult()
    }

    override val lastUpdated: Instant?
        get() = loadable.lastUpdatedBindable.value

    override fun toString(): String = "GatedSuspendLoadableRefreshable{loadable = ${loadable.value}}"
}
