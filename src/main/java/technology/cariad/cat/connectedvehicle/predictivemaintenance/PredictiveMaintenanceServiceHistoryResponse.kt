/*
 * Wraps the service history entries decoded from a response's data array.
 */
package technology.cariad.cat.connectedvehicle.predictivemaintenance

import kotlinx.serialization.Serializable

@Serializable
data class PredictiveMaintenanceServiceHistoryResponse(val data: List<ServiceHistoryServiceDTO>)
