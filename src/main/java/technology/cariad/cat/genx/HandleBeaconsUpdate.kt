/*
 * Forwards a set of beacon proximity readings to the manager's onBeaconsUpdated handler.
 */
package technology.cariad.cat.genx

import technology.cariad.cat.beaconscanner.BeaconProximity

internal suspend fun VehicleManagerImpl.BeaconScannerManager.handleBeaconsUpdate(beacons: Set<BeaconProximity>) {
    onBeaconsUpdated(beacons)
}
