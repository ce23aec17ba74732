package technology.cariad.cat.connectedvehicle.alerts.valetalert

import technology.cariad.cat.connectedvehicle.ConnectedVehicle
import technology.cariad.cat.utility.result.Result

/**
 * An interface for providing access to Valet Alert data.
 */
interface ValetAlertRepository {

    /**
     * Returns the current Valet Alert configuration for the Connected Vehicle's VIN.
     *
     * @param vin The Connected Vehicle's VIN.
     * @param connector The Connected Vehicle Connector.
     */
    suspend fun fetchConfiguration(
        vin: String,
        connector: ConnectedVehicle.Connector
    ): Result<ValetAlertConfigurationResponse?, ConnectedVehicle.Error>
}
