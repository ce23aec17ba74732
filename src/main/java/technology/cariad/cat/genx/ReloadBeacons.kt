/*
 * Re-sends the beacon list to the scanner, but a list holding only the pairing beacon is replaced
 * by an empty one, so nothing is monitored.
 */
package technology.cariad.cat.genx

internal suspend fun VehicleManagerImpl.BeaconScannerManager.reloadBeacons(impl: VehicleManagerImpl) {
    // Only hand over the beacons if there is any besides the pairing beacon
    if (impl.allBeaconsToScanFor.any { it.proximityUUID != VehicleManager.pairingBeaconUUID }) {
        beaconScanner.updateBeacons(impl.allBeaconsToScanFor)
    } else {
        beaconScanner.updateBeacons(emptyList())
    }
}
