/*
 * A vehicle point of interest at a given coordinate, with no address, that also carries the car
 * finder service.
 */
package uk.co.obtenix.mybentley.navigation.poi.data.model

import technology.cariad.cat.geokit.Coordinate
import uk.co.obtenix.mybentley.navigation.carfinder.data.CarFinderService
import uk.co.obtenix.mybentley.vehicle.Vehicle

class CarFinderPointOfInterest(vehicle: Vehicle, coordinate: Coordinate, val carFinderService: CarFinderService) : VehiclePointOfInterest(vehicle, coordinate)
