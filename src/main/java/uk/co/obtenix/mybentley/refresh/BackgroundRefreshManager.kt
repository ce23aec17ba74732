/*
 * Drives repeated refreshes of a refresh tree on a coroutine scope owned by the manager. start
 * launches a loop that waits one second and then calls refresh every minute while it is active.
 * refresh launches a separate coroutine that sets the refreshing flag, so a call made during a
 * running refresh is skipped. Every job is a child of one supervisor job, which isRunning inspects
 * and stop acts on.
 */
package uk.co.obtenix.mybentley.refresh

import de.ixmevex.bindables.bindableOf
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import technology.cariad.cat.logger.L
import technology.cariad.cat.utility.measurement.TimeMeasurement
import technology.cariad.cat.utility.measurement.TimeUnit
import uk.co.obtenix.mybentley.util.loadables.RefreshTrigger
import uk.co.obtenix.mybentley.util.refresh.RefreshTreeComponent

class BackgroundRefreshManager(private val rootComponent: RefreshTreeComponent) : CoroutineScope {
    private var lastRefreshTime = 0L
    private val supervisorJob = SupervisorJob()
    override val coroutineContext = supervisorJob + Dispatchers.IO
    private val refreshing = bindableOf(false)

    /**
     * Looks at every child of supervisorJob, so a one-off refresh job counts as well as the loop.
     */
    val isRunning get() = supervisorJob.children.any { it.isActive }

    private val startMessage get() = "start(): Starting background refresh"

    fun start() {
        L.logDebug { startMessage }
        // If any child job exists, nothing is launched, so repeated calls do not stack loops.
        if (!isRunning) launch {
            delay(initialDelayMillis)
            while (isActive) {
                refresh()
                delay(intervalMillis)
            }
        }
    }

    /**
     * The flag check and set run later inside the coroutine, under the same lock as the launch call.
     */
    @Synchronized
    fun refresh(): Job = launch {
        // Skip while a refresh is still in progress
        synchronized(this@BackgroundRefreshManager) {
            if (refreshing.value) return@launch
            refreshing.value = true
        }
        L.logDebug { "refresh(): Refreshing in background" }
        lastRefreshTime = System.currentTimeMillis()
        rootComponent.refresh2(RefreshTrigger.Automatic).also {
            refreshing.value = false
            it.logResult("Background-Refresh")
        }
    }

    fun stop(): Job = launch {
        L.logDebug { "stop(): Stopping background refresh" }
        supervisorJob.cancelChildren()
        refreshing.value = false
    }

    companion object {
        private val initialDelayMillis =
            TimeMeasurement(1.0, TimeUnit.SECOND).convertTo(TimeUnit.MILLISECOND).toLong()
        private val intervalMillis =
            TimeMeasurement(1.0, TimeUnit.MINUTE).convertTo(TimeUnit.MILLISECOND).toLong()
    }
}
