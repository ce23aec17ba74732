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
    reportResult: LoadableResult
) : ServiceWithReport<Report>(serviceId, vehicle, reportResult),
    PendingActionService<Action> {

    open val priority = 1
    /**
     * Registered on `WorkerScope` when the coordinator is built. Because of this, every
     * coordinator change reaches vehicle observers with no further wiring.
     */
    private val pendingActionCoordinatorObserver = object : PendingActionCoordinator.CoordinatorObserver {
        override fun onCoordinatorChanged(coordinator: PendingActionCoordinator<*>) {
            vehicle.notifyObserversAsync()
        }
    }

    /**
     * Laziness means the open `priority` and `createFinishedBlock` are read only once a subclass
     * has finished constructing. An override such as `priority = 2` is therefore seen, and not the
     * default value of a half-built object.
     */
    private val coordinatorLazy = lazy {
        // Converts the callback-based operations request into a suspend call. A failure becomes an
        // `Error` status with no updated action, so `refreshPendingAction` runs only with a valid
        // operation list.
        val refreshBlock: suspend (Action) -> PendingActionCoordinatorRefreshResult<Action> = { pendingAction ->
            val operationsResult = awaitResult<OperationList> { cb ->
                requestOperations(cb)
            }
            when (operationsResult) {
                is Success -> refreshPendingAction(connector, operationsResult.result, pendingAction)
                is Failure -> PendingActionCoordinatorRefreshResult(PendingActionCoordinatorRefreshResult.Status.Error(operationsResult.error), null)
            }
        }
        val coordinator = PendingActionCoordinator(
            serviceId.id,
            priority,
            connector.pendingActionRetryOptions,
            refreshBlock = refreshBlock,
            finishedBlock = createFinishedBlock()
        )
        coordinator.coordinatorObservers.add(
            WorkerScope,
            pendingActionCoordinatorObserver
        )
        coordinator
    }

    /**
     * The default block reacts only to `FINISHED`, reloading the report with `awaitReport`. Every
     * other finished status is ignored, so a subclass must override this to react to those.
     */
    open fun createFinishedBlock(): (suspend (pendingAction: Action, status: PendingActionFinishedStatus) -> Unit) {
        return { _, status ->
            if (status == PendingActionFinishedStatus.FINISHED) {
                awaitReport()
            }
        }
    }

    /**
     * Adapts the listener-style `requestOperations` to a single `Result` callback, delivered
     * through `WorkerHandler`. The extra callback arguments are dropped.
     */
    private fun requestOperations(completion: (Result<OperationList, MBBError>) -> Unit) {
        requestOperations(
            operationId,
            workerHandler = WorkerHandler,
            onError = { notifyFailure(completion, it) }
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

    abstract val operationId: OperationId

    /**
     * The pending-action side is shut down first, then the inherited shutdown runs.
     */
    override fun shutdown() {
        super<PendingActionService>.shutdown()
        super.shutdown()
    }
}
