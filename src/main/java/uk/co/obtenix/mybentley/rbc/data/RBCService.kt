/*
 * Combines the vehicle's remote battery charge and remote departure time services into one service
 * that reports availability and enablement, owns cached report loadables and a parallel refresh
 * node, and tracks pending actions. Actions from both coordinators go through prepareAction, which
 * maps them to Action values, and failures go through handleFailedAction and mapError into
 * PendingActionError values. Kotlin runs property initializers and init blocks top to bottom, so
 * the services are read before the coordinator set and observers are built, and the init block
 * registers the observers only after they exist.
 */
package uk.co.obtenix.mybentley.rbc.data

import de.ixmevex.bindables.MutableBindable
import de.ixmevex.bindables.bindableOf
import kotlinx.coroutines.flow.MutableSharedFlow
import technology.cariad.cat.mbb.MBBService
import technology.cariad.cat.mbb.Vehicle
import technology.cariad.cat.mbb.common.RemoteAction
import technology.cariad.cat.mbb.exceptions.MBBError
import technology.cariad.cat.mbb.pendingaction.PendingAction as MBBPendingAction
import uk.co.obtenix.mybentley.common.service.data.PendingAction
import technology.cariad.cat.mbb.remotebatterycharge.RemoteBatteryChargeReport
import technology.cariad.cat.mbb.pendingaction.PendingActionCoordinator
import technology.cariad.cat.mbb.pendingaction.PendingStatus
import technology.cariad.cat.mbb.pendingaction.addActionObserver
import technology.cariad.cat.mbb.remotebatterycharge.ChargeErrorCode
import technology.cariad.cat.mbb.remotebatterycharge.RemoteBatteryChargeAction
import technology.cariad.cat.mbb.remotebatterycharge.RemoteBatteryChargeActionType
import technology.cariad.cat.mbb.remotebatterycharge.RemoteBatteryChargeService
import technology.cariad.cat.mbb.remotedeparturetime.RemoteDepartureTimeAction
import technology.cariad.cat.mbb.remotedeparturetime.RemoteDepartureTimeActionError
import technology.cariad.cat.mbb.remotedeparturetime.RemoteDepartureTimeActionType
import technology.cariad.cat.mbb.remotedeparturetime.RemoteDepartureTimeService
import technology.cariad.cat.mbb.remotedeparturetime.TimerId
import technology.cariad.cat.mbb.remotedeparturetime.TimersAndProfilesReport
import technology.cariad.cat.mbb.rolesandrights.PrivacyGroup
import technology.cariad.cat.observing.value
import uk.co.obtenix.mybentley.common.service.data.RefreshableService
import uk.co.obtenix.mybentley.common.service.mbb.data.PendingActionAggregateService
import uk.co.obtenix.mybentley.common.service.mbb.data.RolesAndRights
import uk.co.obtenix.mybentley.common.service.mbb.isOperational
import uk.co.obtenix.mybentley.common.service.mbb.deactivationReason
import uk.co.obtenix.mybentley.common.service.rolesandrights.DeactivationReason
import uk.co.obtenix.mybentley.errorhandling.PendingActionError
import uk.co.obtenix.mybentley.errorhandling.RemoteServicesError
import uk.co.obtenix.mybentley.rdt.data.RDTTimerService
import uk.co.obtenix.mybentley.util.PersistenceDelegate
import uk.co.obtenix.mybentley.util.loadables.AffectedVehicle
import uk.co.obtenix.mybentley.util.loadables.CompoundRefreshable
import uk.co.obtenix.mybentley.util.loadables.StalenessTimeout
import uk.co.obtenix.mybentley.util.loadables.createTransformedReportLoadable
import uk.co.obtenix.mybentley.util.refresh.RefreshTask
import uk.co.obtenix.mybentley.util.refresh.RefreshTreeNode
import uk.co.obtenix.mybentley.util.refresh.RefreshTreeNodeDelegate
import uk.co.obtenix.mybentley.util.refresh.compoundNode
import uk.co.obtenix.mybentley.util.refresh.createMbbServiceNode
import uk.co.obtenix.mybentley.vehicle.getCurrentService
import uk.co.obtenix.mybentley.vehicle.services.MBBServices
import uk.co.obtenix.mybentley.vehicle.services.PersistingService
import uk.co.obtenix.mybentley.vehicle.findService

