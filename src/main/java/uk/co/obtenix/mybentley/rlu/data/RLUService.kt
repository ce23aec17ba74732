/*
 * Wraps the vehicle's remote lock/unlock service so the app can lock and unlock, follow pending
 * actions and show the lock/unlock history. Lock and unlock calls go to mbbService and are awaited
 * as suspend calls. Progress of pending actions arrives through the coordinator, which this object
 * observes from construction onward. History is fetched through historyLoadable, which both the
 * refresh tree and the message list reload. That history is saved to JSON by serialize and read
 * back by the JSON constructor under the same key.
 */
package uk.co.obtenix.mybentley.rlu.data

import de.ixmevex.bindables.MutableBindable
import de.ixmevex.bindables.bindableOf
import kotlinx.coroutines.flow.MutableSharedFlow
import org.json.JSONArray
import org.json.JSONObject
import technology.cariad.cat.logger.L
import technology.cariad.cat.mbb.Vehicle
import technology.cariad.cat.mbb.exceptions.MBBError
import technology.cariad.cat.mbb.pendingaction.PendingActionCoordinator
import technology.cariad.cat.mbb.pendingaction.PendingStatus
import technology.cariad.cat.mbb.pendingaction.addActionObserver
import technology.cariad.cat.mbb.remotelockunlock.LockUnlockAction
import technology.cariad.cat.mbb.remotelockunlock.LockUnlockActionError
import technology.cariad.cat.mbb.remotelockunlock.LockUnlockVehicleAction
import technology.cariad.cat.mbb.remotelockunlock.RemoteLockUnlockService
import technology.cariad.cat.mbb.rolesandrights.ServiceId
import technology.cariad.cat.utility.completion.awaitCallback
import technology.cariad.cat.utility.completion.awaitResult
import technology.cariad.cat.utility.extensions.toObjectList
import technology.cariad.cat.utility.json.JSONSerializable
import technology.cariad.cat.utility.result.Failure
import technology.cariad.cat.utility.result.Result
import technology.cariad.cat.utility.result.Success
import uk.co.obtenix.mybentley.common.data.awaitLoadable
import uk.co.obtenix.mybentley.common.service.mbb.data.DefaultMBBVehicleService
import uk.co.obtenix.mybentley.common.service.mbb.data.RefreshableMBBRolesAndRightsService
import uk.co.obtenix.mybentley.common.service.mbb.data.SinglePendingActionService
import uk.co.obtenix.mybentley.common.service.mbb.data.MBBPendingAction
import uk.co.obtenix.mybentley.common.service.data.PendingAction
import uk.co.obtenix.mybentley.common.service.data.PendingActionStatus
import uk.co.obtenix.mybentley.common.service.rolesandrights.DeactivationReason
import uk.co.obtenix.mybentley.errorhandling.PendingActionError
import uk.co.obtenix.mybentley.messages.domain.VehicleMessageModel
import uk.co.obtenix.mybentley.messages.domain.VehicleMessageModelProvider
import uk.co.obtenix.mybentley.rlu.ui.RLUHistoryMessageModel
import uk.co.obtenix.mybentley.util.PersistenceDelegate
import uk.co.obtenix.mybentley.util.loadables.AffectedVehicle
import uk.co.obtenix.mybentley.util.loadables.CompoundRefreshable
import uk.co.obtenix.mybentley.util.loadables.ConditionResult
import uk.co.obtenix.mybentley.util.loadables.LoadableResult
import uk.co.obtenix.mybentley.util.loadables.RefreshTrigger
import uk.co.obtenix.mybentley.util.loadables.StalenessTimeout
import uk.co.obtenix.mybentley.util.loadables.createServiceLoadable
import uk.co.obtenix.mybentley.util.loadables.getLoadableResultWithDelegate
import uk.co.obtenix.mybentley.util.loadables.putListLoadableResult
import uk.co.obtenix.mybentley.util.loadables.reloadAsync
import uk.co.obtenix.mybentley.util.refresh.RefreshTask
import uk.co.obtenix.mybentley.util.refresh.RefreshTreeNode
import uk.co.obtenix.mybentley.util.refresh.compoundNode
import uk.co.obtenix.mybentley.util.refresh.createSuspendLoadableNode
import uk.co.obtenix.mybentley.vehicle.services.PersistingService
import uk.co.obtenix.mybentley.vehicle.getCurrentService

/**
 * lockUnlockActions is the starting history result given to historyLoadable; the JSON constructor
 * builds it from persisted data.
 */
