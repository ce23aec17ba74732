package technology.cariad.cat.connectedvehicle.antitheftalert

import java.time.OffsetDateTime
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import technology.cariad.cat.connectedvehicle.common.serializers.OffsetDateTimeUTCSerializer

/**
 * Anti theft alert history entity.
 */
@Serializable
data class AntiTheftAlertHistory(
    val id: String?,
    @SerialName("action") val reason: AntiTheftAlertReason,
    @SerialName("timestamp") @Serializable(with = OffsetDateTimeUTCSerializer::class) val timeStamp: OffsetDateTime
)
