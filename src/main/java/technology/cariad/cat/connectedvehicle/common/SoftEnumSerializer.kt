/*
 * Decodes a string into a SoftEnum by reading it once and then replaying it to the wrapped enum
 * serializer through a decoder that yields only that value. If the enum serializer cannot resolve
 * the string, the result is Invalid with the raw text rather than an error.
 */
package technology.cariad.cat.connectedvehicle.common

import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerializationException
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.AbstractDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.modules.SerializersModule

class SoftEnumSerializer<T : Enum<T>>(private val tSerializer: KSerializer<T>) :
    KSerializer<SoftEnum<T>> {

    /**
     * Declared as a primitive string whose name embeds the enum's serial name.
     */
    override val descriptor = PrimitiveSerialDescriptor(
        "SoftEnum<" + tSerializer.descriptor.serialName + ">",
        PrimitiveKind.STRING
    )

    override fun deserialize(decoder: Decoder): SoftEnum<T> {
        val rawValue: String = decoder.decodeString()
        // Replays the already read string so the enum serializer can resolve it
        val frozenDecoder = object : AbstractDecoder() {
            override val serializersModule: SerializersModule = decoder.serializersModule

            override fun decodeEnum(enumDescriptor: SerialDescriptor): Int {
                // For an unmatched string, getElementIndex returns UNKNOWN_NAME, which the enum
                // serializer rejects with the SerializationException caught below.
                return enumDescriptor.getElementIndex(rawValue)
            }

            override fun decodeElementIndex(descriptor: SerialDescriptor): Int {
                return 0
            }
        }

        return try {
            SoftEnum.Valid(tSerializer.deserialize(frozenDecoder))
        } catch (e: SerializationException) {
            SoftEnum.Invalid(rawValue)
        }
    }

    override fun serialize(encoder: Encoder, value: SoftEnum<T>) {
        // Invalid writes its raw text back unchanged, so an unknown value round-trips: "FOO"
        // decodes to Invalid("FOO") and encodes again as "FOO".
        return when (value) {
            is SoftEnum.Invalid -> encoder.encodeString(value.rawValue)
            is SoftEnum.Valid -> @Suppress("UNCHECKED_CAST") tSerializer.serialize(encoder, value.value as T)
        }
    }
}
