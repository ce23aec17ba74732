/*
 * Ties one MBB service to a single pending-action coordinator that tracks its action. On each
 * refresh, the service performs its operation to fetch an operation list. It then hands that list
 * and the pending action to the subclass's refreshPendingAction, whose result goes back to the
 * coordinator; a failed fetch becomes an Error status instead. The coordinator is built lazily
 * with the service ID as its identifier, along with getPriority, the connector's retry options and
 * the subclass's finished block. Every change it reports triggers an asynchronous notification of
 * the vehicle's observers.
 */
package technology.cariad.cat.mbb

import technology.cariad.cat.utility.result.Result
import technology.cariad.cat.mbb.exceptions.MBBError
import technology.cariad.cat.mbb.pendingaction.PendingAction
import technology.cariad.cat.mbb.pendingaction.PendingActionCoordinator
import technology.cariad.cat.mbb.pendingaction.PendingActionCoordinatorRefreshResult
import technology.cariad.cat.mbb.pendingaction.PendingActionFinishedStatus
import technology.cariad.cat.mbb.pendingaction.PendingActionService
import technology.cariad.cat.mbb.rolesandrights.OperationId
import technology.cariad.cat.mbb.rolesandrights.OperationList
import technology.cariad.cat.mbb.rolesandrights.ServiceId
import technology.cariad.cat.observing.addObserver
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
    final override val coordinator: PendingActionCoordinator<Action> by lazy {
        // Each service offers a single action and has a single coordinator.
        val refreshBlock: (suspend (PendingAction<*, *>) -> PendingActionCoordinatorRefreshResult<Action>) = { pendingAction ->
            val result = awaitResult<OperationList, MBBError> { handler ->
                performOperation(
                    operationId = operationId,
                    completionHandler = WorkerHandler,
                    completion = {
                        handler(Failure(it ?: return@performOperation))
                    }
                ) { operationList, _, _ ->
                    handler(Success(operationList))
                }
            }
            @Suppress("UNCHECKED_CAST")
            when (result) {
                is Success -> {
                    // The refresh result comes entirely from the subclass, which interprets the
                    // freshly fetched operation list for this pending action.
                    refreshPendingAction(
                        mbbConnector = connector,
                        operationList = result.result,
                        pendingAction = pendingAction as Action
                    )
                }
                is Failure -> {
                    // A failed operation fetch becomes an Error status carrying that fetch error,
                    // with null for the second argument.
                    PendingActionCoordinatorRefreshResult<Action>(
                        PendingActionCoordinatorRefreshResult.Status.Error(
                            error = result.error
                        ),
                        null
                    )
                }
            }
        }

        // Taken once when the coordinator is built; the default block does nothing.
        val finishedBlock = pendingActionCoordinatorFinishedBlock

        val coordinator = PendingActionCoordinator<Action>(
            name = serviceId.rawValue,
            pendingActionsLimit = getPriority(),
            retryOptions = connector.pendingActionRetryOptions,
            refreshBlock = refreshBlock,
            finishedBlock = { action, status ->
                @Suppress("UNCHECKED_CAST")
                finishedBlock(action as Action, status)
            }
        )

        // Add a specific observer
        coordinator.coordinatorObservers.addObserver(WorkerScope, pendingActionCoordinatorObserver)

        coordinator
    }

    private val pendingActionCoordinatorObserver = object: PendingActionCoordinator.CoordinatorObserver<Action> {

        // Every coordinator change is forwarded as an asynchronous vehicle notification, so
        // vehicle observers see pending-action progress.
        override fun onCoordinatorChanged(coordinator: PendingActionCoordinator<*>) {
            vehicle.notifyObserversAsync()
        }

    }

    // Methods

    abstract val operationId: OperationId

    // Default no-op; override it to react when an action finishes with a given status.
    open val pendingActionCoordinatorFinishedBlock: suspend (
        pendingAction: Action,
        status: PendingActionFinishedStatus
    ) -> Unit
        get() = { _, _ -> }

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
    abstract suspend fun refreshPendingAction(
        mbbConnector: MBBConnector,
        operationList: OperationList,
        pendingAction: Action
    ): PendingActionCoordinatorRefreshResult<Action>
}
