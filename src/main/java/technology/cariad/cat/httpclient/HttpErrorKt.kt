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

internal val ContextualizedErrorContextKey.Companion.httpResponseHeaders: ContextualizedErrorContextKey
    get() = ContextualizedErrorContextKey("httpResponseHeaders")

/**
 * Yields null both when no status was stored and when the stored value is not an HttpStatus.
 */
internal val ContextualizedErrorContext.httpResponseStatusCode: HttpStatus?
    get() {
        return this[ContextualizedErrorContextKey.httpResponseStatusCode] as? HttpStatus
    }

internal val ContextualizedErrorContextKey.Companion.httpResponseStatusCode: ContextualizedErrorContextKey
    get() = ContextualizedErrorContextKey("httpResponseStatusCode")

internal val ContextualizedErrorContextKey.Companion.httpResponseURL: ContextualizedErrorContextKey
    get() = ContextualizedErrorContextKey("httpResponseURL")

internal val ContextualizedErrorContextKey.Companion.httpUniqueRequestIdentifier: ContextualizedErrorContextKey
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
    this[ContextualizedErrorContextKey.httpResponseURL] = response.url
    this[ContextualizedErrorContextKey.httpResponseHeaders] = response.headers
    this[ContextualizedErrorContextKey.httpResponseStatusCode] = response.status
    return this
}
