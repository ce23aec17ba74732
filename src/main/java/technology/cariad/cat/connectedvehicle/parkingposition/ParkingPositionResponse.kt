/*
 * Serializable wrapper whose data field holds the captured parking position.
 */
package technology.cariad.cat.connectedvehicle.parkingposition

import kotlinx.serialization.Serializable

@Serializable
data class ParkingPositionResponse(
    val data: CapturedPosition
)
