package technology.cariad.cat.connectedvehicle.chargingprofiles

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Object conveying a position.
 *
 * @property latitude Value representing the latitude.
 * @property longitude Value representing the longitude.
 */
@Serializable
data class Position(
    @SerialName("lat") val latitude: Double,
    @SerialName("lon") val longitude: Double
)
