/*
 * Invalidates and drops the manager's app list under rebuildMutex, which leaves appList null.
 */
package technology.cariad.cat.rhmi.manager

import kotlinx.coroutines.sync.withLock

private suspend fun clearAppList() {
    val manager = RhmiManager
    // Synchronized with the app list collect job to avoid app list being rebuilt,
    // at the same time we reset it to null
    manager.rebuildMutex.withLock {
        // When there is no list, the null check skips invalidation.
        manager.appList?.invalidate()
        manager.appList = null
    }
}
