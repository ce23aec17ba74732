/*
 * Serializable response envelope whose data field holds the vehicle software status.
 */
package technology.cariad.cat.connectedvehicle.onlineremoteupdate

import kotlinx.serialization.Serializable

@Serializable
data class LastVehicleSoftwareStatusResponse(val data: VehicleSoftware)
