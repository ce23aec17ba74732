/*
 * Connects the remote honk-and-flash MBB service to the app's refresh, pending-action and message
 * layers. History is fetched by calling mbbService.requestHistory with 10 and kept in a persisted
 * loadable. A tree node refreshes it while the vehicle has history enabled, and loadMessageModels
 * turns it into message models. New requests go straight to mbbService.sendAction with a spin.
 * Actions are exposed through a shared flow that replays the latest one. isEnabled needs both the
 * service and the vehicle operation lists to report the operation as operational.
 */
package uk.co.obtenix.mybentley.rhf.data

import de.ixmevex.bindables.mutableBindableOf
import kotlinx.coroutines.flow.MutableSharedFlow
import technology.cariad.cat.mbb.Vehicle
import technology.cariad.cat.mbb.pendingaction.PendingActionCoordinator
import technology.cariad.cat.mbb.pendingaction.PendingStatus
import technology.cariad.cat.mbb.pendingaction.addActionObserver
import technology.cariad.cat.mbb.remotehonkandflash.RemoteHonkAndFlashAction
import technology.cariad.cat.mbb.remotehonkandflash.RemoteHonkAndFlashService
import technology.cariad.cat.mbb.remotehonkandflash.ServiceRequest
import technology.cariad.cat.utility.completion.awaitResult
import technology.cariad.cat.mbb.exceptions.MBBError
import de.ixmevex.bindables.MutableBindable
import uk.co.obtenix.mybentley.common.service.data.PendingAction
import uk.co.obtenix.mybentley.common.service.mbb.data.MBBPendingAction
import technology.cariad.cat.utility.result.Failure
import technology.cariad.cat.utility.result.Result
import technology.cariad.cat.utility.result.Success
import uk.co.obtenix.mybentley.common.service.mbb.data.DefaultMBBVehicleService
import uk.co.obtenix.mybentley.common.service.mbb.data.RefreshableMBBRolesAndRightsService
import uk.co.obtenix.mybentley.common.service.mbb.data.SinglePendingActionService
import uk.co.obtenix.mybentley.common.service.mbb.isOperational
import uk.co.obtenix.mybentley.errorhandling.PendingActionError
import uk.co.obtenix.mybentley.messages.domain.VehicleMessageModel
import uk.co.obtenix.mybentley.messages.domain.VehicleMessageModelProvider
import uk.co.obtenix.mybentley.rhf.data.model.RHFHistoryMessageModel
import uk.co.obtenix.mybentley.util.PersistenceDelegate
import uk.co.obtenix.mybentley.util.loadables.AffectedVehicle
import uk.co.obtenix.mybentley.util.loadables.CompoundRefreshable
import uk.co.obtenix.mybentley.util.loadables.ConditionResult
import uk.co.obtenix.mybentley.util.loadables.LoadableResult
import uk.co.obtenix.mybentley.util.loadables.PersistenceDelegatingLoadable
import uk.co.obtenix.mybentley.util.loadables.RefreshTrigger
import uk.co.obtenix.mybentley.util.loadables.StalenessTimeout
import uk.co.obtenix.mybentley.util.refresh.RefreshTask
import uk.co.obtenix.mybentley.util.refresh.RefreshTreeNode
import uk.co.obtenix.mybentley.util.refresh.compoundNode
import uk.co.obtenix.mybentley.util.refresh.createLoadableNode
import uk.co.obtenix.mybentley.vehicle.getCurrentService

