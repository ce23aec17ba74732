/*
 * Builds ContextualizedErrorContext maps that describe a request or response for error reporting.
 * attributesErrorContext is the base and records the request UUID, plus the unique request
 * identifier when one is set. requestErrorContext adds the URL, and responseErrorContext adds the
 * headers as JSON and the numeric status as text, for example 404 becomes "404". The key helpers
 * fix the string names under which these entries are stored.
 */
package technology.cariad.cat.ktor.request

import io.ktor.client.request.HttpRequest
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.request
import io.ktor.util.Attributes
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import technology.cariad.cat.utility.error.ContextualizedErrorContext
import technology.cariad.cat.utility.error.ContextualizedErrorContextKey

fun requestErrorContext(request: HttpRequest): ContextualizedErrorContext {
    return attributesErrorContext(request.attributes).apply {
        this[ContextualizedErrorContextKey.responseUrlKey()] = request.url
    }
}

fun responseErrorContext(response: HttpResponse): ContextualizedErrorContext {
    return requestErrorContext(response.request).apply {
        this[ContextualizedErrorContextKey.responseHeadersKey()] =
            Json.encodeToString(
                response.headers.entries().associate { it.key to it.value }
            )
        this[ContextualizedErrorContextKey.responseStatusCodeKey()] = response.status.value.toString()
    }
}

internal fun attributesErrorContext(attributes: Attributes): ContextualizedErrorContext {
    return ContextualizedErrorContext().apply {
        // getRequestUuid creates and stores a UUID if none exists yet. Building a context
        // therefore also fixes the request's identifier, and later contexts for the same
        // attributes report the same value.
        this[ContextualizedErrorContextKey.requestUuidKey()] = attributes.getRequestUuid()
        attributes.getUniqueRequestIdentifier()?.let { uirId ->
            this[ContextualizedErrorContextKey.uniqueRequestIdentifierKey()] = uirId
        }
    }
}

internal fun ContextualizedErrorContextKey.Companion.requestUuidKey(): ContextualizedErrorContextKey {
    return ContextualizedErrorContextKey("httpRequestUUID")
}

internal fun ContextualizedErrorContextKey.Companion.responseHeadersKey(): ContextualizedErrorContextKey {
    return ContextualizedErrorContextKey("ktorHttpResponseHeaders")
}

internal fun ContextualizedErrorContextKey.Companion.responseStatusCodeKey(): ContextualizedErrorContextKey {
    return ContextualizedErrorContextKey("ktorHttpResponseStatusCode")
}

internal fun ContextualizedErrorContextKey.Companion.responseUrlKey(): ContextualizedErrorContextKey {
    return ContextualizedErrorContextKey("ktorHttpResponseURL")
}

internal fun ContextualizedErrorContextKey.Companion.uniqueRequestIdentifierKey(): ContextualizedErrorContextKey {
    return ContextualizedErrorContextKey("httpUniqueRequestIdentifier")
}
