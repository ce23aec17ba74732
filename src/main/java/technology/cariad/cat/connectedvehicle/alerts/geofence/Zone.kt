/*
 * The kind of zone a geofence definition monitors, carried as the backend's raw string (an area
 * the vehicle may stay in or one it must not enter).
 */
package technology.cariad.cat.connectedvehicle.alerts.geofence

import kotlin.jvm.JvmInline
import kotlinx.serialization.Serializable

@Serializable
@JvmInline
value class Zone(val rawValue: String)
