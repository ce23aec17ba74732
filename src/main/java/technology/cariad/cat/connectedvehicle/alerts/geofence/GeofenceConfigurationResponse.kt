/*
 * Wraps a GeofenceConfiguration under the JSON key "data" for decoding.
 */
package technology.cariad.cat.connectedvehicle.alerts.geofence

import kotlinx.serialization.Serializable

@Serializable
data class GeofenceConfigurationResponse (
    val data: GeofenceConfiguration
)
