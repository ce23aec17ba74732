/*
 * Wraps the vehicle's service-events service so that its report can be refreshed as a node in the
 * refresh tree. The wrapped service goes to the base class. One node, built at construction with a
 * one-day staleness timeout and no affected vehicle, is returned on every refreshNode call.
 */
package uk.co.obtenix.mybentley.clusterwarnings.data

import technology.cariad.cat.mbb.Vehicle
import technology.cariad.cat.mbb.serviceevents.ServiceEvents
import technology.cariad.cat.mbb.serviceevents.ServiceEventsService as ServiceEventsServiceType
import uk.co.obtenix.mybentley.common.service.mbb.data.VehicleReportRefreshableRolesAndRightsService
import uk.co.obtenix.mybentley.util.PersistenceDelegate
import uk.co.obtenix.mybentley.util.loadables.AffectedVehicle
import uk.co.obtenix.mybentley.util.loadables.StalenessTimeout
import uk.co.obtenix.mybentley.util.refresh.RefreshTask
import uk.co.obtenix.mybentley.util.refresh.RefreshTreeNode
import uk.co.obtenix.mybentley.util.refresh.createMbbServiceNode

class ServiceEventsService(
    mbbVehicle: Vehicle,
    override val persistenceDelegate: PersistenceDelegate
) : VehicleReportRefreshableRolesAndRightsService<ServiceEventsServiceType, ServiceEvents.Report>(
    mbbVehicle.serviceEventsService
) {
    companion object {}
    override val serviceId = "serviceevents"

    /**
     * Built once, after the superclass constructor has supplied mbbService and refreshCondition,
     * so every caller of refreshNode gets this same instance.
     */
    private val refreshTreeNode = createMbbServiceNode(
        "Service Events Report",
        mbbService,
        StalenessTimeout.ONE_DAY,
        RefreshTask.ServiceEventReport(AffectedVehicle.None),
        AffectedVehicle.None,
        refreshCondition()
    )

    override val refreshNode: RefreshTreeNode
        get() = refreshTreeNode

    /**
     * A getter, so the service's enabled flag is read again on every access instead of being fixed
     * at construction.
     */
    override val isRefreshAllowed: Boolean
        get() = mbbService.isEnabled()
}
