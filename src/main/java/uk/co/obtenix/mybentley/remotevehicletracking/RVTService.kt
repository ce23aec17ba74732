/*
 * Connects the remote vehicle tracker MBB service to the refresh tree without ever fetching from
 * it. The refresh condition returns Skip for every trigger, and the node built from it uses a
 * staleness timeout of FOREVER, so no refresh path loads the report. Callers still get a serviceId
 * and a refresh permission read from the MBB service.
 */
package uk.co.obtenix.mybentley.remotevehicletracking

import technology.cariad.cat.mbb.Vehicle
import technology.cariad.cat.mbb.remotevehicletracker.CallCenter
import technology.cariad.cat.mbb.remotevehicletracker.RemoteVehicleTrackerService
import uk.co.obtenix.mybentley.common.service.mbb.data.VehicleReportRefreshableRolesAndRightsService
import uk.co.obtenix.mybentley.util.PersistenceDelegate
import uk.co.obtenix.mybentley.util.loadables.AffectedVehicle
import uk.co.obtenix.mybentley.util.loadables.ConditionResult
import uk.co.obtenix.mybentley.util.loadables.RefreshTrigger
import uk.co.obtenix.mybentley.util.loadables.StalenessTimeout
import uk.co.obtenix.mybentley.util.refresh.RefreshTask
import uk.co.obtenix.mybentley.util.refresh.RefreshTreeNode
import uk.co.obtenix.mybentley.util.refresh.createMbbServiceNode

class RVTService constructor(
    mbbVehicle: Vehicle,
    override val persistenceDelegate: PersistenceDelegate
) : VehicleReportRefreshableRolesAndRightsService<RemoteVehicleTrackerService, CallCenter>(
    mbbVehicle.remoteVehicleTrackerService,
) {
    companion object {
        private fun skipRefresh(@Suppress("UNUSED_PARAMETER") refreshTrigger: RefreshTrigger): ConditionResult.Skip {
            // The trigger is ignored, so manual and automatic refreshes are skipped alike.
            return ConditionResult.Skip("Skip refresh since RVT numbers are hardcoded")
        }
    }

    override val serviceId = "rvt"

    override fun refreshCondition(): (RefreshTrigger) -> ConditionResult = ::skipRefresh

    /**
     * Nothing here is tied to one vehicle, so both the task and the node use AffectedVehicle.None.
     */
    override val refreshNode: RefreshTreeNode =
        createMbbServiceNode("RVT Report", mbbService, StalenessTimeout.FOREVER,
            RefreshTask.RemoteVehicleTracking(AffectedVehicle.None),
            AffectedVehicle.None, refreshCondition())

    /**
     * Read from the MBB service on every access rather than cached.
     */
    override val isRefreshAllowed: Boolean
        get() = mbbService.isEnabled()

}
