/*
 * Declares a suspending fetch of a vehicle's geofence configuration by VIN through a given
 * connector.
 */
package technology.cariad.cat.connectedvehicle.alerts.geofence

import technology.cariad.cat.connectedvehicle.ConnectedVehicle
import technology.cariad.cat.utility.result.Result

interface GeofenceRepository {

    suspend fun getConfiguration(
        vin: String,
        connector: ConnectedVehicle.Connector,
    ): Result<GeofenceConfigurationResponse?, ConnectedVehicle.Error>
}
