/*
 * Declares the contract for fetching a vehicle's last software status by VIN and connector,
 * wrapped in a Result.
 */
package technology.cariad.cat.connectedvehicle.onlineremoteupdate

import technology.cariad.cat.connectedvehicle.ConnectedVehicle
import technology.cariad.cat.utility.result.Result

interface OnlineRemoteUpdateRepository {
    suspend fun getLastVehicleSoftwareStatus(
        vin: String,
        connector: ConnectedVehicle.Connector
    ): Result<LastVehicleSoftwareStatusResponse, ConnectedVehicle.Error>
}
