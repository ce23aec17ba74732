/*
 * Declares the keys under which HTTP request and response details are stored in an error context,
 * and two builders that fill them in. Each key getter returns a fresh key built from a fixed name
 * on every access. withRequestContext and withResponseContext mutate the receiver and return it,
 * so they can be chained on one context.
 */
package technology.cariad.cat.httpclient

import technology.cariad.cat.utility.error.ContextualizedErrorContext
import technology.cariad.cat.utility.error.ContextualizedErrorContextKey

internal val ContextualizedErrorContextKey.Companion.httpRequestUUID: ContextualizedErrorContextKey
    get() = ContextualizedErrorContextKey("httpRequestUUID")

val ContextualizedErrorContextKey.Companion.httpResponseHeadersKey: ContextualizedErrorContextKey
    get() = ContextualizedErrorContextKey("httpResponseHeaders")

/**
 * Yields null both when no status was stored and when the stored value is not an HttpStatus.
 */
fun ContextualizedErrorContext.getHttpResponseStatusCode(): HttpStatus? {
    return this[ContextualizedErrorContextKey.httpResponseStatusCodeKey] as? HttpStatus
}

val ContextualizedErrorContextKey.Companion.httpResponseStatusCodeKey: ContextualizedErrorContextKey
    get() = ContextualizedErrorContextKey("httpResponseStatusCode")

val ContextualizedErrorContextKey.Companion.httpResponseURLKey: ContextualizedErrorContextKey
    get() = ContextualizedErrorContextKey("httpResponseURL")

val ContextualizedErrorContextKey.Companion.httpUniqueRequestIdentifierKey: ContextualizedErrorContextKey
    get() = ContextualizedErrorContextKey("httpUniqueRequestIdentifier")

/**
 * Only the request's uuid is recorded.
 */
internal fun ContextualizedErrorContext.withRequestContext(request: HttpRequest): ContextualizedErrorContext {
    this[ContextualizedErrorContextKey.httpRequestUUID] = request.uuid
    return this
}

/**
 * Records the response URL, headers and status, the same status key that InvalidResponse writes.
 */
internal fun ContextualizedErrorContext.withResponseContext(response: HttpResponse): ContextualizedErrorContext {
    this[ContextualizedErrorContextKey.httpResponseURLKey] = response.url
    this[ContextualizedErrorContextKey.httpResponseHeadersKey] = response.headers
    this[ContextualizedErrorContextKey.httpResponseStatusCodeKey] = response.status
    return this
}
