/*
 * Describes one named geofence alert: the zone it watches, the area that governs when checks
 * happen, an optional schedule, and an enabled switch.
 */
package technology.cariad.cat.connectedvehicle.alerts.geofence

import kotlinx.serialization.Serializable
import technology.cariad.cat.connectedvehicle.alerts.Area
import technology.cariad.cat.connectedvehicle.alerts.Schedule

/**
 * No property has a default, and only schedule is nullable, so every decoded definition always has
 * an id, name, area, zone and enabled flag.
 */
@Serializable
data class GeofenceDefinition (

    /** The name of the definition */
    val alertName: String,

    /**
     * The definition of the area where the geofence is active - determines when the geofences are
     * checked for.
     *
     * @see Area
     */
    val area: Area,

    /**
     * Whether the definition is active or not. If active it will trigger checks if you are inside a
     * geofence.
     */
    val enabled: Boolean,

    /** The ID of the definition */
    val id: String,

    /**
     * The times when the definition is active.
     *
     * @see Schedule
     */
    val schedule: Schedule?,

    /**
     * The zone to monitor for this configuration.
     *
     * @see Zone
     */
    val zone: Zone
)
