/*
 * The engine status a vehicle reports: whether the engine runs and, when it was started remotely,
 * for how many more minutes, with the time the car captured it.
 */
package technology.cariad.cat.connectedvehicle.engine

import java.time.OffsetDateTime
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import technology.cariad.cat.connectedvehicle.common.serializers.OffsetDateTimeUTCSerializer

@Serializable
data class EngineStatus(
    @Serializable(with = OffsetDateTimeUTCSerializer::class)
    val carCapturedTimestamp: OffsetDateTime? = null,
    val engineState: String? = null,
    @SerialName("remainingRunningTime_min")
    val remainingRunningTimeMinutes: Int? = null,
)
