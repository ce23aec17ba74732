/*
 * Base for vehicle points: kind VEHICLE, the VIN as id and the display name as name, matching how
 * POIViewModelFactory pairs vehicles by VIN.
 */
package uk.co.obtenix.mybentley.navigation.poi.data.model

import technology.cariad.cat.geokit.Coordinate
import technology.cariad.cat.geokit.ResolvedAddress
import uk.co.obtenix.mybentley.navigation.poi.POIProvider
import uk.co.obtenix.mybentley.vehicle.Vehicle

abstract class VehiclePointOfInterest(val vehicle: Vehicle, coordinate: Coordinate, address: ResolvedAddress? = null) : PointOfInterest(kind = PointOfInterest.Kind.VEHICLE, POIProvider.EXTERNAL, vehicle.vin, vehicle.displayName, coordinate, address)