/**
 * Both MBB services are taken from the vehicle once, at construction, and are shared by the
 * loadables, refresh node, coordinators and deactivation checks.
 */
class RBCService(
    private val mbbServices: MBBServices,
    override val persistenceDelegate: PersistenceDelegate,
) : RolesAndRights, RefreshableService, PersistingService, RefreshTreeNodeDelegate,
    PendingActionAggregateService<RBCService.Action>, RDTTimerService {

    override val serviceId: String = "rbc"

    /**
     * Read from mbbServices on every access, unlike the two service fields below, which keep the
     * instances they got at construction.
     */
    val vehicle: Vehicle
        get() = mbbServices.mbbVehicle


    /**
     * The user-facing actions this service reports in state; prepareAction maps MBB pending
     * actions onto them.
     */
    sealed class Action {
        data object Quickstart : Action()
        data object Quickstop : Action()
        data object SendTimers : Action()
    }


    /**
     * Both services must be found on the vehicle; having only one of them still makes this false.
     */
    override val isAvailable: Boolean get() =
        vehicle.findService(remoteBatteryChargeService.serviceId) != null && vehicle.findService(departureTimeService.serviceId) != null

    /**
     * False when there is no current battery charge service; otherwise the operational check is
     * given whether the report may be loaded.
     */
    override val isEnabled: Boolean get() = remoteBatteryChargeService
        .getCurrentService()
        ?.isOperational(isRefreshAllowed)
        ?: false

    val remoteBatteryChargeService: RemoteBatteryChargeService = vehicle.remoteBatteryChargeService

    override val departureTimeService: RemoteDepartureTimeService = vehicle.remoteDepartureTimeService

    /**
     * Departure timer changes count as SendTimers only if they touch one of these two timers.
     */
    private val timerIds: Set<TimerId> = setOf(TimerId.TIMER_1, TimerId.TIMER_2)

    /**
     * The two coordinators returned by getPendingActionCoordinators; they must be declared after
     * both service fields, or they would read uninitialised values.
     */
    private val actionCoordinators: Set<PendingActionCoordinator<*>> = setOf(
        remoteBatteryChargeService.coordinator,
        departureTimeService.coordinator,
    )

    /**
     * With replay = 1, a new collector first receives the most recent event.
     */
    override val events = MutableSharedFlow<PendingAction<Action>>(replay = 1)
    /**
     * Starts empty, meaning no pending action is shown.
     */
    override val actionsBindable: MutableBindable<List<PendingAction<Action>>> = bindableOf(emptyList())

    /**
     * Each coordinator gets its own observer instance; both must exist before the init block
     * registers them.
     */
    private val batteryObserver = actionObserver
    private val rdtObserver = actionObserver

    /**
     * Loading is allowed only while isEnabled is true; the lambda reads the service through this
     * at load time, not at construction.
     */
    val rbcReport =
        createTransformedReportLoadable<RemoteBatteryChargeReport, RemoteBatteryChargeReport>(
            debugDescription = "RBC Report",
            reportLoadable = remoteBatteryChargeService.loadable,
            persistenceDelegate = persistenceDelegate,
            rolesAndRightsServiceEnabled = { isRbcAvailable(this) },
            mbbVehicle = vehicle,
            valueTransform = { it },
            errorTransform = { it },
        )

    /**
     * Results are passed through unchanged, and MBB errors are wrapped as RemoteServicesError.MBB.
     */
    private val rdtReport = createTransformedReportLoadable<TimersAndProfilesReport, TimersAndProfilesReport>(
        debugDescription = "RDT Report",
        reportLoadable = departureTimeService.loadable,
        persistenceDelegate = persistenceDelegate,
        rolesAndRightsServiceEnabled = { isRdtAvailable(this) },
        mbbVehicle = vehicle,
        valueTransform = { passThrough(it) },
        errorTransform = { toRemoteError(it as MBBError) },
    )

    /**
     * Refresh permission follows the battery charge service alone.
     */
    override val isRefreshAllowed: Boolean get() = remoteBatteryChargeService.canLoadReport()

    /**
     * Both report nodes run in parallel and count as stale after five minutes.
     */
    override val refreshNode: RefreshTreeNode = compoundNode(
        debugDescription = "RBC Service",
        executionPolicy = CompoundRefreshable.ExecutionPolicy.PARALLEL,
        createMbbServiceNode(
            debugDescription = "RBC Report",
            mbbService = remoteBatteryChargeService,
            stalenessTimeout = StalenessTimeout.FIVE_MINUTES,
            refreshTask = RefreshTask.RemoteBatteryCharge(affectedVehicle = AffectedVehicle.Vin(vehicle.vin)),
            affectedVehicle = AffectedVehicle.Vin(vehicle.vin)
        ),
        createMbbServiceNode(
            debugDescription = "RDT Report",
            mbbService = departureTimeService,
            stalenessTimeout = StalenessTimeout.FIVE_MINUTES,
            refreshTask = RefreshTask.RemoteBatteryCharge(affectedVehicle = AffectedVehicle.Vin(vehicle.vin)),
            affectedVehicle = AffectedVehicle.Vin(vehicle.vin)
        ),
    )

    override val pendingActionCoordinators: Set<PendingActionCoordinator<*>>
        get() = actionCoordinators

    /**
     * Returns null for action types this service does not model, so those actions produce no
     * Action value.
     */
    override suspend fun prepareAction(
        action: MBBPendingAction<*, *>,
        pendingStatus: PendingStatus
    ): Action? = when (action) {
        is RemoteBatteryChargeAction -> action.toBatteryAction()
        is RemoteDepartureTimeAction -> action.toDepartureAction()
        else -> null
    }

    override fun cancelAction(action: MBBPendingAction<*, *>) = super.cancelAction(action)

    /**
     * START maps to Quickstart and STOP maps to Quickstop; every other type yields null.
     */
    fun RemoteBatteryChargeAction.toBatteryAction():
        Action? = when (type) {
        RemoteBatteryChargeActionType.START -> Action.Quickstart
        RemoteBatteryChargeActionType.STOP -> Action.Quickstop
        else -> null
    }

    // Only timer changes that touch one of the handled timers count as sending timers
    fun RemoteDepartureTimeAction.toDepartureAction():
        Action? = when (type) {
        is RemoteDepartureTimeActionType.SetTimersAndProfiles -> Action.SendTimers
        else -> null
    }.takeIf {
        (type as? RemoteDepartureTimeActionType.SetTimersAndProfiles)
            ?.getTimers()
            ?.keys
            ?.intersect(timerIds)
            ?.isNotEmpty()
            ?: false
    }


    /**
     * The casts assume that a failed battery action carries a ChargeErrorCode and that a failed
     * departure action carries a RemoteDepartureTimeActionError.
     */
    override suspend fun handleFailedAction(
        action: MBBPendingAction<*, *>,
        pendingStatus: PendingStatus
    ): PendingActionError = when (action) {
        is RemoteBatteryChargeAction -> mapError(action) { (it as ChargeErrorCode).toBatteryError() }
        is RemoteDepartureTimeAction -> mapError(action) { (it as RemoteDepartureTimeActionError).toDepartureError() }
        else -> PendingActionError.Unknown("Unknown RBCService Error")
    }


    /**
     * Returns null only when the service has no current instance; if the operation list is not
     * loaded, privacyGroups is empty and the result is an empty set.
     */
    fun getPrivacyGroups(service: MBBService): Set<PrivacyGroup>? {
        // privacy groups whose flag in the operation list is not set
        val privacyGroups = vehicle
            .operationList
            .value()
            ?.privacyGroups
            ?.filter { !it.value }
            ?.map { it.key }
            .orEmpty()

        return service
            .getCurrentService()
            ?.privacyGroups
            ?.filter { privacyGroups.contains(it) }
            ?.toSet()
    }


    /**
     * Converts an action's error value into a PendingActionError. For example, a Failed error
     * whose reason value is a ChargeErrorCode passes through errorCreator and becomes
     * PendingActionError.RBC. A Failed error whose reason is null, or whose errorCreator returns
     * null, falls back to VehicleError.Unknown.
     */
    fun mapError(
        action: RemoteAction<*, *>?,
        errorCreator: (Any) -> PendingActionError?,
    ): PendingActionError = when (val error = action?.error) {
        is RemoteAction.Error.Failed -> error.reason
            ?.let(errorCreator)
            ?: PendingActionError.VehicleError.Unknown

        is RemoteAction.Error.VehicleNotReachable -> PendingActionError.VehicleError.VehicleNotReachable
        is RemoteAction.Error.VehicleDoesNotRespond -> PendingActionError.VehicleError.VehicleDoesNotRespond
        // This branch runs both when action is null and when the action has no error.
        null -> PendingActionError.VehicleError.Unknown
    }

    private fun RemoteDepartureTimeActionError.toDepartureError() = PendingActionError.RDT(this)

    private fun ChargeErrorCode.toBatteryError() = PendingActionError.RBC(this)

    /**
     * Null when the battery charge service has no current instance; otherwise the reason is built
     * from its unset privacy groups, the operation list and the refresh permission.
     */
    override val deactivationReason: DeactivationReason? get() = remoteBatteryChargeService
        .getCurrentService()
        ?.deactivationReason(
            getPrivacyGroups(remoteBatteryChargeService),
            vehicle.operationList.value(),
            isRefreshAllowed,
        )

    /**
     * Works like deactivationReason but for the departure time service and its own report
     * permission.
     */
    fun getRdtDeactivationReason(): DeactivationReason? =
        departureTimeService
            .getCurrentService()
            ?.deactivationReason(
                getPrivacyGroups(departureTimeService),
                vehicle.operationList.value(),
                canManageTimers(),
            )

    /**
     * Exposes the transformed departure timer report for RDTTimerService consumers.
     */
    override val timersLoadable
        get() = rdtReport

    /**
     * Unlike isEnabled, operability here is judged against the departure service's own report
     * permission.
     */
    fun isDepartureAllowed(): Boolean = departureTimeService
        .getCurrentService()
        ?.isOperational(canManageTimers())
        ?: false

    private fun canManageTimers(): Boolean = departureTimeService.canLoadReport()


    override fun onNoActions() = super.onNoActions()

    /**
     * Observers are invoked on the main thread, so any state they update is changed there.
     */
    init {
        remoteBatteryChargeService.coordinator.addActionObserver(
            notifyCurrentState = true,
            observer = batteryObserver
        )

        departureTimeService.coordinator.addActionObserver(
            notifyCurrentState = true,
            observer = rdtObserver
        )
    }

    companion object {

        private fun isRbcAvailable(service: RBCService): Boolean = service.isEnabled

        private fun isRdtAvailable(service: RBCService): Boolean = service.isDepartureAllowed()

        /**
         * Identity transformer; the timers report is used exactly as loaded.
         */
        private fun passThrough(it: TimersAndProfilesReport) = it

        private fun toRemoteError(it: MBBError): RemoteServicesError = RemoteServicesError.MBB(it)
    }
}
