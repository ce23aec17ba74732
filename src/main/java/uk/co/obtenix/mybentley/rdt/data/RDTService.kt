/*
 * Wraps the vehicle's remote departure time service as a refreshable, roles-and-rights-aware
 * service whose report is a timers-and-profiles report. It registers a single refresh tree node
 * for that report, keyed to the vehicle's VIN. The node is treated as stale after five minutes and
 * refreshes only while the superclass refresh condition allows it.
 */
package uk.co.obtenix.mybentley.rdt.data

import technology.cariad.cat.mbb.ServiceWithReport
import technology.cariad.cat.mbb.Vehicle
import technology.cariad.cat.mbb.remotedeparturetime.RemoteDepartureTimeService
import technology.cariad.cat.mbb.remotedeparturetime.TimersAndProfilesReport
import uk.co.obtenix.mybentley.common.service.mbb.data.VehicleReportRefreshableRolesAndRightsService
import uk.co.obtenix.mybentley.util.PersistenceDelegate
import uk.co.obtenix.mybentley.util.loadables.AffectedVehicle
import uk.co.obtenix.mybentley.util.loadables.StalenessTimeout
import uk.co.obtenix.mybentley.util.refresh.RefreshTask
import uk.co.obtenix.mybentley.util.refresh.RefreshTreeNode
import uk.co.obtenix.mybentley.util.refresh.createMbbServiceNode

private const val SERVICE_KEY: String = "rdt"

class RDTService(
    mbbVehicle: Vehicle,
    override val persistenceDelegate: PersistenceDelegate,
) : VehicleReportRefreshableRolesAndRightsService<RemoteDepartureTimeService, TimersAndProfilesReport>(
    mbbVehicle.remoteDepartureTimeService,
) {

    override val isRefreshAllowed: Boolean
        get() = mbbService.canLoadReport()

    override val serviceId: String
        get() = SERVICE_KEY

    /**
     * Built once at construction. The cast throws if the wrapped service does not implement
     * ServiceWithReport, and the same VIN identifies both the refresh task and the affected
     * vehicle.
     */
    override val refreshNode: RefreshTreeNode =
        createMbbServiceNode(
            debugDescription = "RDT Report",
            mbbService = mbbService as ServiceWithReport<*>,
            stalenessTimeout = StalenessTimeout.FIVE_MINUTES,
            refreshTask = RefreshTask.RemoteDepartureTimer(AffectedVehicle.Vin(mbbVehicle.vin)),
            affectedVehicle = AffectedVehicle.Vin(mbbVehicle.vin),
            refreshCondition = refreshCondition(),
        )

    companion object
}
