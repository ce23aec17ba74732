/*
 * Abstracts fetching a vehicle's engine status, so callers get either EngineControl.Data or a
 * ConnectedVehicleError in a single Result, whichever implementation is behind it.
 */
package technology.cariad.cat.connectedvehicle.engine

import technology.cariad.cat.connectedvehicle.ConnectedVehicle
import technology.cariad.cat.connectedvehicle.ConnectedVehicleError
import technology.cariad.cat.utility.result.Result

interface EngineControlRepository {

    suspend fun getEngineStatus(
        deviceId: String,
        vin: String,
        connector: ConnectedVehicle.Connector
    ): Result<EngineControl.Data, ConnectedVehicleError>
}
