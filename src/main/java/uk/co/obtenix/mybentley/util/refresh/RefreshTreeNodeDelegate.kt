/*
 * A component that forwards refresh calls to its refreshNode with the unchanged trigger.
 */
package uk.co.obtenix.mybentley.util.refresh

import uk.co.obtenix.mybentley.util.loadables.RefreshTrigger

interface RefreshTreeNodeDelegate : RefreshTreeComponent {
    override suspend fun refresh2(refreshTrigger: RefreshTrigger) = this.refreshNode.refresh2(refreshTrigger)
}
