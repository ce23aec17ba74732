/*
 * Describes one speed alert: its name, speed limit, on/off state, numeric id and an optional
 * schedule.
 */
package technology.cariad.cat.connectedvehicle.alerts.speedalert

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import technology.cariad.cat.connectedvehicle.alerts.Schedule
import technology.cariad.cat.connectedvehicle.common.serializers.SpeedMeasurementKmphSerializer
import technology.cariad.cat.utility.measurement.SpeedMeasurement

/**
 * The limit is read from the JSON field allowedSpeedLimit_kmph through
 * SpeedMeasurementKmphSerializer, and schedule may be null.
 */
@Serializable
data class SpeedAlertDefinition(
    val alertName: String,
    @Serializable(with = SpeedMeasurementKmphSerializer::class)
    @SerialName("allowedSpeedLimit_kmph") val allowedSpeedLimit: SpeedMeasurement,
    val enabled: Boolean,
    val id: Long,
    val schedule: Schedule?
)
