/*
 * Serves as the base for serializers that turn a domain value into a DTO and let the DTO's own
 * serializer do the JSON encoding and decoding.
 */
package technology.cariad.cat.connectedvehicle.common

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.JsonDecoder
import kotlinx.serialization.json.JsonEncoder
import kotlinx.serialization.json.JsonObject

abstract class SerializerWithDTO<Type, DTOType> : KSerializer<Type> {

    abstract fun fromDTO(dto: DTOType): Type

    abstract fun toDTO(value: Type): DTOType

    abstract val dtoSerializer: KSerializer<DTOType>

    /**
     * The descriptor is that of a generic JSON object, not the DTO's own descriptor.
     */
    override val descriptor: SerialDescriptor = JsonObject.serializer().descriptor

    /**
     * Works only with JSON decoders and encoders; any other kind fails the cast with a
     * ClassCastException.
     */
    override fun deserialize(decoder: Decoder) = fromDTO((decoder as JsonDecoder).decodeSerializableValue(dtoSerializer))

    override fun serialize(encoder: Encoder, value: Type) = (encoder as JsonEncoder).encodeSerializableValue(dtoSerializer, toDTO(value))
}
