/*
 * Polls the action status while any observed action list still holds a queued, in-progress or
 * delayed action. Each list's observer launches updateRefreshState, which flattens all current
 * lists and, under a fair lock, starts or stops a single refresh job. That job waits, calls
 * reloadActionStatus, then calls itself again: after refreshDelay on success while progress
 * remains, with exponential backoff on a retryable error, and otherwise it stops. retryCount is
 * shared by the job and by start and stop, which both reset it.
 */
package technology.cariad.cat.connectedvehicle.vehicleaction

import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock
import kotlin.math.pow
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import technology.cariad.cat.connectedvehicle.ConnectedVehicle
import technology.cariad.cat.connectedvehicle.isInServerErrorRange
import technology.cariad.cat.connectedvehicle.isNetworkError
import technology.cariad.cat.loggerinterface.Logger
import technology.cariad.cat.observing.ObservableValue
import technology.cariad.cat.observing.observe
import technology.cariad.cat.rcc.common.log.TAG
import technology.cariad.cat.utility.coroutines.WorkerScope
import technology.cariad.cat.utility.error.underlyingThrowable

/**
 * Coordinates refreshes of VehicleAction ([VehicleAction]) lists, coming from any capabilities.
 *
 * It works like this:
 *
 * 1. Any capability gets a new [VehicleAction] list.
 * 2. Coordinator checks [VehicleAction.status] contains [VehicleAction.Status.inProgress] or [VehicleAction.Status.queued]
 * 3. If yes -> Schedule to refresh 'action status' in 5 seconds.
 * 4. If no -> Stop refreshing.
 *
 */
