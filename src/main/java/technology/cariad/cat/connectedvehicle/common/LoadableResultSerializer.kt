/*
 * Lets kotlinx.serialization handle LoadableResult for any value type by converting it to
 * LoadableResultSerializable and back. All actual encoding and decoding is delegated to that
 * class's generated serializer.
 */
package technology.cariad.cat.connectedvehicle.common

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import technology.cariad.cat.observing.LoadableResult

class LoadableResultSerializer<ValueType>(
    valueTypeSerializer: KSerializer<ValueType>
) : KSerializer<LoadableResult<ValueType>> {

    /**
     * Built once per instance from the given value serializer. Reusing its descriptor keeps the
     * encoded shape identical to the wrapper's.
     */
    private val wrapperSerializer = LoadableResultSerializable.serializer(valueTypeSerializer)

    override val descriptor: SerialDescriptor = wrapperSerializer.descriptor

    override fun deserialize(decoder: Decoder): LoadableResult<ValueType> =
        wrapperSerializer.deserialize(decoder).toLoadableResult()

    /**
     * Converts first, so sub-millisecond parts of loadedAt are dropped before encoding.
     */
    override fun serialize(encoder: Encoder, value: LoadableResult<ValueType>) =
        wrapperSerializer.serialize(encoder, value.toSerializable())
}