class RLUService(mbbVehicle: Vehicle, lockUnlockActions: LoadableResult<List<LockUnlockVehicleAction>>?, persistenceDelegate: PersistenceDelegate) :
    DefaultMBBVehicleService<RemoteLockUnlockService>(mbbVehicle.remoteLockUnlockService),
    RefreshableMBBRolesAndRightsService<RemoteLockUnlockService>,
    SinglePendingActionService<LockUnlockAction>,
    PersistingService,
    JSONSerializable,
    VehicleMessageModelProvider {

    override val persistenceDelegate: PersistenceDelegate = persistenceDelegate

    /**
     * Returned as serviceId, so it identifies this service to callers of that property.
     */
    private val serviceName = "rlu"
    private val vehicle = mbbVehicle
    /**
     * Read once at construction; the coordinator override always returns this same instance.
     */
    private val pendingActionCoordinator = mbbService.coordinator
    /**
     * With replay = 1, a new collector of events immediately receives the most recent action
     * emitted, if any.
     */
    private val updatesFlow = MutableSharedFlow<PendingAction<LockUnlockAction>>(replay = 1)

    /**
     * These getters read mbbService on every access, so they follow its current support flags
     * rather than a snapshot.
     */
    private val canLock get() = mbbService.isLockSupported()
    private val canUnlock get() = mbbService.isUnlockSupported()
    val isHistoryRequestEnabled get() = mbbService.isLastActionsSupported()
    override val actionsBindable: MutableBindable<List<PendingAction<LockUnlockAction>>> = bindableOf(emptyList())

    /**
     * Declared before refreshTree on purpose: properties initialize in declaration order, and
     * refreshTree reads historyLoadable while it is built. The fetch lambda turns the
     * callback-based fetchLastActions into a suspend result through awaitResult. isHistoryEnabled
     * tells the loadable whether history requests are allowed.
     */
    private val historyLoadable = createServiceLoadable<List<LockUnlockVehicleAction>>(
        "RLU History",
        lockUnlockActions,
        this, { isHistoryEnabled(this) },
        mbbVehicle,
        { awaitResult { completion -> refreshHistory(this, completion) } }
    )



    override val serviceId: String
        get() = serviceName

    override val events: MutableSharedFlow<PendingAction<LockUnlockAction>>
        get() = updatesFlow

    override val coordinator: PendingActionCoordinator<LockUnlockAction>
        get() = pendingActionCoordinator

    /**
     * True when either lock or unlock is supported; history support is not part of this check and
     * is gated by the refresh condition instead.
     */
    override val isRefreshAllowed: Boolean
        get() = canLock || canUnlock

    /**
     * The error depends only on the action's own error; pendingStatus is not used.
     */
    override suspend fun handleFailedAction(
        action: MBBPendingAction,
        pendingStatus: PendingStatus
    ) = PendingActionError.RLU((action as LockUnlockAction).error)

    override suspend fun resolveStatus(
        action: MBBPendingAction,
        status: PendingStatus,
        error: MBBError?
    ): PendingActionStatus {
        // On FINISHED, suspends until the vehicle status report loadable produces a result, so the
        // status is handed on only after that completes. The result is only logged, and the
        // returned status is always the inherited transformation.
        if (status == PendingStatus.FINISHED) {
            val vsr = vehicle.vehicleStatusReportService.awaitLoadable()
            L.logInfo { "transformActionStatus(): Refreshing VSR after lock/unlock resulted in $vsr" }
        }

        return super.resolveStatus(action, status, error)
    }


    /**
     * This override only calls the inherited implementation, so its behavior is the inherited
     * one.
     */
    override fun onNoActions() {
        super.onNoActions()
    }

    override val refreshNode: RefreshTreeNode
        get() = refreshTree

    /**
     * A compound node holding one child, so the PARALLEL policy has only one node to run. The
     * child reloads historyLoadable when the data is older than five minutes and the condition
     * allows it. Both the task and the affected vehicle are keyed on vehicle.vin.
     */
    private val refreshTree: RefreshTreeNode = compoundNode(
        debugDescription = "RLU History",
        CompoundRefreshable.ExecutionPolicy.PARALLEL,
        createSuspendLoadableNode(
            suspendLoadable = historyLoadable,
            stalenessTimeout = StalenessTimeout.FIVE_MINUTES,
            refreshTask = RefreshTask.RemoteHonkAndFlash(affectedVehicle = AffectedVehicle.Vin(vehicle.vin)),
            affectedVehicle = AffectedVehicle.Vin(vehicle.vin),
            refreshCondition = { condition(this, it) }
        )
    )

    init {
        // Registers this service with the coordinator while it is still being constructed, so
        // pending-action callbacks go to the overrides above.
        coordinator.addActionObserver(true, observer = this)
    }

    override val isEnabled: Boolean
        get() = super.isEnabled

    /**
     * Reloads history, then maps each action to one RLUHistoryMessageModel. A failure completes
     * with an empty list, so callers never see the error itself.
     */
    override fun loadMessageModels(completion: (List<VehicleMessageModel>) -> Unit) {
        historyLoadable.reloadAsync { result ->
            when (result) {
                is Success -> completion(result.result.map { RLUHistoryMessageModel(it) })
                is Failure -> completion(emptyList())
            }
        }
    }

    /**
     * Suspends until mbbService finishes the request and returns its Result; a failure comes back
     * as a value rather than being thrown. sPin is passed through unchanged.
     */
    suspend fun lockVehicle(sPin: String) = awaitCallback<Result<Any, MBBError>> { completion -> lock(this, sPin, completion) }
    suspend fun unlockVehicle(sPin: String) = awaitCallback<Result<Any, MBBError>> { completion -> unlock(this, sPin, completion) }

    /**
     * Available only when roles and rights return service info for remoteLockUnlock.
     */
    override val isAvailable: Boolean
        get() = mbbService.getCurrentService() != null


    override val deactivationReason: DeactivationReason?
        get() = super.deactivationReason

    override suspend fun refresh2(trigger: RefreshTrigger) =
        super.refresh2(trigger)


    override suspend fun updateRunningActions() =
        super.updateRunningActions()

    /**
     * The helpers take the service as a parameter, so each lambda is created once in the companion
     * rather than once per instance.
     */
    companion object {
        private const val SERIALIZATION_KEY = "rlu_history_serialization_key"

        // Entries whose decode returns null are dropped. For example, a three-element array with
        // one undecodable entry yields a two-action list.
        private fun decodeActions(jsonObjectValue: JSONArray): List<LockUnlockVehicleAction> =
            jsonObjectValue.toObjectList { json -> LockUnlockVehicleAction.decode(json) }.filterNotNull()

        // The trigger is ignored, and a refresh passes only while history requests are enabled.
        // Otherwise the condition carries the given message.
        private val condition = { service: RLUService, _: RefreshTrigger ->
            ConditionResult.forCondition("Requesting RHF history is not enabled", service.isHistoryRequestEnabled)
        }

        private val isHistoryEnabled = { service: RLUService -> service.isHistoryRequestEnabled }

        private fun refreshHistory(service: RLUService, completion: (Result<List<LockUnlockVehicleAction>, MBBError>) -> Unit) {
            service.mbbService.fetchLastActions(resultHandler = completion)
        }

        private fun lock(service: RLUService, sPin: String, completion: (Result<Any, MBBError>) -> Unit) {
            service.mbbService.lock(sPin, completion = completion)
        }

        private fun unlock(service: RLUService, sPin: String, completion: (Result<Any, MBBError>) -> Unit) {
            service.mbbService.unlock(sPin, completion = completion)
        }
    }

    /**
     * A null jsonObject yields a null starting history. Otherwise the stored result is read under
     * SERIALIZATION_KEY and its array is decoded with decodeActions.
     */
    constructor(mbbVehicle: Vehicle, jsonObject: JSONObject?, persistenceDelegate: PersistenceDelegate) : this(
        mbbVehicle,
        jsonObject.takeIf { it !== null }?.optJSONObject(SERIALIZATION_KEY)?.let { LoadableResult.fromJsonArray(it) { array -> decodeActions(array) } as LoadableResult<List<LockUnlockVehicleAction>>? },
        persistenceDelegate
    )

    /**
     * Writes the loadable's current result under the same key that the JSON constructor reads, so
     * the saved history loads back into a new instance.
     */
    override fun serialize(): JSONObject {
        return JSONObject().apply {
            putListLoadableResult(historyLoadable.toLoadableResult() as LoadableResult<List<Any>>?, SERIALIZATION_KEY)
        }
    }

    /**
     * Shared LockUnlockActionError instances, one for each code passed to the constructor; the
     * codes are listed as given, not in numeric order.
     */
    object RLUErrors {
        val error200 = LockUnlockActionError(200)
        val error100 = LockUnlockActionError(100)
        val error1 = LockUnlockActionError(1)
        val error11 = LockUnlockActionError(11)
        val error3 = LockUnlockActionError(3)
        val error4 = LockUnlockActionError(4)
        val error5 = LockUnlockActionError(5)
        val error6 = LockUnlockActionError(6)
        val error7 = LockUnlockActionError(7)
        val error999 = LockUnlockActionError(999)
        val error9 = LockUnlockActionError(9)
        val error2 = LockUnlockActionError(2)
        val error10 = LockUnlockActionError(10)
        val error8 = LockUnlockActionError(8)
        val error0 = LockUnlockActionError(0)
    }
}
