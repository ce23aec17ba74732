/*
 * Serializes a RegionCode as its code string under the primitive descriptor "Region". Decoding
 * scans RegionCode.all() for an exact, case-sensitive match on code. It throws
 * SerializationException naming the value when no listed region matches.
 */
package uk.co.obtenix.mybentley.util

import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerializationException
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

internal object RegionSerializer : KSerializer<RegionCode> {

    override val descriptor: SerialDescriptor = PrimitiveSerialDescriptor("Region", PrimitiveKind.STRING)

    override fun deserialize(decoder: Decoder): RegionCode =
        decoder.decodeString().let { code ->
            RegionCode.all().find { it.code == code }
                ?: throw SerializationException("Unknown region code: $code")
        }

    override fun serialize(encoder: Encoder, value: RegionCode) {
        encoder.encodeString(value.code)
    }
}
