/*
 * Serializable snapshot of the vehicle's battery care mode status with an optional UTC capture
 * time, which satisfies Captured through carCapturedTimestamp.
 */
package technology.cariad.cat.connectedvehicle.batterychargingcare

import java.time.OffsetDateTime
import kotlinx.serialization.Serializable
import technology.cariad.cat.connectedvehicle.Captured
import technology.cariad.cat.connectedvehicle.common.serializers.OffsetDateTimeUTCSerializer

@Serializable
data class ChargingCareSettings(

    val batteryCareMode: ChargingCareSettingsBatteryCareModeStatus?,

    @Serializable(with = OffsetDateTimeUTCSerializer::class)
    override val carCapturedTimestamp: OffsetDateTime? = null,

    ) : Captured