class VehicleActionCoordinator(

    private val capabilityActions: List<ObservableValue<List<VehicleAction>>>,
    val retryOptions: Set<VehicleActionCoordinatorRetryOption>,
    var refreshDelay: Long = 5000,
    private val rescheduleFactor: Double = 1.0,
    private val reloadActionStatus: suspend () -> ConnectedVehicle.Error?

) : CoroutineScope by WorkerScope {

    /**
     * Holds at most one running refresh job; a non-null value is what marks refreshing as active.
     */
    private var refreshJob: Job? = null
    /**
     * Guards the check-and-set of refreshJob, since observer emissions launch updateRefreshState
     * concurrently.
     */
    private val lock = ReentrantLock(true)

    /**
     * Counts consecutive retryable failures and sets the backoff exponent; success, start and stop
     * reset it to zero.
     */
    private var retryCount = AtomicInteger(0)

    /**
     * Ignores the emitted list and rereads every list, so one capability with no progress cannot
     * stop refreshes that another still needs.
     */
    private val vehicleActionsObserver: (List<VehicleAction>) -> Unit = { _ ->
        launch {
            updateRefreshState()
        }
    }

    init {
        capabilityActions.forEach { capabilityAction ->
            capabilityAction.observe(true, observer = vehicleActionsObserver)
        }
    }

    /**
     * Does nothing while a job exists, so repeated emissions do not restart the pending delay.
     */
    private fun startRefreshes() = lock.withLock {
        if (refreshJob != null) {
            return@withLock
        }

        Logger.debug(TAG) { startingMessage() }

        retryCount.set(0)

        refreshJob = launch {
            reloadActionStatusAfterDelay(refreshDelay)
        }
    }

    /**
     * Also runs from inside the job itself; there it cancels that same job and clears the slot, so
     * a later list with progress can start a new one.
     */
    private fun stopRefreshes() = lock.withLock {
        if (refreshJob != null) {
            Logger.debug(TAG) { stoppingMessage() }
        }

        refreshJob?.cancel()
        refreshJob = null

        retryCount.set(0)
    }

    private fun updateRefreshState() = lock.withLock {
        val vehicleActions = collectVehicleActions()

        Logger.debug(TAG) { progressCheckMessage(vehicleActions) }

        if (vehicleActions.hasProgressActions()) {
            startRefreshes()
        } else {
            stopRefreshes()
        }
    }

    private fun collectVehicleActions(): List<VehicleAction> {
        // Reads each observable's current value at call time and merges them into one list for the
        // progress check.
        return capabilityActions.map { it.getValue() }.flatten()
    }

    private suspend fun reloadActionStatusAfterDelay(delay: Long) {

        Logger.debug(TAG) { reloadingMessage(delay) }

        delay(delay)

        val error = reloadActionStatus()

        if (error == null) {

            // Reloading may have replaced the observed lists, so they are checked again before
            // another round is scheduled.
            if (!collectVehicleActions().hasProgressActions()) {
                Logger.info(TAG) { noInProgressMessage() }
                stopRefreshes()
                return
            }

            Logger.info(TAG) { rescheduleMessage() }

            // Clears the backoff so the next failure starts again at the shortest delay.
            retryCount.set(0)

            this.reloadActionStatusAfterDelay(this.refreshDelay)

        } else {
            val shouldRetryOnNetworkError = retryOnNetworkErrors() && error.isNetworkError
            val shouldRetryOnServerError = retryOnServerErrors() && error.isInServerErrorRange

            if (shouldRetryOnNetworkError || shouldRetryOnServerError) {

                // With rescheduleFactor 1.0, successive retries wait 1, 2, 4, 8, 16, 32 seconds
                // and then 64 seconds on every retry after that, because the exponent stops
                // growing at 6. The logged count stops at 8.
                val count = retryCount.getAndIncrement().coerceAtMost(8)
                val factorAtLimiter = count.coerceAtMost(6)
                val factor = 2.0.pow(factorAtLimiter.toDouble())
                val factoredDelaySeconds = rescheduleFactor * factor
                // The toLong call truncates fractional seconds, so a factor of 0.5 with exponent 0
                // gives a delay of 0 ms.
                val factoredDelay = TimeUnit.SECONDS.toMillis(factoredDelaySeconds.toLong())

                Logger.info(TAG, error.underlyingThrowable) { retryMessage(count, factoredDelaySeconds.toLong()) }

                this.reloadActionStatusAfterDelay(factoredDelay)

            } else {
                // Any error not selected by retryOptions ends polling until an observed list
                // changes again.
                Logger.error(TAG, error.underlyingThrowable) { unhandledErrorMessage() }
                stopRefreshes()
            }
        }
    }

}

/**
 * Log messages of the [VehicleActionCoordinator].
 */
private fun reloadingMessage(delay: Long) = "reloadActionStatus(): Reloading 'action status' in $delay ms..."

private fun VehicleActionCoordinator.rescheduleMessage() = "reloadActionStatus(): " +
    "Successfully reloaded 'action status'. " +
    "-> Still 'inProgress' actions available. " +
    "-> Reschedule reloadActionStatus() in ${this.refreshDelay} ms"

private fun noInProgressMessage() =
    "reloadActionStatus(): " +
        "Successfully reloaded 'action status'. " +
        "-> No 'inProgress' action available " +
        "-> stopIfStarted()"

private fun retryMessage(count: Int, delaySeconds: Long) =
    "reloadActionStatus(): " +
        "Retry-able error occurred #$count" +
        " -> Reschedule in $delaySeconds seconds."

private fun unhandledErrorMessage() =
    "reloadActionStatus(): " +
        "Reloading the 'action status' ended in an unexpected / unhandled error state. " +
        "-> Stop refreshing for now."

private fun startingMessage() = "startIfNotStartedYet(): Starting the refreshes..."

private fun stoppingMessage() = "stopIfStarted(): Stopping the refreshes..."

private fun progressCheckMessage(vehicleActions: List<VehicleAction>) =
    "checkIfProgressActionsAreAvailable(): " +
        "Checking if progress actions are available... " +
        "(vehicleActions.size = ${vehicleActions.size})"
