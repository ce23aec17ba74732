/*
 * Tracks one kind of pending action across four in-memory sets: active handlers, suspended
 * actions, actions whose finished block is still running, and failed actions. start sorts an
 * incoming action by its own status into these sets. suspend, resume, clear and fulfill then move
 * it between them. Each change takes the coroutine mutex first and then the reentrant actionsLock,
 * and the private remove helpers insist that the lock is held. Observers are notified only after
 * the mutex is released. The whole collection can be written to JSON and later rebuilt and
 * restarted through deserializeAndStartPendingActions.
 *
 * Coordinator helpers for registering action observers and for mapping a finished outcome onto the
 * broader pending status.
 */
package technology.cariad.cat.mbb.pendingaction

import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import org.json.JSONException
import org.json.JSONObject
import technology.cariad.cat.loggerinterface.Logger
import technology.cariad.cat.mbb.exceptions.MBBError
import technology.cariad.cat.mbb.exceptions.contextWithState
import technology.cariad.cat.observing.StateObservers
import technology.cariad.cat.observing.observe
import technology.cariad.cat.utility.coroutines.WorkerScope
import technology.cariad.cat.utility.error.ContextualizedErrorContext
import technology.cariad.cat.utility.extensions.decodeListWithInstantiator
import technology.cariad.cat.utility.extensions.putCollection
import technology.cariad.cat.utility.json.JSONInstantiator

/**
 * An object coordinating and managing the lifecycle of a type of pending action.
 *
 * @property [pendingActionsLimit] - A limit for pending actions to be handled in
 * parallel
 *
 * @property [retryOptions] - A set of retry options used to decide about whether to retry the
 * current pending action when an error occurs
 */

