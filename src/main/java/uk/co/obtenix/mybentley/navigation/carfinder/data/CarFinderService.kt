/*
 * Wraps the platform car finder service for one vehicle and adds refresh scheduling, report
 * loading that depends on permission, and tracking of pending actions. The constructor registers
 * this object as an action observer on the service's coordinator. Every failed action is reported
 * through one car finder error.
 */
package uk.co.obtenix.mybentley.navigation.carfinder.data

import de.ixmevex.bindables.ValueBindable
import de.ixmevex.bindables.computedBindable
import de.ixmevex.bindables.mutableBindableOf
import kotlinx.coroutines.flow.MutableSharedFlow
import technology.cariad.cat.mbb.ServiceWithReport
import technology.cariad.cat.mbb.Vehicle
import technology.cariad.cat.mbb.carfinder.CarFinderAction
import technology.cariad.cat.mbb.carfinder.CarFinderLocation
import technology.cariad.cat.mbb.carfinder.CarFinderService as CarFinderCatService
import technology.cariad.cat.mbb.pendingaction.PendingStatus
import technology.cariad.cat.mbb.pendingaction.addActionObserver
import uk.co.obtenix.mybentley.common.service.data.PendingAction
import uk.co.obtenix.mybentley.common.service.mbb.data.MBBPendingAction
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

    override val coordinator = mbbService.coordinator

    /**
     * A replay of one lets a collector that subscribes late still receive the most recent action.
     */
    override val events =
        MutableSharedFlow<PendingAction<CarFinderAction>>(
            replay = 1,
        )

    override val actionsBindable = mutableBindableOf<List<PendingAction<CarFinderAction>>>(listOf())

    override val serviceId = "carfinder"

    /**
     * The report counts as stale after five minutes, and both the refresh task and the affected
     * vehicle are keyed by this vehicle's vin.
     */
    override val refreshNode = createMbbServiceNode(
        debugDescription = "CarFinder Service",
        mbbService = mbbService as ServiceWithReport<*>,
        stalenessTimeout = StalenessTimeout.FIVE_MINUTES,
        refreshTask = RefreshTask.CarFinder(mbbVehicle.vin),
        affectedVehicle = AffectedVehicle.Vin(mbbVehicle.vin),
    )

    /**
     * The car's parked position from the last loaded report; null while none is loaded.
     */
    val location: ValueBindable<CarFinderLocation?> = computedBindable(reportLoadable) {
        reportLoadable.value as CarFinderLocation?
    }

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
    override suspend fun handleFailedAction(action: MBBPendingAction, pendingStatus: PendingStatus) =
        PendingActionError.CarFinder

    companion object
}
