/*
 * Forwards request metadata to the matching Attributes setters. These lock on the builder, and the
 * setters then lock on the attributes themselves.
 */
package technology.cariad.cat.ktor.request

import io.ktor.client.request.HttpRequestBuilder
import io.ktor.http.HttpStatusCode

fun HttpRequestBuilder.setAcceptedHttpStatusCodes(value: Set<HttpStatusCode>?): Unit = synchronized(this) {
    attributes.setAcceptedHttpStatusCodes(value)
}

fun HttpRequestBuilder.setContainsSensitiveInformation(value: Boolean): Unit = synchronized(this) {
    attributes.setContainsSensitiveInformation(value)
}

/**
 * Takes only non-null values, so this overload cannot clear the identifier.
 */
fun HttpRequestBuilder.setUniqueRequestIdentifier(value: String) {
    synchronized(this) {
        attributes.setUniqueRequestIdentifier(value)
    }
}
