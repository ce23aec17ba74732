/*
 * The access section of a vehicle status: whether the vehicle as a whole is locked and safe, and
 * the lock state of its doors, with the time the car captured it.
 */
package technology.cariad.cat.connectedvehicle.access

import java.time.OffsetDateTime
import kotlinx.serialization.Serializable
import technology.cariad.cat.connectedvehicle.Captured
import technology.cariad.cat.connectedvehicle.common.serializers.OffsetDateTimeUTCSerializer

@Serializable
data class AccessStatus(
    @Serializable(with = OffsetDateTimeUTCSerializer::class)
    override val carCapturedTimestamp: OffsetDateTime? = null,
    val overallStatus: String? = null,
    val doorLockStatus: String? = null,
) : Captured
