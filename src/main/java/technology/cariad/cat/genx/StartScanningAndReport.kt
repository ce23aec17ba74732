/*
 * Refreshes the scanner's monitored beacons, then decides whether to start scanning, and reports
 * the outcome through the caller's deferred. Before any check, the beacon list goes through the
 * same pairing-beacon filter as reloadBeacons. Each early exit (already scanning, no beacons
 * registered, pairing beacon only) completes the deferred with success, so callers awaiting it are
 * not left waiting on those paths. Only an error from starting the scanner completes it with
 * failure.
 */
package technology.cariad.cat.genx

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import technology.cariad.cat.lcclog.LCCLog
import technology.cariad.cat.lcclog.LogLevel
import technology.cariad.cat.lcclog.LogMessage
import technology.cariad.cat.lcclog.correctedClassFromThisDoNotUse
import technology.cariad.cat.lcclog.logWarn

internal suspend fun VehicleManagerImpl.BeaconScannerManager.startScanningAndReport(
    scope: CoroutineScope,
    impl: VehicleManagerImpl,
    deferred: CompletableDeferred<Result<Unit>>,
) {
    LCCLog.log(
        LogMessage(
            "GenX",
            LogLevel.Verbose,
            { "startScanning(): Update monitored beacons and start scanning if necessary" },
            null,
            correctedClassFromThisDoNotUse(),
            Thread.currentThread().name,
        )
    )

    // Only hand over the beacons if there is any besides the pairing beacon
    if (impl.allBeaconsToScanFor.any { it.proximityUUID != VehicleManager.pairingBeaconUUID }) {
        // For example, the beacons {pairing, A} are handed over in full, pairing beacon included,
        // while {pairing} alone gives an empty list.
        beaconScanner.updateBeacons(impl.allBeaconsToScanFor)
    } else {
        beaconScanner.updateBeacons(emptyList())
    }

    // This is checked after the update, so the beacon list is refreshed even when scanning is
    // already running.
    if (beaconScanner.isScanning) {
        LCCLog.log(
            LogMessage(
                "GenX",
                LogLevel.Verbose,
                { "startScanning(): Already scanning" },
                null,
                correctedClassFromThisDoNotUse(),
                Thread.currentThread().name,
            )
        )
        deferred.complete(Result.success(Unit))
        return
    }

    if (impl.allBeaconsToScanFor.isEmpty()) {
        LCCLog.log(
            LogMessage(
                "GenX",
                LogLevel.Verbose,
                { "StartScanning(): Do not start scanning when no beacons are registered" },
                null,
                correctedClassFromThisDoNotUse(),
                Thread.currentThread().name,
            )
        )
        deferred.complete(Result.success(Unit))
        return
    }

    // This point is reached only with a non-empty list, so all() here means every entry is the
    // pairing beacon, which the filter above already turned into an empty scanner list.
    if (impl.allBeaconsToScanFor.all { it.proximityUUID == VehicleManager.pairingBeaconUUID }) {
        LCCLog.log(
            LogMessage(
                "GenX",
                LogLevel.Verbose,
                { "startScanning(): Scanning only for the PairingBeacon is not supported yet. This will be integrated with CATLCC-17168" },
                null,
                correctedClassFromThisDoNotUse(),
                Thread.currentThread().name,
            )
        )
        deferred.complete(Result.success(Unit))
        return
    }

    LCCLog.log(
        LogMessage(
            "GenX",
            LogLevel.Info,
            { "startScanning(): Start beacon scanning for beacons: ${beaconScanner.beacons.joinToString()}" },
            null,
            correctedClassFromThisDoNotUse(),
            Thread.currentThread().name,
        )
    )

    // A non-null result is the failure cause and is passed on to the deferred, while null means
    // scanning started.
    val startScanningError = beaconScanner.startScanning()

    if (startScanningError != null) {
        scope.logWarn("GenX", startScanningError) { "startScanning(): Failed to start scanning. " }
        deferred.complete(Result.failure(startScanningError))
    } else {
        deferred.complete(Result.success(Unit))
    }
}
