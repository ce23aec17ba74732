/*
 * Replaces or clears the manager's app list on each vehicle availability update. It first logs the
 * update at verbose level. For an available vehicle, it refreshes the service's media context with
 * the last used id when the vehicle uses the HMI SDK, then builds a fresh RhmiAppList. For an
 * unavailable vehicle, it drops the list. Both swaps hold rebuildMutex, so they never interleave
 * with clearAppList.
 */
package technology.cariad.cat.rhmi.manager

import kotlinx.coroutines.sync.withLock
import technology.cariad.cat.lcclog.LCCLog
import technology.cariad.cat.lcclog.LogLevel
import technology.cariad.cat.lcclog.LogMessage
import technology.cariad.cat.lcclog.correctedClassFromThisDoNotUse
import technology.cariad.cat.rhmi.service.vehicledata.VehicleDataRegistry

internal suspend fun collectVehicleAvailability(vehicleAvailability: VehicleDataRegistry.VehicleAvailability) {
    val manager = RhmiManager
    val logMessage = LogMessage(
        "RHMIService",
        LogLevel.Verbose,
        { "vehicleAvailabilityCollectJob: vehicleAvailability = $vehicleAvailability" },
        null,
        manager.correctedClassFromThisDoNotUse(),
        Thread.currentThread().name
    )
    LCCLog.log(logMessage)
    when (vehicleAvailability) {
        is VehicleDataRegistry.VehicleAvailability.Available -> {
            val vehicle = vehicleAvailability.vehicle

            if (vehicle.isHmiSdk) {
                manager.serviceRef.get()?.updateMediaContextId(manager.lastUsedMediaContextId)
            }

            manager.rebuildMutex.withLock {
                // The old list is invalidated before the new one takes its place.
                manager.appList?.invalidate()
                manager.appList = RhmiAppList(vehicle)
            }
        }

        is VehicleDataRegistry.VehicleAvailability.Unavailable -> {
            manager.rebuildMutex.withLock {
                manager.appList?.invalidate()
                manager.appList = null
            }
        }
    }
}
