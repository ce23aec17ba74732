/*
 * Wraps a valet alert configuration under the top-level data field of a response body.
 */
package technology.cariad.cat.connectedvehicle.alerts.valetalert

import kotlinx.serialization.Serializable

@Serializable
data class ValetAlertConfigurationResponse(
    val data: ValetAlertConfiguration
)
