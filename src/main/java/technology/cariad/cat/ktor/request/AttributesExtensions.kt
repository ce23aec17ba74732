/*
 * Stores per-request metadata in Ktor Attributes under private keys: a lazily created request
 * UUID, an optional unique request identifier, accepted status codes and a sensitivity flag. Every
 * accessor locks on the Attributes instance, so reads and writes from different threads do not
 * interleave. The nullable setters remove the entry on null instead of storing it.
 */
package technology.cariad.cat.ktor.request

import io.ktor.http.HttpStatusCode
import io.ktor.util.AttributeKey
import io.ktor.util.Attributes
import kotlin.uuid.Uuid

private val uniqueRequestIdentifierKey: AttributeKey<String> = AttributeKey("cat-unique-request-identifier")

private val requestUuidKey: AttributeKey<String> = AttributeKey("cat-request-uuid")

private val containsSensitiveInformationKey: AttributeKey<Boolean> = AttributeKey("cat-request-contains-sensitive-information")

private val acceptedHttpStatusCodesKey: AttributeKey<Set<HttpStatusCode>> = AttributeKey("cat-request-accept-http-status-codes")

// Returns the stored request UUID, creating and storing a random one on first access.
@OptIn(kotlin.uuid.ExperimentalUuidApi::class)
fun Attributes.getRequestUuid(): String = synchronized(this) {
    // The check and the insert share one synchronized block, so two callers racing on first access
    // get the same UUID.
    val existing = getOrNull(requestUuidKey)
    if (existing != null) {
        return@synchronized existing
    }

    val uuid = Uuid.random().toString()
    put(requestUuidKey, uuid)
    uuid
}

fun Attributes.getUniqueRequestIdentifier(): String? = synchronized(this) {
    // Null when it was never set or was cleared by passing null.
    getOrNull(uniqueRequestIdentifierKey)
}

fun Attributes.setAcceptedHttpStatusCodes(value: Set<HttpStatusCode>?) {
    synchronized(this) {
        if (value == null) { remove(acceptedHttpStatusCodesKey); return }

        put(acceptedHttpStatusCodesKey, value)
    }
}

fun Attributes.setContainsSensitiveInformation(value: Boolean) {
    synchronized(this) {
        put(containsSensitiveInformationKey, value)
    }
}

fun Attributes.setUniqueRequestIdentifier(value: String?) {
    synchronized(this) {
        if (value == null) { remove(uniqueRequestIdentifierKey); return }

        put(uniqueRequestIdentifierKey, value)
    }
}
