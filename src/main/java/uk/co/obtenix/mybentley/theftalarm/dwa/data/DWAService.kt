/*
 * Exposes the vehicle's theft alarm service as a refreshable service made of the report and a
 * loadable alert history. The refresh tree runs both nodes in parallel, and each uses a
 * five-minute staleness timeout and a TheftAlarm refresh task for the vehicle's VIN. The whole
 * tree is gated by the inherited refreshCondition, while the alert loadable reloads only while
 * isEnabled holds. Callers reach the tree through refreshNode.
 */
package uk.co.obtenix.mybentley.theftalarm.dwa.data

import technology.cariad.cat.mbb.Vehicle
import technology.cariad.cat.mbb.theftalarm.TheftAlarmReport
import technology.cariad.cat.mbb.theftalarm.TheftAlarmService
import technology.cariad.cat.utility.completion.awaitResult
import technology.cariad.cat.utility.error.SDKError
import uk.co.obtenix.mybentley.common.service.mbb.data.VehicleReportRefreshableRolesAndRightsService
import uk.co.obtenix.mybentley.util.PersistenceDelegate
import uk.co.obtenix.mybentley.util.loadables.AffectedVehicle
import uk.co.obtenix.mybentley.util.loadables.CompoundRefreshable
import uk.co.obtenix.mybentley.util.loadables.ConditionResult
import uk.co.obtenix.mybentley.util.loadables.StalenessTimeout
import uk.co.obtenix.mybentley.util.loadables.SuspendLoadable
import uk.co.obtenix.mybentley.util.loadables.createServiceLoadable
import uk.co.obtenix.mybentley.util.refresh.RefreshTask
import uk.co.obtenix.mybentley.util.refresh.RefreshTreeNode
import uk.co.obtenix.mybentley.util.refresh.compoundNodeWithCondition
import uk.co.obtenix.mybentley.util.refresh.createMbbServiceNode
import uk.co.obtenix.mybentley.util.refresh.createSuspendLoadableNode

class DWAService(
    mbbVehicle: Vehicle,
    override val persistenceDelegate: PersistenceDelegate
) : VehicleReportRefreshableRolesAndRightsService<TheftAlarmService, TheftAlarmReport>(
    mbbService = mbbVehicle.theftAlarmService
) {

    /**
     * Identifier string for this service, used by the inherited base class.
     */
    override val serviceId: String = "dwa"

    /**
     * The loader ignores the previously loaded alert list and always asks for the newest page:
     * skip 0 and at most 50 entries. awaitResult bridges the completion callback that getHistory
     * reports to into the suspending loader.
     */
    val alertsLoadable: SuspendLoadable<Any, SDKError> = createServiceLoadable(
        debugDescription = "DWA alerts",
        mbbVehicle = mbbVehicle,
        block = { _ ->
            awaitResult { completion ->
                mbbService.getHistory(
                    offset = 0,
                    limit = 50,
                    resultHandler = completion
                )
            }
        },
        rolesAndRightsServiceEnabled = { isEnabled },
        persistenceDelegate = persistenceDelegate
    )

    /**
     * Built once at construction, so the nodes capture the VIN and the service instance for the
     * lifetime of this object.
     */
    private val refreshTree = compoundNodeWithCondition(
        debugDescription = "DWA Service",
        executionPolicy = CompoundRefreshable.ExecutionPolicy.PARALLEL,
        refreshCondition = refreshCondition(),
        createMbbServiceNode(
            "DWA Report",
            mbbService,
            StalenessTimeout.FIVE_MINUTES,
            RefreshTask.TheftAlarm(AffectedVehicle.Vin(mbbVehicle.vin)),
            AffectedVehicle.Vin(mbbVehicle.vin)
        ),
        createSuspendLoadableNode(
            alertsLoadable,
            StalenessTimeout.FIVE_MINUTES,
            RefreshTask.TheftAlarm(AffectedVehicle.Vin(mbbVehicle.vin)),
            AffectedVehicle.Vin(mbbVehicle.vin)
        ) {
            // The alert node has its own extra check: it refuses with this message whenever
            // isGetHistoryAvailable is false. That can happen even while isRefreshAllowed, which
            // reads only isAvailable, is true.
            ConditionResult.forCondition(
                skipReason = "Reload DWA alerts is not allowed",
                condition = mbbService.isGetHistoryAvailable
            )
        },
    )

    /**
     * Always returns the same tree instance instead of building a new one on each call.
     */
    override val refreshNode: RefreshTreeNode
        get() = refreshTree

    /**
     * Read from the service on every access, so it follows live availability changes.
     */
    override val isRefreshAllowed: Boolean
        get() = isAvailable

    companion object
}
