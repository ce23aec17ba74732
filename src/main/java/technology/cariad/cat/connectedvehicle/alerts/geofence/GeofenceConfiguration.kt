/*
 * Describes a vehicle's geofence setup as decoded by kotlinx.serialization: limits on total and
 * active definitions, the definitions read from the JSON key "geofences", and the car's capture
 * time, which satisfies Captured.
 */
package technology.cariad.cat.connectedvehicle.alerts.geofence

import java.time.OffsetDateTime
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import technology.cariad.cat.connectedvehicle.Captured
import technology.cariad.cat.connectedvehicle.common.serializers.EmptyListForNullSerializer
import technology.cariad.cat.connectedvehicle.common.serializers.OffsetDateTimeUTCSerializer

/**
 * When the geofences key or the timestamp is absent from the input, decoding falls back to an
 * empty list and null respectively.
 */
@Serializable
data class GeofenceConfiguration (

    /**
     * Maximum number of definitions possible.
     */
    val maxDefinitions: Int?,

    /**
     * Maximum number of active definitions allowed.
     */
    val maxActiveDefinitions: Int?,

    /**
     * List of all defined geofences.
     *
     * @see GeofenceDefinition
     */
    @SerialName("geofences")
    @Serializable(with = EmptyListForNullSerializer::class)
    val geofenceDefinitions: List<GeofenceDefinition> = emptyList(),

    @Serializable(with = OffsetDateTimeUTCSerializer::class)
    override val carCapturedTimestamp: OffsetDateTime? = null,

): Captured
