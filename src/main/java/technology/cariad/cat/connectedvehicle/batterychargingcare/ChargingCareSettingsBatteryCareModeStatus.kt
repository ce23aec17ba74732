/*
 * Models a battery care mode that arrives as a plain string: known values become Valid wrapping an
 * activation state, and any other string is kept verbatim as Invalid. The custom serializer maps
 * both cases to and from that string through rawValue, so unknown values survive a round trip
 * instead of failing decoding.
 */
package technology.cariad.cat.connectedvehicle.batterychargingcare

import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

@Serializable(with = ChargingCareSettingsBatteryCareModeStatus.Serializer::class)
sealed class ChargingCareSettingsBatteryCareModeStatus {
    /**
     * This is the exact string written on serialization, and decoding compares it with
     * case-sensitive equality.
     */
    abstract val rawValue: String

    data class Valid(
        val mode: ChargingCareSettingsBatteryCareModeActivationState
    ) : ChargingCareSettingsBatteryCareModeStatus() {
        override val rawValue: String
            get() = mode.rawValue()
    }

    /**
     * Carries strings that match no known activation state; UNSUPPORTED and INVALID are shared
     * instances exposed to Java as static fields.
     */
    data class Invalid(override val rawValue: String) : ChargingCareSettingsBatteryCareModeStatus() {
        companion object {
            @JvmField
            val UNSUPPORTED = Invalid("unsupported")
            @JvmField
            val INVALID = Invalid("invalid")
        }
    }

    object Serializer : KSerializer<ChargingCareSettingsBatteryCareModeStatus> {
        override val descriptor: SerialDescriptor =
            PrimitiveSerialDescriptor("ConnectedVehicle.ChargingCareSettings.BatteryCareMode", PrimitiveKind.STRING)

        override fun serialize(encoder: Encoder, value: ChargingCareSettingsBatteryCareModeStatus) {
            encoder.encodeString(value.rawValue)
        }

        override fun deserialize(decoder: Decoder): ChargingCareSettingsBatteryCareModeStatus {
            val raw = decoder.decodeString()
            // Linear scan over every known state: the first state whose rawValue equals the input
            // wins, and an empty or unmatched string falls through to Invalid.
            ChargingCareSettingsBatteryCareModeActivationState.all().forEach {
                if (it.rawValue() == raw) {
                    return Valid(it)
                }
            }

            return Invalid(raw)
        }
    }
}
