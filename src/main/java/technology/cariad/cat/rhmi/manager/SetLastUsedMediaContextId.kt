/*
 * Stores the media context ID through preferenceManager on the Default dispatcher, under the same
 * mutex the reader takes. Without a preferenceManager the value is dropped and a warning is
 * logged.
 */
package technology.cariad.cat.rhmi.manager

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import technology.cariad.cat.lcclog.logWarn

internal suspend fun RhmiManager.setLastUsedMediaContextId(mediaContextId: String): Unit = withContext(
  Dispatchers.Default
) {
  mutex.withLock {
    preferenceManager?.also {
      it.lastUsedMediaContextId = mediaContextId
    }
      ?: RhmiManager.logWarn("RHMIService", null) {
        "setLastUsedMediaContextId(): preferenceManager was not set"
      }
  }
}
