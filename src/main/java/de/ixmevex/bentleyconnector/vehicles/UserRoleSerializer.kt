/*
 * Reads a UserRole from JSON either as a bare string or as an object with a rawValue field, always
 * going through toUserRole. It writes the role back as a bare string.
 */
package de.ixmevex.bentleyconnector.vehicles

import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerializationException
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.JsonDecoder
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonPrimitive

internal object UserRoleSerializer : KSerializer<UserRole> {

    override val descriptor: SerialDescriptor =
        PrimitiveSerialDescriptor("UserRole", PrimitiveKind.STRING)

    override fun deserialize(decoder: Decoder): UserRole {
        // Only JSON decoding is supported, and any other decoder throws before anything is read.
        val jsonDecoder = decoder as? JsonDecoder ?: throw SerializationException("Serialization error")

        return when (val element = jsonDecoder.decodeJsonElement()) {
            // plain string form
            is JsonPrimitive -> {
                // A JSON null is a JsonPrimitive, so it takes this branch and yields a role whose
                // rawValue is the text null.
                return element.content.toUserRole()
            }

            // object form with a rawValue field
            is JsonObject -> element["rawValue"]?.jsonPrimitive?.let {
                // If rawValue is present but is not a primitive, jsonPrimitive throws before the
                // missing-field error is reached.
                return it.content.toUserRole()
            }?: throw SerializationException("Missing 'rawValue' in UserRole object")

            else -> throw SerializationException("Unsupported Json for UserRole: $element")
        }
    }

    override fun serialize(encoder: Encoder, value: UserRole) {
        encoder.encodeString(value.rawValue)
    }
}
