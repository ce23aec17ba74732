/*
 * Declares the suspending lookup of a vehicle's anti-theft alarm history.
 */
package technology.cariad.cat.connectedvehicle.antitheftalert

import technology.cariad.cat.connectedvehicle.ConnectedVehicle
import technology.cariad.cat.utility.result.Result

interface AntiTheftAlertRepository {

    /**
     * Reports failure through the returned Result.
     */
    suspend fun getHistory(
        vin: String,
        connector: ConnectedVehicle.Connector
    ): Result<AntiTheftAlertHistoryResponse, ConnectedVehicle.Error>
}
