/*
 * Deregistration only flags the app list for a rebuild; no entry is removed here.
 */
package technology.cariad.cat.rhmi.manager

/**
 * Marks the app list as needing a rebuild.
 */
internal suspend fun RhmiManager.deregisterApp() {
  RhmiManager.setNeedsAppListRebuild()
}
