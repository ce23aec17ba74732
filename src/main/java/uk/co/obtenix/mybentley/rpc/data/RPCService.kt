/*
 * Exposes a vehicle's remote pretrip climatisation and remote departure timer services as one
 * service. It does so through persisted report loadables, a parallel refresh node, role-and-right
 * checks and pending-action handling. Both underlying services' pending-action coordinators are
 * collected and observed at construction. Incoming pending actions are turned into Action values,
 * and failures are turned into PendingActionError. Property initializers and init blocks run in
 * declaration order, so the observers must exist before the second init registers them.
 */
package uk.co.obtenix.mybentley.rpc.data

import de.ixmevex.bindables.mutableBindableOf
import kotlinx.coroutines.flow.MutableSharedFlow
import org.json.JSONObject
import technology.cariad.cat.mbb.MBBService
import technology.cariad.cat.mbb.Vehicle
import technology.cariad.cat.mbb.common.RemoteAction
import technology.cariad.cat.mbb.exceptions.MBBError
import technology.cariad.cat.mbb.pendingaction.PendingAction as MBBPendingAction
import uk.co.obtenix.mybentley.common.service.data.PendingAction
import uk.co.obtenix.mybentley.common.service.data.PendingActionStatus
import uk.co.obtenix.mybentley.util.loadables.RefreshResult
import technology.cariad.cat.mbb.pendingaction.PendingActionCoordinator
import technology.cariad.cat.mbb.pendingaction.PendingStatus
import technology.cariad.cat.mbb.pendingaction.addActionObserver
import technology.cariad.cat.mbb.remotedeparturetime.RemoteDepartureTimeAction
import technology.cariad.cat.mbb.remotedeparturetime.RemoteDepartureTimeActionError
import technology.cariad.cat.mbb.remotedeparturetime.RemoteDepartureTimeActionType
import technology.cariad.cat.mbb.remotedeparturetime.TimerId
import technology.cariad.cat.mbb.remotedeparturetime.TimersAndProfilesReport
import technology.cariad.cat.mbb.remotepretripclimatisation.ClimaterSettings
import technology.cariad.cat.mbb.remotepretripclimatisation.RemotePretripClimatisationAction
import technology.cariad.cat.mbb.remotepretripclimatisation.RemotePretripClimatisationActionError
import technology.cariad.cat.mbb.remotepretripclimatisation.RemotePretripClimatisationActionType
import technology.cariad.cat.mbb.remotepretripclimatisation.RemotePretripClimatisationReport
import technology.cariad.cat.mbb.rolesandrights.PrivacyGroup
import technology.cariad.cat.observing.value
import technology.cariad.cat.utility.completion.awaitCallback
import uk.co.obtenix.mybentley.common.data.toRemoteServicesError
import uk.co.obtenix.mybentley.common.service.data.RefreshableService
import uk.co.obtenix.mybentley.common.service.mbb.deactivationReason
import uk.co.obtenix.mybentley.common.service.mbb.isOperational
import uk.co.obtenix.mybentley.common.service.mbb.data.PendingActionAggregateService
import uk.co.obtenix.mybentley.common.service.mbb.data.RolesAndRights
import uk.co.obtenix.mybentley.common.service.rolesandrights.DeactivationReason
import uk.co.obtenix.mybentley.errorhandling.PendingActionError
import uk.co.obtenix.mybentley.errorhandling.RemoteServicesError
import uk.co.obtenix.mybentley.rdt.data.RDTTimerService
import uk.co.obtenix.mybentley.util.PersistenceDelegate
import uk.co.obtenix.mybentley.util.loadables.AffectedVehicle
import uk.co.obtenix.mybentley.util.loadables.CompoundRefreshable
import uk.co.obtenix.mybentley.util.loadables.RefreshTrigger
import uk.co.obtenix.mybentley.util.loadables.StalenessTimeout
import uk.co.obtenix.mybentley.util.loadables.createTransformedReportLoadable
import uk.co.obtenix.mybentley.util.refresh.RefreshTask
import uk.co.obtenix.mybentley.util.refresh.RefreshTreeNode
import uk.co.obtenix.mybentley.util.refresh.RefreshTreeNodeDelegate
import uk.co.obtenix.mybentley.util.refresh.compoundNode
import uk.co.obtenix.mybentley.util.refresh.createMbbServiceNode
import uk.co.obtenix.mybentley.vehicle.getCurrentService
import uk.co.obtenix.mybentley.vehicle.services.PersistingService
import uk.co.obtenix.mybentley.vehicle.findService

