package technology.cariad.cat.rhmi.service.vehicledata

import java.util.Date

/**
 * Estimated time of arrival information of a given destination assigned to the current navigation.
 *
 * @property distanceInMeters Remaining distance in meters when arriving at the current destination.
 * @property estimatedTimeOfArrival [Date] when the current destination will be reached.
 */
data class VehicleDataNavigationETA(
    val distanceInMeters: Double,
    val estimatedTimeOfArrival: Date
)
