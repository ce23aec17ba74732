package uk.co.obtenix.mybentley.util.loadables

/**
 * Component whose refresh suspends until it is done and reports the outcome as a RefreshResult.
 */
interface Refreshable {

    /**
     * Kick off a refresh optionally for a specific vehicle specified as a vin.
     */
    suspend fun refresh2(refreshTrigger: RefreshTrigger): RefreshResult
}
