/*
 * Stops the beacon scanner owned by this BeaconScannerManager.
 */
package technology.cariad.cat.genx

internal suspend fun VehicleManagerImpl.BeaconScannerManager.closeBeaconScanner() {
    beaconScanner.stopScanning()
}
