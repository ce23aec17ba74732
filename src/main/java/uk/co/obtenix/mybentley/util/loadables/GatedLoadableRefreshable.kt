/*
 * Wraps a loadable as a gated refreshable tied to one RefreshTask. The staleness timeout, affected
 * vehicles and condition go to GatedRefreshable, with the loadable's description as its name.
 * doRefresh waits for the loadable's result on the dispatcher from Dispatchers.IO. It turns a
 * Success into RefreshResult.Success and a Failure into a logged RefreshResult.Fail that carries
 * the same error.
 */
package uk.co.obtenix.mybentley.util.loadables

import java.time.Instant
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import technology.cariad.cat.logger.L
import technology.cariad.cat.utility.error.SDKError
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import technology.cariad.cat.utility.result.Failure
import technology.cariad.cat.utility.result.Success
import uk.co.obtenix.mybentley.errorhandling.technicalDescription
import uk.co.obtenix.mybentley.util.refresh.RefreshTask

class GatedLoadableRefreshable<Result, Error : SDKError>(private val loadable: LoadableWithResult<Result, Error>,
                                                         stalenessTimeout: StalenessTimeout,
                                                         override val refreshTask: RefreshTask,
                                                         importantFor: AffectedVehicle,
                                                         condition: (RefreshTrigger) -> ConditionResult) :

    GatedRefreshable(loadable.getDescription(), stalenessTimeout, importantFor, condition), TaskedRefreshable {


    override suspend fun doRefresh(refreshTrigger: RefreshTrigger): RefreshResult = withContext(Dispatchers.IO) {
        // Only success or failure matters here; the loaded value itself is discarded.
        val result = suspendCoroutine { continuation ->
            loadable.requestLoad { continuation.resume(it) }
        }
        when (result) {
            is Success -> {
                RefreshResult.Success()
            }
            is Failure -> {
                L.logWarn {
                    "onError(): The loadable '$loadable' could not be reloaded: ${result.error.technicalDescription()}!"
                }
                RefreshResult.Fail(result.error)
            }
        }
    }

    override val lastUpdated: Instant?
        // The offset is dropped; null when the loadable reports no update time.
        get() = loadable.getLastUpdated()?.toInstant()

    /**
     * Shows the current value rather than the description.
     */
    override fun toString(): String {
        return "GatedLoadableRefreshable{" +
            "loadable = " + loadable.value +
            '}'
    }
}
