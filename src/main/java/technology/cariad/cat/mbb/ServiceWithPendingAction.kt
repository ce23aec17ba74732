/*
 * Ties one MBB service to a single pending-action coordinator that tracks its action. On each
 * refresh, the service performs its operation to fetch an operation list. It then hands that list
 * and the pending action to the subclass's processPendingAction, whose result goes back to the
 * coordinator; a failed fetch becomes an Error status instead. The coordinator is built lazily
 * with the service ID as its identifier, along with getPriority, the connector's retry options and
 * the subclass's finished block. Every change it reports triggers an asynchronous notification of
 * the vehicle's observers.
 */
package technology.cariad.cat.mbb

import technology.cariad.cat.mbb.pendingaction.PendingAction
import technology.cariad.cat.mbb.pendingaction.PendingActionCoordinator
import technology.cariad.cat.mbb.pendingaction.PendingActionCoordinatorRefreshResult
import technology.cariad.cat.mbb.pendingaction.PendingActionFinishedStatus
import technology.cariad.cat.mbb.pendingaction.PendingActionService
import technology.cariad.cat.mbb.rolesandrights.OperationId
import technology.cariad.cat.mbb.rolesandrights.OperationList
import technology.cariad.cat.mbb.rolesandrights.ServiceId
import technology.cariad.cat.utility.completion.awaitResult
import technology.cariad.cat.utility.coroutines.WorkerScope
import technology.cariad.cat.utility.result.Failure
import technology.cariad.cat.utility.result.Success
import technology.cariad.cat.utility.worker.WorkerHandler

@Suppress("KDocUnresolvedReference")
abstract class ServiceWithPendingAction<Action: PendingAction<*, *>>(
    override val serviceId: ServiceId,
    override val vehicle: Vehicle,
): MBBService, PendingActionService<Action> {

    /**
     * @returns the priority of the action.
     */
    open fun getPriority(): Int {
        // Default priority passed to the coordinator; subclasses override it to change the value.
        return 1
    }

    // Interface

    final override val connector: MBBConnector
        get() = vehicle.mbbConnector

    /**
     * Lazy, so operationId, getPriority and pendingActionCoordinatorFinishedBlock, which
     * subclasses override, run only after construction has finished; by then the observer field
     * declared below is also initialized.
     */
    final override val pendingActionCoordinator by lazy {
        // Each service offers a single action and has a single coordinator.
        val refreshBlock: (suspend (PendingAction<*, *>) -> PendingActionCoordinatorRefreshResult) = { pendingAction ->
            val result = awaitResult { handler ->
                performOperation(
                    operationId = operationId(),
                    resultHandler = WorkerHandler,
                    errorHandler = {
                        handler(Failure(it ?: return@performOperation))
                    },
                    successHandler = { operationList, _, _ ->
                        handler(Success(operationList))
                    }
                )
            }
            when (result) {
                is Success -> {
                    // The refresh result comes entirely from the subclass, which interprets the
                    // freshly fetched operation list for this pending action.
                    processPendingAction(
                        mbbConnector = connector,
                        operationList = result.result,
                        pendingAction = pendingAction
                    )
                }
                is Failure -> {
                    // A failed operation fetch becomes an Error status carrying that fetch error,
                    // with null for the second argument.
                    PendingActionCoordinatorRefreshResult(
                        PendingActionCoordinatorRefreshResult.Status.Error(
                            error = result.error
                        ),
                        null
                    )
                }
            }
        }

        // Taken once when the coordinator is built; the default block does nothing.
        val finishedBlock = pendingActionCoordinatorFinishedBlock()

        val coordinator = PendingActionCoordinator(
            identifier = serviceId.rawValue,
            priority = getPriority(),
            retryStrategy = connector.pendingActionRetryOptions(),
            refreshBlock = refreshBlock,
            finishedBlock = finishedBlock
        )

        // Add a specific observer
        coordinator.observers.addObserver(WorkerScope, pendingActionCoordinatorObserver)

        coordinator
    }

    private val pendingActionCoordinatorObserver = object: PendingActionCoordinator.CoordinatorObserver<Action> {

        // Every coordinator change is forwarded as an asynchronous vehicle notification, so
        // vehicle observers see pending-action progress.
        override fun onCoordinatorDidChangeValue(coordinator: PendingActionCoordinator<*, *>) {
            vehicle.notifyObserversAsync()
        }

    }

    // Methods

    abstract fun operationId(): OperationId

    open fun pendingActionCoordinatorFinishedBlock(): (suspend (
        pendingAction: PendingAction<*, *>,
        status: PendingActionFinishedStatus
    ) -> Unit) {
        // Default no-op; override it to react when an action finishes with a given status.
        return { _, _ -> }
    }

    /**
     * Both interfaces define shutdown, so each must be called explicitly; the pending-action side
     * is shut down first, then the MBB service side.
     */
    override fun shutdown() {
        super<PendingActionService>.shutdown()
        super<MBBService>.shutdown()
    }

    // Methods - Abstract implementation

    /**
     * This is the central method that needs to be implemented.
     * It is called in the middle of the refresh process:
     *
     * 1. The service requests an operation list for [.operationId].
     * 2. The operation list is passed to this method, whose result goes back to the coordinator.
     */
    abstract suspend fun processPendingAction(
        mbbConnector: MBBConnector,
        operationList: OperationList,
        pendingAction: PendingAction<*, *>
    ): PendingActionCoordinatorRefreshResult
}
