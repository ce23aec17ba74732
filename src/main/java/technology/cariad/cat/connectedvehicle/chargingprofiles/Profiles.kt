/*
 * Models the vehicle's charging-profile set as it is read from and written to JSON, and exposes
 * its timestamp as the capture time required by Captured. The profiles list falls back to an empty
 * list when the key is absent. The "nextChargingTimer" key maps to nextChargingTimerInternal,
 * which is typed directly as the Active case of a sealed hierarchy.
 */
package technology.cariad.cat.connectedvehicle.chargingprofiles

import java.time.OffsetDateTime
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import technology.cariad.cat.connectedvehicle.Captured
import technology.cariad.cat.connectedvehicle.common.serializers.EmptyListForNullSerializer
import technology.cariad.cat.connectedvehicle.common.serializers.OffsetDateTimeUTCSerializer

/**
 * All defined charging profiles
 *
 * @property vehiclePositionedInProfileID ID of the profile, if the car is located within the location value of a specific profile’s preferences
 * @property profiles All so far defined charging profiles
 * @property carCapturedTimestamp Timestamp representing the time of last modification of all defined charging profiles
 * @property nextChargingTimerInternal Representative of an active timer, active being the next upcoming timer to be triggered
 */
@Serializable
data class Profiles(
    val vehiclePositionedInProfileID: Long?,
    @Serializable(with = EmptyListForNullSerializer::class) val profiles: List<Profile> = listOf(),
    @Serializable(with = OffsetDateTimeUTCSerializer::class) override val carCapturedTimestamp: OffsetDateTime? = null,
    @SerialName("nextChargingTimer") val nextChargingTimerInternal: NextChargingTimer.Active? = null,
) : Captured {
    /**
     * Returns carCapturedTimestamp unchanged, so it is null whenever the payload had no timestamp.
     */
    override val capturedAt: OffsetDateTime?
        get() = carCapturedTimestamp

    /**
     * Active is the only subclass shown, and the field above uses that concrete type.
     */
    sealed class NextChargingTimer {
        @Serializable
        data class Active(
            val id: Long,
            @SerialName("targetSOCreachable") val targetSOCReachable: TargetSOCReachable,
        ) : NextChargingTimer()

        /**
         * A serializable inline class is written as its bare string, so any received text decodes
         * without error, and instances compare equal by rawValue.
         */
        @Serializable
        @JvmInline
        value class TargetSOCReachable(val rawValue: String) {

            /**
             * These are the known values; a string not listed here still gives a valid instance
             * that matches none of them.
             */
            companion object {
                val CALCULATING = TargetSOCReachable("calculating")
                val REACHABLE = TargetSOCReachable("reachable")
                val NOT_REACHABLE = TargetSOCReachable("notReachable")
                val INVALID = TargetSOCReachable("invalid")
            }
        }
    }
}
