/*
 * Stops beacon scanning only when the caller reports that no vehicle is registered, and does
 * nothing otherwise.
 */
package technology.cariad.cat.genx

import technology.cariad.cat.lcclog.LCCLog
import technology.cariad.cat.lcclog.LogLevel
import technology.cariad.cat.lcclog.LogMessage
import technology.cariad.cat.lcclog.correctedClassFromThisDoNotUse

internal suspend fun VehicleManagerImpl.BeaconScannerManager.stopScanningIfNoVehicle(noVehicleRegistered: Boolean) {
    if (noVehicleRegistered) {
        LCCLog.log(
            LogMessage(
                "GenX",
                LogLevel.Info,
                { "unregisterGenTwoVehicle(): No vehicle registered. -> Stop beacon scanning." },
                null,
                correctedClassFromThisDoNotUse(),
                Thread.currentThread().name,
            )
        )
        // Clears the manager's scanning state first, then stops the scanner itself.
        resetScanningState()
        beaconScanner.stopScanning()
    }
}
