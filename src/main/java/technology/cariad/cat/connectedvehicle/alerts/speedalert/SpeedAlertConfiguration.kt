/*
 * Holds a vehicle's speed-alert settings as deserialized data: how many definitions may exist and
 * be active at once, the definitions themselves, and when the car captured them.
 */
package technology.cariad.cat.connectedvehicle.alerts.speedalert

import java.time.OffsetDateTime
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import technology.cariad.cat.connectedvehicle.Captured
import technology.cariad.cat.connectedvehicle.common.serializers.EmptyListForNullSerializer
import technology.cariad.cat.connectedvehicle.common.serializers.OffsetDateTimeUTCSerializer

/**
 * The JSON field speedAlerts fills speedAlertDefinitions; if the key is absent the list defaults
 * to empty, and the timestamp defaults to null.
 */
@Serializable
data class SpeedAlertConfiguration(
    val maxDefinitions: Int,
    val maxActiveDefinitions: Int,
    @Serializable(with = EmptyListForNullSerializer::class)
    @SerialName("speedAlerts") val speedAlertDefinitions: List<SpeedAlertDefinition> = listOf(),
    @Serializable(with = OffsetDateTimeUTCSerializer::class)
    override val carCapturedTimestamp: OffsetDateTime? = null
) : Captured
