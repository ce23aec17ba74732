/*
 * Wraps the platform car finder service for one vehicle and adds refresh scheduling, report
 * loading that depends on permission, and tracking of pending actions. The constructor registers
 * this object as an action observer on the service's coordinator. Every failed action is reported
 * through one car finder error.
 */
package uk.co.obtenix.mybentley.navigation.carfinder.data

import de.ixmevex.bindables.mutableBindableOf
import kotlinx.coroutines.flow.MutableSharedFlow
import technology.cariad.cat.mbb.ServiceWithReport
import technology.cariad.cat.mbb.Vehicle
import technology.cariad.cat.mbb.carfinder.CarFinderAction
import technology.cariad.cat.mbb.carfinder.CarFinderLocation
import technology.cariad.cat.mbb.carfinder.CarFinderService as CarFinderCatService
import technology.cariad.cat.mbb.pendingaction.PendingStatus
import technology.cariad.cat.mbb.pendingaction.addActionObserver
import uk.co.obtenix.mybentley.common.service.mbb.data.SinglePendingActionService
import uk.co.obtenix.mybentley.common.service.mbb.data.VehicleReportRefreshableRolesAndRightsService
import uk.co.obtenix.mybentley.errorhandling.PendingActionError
import uk.co.obtenix.mybentley.util.PersistenceDelegate
import uk.co.obtenix.mybentley.util.loadables.AffectedVehicle
import uk.co.obtenix.mybentley.util.loadables.StalenessTimeout
import uk.co.obtenix.mybentley.util.refresh.RefreshTask
import uk.co.obtenix.mybentley.util.refresh.createMbbServiceNode

class CarFinderService(
    mbbVehicle: Vehicle,
    override val persistenceDelegate: PersistenceDelegate,
) : VehicleReportRefreshableRolesAndRightsService<CarFinderCatService, CarFinderLocation>(mbbVehicle.carFinderService),
    SinglePendingActionService<CarFinderAction> {

    override val coordinator = mbbService.pendingActionCoordinator

    /**
     * A replay of one lets a collector that subscribes late still receive the most recent action.
     */
    override val events =
        MutableSharedFlow<CarFinderAction>(
            replay = 1,
        )

    override val bindable = mutableBindableOf<List<Error>>(listOf())

    override val serviceId = "carfinder"

    /**
     * The report counts as stale after five minutes, and both the refresh task and the affected
     * vehicle are keyed by this vehicle's vin2.
     */
    override val refreshNode = createMbbServiceNode(
        name = "CarFinder Service",
        service = mbbService as ServiceWithReport,
        stalenessTimeout = StalenessTimeout.FIVE_MINUTES,
        refreshTask = RefreshTask.CarFinder(mbbVehicle.vin2),
        affectedVehicle = AffectedVehicle.Vin(mbbVehicle.vin2),
    )

    /**
     * Refreshes are refused while the underlying service cannot load its report.
     */
    override val isRefreshAllowed: Boolean
        get() = mbbService.canLoadReport()

    init {
        // This runs after the property initializers above, so coordinator is already set when the
        // observer is added.
        coordinator.addActionObserver(true, observer = this@CarFinderService)
    }

    /**
     * The pending status is ignored, so every failed action maps to the same error.
     */
    override suspend fun pendingActionError(action: CarFinderAction, pendingStatus: PendingStatus) =
        PendingActionError.CarFinder

    companion object
}
