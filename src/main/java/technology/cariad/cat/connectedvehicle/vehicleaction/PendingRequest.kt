/*
 * Holds a serializable record of a vehicle request still in progress, which may nest another
 * queued request of the same type. It can turn itself into an operation value or decode its stored
 * body into a caller-chosen type. decodeBody takes the caller's serializer and Json instance and
 * gives null rather than failing when the body cannot be parsed.
 */
package technology.cariad.cat.connectedvehicle.vehicleaction

import io.ktor.http.HttpMethod
import java.time.OffsetDateTime
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.SerializationException
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json
import technology.cariad.cat.capabilities.Capability
import technology.cariad.cat.connectedvehicle.common.serializers.OffsetDateTimeUTCSerializer
import technology.cariad.cat.loggerinterface.Logger

/**
 * Because queuedOperation has the same type, one record can carry a whole chain of waiting
 * requests, each encoded as a nested object.
 */
@Serializable
data class PendingRequest(
    val id: String,
    val vcfRequestId: String,
    @Serializable(with = Capability.IdentifierSerializer::class)
    val capability: Capability.Identifier,
    @SerialName("operation")
    val operationType: VehicleAction.Operation.Type,
    @Serializable(with = VehicleAction.Operation.HttpMethodSerializer::class)
    val httpMethod: HttpMethod,
    val status: VehicleAction.Status,
    val queuedOperation: PendingRequest?,
    val path: String?,
    val body: String?,
    @Serializable(with = OffsetDateTimeUTCSerializer::class)
    val timestamp: OffsetDateTime,
) {
    fun toOperation(): VehicleAction.Operation =
        VehicleAction.Operation(this.operationType, this.httpMethod)

    fun <T : Any> decodeBody(serializer: KSerializer<T>, json: Json): T? {
        return try {
            // A null body returns null at once, with no parse and no warning, so callers cannot
            // tell an absent body from a failed parse.
            body?.let {
                // Escaping backslashes are stripped before the body is parsed
                val input =
                    it.filterNot { element ->
                        element == '\\'
                    }
                // Every backslash is removed, not only escaping ones, so a stored body
                // {\"on\":true} is decoded as {"on":true}.
                json.decodeFromString(serializer, input)
            }
        } catch (e: SerializationException) {
            // Only SerializationException is logged as a warning naming the serializer class and
            // turned into null; any other exception from decoding reaches the caller.
            Logger.warn(throwable = e) { serializerFailureMessage(serializer) }
            null
        }
    }
}

private fun serializerFailureMessage(serializer: KSerializer<*>) =
    "Failed to parse the pending request body with ${serializer::class.simpleName}"