@Suppress("TooManyFunctions")
class PendingActionCoordinator<Action : PendingAction<*, *>>(
    val name: String,
    private val pendingActionsLimit: Int,
    val retryOptions: Set<RetryOption>,
    // Delay passed to the pending action handlers between attempts
    private var refreshDelay: Long = defaultRetryDelay,
    // Factor to apply to the refresh delay between attempts
    private val rescheduleFactor: Double = 1.0,
    // Block used to refresh a pending action
    val refreshBlock: suspend (PendingAction<*, *>) -> PendingActionCoordinatorRefreshResult<*>,
    // Function to get notified when a pending actions is finished
    private val finishedBlock: suspend (PendingAction<*, *>, PendingActionFinishedStatus) -> Unit,
) : CoroutineScope {

    // ==============================================
    // region Private properties
    // ==============================================

    private val job = SupervisorJob(WorkerScope.job)

    /**
     * The context joins the shared worker context with this coordinator's own SupervisorJob.
     * Coroutines launched here, such as the cancelRefresh calls, end when shutdown cancels the
     * job, and a failing child does not cancel its siblings.
     */
    override val coroutineContext: CoroutineContext
        get() =
            WorkerScope.coroutineContext + job + CoroutineName("PendingActionCoordinator")

    /**
     * A newly registered coordinator observer is called once right away with this coordinator,
     * then again after each state change.
     */
    val coordinatorObservers =
        StateObservers<CoordinatorObserver<Action>> { observer ->
            notifyCoordinatorObserverOnObserve(observer)
        }
    /**
     * A newly registered action observer receives every known action with its current status, or
     * onNoActions when there are none.
     */
    val actionObservers =
        StateObservers<ActionObserver<Action>> { observer ->
            replayActionsTo(observer)
        }

    /**
     * The mutex serializes whole operations, including fulfill, which suspends inside
     * finishedBlock. kotlinx Mutex is not reentrant, so no method may call another mutex-taking
     * method while holding it.
     */
    private val mutex = Mutex()
    /**
     * The lock guards the four sets for non-suspending readers such as the getters and
     * createLimitError. It is always taken inside the mutex, never the other way round.
     */
    private val actionsLock = ReentrantLock()
    /**
     * Handlers are looked up by their action's id, while the other three sets match actions by
     * equality.
     */
    private var pendingActionHandlers: Set<PendingActionHandler<*>> = emptySet()
    /**
     * An action sits here only between being stored and having its finished block complete in
     * fulfill.
     */
    private var finishedPendingActions: Set<PendingAction<*, *>> = emptySet()
    private var suspendedPendingActions: Set<PendingAction<*, *>> = emptySet()
    private var failedPendingActions: Set<PendingAction<*, *>> = emptySet()

    // endregion

    // ==============================================
    // region Public properties
    // ==============================================

    /**
     * Returns a copy of the current array of pending action handlers managed by this coordinator
     */
    fun getPendingActionHandlers(): Set<PendingActionHandler<*>> =
        actionsLock.withLock { pendingActionHandlers.toSet() }

    /**
     * Returns a copy of the current array of pending actions managed by this coordinator
     */
    fun getPendingActions(): Set<PendingAction<*, *>> = getPendingActionHandlers().map {
        // Active actions come only from the handlers; suspended, failed and finished actions are
        // not included here.
        it.pendingAction
    }.toSet()

    /**
     * Returns a copy of the current array of pending actions stored in memory as suspended
     * items
     */
    fun getSuspendedPendingActions(): Set<PendingAction<*, *>> =
        actionsLock.withLock { suspendedPendingActions.toSet() }

    /**
     * Returns a copy of the current array of pending actions stored in memory as finished items
     * by this coordinator (waiting for the finished block to complete)
     */
    fun getFinishedPendingActions(): Set<PendingAction<*, *>> =
        actionsLock.withLock { finishedPendingActions.toSet() }

    /**
     * Returns `true` if the coordinator has not reached the max safe number of pending actions or
     * returns `false` otherwise
     */
    val isBelowLimit: Boolean
        get() {
            // Failed actions do not count toward the limit. For example, with a limit of 3, one
            // handler, one suspended and zero finished gives 2 < 3, so the result is true. This
            // getter does not lock by itself; hasCapacity and createLimitError call it under
            // actionsLock.
            return pendingActionHandlers.size +
                suspendedPendingActions.size +
                finishedPendingActions.size < pendingActionsLimit
        }

    /**
     * Returns a copy of the current array of pending actions stored in memory as failed items
     */
    fun getFailedPendingActions(): Set<PendingAction<*, *>> =
        actionsLock.withLock { failedPendingActions.toSet() }

    /**
     * Returns a concatenated `Set` of pending actions being handled by this coordinator
     */
    val allPendingActions: Set<PendingAction<*, *>>
        get() {
            // Each of the four copies takes the lock separately. Because the results are joined as
            // sets, an action held in two collections appears once.
            return getPendingActions() +
                getFailedPendingActions() +
                getSuspendedPendingActions() +
                getFinishedPendingActions()
        }

    // endregion

    // ==============================================
    // region Public helper extensions
    // ==============================================

    /**
     * Returns the pending actions with a given [id]
     *
     * @param id The id of the pending action to find
     * @return The pending action matching the [id] input or null if the pending action has not
     * been found
     */
    @Suppress("UNCHECKED_CAST")
    fun findPendingActionById(id: String): Action? = getPendingActionHandlers()
        .firstOrNull { it.pendingAction.id == id }
        ?.pendingAction as Action?

    /**
     * Serializes and encodes the array of pending actions being handled by this coordinator
     * into a JSON object.
     *
     * @param encodeInto - Json object used to encoding pending actions
     * @param serializedName - Parameter used in the json key to identify e.g which pending action
     * it is - default value is an empty string
     */
    fun serializePendingActions(encodeInto: JSONObject = JSONObject(), serializedName: String = ""): JSONObject {
        // The key is "pendingActions" followed by serializedName; for example, "Lock" gives
        // "pendingActionsLock". Deserialization must use the same suffix. Failed, suspended and
        // finished actions are written too.
        return encodeInto.putCollection(allPendingActions, key = "pendingActions$serializedName")
    }

    /**
     * Stops the coordinator's job cancelling all the pending actions handled by it
     */
    suspend fun shutdown() {
        // The job is cancelled first, so later launches in this scope do not run. For that reason
        // the refreshes below are cancelled directly instead of through launch.
        job.cancel()

        // Only the active handlers are dropped; the suspended, failed and finished sets are kept,
        // and no observer is notified.
        val pendingActionHandlersToCancelRefresh = getPendingActionHandlers()
        actionsLock.withLock {
            pendingActionHandlers = emptySet()
        }
        // cancelRefresh runs for each handler in turn on the calling coroutine, outside the lock.
        pendingActionHandlersToCancelRefresh.forEach {
            it.cancelRefresh()
        }
    }

    /**
     * Starts handling the pending action
     * The action is created in a [PendingActionHandler]
     *
     * @param pendingAction - The pending action instance to start
     */
    suspend fun start(pendingAction: PendingAction<*, *>): Boolean {
        // Decisions are made under the mutex and recorded in these flags. The notifications and
        // clear run afterwards, because clear takes the same non-reentrant mutex.
        var statusToNotify: PendingStatus? = null
        var notifyCoordinators = false
        var needsClear = false
        val started = mutex.withLock {
            when (val pendingStatus = pendingAction.pendingStatus) {
                // No handler is created here. Observers see FINISHED, or the FINISHED status the
                // action reports, and clear removes any leftover entry for the action.
                null, PendingStatus.FINISHED -> {
                    // The pending action has no status or is already finished
                    statusToNotify = pendingStatus ?: PendingStatus.FINISHED
                    needsClear = true
                    true
                }

                // A failed action is recorded without a handler and without a capacity check.
                PendingStatus.FAILED -> {
                    actionsLock.withLock {
                        failedPendingActions += pendingAction
                    }
                    // The pending action was marked failed
                    statusToNotify = pendingStatus
                    notifyCoordinators = true
                    true
                }

                // An action reporting SUSPENDED still gets an active handler rather than entering
                // the suspended set. The handler receives the current refreshDelay and
                // rescheduleFactor.
                PendingStatus.IN_PROGRESS, PendingStatus.SUSPENDED -> {
                    if (hasCapacity()) {
                        val pendingActionHandler =
                            PendingActionHandler<Action>(
                                pendingAction = pendingAction,
                                coordinator = this@PendingActionCoordinator,
                                refreshDelay = refreshDelay,
                                rescheduleFactor = rescheduleFactor
                            )
                        actionsLock.withLock {
                            pendingActionHandlers += pendingActionHandler
                        }

                        // Start to handle the pending action
                        statusToNotify = pendingStatus
                        notifyCoordinators = true
                        true
                    } else {
                        // The coordinator has reached its limit of pending actions
                        Logger.error(LOGGER_TAG) { buildLimitExceededMessage(pendingAction) }
                        // When the limit is reached, nothing is stored and no observer is
                        // notified, so the caller learns of the rejection only through this false
                        // result.
                        false
                    }
                }
            }
        }
        if (needsClear) {
            // This runs after the mutex is released, since clear takes the mutex itself.
            clear(pendingAction)
        }
        statusToNotify?.let { pendingStatus ->
            notifyActionObservers(pendingAction, pendingStatus, null)
        }
        if (notifyCoordinators) {
            notifyCoordinatorObservers()
        }
        return started
    }

    /**
     * Moves the pending action from the active handlers to the suspended pending actions
     * and notifies the observers with the given [error]
     *
     * @param action - The pending action to suspend
     * @param error - The error that caused the suspension
     */
    suspend fun suspend(action: PendingAction<*, *>, error: MBBError) {
        // Only an action with an active handler, matched by id, is moved. Otherwise the result is
        // null and no observer hears anything. Removing the handler also launches cancellation of
        // its refresh.
        val errorPair = mutex.withLock {
            actionsLock.withLock {
                if (removePendingActionHandler(action)) {
                    suspendedPendingActions += action
                    PendingStatus.SUSPENDED to error
                } else {
                    null
                }
            }
        }
        // The pair is built inside the lock but consumed outside it, so observers run without the
        // mutex held.
        errorPair?.let { (pendingStatus, error) ->
            notifyActionObservers(action, pendingStatus, error)
            notifyCoordinatorObservers()
        }
    }

    /**
     * Clears in-memory data for the pending action
     * by removing it from all collections of this coordinator if existing
     *
     * @param action The pending action to clear
     */
    suspend fun clear(action: PendingAction<*, *>) {
        val hasChanges = mutex.withLock {
            actionsLock.withLock {
                // The short-circuit stops at the first set that held the action, checking in
                // order: handlers, suspended, failed, finished.
                removePendingActionHandler(action) ||
                    removeSuspendedPendingAction(action) ||
                    removeFailedPendingAction(action) ||
                    removeFinishedPendingAction(action)
            }
        }
        if (hasChanges) {
            notifyCoordinatorObservers()
        }
    }

    /**
     * Moves a suspended pending action to the active queue and resumes processing.
     *
     * Operation is thread-safe, using both a mutex and a reentrant lock.
     *
     * @param pendingAction The pending action to resume.
     *
     * If the pending action is not found in the suspended list, it logs a message and returns.
     * If found, it is started again.
     */
    suspend fun resume(pendingAction: PendingAction<*, *>) {
        // Only an action in the suspended set can be resumed; an action in any other set only
        // produces a trace log.
        val resumed = mutex.withLock {
            actionsLock.withLock {
                removeSuspendedPendingAction(pendingAction)
            }
        }
        if (!resumed) {
            Logger.verbose(LOGGER_TAG) { buildResumeErrorMessage() }
        } else {
            // start reads the action's own status again and rechecks capacity. If the coordinator
            // is full, the action is logged as rejected and is no longer held in any set.
            start(pendingAction)
        }
    }

    /**
     * Handles the completion of a pending action.
     *
     * This method is idempotent, ensuring safe repeated calls.
     * Operations are synchronized with both a coroutine mutex and a lock.
     *
     * @param action The pending action that has been completed.
     * @param finishedStatus Final status of the action (success/failure).
     *
     */
    suspend fun fulfill(action: PendingAction<*, *>, finishedStatus: PendingActionFinishedStatus) {
        // Only active or suspended actions are fulfilled. A repeated call finds nothing to remove,
        // so it returns without calling finishedBlock or notifying anyone.
        val isFulfilled = mutex.withLock {
            Logger.verbose(LOGGER_TAG) { buildFulfillMessage(finishedStatus, action) }

            val isRemoved = actionsLock.withLock {
                removePendingActionHandler(action) || removeSuspendedPendingAction(action)
            }
            if (!isRemoved) {
                // Idempotent: silently return if not found
                return@withLock false
            }
            // Store the pending action in memory before reporting its completion
            actionsLock.withLock {
                // While finishedBlock runs, the action counts toward the limit and still appears
                // in allPendingActions and in serialization.
                finishedPendingActions += action
            }
            // Report completion through the finished block
            finishedBlock(action, finishedStatus)
            actionsLock.withLock {
                // The completion has been reported
                removeFinishedPendingAction(action)
                // Add the final status of the pending action
                if (finishedStatus == PendingActionFinishedStatus.FAILED) {
                    // A failed action is kept so that it stays visible and serializable. A
                    // successful action leaves every set here.
                    failedPendingActions += action
                }
            }
            true
        }
        if (isFulfilled) {
            // Observers get the status mapped from finishedStatus, with no error attached.
            notifyActionObservers(action, finishedStatus.toPendingStatus(), null)
            notifyCoordinatorObservers()
        }
    }

    /**
     * Recreates the array of pending actions from their serialized version
     * and starts these actions
     *
     * @param json - Json object containing the list of pending actions to start
     * @param actionDeserializer - Deserializer for the different listened types of actions handled
     * by the coordinator
     * @param serializedName - Parameter used in the json key to identify e.g which pending action it is
     * default value is an empty string
     */
    fun deserializeAndStartPendingActions(
        json: JSONObject?,
        actionDeserializer: JSONInstantiator<out PendingAction<*, *>>,
        serializedName: String = ""
    ) {
        // A null object is ignored without logging.
        json?.let {
            try {
                val pendingActions =
                    it.decodeListWithInstantiator(actionDeserializer, key = "pendingActions$serializedName")
                // Null entries are skipped. Each start blocks the calling thread through
                // runBlocking, and actions beyond the limit are dropped with a fatal log because
                // the boolean result is not checked.
                pendingActions.filterNotNull().forEach { pendingAction ->
                    runBlocking(WorkerScope.coroutineContext) {
                        start(pendingAction)
                    }
                }
            } catch (e: JSONException) {
                // Only JSON decoding errors are caught and logged; the decoded list is read before
                // any start, so this fires before anything has been started.
                Logger.error(LOGGER_TAG, e) { buildDeserializeErrorMessage(json) }
            }
        }
    }

    /**
     * Error emitted when the max number of pending action is reached
     */
    fun createLimitError(
        contextUpdater: ContextualizedErrorContext.() -> ContextualizedErrorContext
    ): MBBError.LocalPendingActionRunning? = actionsLock.withLock {
        // The result is null while below the limit, so a non-null error means the caller must not
        // enqueue.
        if (isBelowLimit) {
            null
        } else {
            val queuedActionsCount = suspendedPendingActions.size
            val executingActionsCount = finishedPendingActions.size
            val enqueuedActionsCount = pendingActionHandlers.size
            val failedActionsCount = failedPendingActions.size
            // Unlike isBelowLimit, this total includes failed actions. For example, 2 handlers, 1
            // failed, 1 suspended and 0 finished give 4.
            val totalActionsCount = enqueuedActionsCount + failedActionsCount + queuedActionsCount + executingActionsCount

            val context = ContextualizedErrorContext.contextWithState(
                "Cannot enqueue pending action: " +
                    "pendingActions.size = $totalActionsCount), " +
                    "suspendedPendingActions.size = $queuedActionsCount, " +
                    "finishedPendingActions.size = $executingActionsCount), " +
                    "pendingActionsLimit = $pendingActionsLimit"
            )

            // The caller's contextUpdater is applied last, so it can extend the context built
            // above.
            MBBError.LocalPendingActionRunning(context = context.contextUpdater())
        }
    }

    /**
     * Returns `true` if the coordinator has not reached the max safe number of pending actions,
     * checked while holding the actions lock
     */
    fun hasCapacity() = actionsLock.withLock { isBelowLimit }

    // endregion

    // ==============================================
    // region Private functions
    // ==============================================

    private fun removeFailedPendingAction(action: PendingAction<*, *>): Boolean {
        // ReentrantLock.isHeldByCurrentThread enforces that callers already hold actionsLock,
        // since these helpers reassign the shared sets.
        if (!actionsLock.isHeldByCurrentThread) throw IllegalStateException(
            "removeFailedPendingAction(): actionsLock is not held by current thread"
        )
        return if (failedPendingActions.contains(action)) {
            failedPendingActions -= action
            true
        } else {
            false
        }
    }

    /**
     * This helper is called from clear and from the last step of fulfill, after the finished block
     * has reported.
     */
    private fun removeFinishedPendingAction(action: PendingAction<*, *>): Boolean {
        if (!actionsLock.isHeldByCurrentThread) throw IllegalStateException(
            "removeFinishedPendingAction(): actionsLock is not held by current thread"
        )
        return if (finishedPendingActions.contains(action)) {
            finishedPendingActions -= action
            true
        } else {
            false
        }
    }

    /**
     * The match is by action id, not equality, so a different instance with the same id also
     * removes the handler.
     */
    private fun removePendingActionHandler(handler: PendingAction<*, *>): Boolean {
        if (!actionsLock.isHeldByCurrentThread) throw IllegalStateException(
            "removePendingActionHandler(): actionsLock is not held by current thread"
        )
        val pendingActionHandlerToRemove = pendingActionHandlers.firstOrNull {
            it.pendingAction.id == handler.id
        }
        return if (pendingActionHandlerToRemove == null) {
            false
        } else {
            // cancelRefresh is launched in this scope because this helper is not suspending and
            // runs under the lock. After shutdown has cancelled the job, this launch does not run.
            launch {
                pendingActionHandlerToRemove.cancelRefresh()
            }
            pendingActionHandlers -= pendingActionHandlerToRemove
            true
        }
    }

    /**
     * This helper is used by resume to take the action out of the suspended set, and by clear and
     * fulfill.
     */
    private fun removeSuspendedPendingAction(action: PendingAction<*, *>): Boolean {
        if (!actionsLock.isHeldByCurrentThread) throw IllegalStateException(
            "removeSuspendedPendingAction(): actionsLock is not held by current thread"
        )
        return if (suspendedPendingActions.contains(action)) {
            suspendedPendingActions -= action
            true
        } else {
            false
        }
    }

    /**
     * The pendingAction is rendered through its own toString.
     */
    private fun buildLimitExceededMessage(pendingAction: PendingAction<*, *>) =
        "$name - Limit exceeded -> " +
            "Failed to start pending action = $pendingAction"

    private fun buildDeserializeErrorMessage(json: JSONObject) =
        "deserialize(): Unable to deserialize pending actions from $json."

    private fun buildResumeErrorMessage(): String =
        "$name - resume(): The action is not managed by the coordinator or has already been removed."

    /**
     * Each action observer is given the same action, status and optional error.
     */
    private fun notifyActionObservers(action: PendingAction<*, *>, pendingStatus: PendingStatus, error: MBBError?) =
        actionObservers.notifyEachObserver { observer ->
            notifyActionObserver(action, pendingStatus, error, observer)
        }

    private fun notifyActionObserver(action: PendingAction<*, *>, pendingStatus: PendingStatus, error: MBBError? = null, observer: ActionObserver<Action>) =
        observer.onActionChanged(action, pendingStatus, error)

    /**
     * Every coordinator observer receives the whole coordinator, not a description of the change.
     */
    private fun notifyCoordinatorObservers() =
        coordinatorObservers.notifyEachObserver { observer ->
            notifyCoordinatorObserver(observer)
        }

    private fun notifyCoordinatorObserver(observer: CoordinatorObserver<Action>) =
        observer.onCoordinatorChanged(this)

    private fun notifyCoordinatorObserverOnObserve(observer: CoordinatorObserver<Action>) {
        // Immediately gets notified about the latest
        // state when registering an observer
        observer.onCoordinatorChanged(this)
    }

    /**
     * An action with no status is reported as FINISHED, matching how start treats a null status.
     */
    private fun replayActionsTo(observer: ActionObserver<Action>) {
        val actions = allPendingActions

        if (actions.isEmpty()) {
            observer.onNoActions()
        } else {
            actions
                .forEach { action ->
                    observer.onActionChanged(action, action.pendingStatus ?: PendingStatus.FINISHED, null)
                }
        }
    }

    private fun buildFulfillMessage(finishedStatus: PendingActionFinishedStatus, action: PendingAction<*, *>) =
        "$name - fulfill(): With finishedStatus = $finishedStatus for action = $action"
    // endregion

    companion object {
        /**
         * The same tag is used for the trace and fatal logs above.
         */
        private const val LOGGER_TAG = "mbbconnector"
    }

    // region Data
    data class RetryOption(val rawValue: Int) {
        /**
         * Options are compared by rawValue through data-class equality, so RetryOption(1) equals
         * first.
         */
        companion object {
            val first: RetryOption = RetryOption(1)
            val second: RetryOption = RetryOption(2)
        }
    }
    // endregion

    interface ActionObserver<in Action : PendingAction<*, *>> {
        /**
         * This is called only when replaying to a newly registered observer that finds no actions.
         */
        fun onNoActions()
        /**
         * Calls from fulfill and start pass a null error; suspend passes the error that caused the
         * suspension.
         */
        fun onActionChanged(
            action: PendingAction<*, *>,
            status: PendingStatus,
            error: MBBError? = null
        )
    }

    /**
     * Called both on registration and after any change to the coordinator's sets.
     */
    interface CoordinatorObserver<Action : PendingAction<*, *>> {
        fun onCoordinatorChanged(coordinator: PendingActionCoordinator<*>)
    }
}

fun <Action : PendingAction<*, *>> PendingActionCoordinator<Action>.addActionObserver(
    notifyCurrentState: Boolean = false,
    notifyScope: CoroutineScope? = null,
    observer: PendingActionCoordinator.ActionObserver<Action>
) {
    // Forwards both options unchanged to the coordinator's observer collection, so by default
    // there is no immediate notification of the current state and the scope is null.
    actionObservers.observe(notifyCurrentState, notifyScope, observer)
}

fun PendingActionFinishedStatus.toPendingStatus() =
    when (this) {
        PendingActionFinishedStatus.FINISHED -> PendingStatus.FINISHED
        PendingActionFinishedStatus.FAILED -> PendingStatus.FAILED
    }