class RPCService(private val vehicle: Vehicle,
                 override val persistenceDelegate: PersistenceDelegate):
  RolesAndRights,
  RefreshableService,
  PersistingService,
  RefreshTreeNodeDelegate,
  RDTTimerService,
  PendingActionAggregateService<RPCService.Action> {
  //region Actions
  sealed class Action {
    /**
     * Result of prepareAction for a start-climatisation pending action; Quickstop is the result
     * for a stop, and SendTimers for a timer update touching TIMER_3 or TIMER_4.
     */
    data object Quickstart : Action()
    data object Quickstop : Action()
    data object SendTimers : Action()
  }
  //endregion Actions

  override val serviceId = "rpc"

  //region Services
  override val pendingActionCoordinators: Set<PendingActionCoordinator<*>>

  //region Various Services
  override val departureTimeService = vehicle.remoteDepartureTimeService
  /**
   * Backs rpcReport, the first refresh node, and the enabled, refresh and deactivation checks
   * below.
   */
  val climatisationService = vehicle.remotePretripClimatisationService
  //endregion Various Services

  private val timerIds = setOf(
    TimerId.TIMER_3,
    TimerId.TIMER_4,
  )
  //endregion Services
  override val events = MutableSharedFlow<PendingAction<Action>>(1)
  /**
   * Starts as an empty list; events holds a replay of one, so a new collector receives the latest
   * emitted value.
   */
  override val actionsBindable = mutableBindableOf<List<PendingAction<Action>>>(emptyList())

  /**
   * pendingActionCoordinators has no initializer, so it is assigned here before any later
   * initializer in the class runs.
   */
  init {
    pendingActionCoordinators = setOf(
      climatisationService.coordinator,
      departureTimeService.coordinator
    )
  }

  /**
   * Persisted loadable over the climatisation loadable; it is active only while isEnabled holds,
   * passes reports through unchanged and wraps errors as RemoteServicesError.MBB.
   */
  val rpcReport = createTransformedReportLoadable(
    debugDescription = "RPC Report",
    reportLoadable = climatisationService.loadable,
    persistenceDelegate = persistenceDelegate,
    rolesAndRightsServiceEnabled = { isRpcActive(this) },
    mbbVehicle = vehicle,
    valueTransform = ::identityRpcReport,
    errorTransform = { mapRpcError(it as MBBError) }
  )

  /**
   * Same construction as rpcReport, but over the departure timer loadable, with the departure
   * timer report type.
   */
  override val timersLoadable = createTransformedReportLoadable(
    debugDescription = "RDT Report",
    reportLoadable = departureTimeService.loadable,
    persistenceDelegate = persistenceDelegate,
    rolesAndRightsServiceEnabled = { isRdtActive(this) },
    mbbVehicle = vehicle,
    valueTransform = ::identityRdtReport,
    errorTransform = { mapRdtError(it as MBBError) }
  )

  private val climatisationObserver = actionObserver
  private val rdtObserver = actionObserver

  /**
   * Both child nodes refresh in parallel, and each is considered stale after five minutes.
   */
  override val refreshNode: RefreshTreeNode = compoundNode(
      "RPC Service", CompoundRefreshable.ExecutionPolicy.PARALLEL,
      createMbbServiceNode(
        debugDescription = "RPC Report",
        mbbService = climatisationService,
        stalenessTimeout = StalenessTimeout.FIVE_MINUTES,
        refreshTask = RefreshTask.RemotePretripClimatisation(AffectedVehicle.Vin(vehicle.vin)),
        affectedVehicle = AffectedVehicle.Vin(vehicle.vin)
      ),
      createMbbServiceNode(
        debugDescription = "RDT Report",
        mbbService = departureTimeService,
        stalenessTimeout = StalenessTimeout.FIVE_MINUTES,
        refreshTask = RefreshTask.RemotePretripClimatisation(AffectedVehicle.Vin(vehicle.vin)),
        affectedVehicle = AffectedVehicle.Vin(vehicle.vin)
      )
    )

  init {
    // Registration needs the observer fields above to be initialized already, which holds only
    // because this block is declared after them.
    climatisationService.coordinator.addActionObserver(true, observer = climatisationObserver)
    departureTimeService.coordinator.addActionObserver(true, observer = rdtObserver)
  }

  //region Methods
  fun isDepartureTimerEnabled(): Boolean = departureTimeService.canLoadReport()

  /**
   * Adapts the callback-based start into a suspend call; a null MBBError from the completion
   * yields null, and any other error is converted to RemoteServicesError.
   */
  suspend fun sendQuickStart(climaterSettings: ClimaterSettings, spin: String?): RemoteServicesError? =
    awaitCallback { sendClimatisationStart(climaterSettings, spin, it) }?.toRemoteServicesError()

  private fun sendClimatisationStart(
    climaterSettings: ClimaterSettings,
    spin: String?,
    completion: (error: MBBError?) -> Unit,
  ) {
    climatisationService.startClimatisation(
      climaterSettings,
      spin,
      completion = completion
    )
  }

  override suspend fun prepareAction(
    action: MBBPendingAction<*, *>,
    pendingStatus: PendingStatus
  ): Action? {
    // Pending actions of any other type map to null.
    return when (action) {
      is RemotePretripClimatisationAction -> action.toClimatisationAction()
      is RemoteDepartureTimeAction -> action.toSendTimersAction()
      else -> null
    }
  }

  fun RemotePretripClimatisationAction.toClimatisationAction() =
    when (type) {
      RemotePretripClimatisationActionType.START_CLIMATISATION -> Action.Quickstart
      RemotePretripClimatisationActionType.STOP_CLIMATISATION -> Action.Quickstop
      else -> null
    }

  /**
   * Only a SetTimersAndProfiles action can qualify. For example, timer keys {TIMER_1, TIMER_3}
   * intersect {TIMER_3, TIMER_4} to {TIMER_3}, which is non-empty and gives SendTimers. Keys
   * {TIMER_1} give null, and so does another action type or a null timers map.
   */
  fun RemoteDepartureTimeAction.toSendTimersAction(): Action? {
    val data = type
        as? RemoteDepartureTimeActionType.SetTimersAndProfiles
    val hasTimers = data?.getTimers()
      ?.map { it.key }
      ?.intersect(timerIds)
      ?.isNotEmpty() ?: false
    return if (hasTimers) Action.SendTimers else null
  }
  //endregion Methods

  //region RolesAndRights
  override val isEnabled: Boolean get() =
    climatisationService.getCurrentService()
      ?.isOperational(isRefreshAllowed) ?: false

  /**
   * Requires both the climatisation and the departure timer service to be found; either one
   * missing gives false.
   */
  override val isAvailable: Boolean get() =
    vehicle.findService(climatisationService.serviceId) != null &&
    vehicle.findService(departureTimeService.serviceId) != null

  override val isRefreshAllowed: Boolean get() = climatisationService.canLoadReport()

  /**
   * Null when the climatisation service has no current service.
   */
  override val deactivationReason: DeactivationReason? get() {
    return climatisationService.getCurrentService()?.deactivationReason(
      disabledPrivacyGroups = collectAllowedOperations(climatisationService),
      operationList = vehicle.operationList.value(),
      keyOperationAllowed = isRefreshAllowed
    )
  }

  /**
   * Mirrors deactivationReason for the departure timer service and is null when it has no current
   * service.
   */
  fun getRdtDeactivationReason(): DeactivationReason? {
    return departureTimeService.getCurrentService()?.deactivationReason(
      disabledPrivacyGroups = collectAllowedOperations(departureTimeService),
      operationList = vehicle.operationList.value(),
      keyOperationAllowed = isDepartureTimerEnabled()
    )
  }

  /**
   * False when the departure timer service has no current service.
   */
  fun isRdtAvailable(): Boolean =
    departureTimeService.getCurrentService()?.isOperational(isDepartureTimerEnabled()) ?: false

  /**
   * Keeps only those of the service's privacy groups that appear in the operation list with a
   * false value. For example, a map {A=false, B=true} and service groups [A, B, C] give {A}. A
   * missing operation list yields an empty set, and a missing current service yields null.
   */
  private fun collectAllowedOperations(service: MBBService): Set<PrivacyGroup>? {
    val allowedOperations =
      vehicle.operationList.value()
    val privacyGroups = allowedOperations?.privacyGroups
    val allowedPrivacyGroups = if (privacyGroups != null) {
      privacyGroups
        .filterValues { !it }
        .map { it.key }
    } else emptyList()
    return service
      .getCurrentService()
      ?.privacyGroups
      ?.filter { allowedPrivacyGroups.contains(it) }
      ?.toSet()
  }

  /**
   * This and the following overrides only forward to the inherited implementations.
   */
  override fun removeAction(action: MBBPendingAction<*, *>) {
    super.removeAction(action)
  }

  override fun cancelAction(action: MBBPendingAction<*, *>) {
    super.cancelAction(action)
  }

  override fun onActionChanged(
    action: MBBPendingAction<*, *>,
    pendingStatus: PendingStatus,
    error: MBBError?
  ) {
    super.onActionChanged(action, pendingStatus, error)
  }

  override fun onNoActions() {
    super.onNoActions()
  }

  override suspend fun resolveStatus(
    action: MBBPendingAction<*, *>,
    pendingStatus: PendingStatus,
    statusUpdateError: MBBError?
  ): PendingActionStatus =
    super.resolveStatus(action, pendingStatus, statusUpdateError)

  override fun persist() {
    super<PersistingService>.persist()
  }

  override fun persistTo(jsonObject: JSONObject) {
    super<PersistingService>.persistTo(jsonObject)
  }

  /**
   * A Failed error with a reason is passed to the matching creator, which casts the reason to that
   * service's error enum.
   */
  override suspend fun handleFailedAction(
    action: MBBPendingAction<*, *>,
    pendingStatus: PendingStatus
  ): PendingActionError =
    when (action) {
      is RemotePretripClimatisationAction -> action.mapActionError { toRpcError(it as RemotePretripClimatisationActionError) }
      is RemoteDepartureTimeAction -> action.mapActionError { toRdtError(it as RemoteDepartureTimeActionError) }
      else -> PendingActionError.Unknown("Unknown RPCService Error")
    }

  override suspend fun refresh2(refreshTrigger: RefreshTrigger): RefreshResult =
    super.refresh2(refreshTrigger)

  override suspend fun updateRunningActions() =
    super.updateRunningActions()
  //endregion RolesAndRights

  companion object {
    private fun toRpcError(stubError: RemotePretripClimatisationActionError) =
      PendingActionError.RPC(stubError)
    private fun toRdtError(stubError: RemoteDepartureTimeActionError) =
      PendingActionError.RDT(stubError)
    // A Failed error with no reason, or one for which the creator returns null, falls back to
    // VehicleError.Unknown, as does the absence of any error.
    private fun RemoteAction<*, *>.mapActionError(errorCreator: (Enum<*>) -> PendingActionError?) =
      when (val error = this.error) {
        is RemoteAction.Error.Failed -> error.reason?.let {
          errorCreator(it)
        } ?: PendingActionError.VehicleError.Unknown
        is RemoteAction.Error.VehicleNotReachable -> PendingActionError.VehicleError.VehicleNotReachable
        is RemoteAction.Error.VehicleDoesNotRespond -> PendingActionError.VehicleError.VehicleDoesNotRespond
        null -> PendingActionError.VehicleError.Unknown
      }

    fun identityRdtReport(report: TimersAndProfilesReport) = report
    fun mapRdtError(error: MBBError) = RemoteServicesError.MBB(error)
    // Delegates to isRdtAvailable, which checks the departure timer service.
    fun isRdtActive(service: RPCService) = service.isRdtAvailable()

    fun mapRpcError(error: MBBError) = RemoteServicesError.MBB(error)
    fun identityRpcReport(report: RemotePretripClimatisationReport): RemotePretripClimatisationReport = report
    fun isRpcActive(service: RPCService) = service.isEnabled
  }
}
