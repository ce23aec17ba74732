/*
 * The warning lights section of a vehicle status: the warnings the vehicle currently shows, each
 * with its category and message, with the time the car captured them.
 */
package technology.cariad.cat.connectedvehicle.vehiclewakeup

import java.time.OffsetDateTime
import kotlinx.serialization.Serializable
import technology.cariad.cat.connectedvehicle.Captured
import technology.cariad.cat.connectedvehicle.common.serializers.OffsetDateTimeUTCSerializer

@Serializable
data class HealthWarnings(
    @Serializable(with = OffsetDateTimeUTCSerializer::class)
    override val carCapturedTimestamp: OffsetDateTime? = null,
    val warnings: List<Warning> = emptyList(),
) : Captured {
    @Serializable
    data class Warning(val category: String, val text: String? = null)
}
