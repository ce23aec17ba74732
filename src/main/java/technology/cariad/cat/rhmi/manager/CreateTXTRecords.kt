/*
 * Reads the app list under rebuildMutex, then builds the TXT records after the lock is released.
 */
package technology.cariad.cat.rhmi.manager

import kotlinx.coroutines.sync.withLock

/**
 * [createTXTRecords] creates the TXT records for the current app list.
 */
internal suspend fun RhmiManager.createTXTRecords(): Map<String, String> {
  val appList = rebuildMutex.withLock {
    RhmiManager.appList
  }
  return RhmiManager.buildTxtRecords(appList).mapValues { it.value.toString() }
}
