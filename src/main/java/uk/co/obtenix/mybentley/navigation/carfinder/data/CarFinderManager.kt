/*
 * Supplies the car finder pieces to the compound point-of-interest manager and finds the stored
 * point closest to a coordinate. The two overrides are hooks for the base class: one picks the car
 * finder service out of a vehicle's services, and the other wraps that service in a per-vehicle
 * manager. The nearest-point search reads the pois list that the base class exposes.
 */
package uk.co.obtenix.mybentley.navigation.carfinder.data

import technology.cariad.cat.geokit.Coordinate

import uk.co.obtenix.mybentley.navigation.NavigationContext
import uk.co.obtenix.mybentley.navigation.manager.MBBCompoundPOIManager
import uk.co.obtenix.mybentley.navigation.poi.data.model.CarFinderPointOfInterest
import uk.co.obtenix.mybentley.navigation.poi.data.model.VehiclePointOfInterest
import uk.co.obtenix.mybentley.util.kotlin.distanceTo
import uk.co.obtenix.mybentley.vehicle.Vehicle
import uk.co.obtenix.mybentley.vehicle.VehicleManager
import uk.co.obtenix.mybentley.vehicle.services.MBBServices

class CarFinderManager(
    navigationContext: NavigationContext,
    vehicleManager: VehicleManager,
) : MBBCompoundPOIManager<CarFinderServicePOIManager, CarFinderPointOfInterest, CarFinderService>(
    navigationContext = navigationContext,
    vehicleManager = vehicleManager,
) {

    override fun selectService(mbbServices: MBBServices): CarFinderService = mbbServices.carFinderService

    override fun createServicePOIManager(service: CarFinderService, vehicle: Vehicle) =
        CarFinderServicePOIManager(
            vehicle = vehicle,
            navigationContext = navigationContext,
            service = service,
        )

    /**
     * Scans the current pois snapshot once and keeps the entry with the smallest distance. It
     * returns null when the list is empty, and returns the only entry without computing any
     * distance when there is exactly one.
     */
    fun findNearestPointOfInterest(coordinate: Coordinate): VehiclePointOfInterest? {
        val pointsOfInterest = this.pois.value
        val iterator = pointsOfInterest.iterator()

        return when {
            !iterator.hasNext() -> null
            else -> {
                var result = iterator.next()
                if (!iterator.hasNext()) {
                    result
                } else {
                    var minDistance = result.coordinate.distanceTo(coordinate)
                    do {
                        val next = iterator.next()
                        val distance = next.coordinate.distanceTo(coordinate)
                        // The strictly-greater test keeps the earlier point on ties: for distances
                        // 5, 3, 3 the second point is returned.
                        if (minDistance.compareTo(distance) > 0) {
                            minDistance = distance
                            result = next
                        }
                    } while (iterator.hasNext())

                    result
                }
            }
        }
    }
}
