/*
 * Makes a report service that also tracks pending actions through a coordinator. The coordinator
 * is built on first use of `coordinator`. On each refresh it fetches the operation list for
 * `operationId` and then hands the action to the subclass's `refreshPendingAction`. Every
 * coordinator change asks the vehicle to notify its observers. When an action finishes
 * successfully, the report is reloaded.
 */
package technology.cariad.cat.mbb

import technology.cariad.cat.mbb.exceptions.MBBError
import technology.cariad.cat.mbb.pendingaction.PendingAction
import technology.cariad.cat.mbb.pendingaction.PendingActionCoordinator
import technology.cariad.cat.mbb.pendingaction.PendingActionCoordinatorRefreshResult
import technology.cariad.cat.mbb.pendingaction.PendingActionFinishedStatus
import technology.cariad.cat.mbb.pendingaction.PendingActionService
import technology.cariad.cat.mbb.rolesandrights.OperationId
import technology.cariad.cat.mbb.rolesandrights.OperationList
import technology.cariad.cat.mbb.rolesandrights.ServiceId
import technology.cariad.cat.observing.LoadableResult
import technology.cariad.cat.observing.addObserver
import technology.cariad.cat.utility.completion.awaitResult
import technology.cariad.cat.utility.coroutines.WorkerScope
import technology.cariad.cat.utility.json.JSONSerializable
import technology.cariad.cat.utility.result.Failure
import technology.cariad.cat.utility.result.Result
import technology.cariad.cat.utility.result.Success
import technology.cariad.cat.utility.worker.WorkerHandler

abstract class ServiceWithReportAndPendingAction<Report: JSONSerializable, Action: PendingAction<*, *>>(
    serviceId: ServiceId,
    vehicle: Vehicle,
    reportResult: LoadableResult<Report>?
) : ServiceWithReport<Report>(serviceId, vehicle, reportResult),
    PendingActionService<Action> {

    open val priority = 1
    /**
     * Registered on `WorkerScope` when the coordinator is built. Because of this, every
     * coordinator change reaches vehicle observers with no further wiring.
     */
    private val pendingActionCoordinatorObserver = object : PendingActionCoordinator.CoordinatorObserver<Action> {
        override fun onCoordinatorChanged(coordinator: PendingActionCoordinator<*>) {
            vehicle.notifyObserversAsync()
        }
    }

    /**
     * Laziness means the open `priority` and `pendingActionCoordinatorFinishedBlock` are read only once a subclass
     * has finished constructing. An override such as `priority = 2` is therefore seen, and not the
     * default value of a half-built object.
     */
    private val coordinatorLazy = lazy {
        // Converts the callback-based operations request into a suspend call. A failure becomes an
        // `Error` status with no updated action, so `refreshPendingAction` runs only with a valid
        // operation list.
        val refreshBlock: suspend (PendingAction<*, *>) -> PendingActionCoordinatorRefreshResult<Action> = { pendingAction ->
            val operationsResult = awaitResult<OperationList, MBBError> { cb ->
                requestOperations(cb)
            }
            @Suppress("UNCHECKED_CAST")
            when (operationsResult) {
                is Success -> refreshPendingAction(connector, operationsResult.result, pendingAction as Action)
                is Failure -> PendingActionCoordinatorRefreshResult<Action>(PendingActionCoordinatorRefreshResult.Status.Error(operationsResult.error), null)
            }
        }
        val finishedBlock = pendingActionCoordinatorFinishedBlock
        val coordinator = PendingActionCoordinator<Action>(
            serviceId.rawValue,
            priority,
            connector.pendingActionRetryOptions,
            refreshBlock = refreshBlock,
            finishedBlock = { action, status ->
                @Suppress("UNCHECKED_CAST")
                finishedBlock?.invoke(action as Action, status)
            }
        )
        coordinator.coordinatorObservers.addObserver(
            WorkerScope,
            pendingActionCoordinatorObserver
        )
        coordinator
    }

    /**
     * The default block reacts only to `FINISHED`, reloading the report with `awaitReport`. Every
     * other finished status is ignored, so a subclass must override this to react to those.
     */
    open val pendingActionCoordinatorFinishedBlock: (suspend (pendingAction: Action, status: PendingActionFinishedStatus) -> Unit)?
        get() = { _, status ->
            if (status == PendingActionFinishedStatus.FINISHED) {
                awaitReport()
            }
        }

    /**
     * The operation whose presence in the operation list a refresh of a pending action checks; the
     * service's operation unless a subclass names another.
     */
    open val pendingActionOperationId: OperationId
        get() = operationId

    /**
     * Adapts the listener-style `requestOperations` to a single `Result` callback, delivered
     * through `WorkerHandler`. The extra callback arguments are dropped.
     */
    private fun requestOperations(completion: (Result<OperationList, MBBError>) -> Unit) {
        performOperation(
            pendingActionOperationId,
            completionHandler = WorkerHandler,
            completion = { notifyFailure(completion, it) }
        ) { operations, _, _ ->
            notifySuccess(completion, operations)
        }
    }

    private fun notifyFailure(completion: (Result<OperationList, MBBError>) -> Unit, error: MBBError?) {
        if (error == null) {
            return
        }
        completion(Failure(error))
    }

    private fun notifySuccess(completion: (Result<OperationList, MBBError>) -> Unit, operations: OperationList) {
        completion(Success(operations))
    }

    abstract suspend fun refreshPendingAction(
        connector: MBBConnector,
        operationList: OperationList,
        pendingAction: Action
    ): PendingActionCoordinatorRefreshResult<Action>

    /**
     * Read from the vehicle on every access, not cached.
     */
    override val connector: MBBConnector
        get() {
            return vehicle.mbbConnector
        }

    override val coordinator: PendingActionCoordinator<Action>
        get() {
            return coordinatorLazy.value
        }

    abstract override val operationId: OperationId

    /**
     * The pending-action side is shut down first, then the inherited shutdown runs.
     */
    override fun shutdown() {
        super<PendingActionService>.shutdown()
        super<ServiceWithReport>.shutdown()
    }
}
