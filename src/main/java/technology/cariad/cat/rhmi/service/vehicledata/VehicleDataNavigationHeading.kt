/*
 * The vehicle's heading in degrees, as the head unit reports it.
 */
package technology.cariad.cat.rhmi.service.vehicledata

data class VehicleDataNavigationHeading(val heading: Int)
