/*
 * Declares how a vehicle's parking position is fetched for a VIN over a connector.
 */
package technology.cariad.cat.connectedvehicle.parkingposition

import technology.cariad.cat.connectedvehicle.ConnectedVehicle
import technology.cariad.cat.utility.result.Result

interface ParkingPositionRepository {

    /**
     * Success may carry null, which the caller turns into a null position.
     */
    suspend fun fetchPosition(
        vin: String,
        connector: ConnectedVehicle.Connector
    ): Result<ParkingPositionResponse?, ConnectedVehicle.Error>

}
