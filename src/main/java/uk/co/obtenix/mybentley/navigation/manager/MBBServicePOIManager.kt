/*
 * Wraps one vehicle's MBB service as a POI manager: availability, enabled state and refresh are
 * all read from or delegated to that service, and vin comes from the vehicle. enabledBindable is
 * built with computedBindable from vehicle.capabilities and a lambda that reads service.enabled.
 */
package uk.co.obtenix.mybentley.navigation.manager

import de.ixmevex.bindables.ValueBindable
import de.ixmevex.bindables.computedBindable
import uk.co.obtenix.mybentley.common.service.mbb.data.RefreshableMBBRolesAndRightsService
import uk.co.obtenix.mybentley.navigation.NavigationContext
import uk.co.obtenix.mybentley.navigation.poi.data.model.PointOfInterest
import uk.co.obtenix.mybentley.util.loadables.RefreshTrigger
import uk.co.obtenix.mybentley.util.loadables.Refreshable
import uk.co.obtenix.mybentley.vehicle.Vehicle

abstract class MBBServicePOIManager<ServiceType, PointOfInterestType>(
    val vehicle: Vehicle,
    navigationContext: NavigationContext,
    val service: ServiceType
) : POIManager<PointOfInterestType>(navigationContext)
        where ServiceType : RefreshableMBBRolesAndRightsService<*>, ServiceType : Refreshable,
              PointOfInterestType : PointOfInterest {

    /**
     * Read on every access, so it follows the service rather than a value captured at
     * construction.
     */
    override val isAvailable: Boolean get() = service.isAvailable

    @Suppress("CONTEXT_RECEIVERS_DEPRECATED")
    override val enabledBindable: ValueBindable<Boolean> = computedBindable(vehicle.capabilities) { isServiceEnabled() }

    @Suppress("CONTEXT_RECEIVERS_DEPRECATED")
    private fun MBBServicePOIManager<ServiceType, PointOfInterestType>.isServiceEnabled() =
        service.isEnabled

    /**
     * Refreshing this manager refreshes only the underlying service and returns that service's
     * result unchanged.
     */
    override suspend fun refresh2(refreshTrigger: RefreshTrigger) =
        this@MBBServicePOIManager.refreshService(refreshTrigger)

    @Suppress("CONTEXT_RECEIVERS_DEPRECATED", "ReplaceNotNullAssertionWithElvisReturn")
    private suspend fun MBBServicePOIManager<ServiceType, PointOfInterestType>.refreshService
                (refreshTrigger: RefreshTrigger) = service.refresh2(refreshTrigger)

    /**
     * This is the key MBBCompoundPOIManager uses to match managers to vehicles.
     */
    val vin: String get() = vehicle.vin
}
