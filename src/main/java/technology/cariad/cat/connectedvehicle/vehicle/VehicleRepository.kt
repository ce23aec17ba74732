/*
 * Defines how vehicle data is fetched for a VIN through a given connector: its pending requests,
 * or the status for a chosen list of capability jobs. Each call returns a Result that carries
 * either the payload or a ConnectedVehicleError.
 */
package technology.cariad.cat.connectedvehicle.vehicle

import technology.cariad.cat.connectedvehicle.ConnectedVehicle
import technology.cariad.cat.connectedvehicle.ConnectedVehicleError
import technology.cariad.cat.connectedvehicle.vehicleaction.GetPendingRequestsResponse
import technology.cariad.cat.connectedvehicle.vehiclestatus.CapabilityStatusJob
import technology.cariad.cat.connectedvehicle.vehiclestatus.SelectiveVehicleStatus
import technology.cariad.cat.utility.result.Result

interface VehicleRepository {

    /**
     * The success type is nullable, so a caller must handle a successful result with no response
     * as well as the error case.
     */
    suspend fun loadPendingRequests(
        connector: ConnectedVehicle.Connector,
        vin: String
    ): Result<GetPendingRequestsResponse?, ConnectedVehicleError>

    suspend fun loadSelectiveVehicleData(
        jobs: List<CapabilityStatusJob>,
        connector: ConnectedVehicle.Connector,
        vin: String
    ): Result<SelectiveVehicleStatus, ConnectedVehicleError>
}
