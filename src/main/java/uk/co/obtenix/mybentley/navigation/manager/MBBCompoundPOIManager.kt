/*
 * Keeps one service-specific POI manager per vehicle inside a fused manager, adding and removing
 * them as the vehicle list or a vehicle's capabilities change. The constructor passes a callback
 * to the vehicle list loadable and runs refreshVehicles once. Each refresh first drops managers
 * whose VIN has left the list, then runs updateVehicle for every vehicle. updateVehicle asks the
 * subclass for a service through selectService. It then reuses or creates a manager, or removes
 * the old one when the service is unavailable or disabled. Every add or remove also passes the
 * manager's enabledBindable to this object's own enabledBindable.
 */
package uk.co.obtenix.mybentley.navigation.manager

import de.ixmevex.bindables.observe
import technology.cariad.cat.logger.L
import uk.co.obtenix.mybentley.common.service.mbb.data.RefreshableMBBRolesAndRightsService
import uk.co.obtenix.mybentley.navigation.NavigationContext
import uk.co.obtenix.mybentley.navigation.poi.data.model.PointOfInterest
import uk.co.obtenix.mybentley.util.loadables.Refreshable
import uk.co.obtenix.mybentley.vehicle.Vehicle
import uk.co.obtenix.mybentley.vehicle.VehicleManager
import uk.co.obtenix.mybentley.vehicle.services.MBBServices

/**
 * The MBBCompoundPOIManager manages multiple services, one per vehicle.
 * If the vehicles or services change, this class updates its data structures.
 */


@Suppress("ReplaceNotNullAssertionWithElvisReturn")
abstract class MBBCompoundPOIManager<POIManagerType, PointOfInterestType, ManagedServiceType>(
    navigationContext: NavigationContext,
    private val vehicleManager: VehicleManager
) : FusedPOIManager<PointOfInterestType, POIManagerType>(navigationContext, emptyList())
        where PointOfInterestType : PointOfInterest,
              POIManagerType : MBBServicePOIManager<out ManagedServiceType, PointOfInterestType>,
              ManagedServiceType : RefreshableMBBRolesAndRightsService<*>, ManagedServiceType : Refreshable {

    /**
     * Holds the vehicles that ended the last refresh with a manager; it is rebuilt by every
     * refreshVehicles call and read only by the change log message.
     */
    private var currentVehicles: List<Vehicle> = emptyList()
    /**
     * Kept in a field so the same lambda instance is handed to the vehicle list loadable for the
     * life of this object.
     */
    private val onVehiclesChanged: () -> Unit = { onVehicleListChanged() }
    /**
     * Callbacks keyed by VIN; getOrPut makes later refreshes reuse the first callback built for a
     * VIN instead of creating and passing a new one each time.
     */
    private val vehicleCallbacks = mutableMapOf<String, () -> Unit>()

    init {
        // This runs during superclass construction, so the abstract selectService and
        // createServicePOIManager can be called before a subclass's own property initialisers have
        // run.
        vehicleManager.vehicleList.observe(callback = onVehiclesChanged)
        refreshVehicles()
    }

    @Suppress("CONTEXT_RECEIVERS_DEPRECATED")
    private fun MBBCompoundPOIManager<*, *, *>.onVehicleListChanged() {
        // The message shows currentVehicles as they were before the refresh below.
        L.logDebug { describeVehicleListChange() }
        refreshVehicles()
    }

    private fun logAddService(service: ManagedServiceType, vehicle: Vehicle) =
        "updateService() ${service.serviceId}: add service ${service.serviceId} for vehicle ${vehicle.vin}"

    private fun logServiceNotAdded(service: ManagedServiceType, vehicle: Vehicle) =
        "updateService ${service.serviceId}: " +
                "Service was not added or will be removed for vehicle ${vehicle.vin}, " +
                "service.isAvailable = ${service.isAvailable}, " +
                "service.enabled = ${service.isEnabled}"

    @Suppress("CONTEXT_RECEIVERS_DEPRECATED")
    private fun MBBCompoundPOIManager<*, *, *>.describeVehicleListChange() =
        "vehicleListDidChange() called with: vehiclePreviewViewModels = [$currentVehicles]"

    private fun logRemoveService(manager: MBBServicePOIManager<*, *>) =
        "updateVehicles: Remove service ${manager.serviceId} for vehicle ${manager.vin}"

    @Suppress("ReplaceNotNullAssertionWithElvisReturn")
    protected fun addServicePOIManager(service: ManagedServiceType, vehicle: Vehicle):
            POIManagerType? {
        // A null from the subclass means no manager is wanted; the list and enabledBindable are
        // then left untouched and null is returned.
        val manager = createServicePOIManager(service, vehicle)
        manager?.let {
            L.logDebug { logAddService(service, vehicle) }
            addManager(manager)
            enabledBindable.addDependency(manager.enabledBindable)
        }
        return manager
    }

    protected abstract fun createServicePOIManager(
        service: ManagedServiceType,
        vehicle: Vehicle
    ): POIManagerType?

    private fun findServicePOIManager(vin: String): POIManagerType? {
        // Matches on VIN only, so one manager per vehicle is assumed; find returns the first
        // match.
        return managersFlow.value.find { it.vin == vin }
    }

    protected abstract fun selectService(mbbServices: MBBServices): ManagedServiceType

    private fun updateVehicle(vehicle: Vehicle): POIManagerType? {
        // Returns null when the vehicle has no services, or when the selected service is not both
        // available and enabled. Otherwise it returns the existing manager for the VIN and creates
        // one only if none exists, so repeated calls add no duplicates.
        return vehicle.services?.let { mbbServices ->
            val service: ManagedServiceType = selectService(mbbServices)
            @Suppress("ReplaceNotNullAssertionWithElvisReturn")
            when {
                service.isAvailable && service.isEnabled ->
                    findServicePOIManager(vehicle.vin) ?: addServicePOIManager(service, vehicle)
                else -> {
                    L.logDebug { logServiceNotAdded(service, vehicle) }
                    // The lookup key for removal comes from mbbServices.mbbVehicle.vin
                    // rather than from vehicle.vin.
                    findServicePOIManager(mbbServices.mbbVehicle.vin)?.let { old ->
                        removeManager(old)
                        enabledBindable.removeDependency(old.enabledBindable)
                    }
                    null
                }
            }
        }
    }

    private fun refreshVehicles() {
        val vehicles = vehicleManager.vehicles
        val forRemoval = mutableListOf<POIManagerType>()

        // A null vehicle list removes nothing and leaves currentVehicles empty, while an empty
        // list removes every manager.
        if (vehicles != null) {
            for (manager in managersFlow.value) {
                val foundVehicle = vehicles.find { it.vin == manager.vin }
                if (foundVehicle == null) forRemoval.add(manager)
            }
        }
        // Managers are collected first and removed afterwards, outside the loop over
        // managersFlow.value.
        for (manager in forRemoval) {
            L.logDebug { logRemoveService(manager) }
            removeManager(manager)
            enabledBindable.removeDependency(manager.enabledBindable)
        }

        // Example: with three vehicles where one has its selected service disabled,
        // currentVehicles ends up with the other two. A vehicle with no services is also left out.
        currentVehicles = vehicles?.mapNotNull { vehicle ->
            vehicle.capabilities.observe(
                callback = vehicleCallbacks.getOrPut(vehicle.vin) {
                    { updateVehicle(vehicle) }
                }
            )
            updateVehicle(vehicle)?.let { vehicle }
        }.orEmpty()
    }
}
