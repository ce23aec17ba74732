/*
 * Wraps the configuration under a top-level data field of the response body.
 */
package technology.cariad.cat.connectedvehicle.alerts.speedalert

import kotlinx.serialization.Serializable

@Serializable
data class SpeedAlertConfigurationResponse(
    val data: SpeedAlertConfiguration
)
