/*
 * Connects a vehicle's license-screen service to the app's refresh tree. One node, labelled
 * "Licenses", refreshes the license bundles for this vehicle's VIN. It is treated as stale after
 * one day and is guarded by the base class's refresh condition. The tree is built once at
 * construction and handed out unchanged through refreshNode.
 */
package uk.co.obtenix.mybentley.license.data

import technology.cariad.cat.mbb.Vehicle
import technology.cariad.cat.mbb.licensescreen.LicenseScreenInformationReport
import technology.cariad.cat.mbb.licensescreen.LicenseScreenService

import uk.co.obtenix.mybentley.common.service.mbb.data.VehicleReportRefreshableRolesAndRightsService
import uk.co.obtenix.mybentley.util.PersistenceDelegate
import uk.co.obtenix.mybentley.util.loadables.AffectedVehicle
import uk.co.obtenix.mybentley.util.loadables.StalenessTimeout
import uk.co.obtenix.mybentley.util.refresh.RefreshTask
import uk.co.obtenix.mybentley.util.refresh.RefreshTreeNode
import uk.co.obtenix.mybentley.util.refresh.createMbbServiceNode

class LicenseService(
    mbbVehicle: Vehicle,
    override val persistenceDelegate: PersistenceDelegate
) : VehicleReportRefreshableRolesAndRightsService<LicenseScreenService, LicenseScreenInformationReport>(
    mbbVehicle.licenseScreenService
) {

    companion object {}

    override val serviceId: String = "license_screen"

    /**
     * This is a getter, so the service is asked again on every read rather than once at
     * construction.
     */
    override val isRefreshAllowed: Boolean
        get() = mbbService.canLoadReport()

    /**
     * The task and the node are given the same VIN, so the refresh hits the vehicle the node
     * reports as affected. refreshCondition() is evaluated once, here, and its result is stored in
     * the node.
     */
    private val refreshTree = createMbbServiceNode(
        debugDescription = "Licenses",
        mbbService = mbbService,
        stalenessTimeout = StalenessTimeout.ONE_DAY,
        refreshTask = RefreshTask.LicenseBundles(
            affectedVehicle = AffectedVehicle.Vin(vin = mbbVehicle.vin)
        ),
        affectedVehicle = AffectedVehicle.Vin(vin = mbbVehicle.vin),
        refreshCondition = refreshCondition()
    )

    /**
     * Returns the same node instance on every read.
     */
    override val refreshNode: RefreshTreeNode
        get() = refreshTree
}
