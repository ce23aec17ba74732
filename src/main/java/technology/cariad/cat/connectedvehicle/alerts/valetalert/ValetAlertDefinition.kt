/*
 * Describes one valet alert: a numeric id, a speed limit read from the allowedSpeedLimit_kmph
 * field into a SpeedMeasurement in km/h, and a Position.
 */
package technology.cariad.cat.connectedvehicle.alerts.valetalert

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

import technology.cariad.cat.connectedvehicle.common.serializers.SpeedMeasurementKmphSerializer
import technology.cariad.cat.utility.measurement.SpeedMeasurement

@Serializable
data class ValetAlertDefinition(
    val id: Long,

    @SerialName("allowedSpeedLimit_kmph")
    @Serializable(with = SpeedMeasurementKmphSerializer::class)
    val allowedSpeedLimit: SpeedMeasurement,

    val position: Position
)