class RHFService(
    mbbVehicle: Vehicle,
    override val persistenceDelegate: PersistenceDelegate
) : DefaultMBBVehicleService<RemoteHonkAndFlashService>(
    mbbVehicle.remoteHonkAndFlashService,
), RefreshableMBBRolesAndRightsService<RemoteHonkAndFlashService>,
    SinglePendingActionService<RemoteHonkAndFlashAction>,
    VehicleMessageModelProvider {

    companion object {
        /**
         * Both branches pass the result on unchanged; the when only accepts Success or Failure.
         */
        private fun forwardResult(
            completion: (result: Result<*, *>) -> Unit,
            result: Result<*, *>,
        ) = when (result) {
            is Success -> completion(result)
            is Failure -> completion(result)
        }

        private fun loadHistory(
            service: RHFService,
            completion: (result: Result<*, *>) -> Unit,
        ) {
            // The loadable's completion gets the service's result as is, so the stored value is
            // whatever requestHistory delivers.
            service.mbbService.requestHistory(10,
                resultHandler = { result -> forwardResult(completion, result) })
        }

        private fun historyCondition(
            service: RHFService,
            @Suppress("UNUSED_PARAMETER") refreshTrigger: RefreshTrigger,
        ): ConditionResult {
            // Checked each time a refresh is triggered, so a change to the vehicle's history
            // setting takes effect on the next trigger.
            return ConditionResult.forCondition(
                "Requesting RHF history is not enabled",
                service.isHistoryEnabled
            )
        }

        private fun requestAction(
            service: RHFService,
            serviceRequest: ServiceRequest,
            spin: String,
            completion: (result: Result<*, *>) -> Unit,
        ) {
            service.mbbService.sendAction(serviceRequest, spin, completion = completion)
        }

        /**
         * Turns a loaded history into message models, one per action, in the order the iterable
         * gives them.
         */
        private fun notifyHistoryResult(
            completion: (List<VehicleMessageModel>) -> Unit,
            result: Result<*, *>,
        ) = when (result) {
            is Success -> {
                // The element type is not checked, so this relies on the loader having stored
                // actions.
                @Suppress("UNCHECKED_CAST")
                val history: Iterable<RemoteHonkAndFlashAction> = result.result as Iterable<RemoteHonkAndFlashAction>
                val vehicleMessageModels = history.map { RHFHistoryMessageModel(it) }
                completion(vehicleMessageModels)
            }
            is Failure -> {
                // A failed load is reported as an empty list, so callers cannot tell a failure
                // from an empty history.
                completion(emptyList())
            }
        }
    }

    override val serviceId: String
        get() = "rhf"

    private val vehicle: Vehicle = mbbVehicle

    private val pendingActionCoordinator: PendingActionCoordinator<RemoteHonkAndFlashAction> = mbbService.coordinator
    /**
     * A replay of 1 means a new collector of events first receives the most recent action.
     */
    private val actionFlow = MutableSharedFlow<PendingAction<RemoteHonkAndFlashAction>>(1)

    override val actionsBindable: MutableBindable<List<PendingAction<RemoteHonkAndFlashAction>>> = mutableBindableOf(listOf())

    /**
     * Starts from an empty list with a null second value and loads through loadHistory; this
     * service is passed in, so it supplies the persistence.
     */
    private val historyLoadable =
        PersistenceDelegatingLoadable<List<RemoteHonkAndFlashAction>, MBBError>(
            "Last RHF Actions (History)", this,
            LoadableResult(listOf<RemoteHonkAndFlashAction>(), null), { completion -> @Suppress("UNCHECKED_CAST") loadHistory(this, completion as (Result<*, *>) -> Unit) }
        )

    /**
     * One child in a parallel compound node; the history goes stale after five minutes, and both
     * the task and the node are keyed by the vehicle's VIN.
     */
    override val refreshNode: RefreshTreeNode = compoundNode(
        "RHF History", CompoundRefreshable.ExecutionPolicy.PARALLEL,
        createLoadableNode(
            historyLoadable,
            StalenessTimeout.FIVE_MINUTES,
            RefreshTask.RemoteHonkAndFlash(AffectedVehicle.Vin(mbbVehicle.vin)),
            AffectedVehicle.Vin(mbbVehicle.vin),
            { trigger -> historyCondition(this, trigger) })
    )

    private val isHistoryEnabled get() = vehicle.remoteHonkAndFlashService.isFlashAvailable()
    val vehicleOperationList get() = vehicle.carFinderService.getCurrentService()
    val serviceOperationList get() = mbbService.getCurrentService()
    val isVehicleCapable get() = vehicle.carFinderService.canLoadReport()

    /**
     * Also passed to the service-level isOperational check in isEnabled.
     */
    override val isRefreshAllowed: Boolean
        get() = mbbService.isHonkAvailable()

    override val events: MutableSharedFlow<PendingAction<RemoteHonkAndFlashAction>>
        get() = actionFlow


    suspend fun requestActionAndWait(
        serviceRequest: ServiceRequest,
        spin: String,
    ) = awaitResult<Any?, MBBError> {
        // The block's argument is used as the completion, so the request's result reaches it
        // directly.
        requestAction(
            this@RHFService,
            serviceRequest,
            spin,
            completion = { result -> @Suppress("UNCHECKED_CAST") it(result as Result<Any?, MBBError>) }
        )
    }

    init {
        // Runs after every property above is initialised, so coordinator already returns the
        // coordinator taken from mbbService; moving this block above that property would register
        // before it is set.
        coordinator.addActionObserver(true, null, this)
    }

    override val coordinator: PendingActionCoordinator<RemoteHonkAndFlashAction> get() = pendingActionCoordinator

    /**
     * Every pending status yields the same RHF error built from the action; the status is not
     * examined.
     */
    override suspend fun handleFailedAction(
        action: MBBPendingAction,
        pendingStatus: PendingStatus,
    ) = PendingActionError.RHF((action as RemoteHonkAndFlashAction).statusReason)


    // Enabled only when both the service and the vehicle report the operation as operational
    override val isEnabled: Boolean
        get() {
            // A missing operation list counts as not operational, so a null list at either level
            // disables the feature.
            val serviceLevelOperational =
                serviceOperationList?.isOperational(isRefreshAllowed) ?: false
            val vehicleLevelOperational =
                vehicleOperationList?.isOperational(isVehicleCapable) ?: false

            return serviceLevelOperational && vehicleLevelOperational
        }

    override fun loadMessageModels(completion: (List<VehicleMessageModel>) -> Unit) {
        // Each call goes through historyLoadable, so this reads the same data the refresh tree
        // keeps up to date.
        historyLoadable.load { result ->
            notifyHistoryResult(completion, result)
        }
    }
}
