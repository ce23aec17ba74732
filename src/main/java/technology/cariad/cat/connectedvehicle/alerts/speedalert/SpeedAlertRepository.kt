/*
 * Loads the speed-alert configuration for one vehicle, chosen by VIN, through a connector.
 */
package technology.cariad.cat.connectedvehicle.alerts.speedalert

import technology.cariad.cat.connectedvehicle.ConnectedVehicle
import technology.cariad.cat.utility.result.Result

interface SpeedAlertRepository {
    suspend fun fetchSpeedAlertConfiguration(connector: ConnectedVehicle.Connector, vin: String): Result<SpeedAlertConfigurationResponse?, ConnectedVehicle.Error>
}
