/*
 * Holds the alert history entries decoded from the serialized response body.
 */
package technology.cariad.cat.connectedvehicle.antitheftalert

import kotlinx.serialization.Serializable

@Serializable
data class AntiTheftAlertHistoryResponse(
    val data: List<AntiTheftAlertHistory>
)
