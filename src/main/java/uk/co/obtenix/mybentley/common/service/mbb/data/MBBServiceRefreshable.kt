/*
 * Adapts a ServiceWithReport into a refreshable driven by a RefreshTask. performRefresh suspends
 * until the service's loadableUpToDate yields a result and maps it to a RefreshResult. lastUpdated
 * reads the timestamp of that same loadable, so both stay in step.
 */
package uk.co.obtenix.mybentley.common.service.mbb.data

import java.time.Instant

import technology.cariad.cat.mbb.ServiceWithReport
import technology.cariad.cat.observing.lastUpdatedAt
import technology.cariad.cat.observing.suspendForResult
import technology.cariad.cat.utility.result.Failure
import technology.cariad.cat.utility.result.Success

import uk.co.obtenix.mybentley.util.loadables.RefreshResult
import uk.co.obtenix.mybentley.util.loadables.RefreshTrigger
import uk.co.obtenix.mybentley.util.loadables.RefreshableWithDate
import uk.co.obtenix.mybentley.util.loadables.TaskedRefreshable
import uk.co.obtenix.mybentley.util.refresh.RefreshTask

class MBBServiceRefreshable<MBBServiceType: ServiceWithReport<*>>(
    private val mbbService: ServiceWithReport<*>,
    override val refreshTask: RefreshTask
) : RefreshableWithDate,
    TaskedRefreshable {

    override suspend fun refresh2(refreshTrigger: RefreshTrigger): RefreshResult {

        // When the report cannot be loaded, the loadable is never touched; the message logs
        // canLoadReport, which is always false in this branch, along with isEnabled.
        if (!mbbService.canLoadReport()) {
            return RefreshResult.Skipped(
                "Not allowed to refresh $mbbService, " +
                    "isRefreshAllowed:${mbbService.canLoadReport()}, " +
                    "enabled:${mbbService.isEnabled()}"
            )
        }

        // Success carries no data forward, while a Failure's error is passed unchanged into
        // RefreshResult.Fail.
        return when (val result = mbbService.loadable.suspendForResult()) {
            is Success -> {
                RefreshResult.Success()
            }
            is Failure -> {
                RefreshResult.Fail(result.error)
            }
        }
    }

    override val lastUpdated: Instant?
        get() = mbbService.loadable.lastUpdatedAt()


    override fun toString(): String
        = "ServiceRefreshable (mbbService='${mbbService.javaClass.simpleName}')"

}
