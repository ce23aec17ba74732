/*
 * Reads the stored last used media context ID on the Default dispatcher while holding mutex. It
 * returns null and logs a warning when no preferenceManager is set.
 */
package technology.cariad.cat.rhmi.manager

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import technology.cariad.cat.lcclog.logWarn

internal suspend fun RhmiManager.lastUsedMediaContextId(): String? = withContext(
  Dispatchers.Default
) {
  mutex.withLock {
    var result: String? = null

    // also returns the manager, so the elvis warning runs only when it is null.
    preferenceManager?.also {
      result = it.lastUsedMediaContextId
    }
      ?: RhmiManager.logWarn("RHMIService", null) {
        "getLastUsedMediaContextId(): preferenceManager was not set"
      }

    result
  }
}
