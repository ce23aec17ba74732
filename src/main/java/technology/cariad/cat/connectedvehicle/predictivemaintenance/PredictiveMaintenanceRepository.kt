/*
 * Declares suspending lookups of status, service history and active leads, each keyed by VIN and
 * connector.
 */
package technology.cariad.cat.connectedvehicle.predictivemaintenance

import technology.cariad.cat.connectedvehicle.ConnectedVehicle

interface PredictiveMaintenanceRepository {
    /**
     * Results are typed Any?, so callers must cast them.
     */
    suspend fun getStatus(vin: String, connector: ConnectedVehicle.Connector): Any?
    suspend fun getServiceHistory(vin: String, connector: ConnectedVehicle.Connector): Any?
    suspend fun getActiveLeads(vin: String, connector: ConnectedVehicle.Connector): Any?
}
