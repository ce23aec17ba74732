/*
 * Decodes a status response whose data object holds a predictions list.
 */
package technology.cariad.cat.connectedvehicle.predictivemaintenance

import kotlinx.serialization.Serializable

@Serializable
data class PredictiveMaintenanceStatusResponse(
    val data: PredictionList
) {
    /**
     * Inner level of the JSON data object.
     */
    @Serializable
    data class PredictionList(val predictions: List<Prediction>)
}
