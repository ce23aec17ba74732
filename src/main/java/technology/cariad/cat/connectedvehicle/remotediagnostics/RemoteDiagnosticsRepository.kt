/*
 * Declares the suspending contract for loading a vehicle's Diagnose by VIN, returning either the
 * result or a ConnectedVehicle.Error.
 */
package technology.cariad.cat.connectedvehicle.remotediagnostics

import technology.cariad.cat.connectedvehicle.ConnectedVehicle
import technology.cariad.cat.utility.result.Result

/**
 * Interface for fetching remote diagnostics.
 */
interface RemoteDiagnosticsRepository {
    suspend fun fetchDiagnostics(vin: String, connector: ConnectedVehicle.Connector): Result<Diagnose, ConnectedVehicle.Error>
}
