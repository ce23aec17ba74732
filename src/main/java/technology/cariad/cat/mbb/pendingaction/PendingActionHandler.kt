/*
 * Monitors one pending action until it reaches an end state. Construction schedules a delayed
 * refresh on the coordinator's scope if the action is in progress, and each refresh job asks the
 * coordinator for the action's current state. The result then either schedules the next refresh,
 * fulfills the action through the coordinator, or hands it to the coordinator for suspension.
 * Errors count as retry-able according to the coordinator's retry options, and they back off
 * exponentially. A mutex guards the single refresh job, so that scheduling and cancelling swap it
 * one at a time.
 */
package technology.cariad.cat.mbb.pendingaction

import java.util.concurrent.TimeUnit
import kotlin.math.min
import kotlin.math.pow
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import technology.cariad.cat.loggerinterface.Logger
import technology.cariad.cat.mbb.exceptions.MBBError
import technology.cariad.cat.mbb.exceptions.isInServerErrorRange
import technology.cariad.cat.mbb.exceptions.isNetworkError

/**
 * Creates a new `PendingActionHandler` instance that automatically monitors the passed `PendingAction` for completion.
 *
 * - parameter pendingAction:   The `PendingAction` to be monitored.
 * - parameter coordinator:     The coordinator to be used for refreshing the action.
 * - parameter refreshDelay:    The delay in milliseconds before a refresh is sent while the action is in progress.
 * - parameter rescheduleFactor:The factor applied to the reschedule delay on retry-able errors. The formula has the form of `rescheduleFactor*2^min(retryCount, 6)` seconds.
 *
 */
