/*
 * Waits one second, then has the shared manager rebuild the app list.
 */
package technology.cariad.cat.rhmi.manager

import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.delay

private suspend fun setNeedsAppListRebuildDelayed() {
    delay(1.seconds)
    RhmiManager.rebuildAppList()
}
