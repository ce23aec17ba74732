/*
 * Represents a result that holds either a decoded value or an error, and converts it to and from
 * JSON. Deserialization reads the whole JSON object and checks keys in a fixed order. A "value"
 * key is decoded with the supplied value serializer, and a decoding failure becomes a JSON error
 * that keeps the raw object. Otherwise an "error" key becomes a BFF error. Either kind of error
 * takes an optional "context" key. Serialization picks the generated serializer for each subtype.
 */
package technology.cariad.cat.connectedvehicle

import java.time.OffsetDateTime
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.JsonDecoder
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject
import technology.cariad.cat.connectedvehicle.common.serializers.ContextualizedErrorContextSerializer
import technology.cariad.cat.rccutility.BFFError
import technology.cariad.cat.utility.error.ContextualizedError
import technology.cariad.cat.utility.error.ContextualizedErrorContext

@Serializable(with = Either.Serializer::class)
sealed class Either<ValueType: Captured> {

    @Serializable
    sealed class Error<ValueType: Captured>: Either<ValueType>(), ContextualizedError {
        /**
         * Uses the default description from ContextualizedError.
         */
        override val description: String
            get() = super<ContextualizedError>.description

        @Serializable
        class BFF<ValueType: Captured>(
            val error: BFFError,
            @Serializable(with = ContextualizedErrorContextSerializer::class)
            override var context: ContextualizedErrorContext = ContextualizedErrorContext()
        ): Error<ValueType>() {
            /**
             * Equality and the hash use only the BFF error. Two errors with the same error but
             * different contexts compare equal.
             */
            override fun equals(other: Any?): Boolean {
                if (this === other) return true
                if (javaClass != other?.javaClass) return false

                other as BFF<*>

                if (error != other.error) return false

                return true
            }

            override fun hashCode(): Int {
                return error.hashCode()
            }

            override fun toString(): String {
                return "Either.Error.BFF(error=$error, context=$context)"
            }

        }

        /**
         * The exception is transient and is never written out. The raw JSON that failed is written
         * under the "value" key.
         */
        @Serializable
        class JSON<ValueType: Captured>(
            @Transient private val exception: Exception? = null,
            @SerialName("value") private val failedValueJson: JsonObject?,
            @Serializable(with = ContextualizedErrorContextSerializer::class)
            override var context: ContextualizedErrorContext = ContextualizedErrorContext()
        ): Error<ValueType>() {
            override fun toString(): String {
                return "Either.Error.JSON(exception=$exception, failedValueJson=$failedValueJson, context=$context)"
            }
        }
    }

    @Serializable
    class Value<ValueType: Captured>(
        val value: ValueType
    ): Either<ValueType>() {
        /**
         * Equality and the hash use only the wrapped value.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is Value<*>) return false

            if (value != other.value) return false

            return true
        }

        override fun hashCode(): Int {
            return value.hashCode()
        }

        override fun toString(): String {
            return "Value(value=$value)"
        }
    }

    /**
     * The serializer works on a nullable Either, so input without either key decodes to null. It
     * reuses the JsonObject descriptor because it always reads the whole object before inspecting
     * keys.
     */
    class Serializer<ValueType: Captured>(
        private val valueTypeSerializer: KSerializer<ValueType>
    ): KSerializer<Either<ValueType>?>
    {
        override val descriptor: SerialDescriptor = JsonObject.serializer().descriptor

        override fun deserialize(decoder: Decoder): Either<ValueType>? {
            // The cast means only a JSON decoder can be used, and any other decoder throws a
            // ClassCastException.
            val jsonDecoder = decoder as JsonDecoder
            val json = jsonDecoder.json
            val map = jsonDecoder.decodeSerializableValue(JsonObject.serializer())

            // "value" is checked before "error", so {"value":{…},"error":{…}} decodes as a value
            // or a JSON error and never as a BFF error.
            val valueKey = "value"
            val value = map[valueKey]
            if (value != null) {
                // Any exception from the value serializer is caught and turned into an error
                // instead of failing the enclosing decode.
                return try {
                    Either.Value<ValueType>(
                        value = json.decodeFromJsonElement(valueTypeSerializer, value),
                    )
                } catch (exception: Exception) {
                    Either.Error.JSON<ValueType>(
                        exception = exception,
                        failedValueJson = value as? JsonObject,
                    ).apply {
                        // Attach the serialized context, if one is present.
                        val serializedContext = map["context"]
                        // When "context" is absent or decodes to null, the default empty
                        // ContextualizedErrorContext stays in place.
                        if (serializedContext != null) {
                            val context = json.decodeFromJsonElement(
                                ContextualizedErrorContextSerializer,
                                serializedContext
                            )
                            if (context != null) {
                                this.context = context
                            }
                        }
                    }
                }
            }

            val errorKey = "error"
            val error = map[errorKey]
            // Exceptions from decoding BFFError are not caught here and propagate to the caller.
            if (error != null) {
                // All errors are treated as BFF API errors.
                return Either.Error.BFF<ValueType>(
                    error = json.decodeFromJsonElement(BFFError.serializer(), error)
                ).apply {
                    // Attach the serialized context, if one is present.
                    val serializedContext = map["context"]
                    if (serializedContext != null) {
                        val context = json.decodeFromJsonElement(
                            ContextualizedErrorContextSerializer,
                            serializedContext
                        )
                        if (context != null) {
                            this.context = context
                        }
                    }
                }
            }

            // This is reached for inputs such as {} or {"context":{…}}.
            return null
        }

        override fun serialize(encoder: Encoder, value: Either<ValueType>?) {
            when (value) {
                is Error.BFF -> Error.BFF.serializer(valueTypeSerializer).serialize(
                    encoder,
                    value
                )
                is Error.JSON -> Error.JSON.serializer(valueTypeSerializer).serialize(
                    encoder,
                    value
                )
                is Value -> Value.serializer(valueTypeSerializer).serialize(
                    encoder,
                    value
                )
                // A null value writes nothing to the encoder.
                null -> {}
            }
        }

    }
}

/**
 * Only a Value yields its capturedAt. Errors and values without a timestamp give null.
 */
val Either<*>.timestampOrNull: OffsetDateTime? get() = (this as? Either.Value<*>)?.value?.capturedAt
