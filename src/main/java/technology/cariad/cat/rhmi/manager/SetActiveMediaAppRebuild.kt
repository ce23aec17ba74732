/*
 * Asks the shared RhmiManager instance to schedule an app list rebuild.
 */
package technology.cariad.cat.rhmi.manager

private suspend fun setActiveMediaAppRebuild() {
    val manager = RhmiManager
    manager.setNeedsAppListRebuild()
}
