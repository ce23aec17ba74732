/*
 * Delegates to fetchScannerTokenIfInvalid, whose own check decides whether a token is fetched.
 */
package technology.cariad.cat.genx

internal suspend fun VehicleManagerImpl.BeaconScannerManager.fetchScannerTokenAfterBeaconsUpdate() {
    fetchScannerTokenIfInvalid()
}
