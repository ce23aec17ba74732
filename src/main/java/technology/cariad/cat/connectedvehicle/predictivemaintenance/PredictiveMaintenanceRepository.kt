/*
 * Declares suspending lookups of status, service history and active leads, each keyed by VIN and
 * connector.
 */
package technology.cariad.cat.connectedvehicle.predictivemaintenance

import technology.cariad.cat.connectedvehicle.ConnectedVehicle
import technology.cariad.cat.utility.result.Result

interface PredictiveMaintenanceRepository {
    /**
     * A successful result may carry no body, as the backend answers 204 when it has nothing.
     */
    suspend fun getStatus(vin: String, connector: ConnectedVehicle.Connector): Result<PredictiveMaintenanceStatusResponse?, ConnectedVehicle.Error>
    suspend fun getServiceHistory(vin: String, connector: ConnectedVehicle.Connector): Result<PredictiveMaintenanceServiceHistoryResponse?, ConnectedVehicle.Error>
    suspend fun getActiveLeads(vin: String, connector: ConnectedVehicle.Connector): Result<ActiveLeadsResponse?, ConnectedVehicle.Error>
}
