/*
 * Decodes persisted vehicle data from JSON, but only when its serializedVersion equals the
 * expected version.
 */
package technology.cariad.cat.connectedvehicle

import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.int
import kotlinx.serialization.json.jsonObject

@Suppress("detekt.SwallowedException")
internal fun Json.decodePersistedData(
    persistedData: String
): Result<VehiclePersistableData> {
    try {
        // Parsing into a JsonObject first lets the version be checked before the full decode.
        val jsonObject = parseToJsonElement(persistedData).jsonObject
        // A missing field, or a value that is not an int, throws and is turned into a failure by
        // the catch below.
        val jsonVersion = (jsonObject["serializedVersion"] as JsonPrimitive).int
        // Any other version fails. For example, a stored version of 22 produces a
        // SerializationException reporting expected 23, found 22.
        val targetVersion = 23
        if (jsonVersion != targetVersion) {
            return Result.failure(
                SerializationException(
                    "Invalid version of PersistableData " +
                        "has been tried to decode. " +
                        "Expected $targetVersion, found = $jsonVersion."
                )
            )
        }

        val decoded = decodeFromJsonElement(
            deserializer = VehiclePersistableData.serializer(),
            element = jsonObject
        )

        return Result.success(decoded)
    } catch (exception: Exception) {
        return Result.failure(exception)
    }
}
