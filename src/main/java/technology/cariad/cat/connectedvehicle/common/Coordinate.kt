/*
 * Serializable pair of latitude and longitude doubles, stored without any range checks.
 */
package technology.cariad.cat.connectedvehicle.common

import kotlinx.serialization.Serializable

@Serializable
data class Coordinate(
    val latitude: Double,
    val longitude: Double
)