class PendingActionHandler<Action : PendingAction<*,*>>(
    pendingAction: PendingAction<*,*>,
    private val coordinator: PendingActionCoordinator<*>,
    private val refreshDelay: Long,
    private val rescheduleFactor: Double
    ){
        /**
         * Held only while refreshJob is swapped or cancelled, not while a refresh runs, so a
         * refresh can call scheduleRefresh again without waiting on itself.
         */
        private val mutex = Mutex()

        // replaced by updated actions from refresh results
        var pendingAction: PendingAction<*,*> = pendingAction
            /**
             * Replaced only when a FAILED or FINISHED result carries an updated action; fulfill
             * reads it when its launched coroutine starts, not when fulfill is called.
             */
            private set

        // the number of retries on network errors and server errors
        private var retryCount: Double = 0.0
        /**
         * The one scheduled refresh or the initial job that schedules it, or null after cancelRefresh;
         * a finished job stays here until it is replaced.
         */
        private var refreshJob: Job? = null

        init {
            // scheduleRefresh suspends, so it is launched on the coordinator, and the constructor
            // returns before the first refresh is scheduled.
            refreshJob = coordinator.launch(start = CoroutineStart.LAZY) {
                // only actions that are still in progress are refreshed
                if(pendingAction.pendingStatus == PendingStatus.IN_PROGRESS){
                    scheduleRefresh(refreshDelay)
                }
            }
            refreshJob?.start()
        }

        /**
         * Cancels a pending refresh method call.
         */
        suspend fun cancelRefresh() {
            cancelRefreshSuspend()
        }

        /**
         * Cancelling also stops a refresh that is still waiting out its delay; clearing the field
         * lets a later schedule start fresh.
         */
        private suspend fun cancelRefreshSuspend(){
            mutex.withLock {
                refreshJob?.cancel()
                refreshJob = null
            }
        }

        /**
         * Notifies the coordinator that the associated pending action has progressed to a finished status.
         * The given `PendingActionFinishedStatus` should reflect the status to which the action has progressed.
         * The handler calls this method itself when a refresh reports the pending status `finished` or `failed`.
         *
         * @param finishedStatus The finished status to which the action has progressed.
         */
        fun fulfill(finishedStatus: PendingActionFinishedStatus){
            // Returns at once; the coordinator's fulfill runs in a new coroutine on the
            // coordinator's scope.
            coordinator.launch {
                coordinator.fulfill(pendingAction, finishedStatus)
            }
        }

        private suspend fun refreshPendingAction(){
            val result = coordinator.refreshBlock(pendingAction)

            // Only IN_PROGRESS and retry-able errors launch another refresh; every other branch
            // ends monitoring because no new job is scheduled.
            when(result.status){
                PendingActionCoordinatorRefreshResult.Status.Vanished -> {
                    // a vanished action is fulfilled as failed
                    fulfill(PendingActionFinishedStatus.FAILED)
                }
                is PendingActionCoordinatorRefreshResult.Status.Success -> {
                    when(result.status.pendingStatus){
                        PendingStatus.IN_PROGRESS -> {
                            // retries are reset if the service responds successful but the action is still in progress
                            retryCount = 0.0
                            scheduleRefresh(refreshDelay)
                        }
                        // The exception is thrown inside the refresh job, so no further refresh
                        // follows.
                        PendingStatus.SUSPENDED -> {
                            // suspended is not supported as a PendingStatus returned from a service
                            throw IllegalStateException("A service should not return a PendingStatus.SUSPENDED result.")
                        }
                        PendingStatus.FAILED -> {
                            result.updatedAction?.let { pendingAction = it }

                            // PendingAction has failed
                            val failedStatus = PendingActionFinishedStatus.FAILED
                            fulfill(failedStatus)
                        }
                        PendingStatus.FINISHED -> {
                            result.updatedAction?.let { pendingAction = it }
                            val finishedStatus = PendingActionFinishedStatus.FINISHED

                            // PendingAction has finished
                            fulfill(finishedStatus)
                        }
                    }
                }
                is PendingActionCoordinatorRefreshResult.Status.Error -> {
                    val error = result.status.error
                    // Both conditions require the coordinator to opt in through its retry options;
                    // an error that is not retried goes straight to suspension.
                    if(
                        (coordinator.retryOnNetworkErrors() && isNetworkError(error))
                        ||
                        (coordinator.retryOnServerErrors() && isInServerErrorRange(error))
                    ){

                        /*
                         exponential back-off of rescheduleFactor * 2^min(retryCount, 6) seconds,
                         the action is suspended once 8 retries have been made
                        */
                        if(retryCount < 8.0){

                            // Example with rescheduleFactor 2.0: retryCount 3 gives 2*2^3 = 16
                            // seconds, and retryCount 7 is capped at exponent 6, giving 128
                            // seconds; toLong truncates, so a factor of 1.5 at retryCount 0 gives
                            // 1 second.
                            val delay = (rescheduleFactor*2.0.pow(min(retryCount, 6.0))).toLong()

                            Logger.warn("mbbconnector", message = { "${coordinator.name} - handleRefreshError(): Retry-able error occurred #$retryCount -> Reschedule in $delay seconds: $error" }) // this is not a failure yet

                            // The back-off is in whole seconds, while scheduleRefresh expects
                            // milliseconds, so 16 becomes 16000.
                            val delayInMillis = TimeUnit.SECONDS.toMillis(delay)
                            // reschedule next refresh
                            scheduleRefresh(delayInMillis)

                            // Counts from 0 to 8, so retries happen at counts 0 through 7, eight
                            // in all, and the next retry-able error after that suspends the
                            // action; an in-progress success resets the count.
                            retryCount += 1.0
                        }
                        else {
                            Logger.warn("mbbconnector", message = { "${coordinator.name} - handleRefreshError(): Retry error count exceeded -> Suspend." }) // this is not a failure yet

                            // suspend the pending action
                            setFailedStatus(error)
                        }
                    }
                    else {
                        Logger.error("mbbconnector", message = { "${coordinator.name} - handleRefreshError(): Refresh failed. -> Set pending status failed: $error" }) // this is a failure

                        // suspend the pending action
                        setFailedStatus(error)
                    }
                }
            }
        }

        /**
         * When this is called from inside a refresh, the job it cancels is that refresh's own job;
         * the replacement is launched on the coordinator's scope, not as a child of the cancelled
         * job, so it is not cancelled with it.
         */
        private suspend fun scheduleRefresh(delayInMillis: Long){
            mutex.withLock {
                // cancel a scheduled refresh before the next one is started
                refreshJob?.cancel()
                refreshJob = coordinator.launch {
                    delay(delayInMillis)
                    refreshPendingAction()
                }
            }
        }

        /**
         * Passes the action and error to the coordinator's suspendPendingAction; nothing
         * reschedules afterwards.
         */
        private suspend fun setFailedStatus(error: MBBError){
            coordinator.suspend(pendingAction, error)
        }
    }
