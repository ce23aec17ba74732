/*
 * Refreshable that forwards every refresh2 call, with its trigger, to delegate.
 */
package uk.co.obtenix.mybentley.util.loadables

interface RefreshableDelegate : Refreshable {

    override suspend fun refresh2(refreshTrigger: RefreshTrigger): RefreshResult {
        return delegate.refresh2(refreshTrigger)
    }

    val delegate: Refreshable
}
