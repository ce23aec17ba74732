/*
 * Defines the closed set of errors the HTTP client reports, each carrying a
 * ContextualizedErrorContext that holds its details. Several subclasses add internal convenience
 * constructors that build that context from a reason, plus an optional SDK error and throwable, so
 * code in this module can raise them without assembling a context by hand. InvalidResponse can
 * also record the HTTP status under the httpResponseStatusCode key, which the
 * httpResponseStatusCode property on the context reads back.
 */
package technology.cariad.cat.httpclient

import technology.cariad.cat.utility.error.ContextualizedError
import technology.cariad.cat.utility.error.ContextualizedErrorContext
import technology.cariad.cat.utility.error.ContextualizedErrorContextKey
import technology.cariad.cat.utility.error.SDKError
import technology.cariad.cat.utility.error.ofReason
import technology.cariad.cat.utility.error.withError
import technology.cariad.cat.utility.error.withThrowable

sealed class HttpError(override val context: ContextualizedErrorContext) :
    ContextualizedError {
    class Authorization(context: ContextualizedErrorContext) : HttpError(context)
    class Execution(context: ContextualizedErrorContext) : HttpError(context)
    /**
     * The default empty context lets this error be created with no details at all.
     */
    class InvalidJsonWebTokenFormat(context: ContextualizedErrorContext = ContextualizedErrorContext()) : HttpError(
        context
    )
    class InvalidResponse internal constructor(context: ContextualizedErrorContext) : HttpError(context) {
        /**
         * The status is stored only when non-null, so reading it back from the context yields null
         * otherwise.
         */
        internal constructor(reason: String, httpStatus: HttpStatus? = null) : this(
            ContextualizedErrorContext.ofReason(reason).also {
                if(httpStatus != null) it[ContextualizedErrorContextKey.httpResponseStatusCodeKey] = httpStatus
            }
        )
    }
    class Network internal constructor(context: ContextualizedErrorContext) : HttpError(context) {
        /**
         * The reason, error and throwable are each optional, and a null one is simply not added to
         * the context; RequestSerialization and ResponseDeserialization follow the same pattern.
         */
        internal constructor(reason: String? = null, sdkError: SDKError? = null, throwable: Throwable? = null) : this(
            ContextualizedErrorContext.ofReason(reason).also {
                sdkError?.let { error -> it.withError(error) }
                throwable?.let { throwable -> it.withThrowable(throwable) }
            }
        )
    }
    class RequestSerialization internal constructor(context: ContextualizedErrorContext) : HttpError(context) {
        internal constructor(reason: String? = null, sdkError: SDKError? = null, throwable: Throwable? = null) : this(
            ContextualizedErrorContext.ofReason(reason).also {
                sdkError?.let { error -> it.withError(error) }
                throwable?.let { throwable -> it.withThrowable(throwable) }
            }
        )
    }
    class ResponseDeserialization internal constructor(context: ContextualizedErrorContext) : HttpError(context) {
        internal constructor(reason: String? = null, sdkError: SDKError? = null, throwable: Throwable? = null) : this(
            ContextualizedErrorContext.ofReason(reason).also {
                sdkError?.let { error -> it.withError(error) }
                throwable?.let { throwable -> it.withThrowable(throwable) }
            }
        )
    }
    class UnexpectedAuthorization(context: ContextualizedErrorContext) : HttpError(context)
    /**
     * Holds the whole response, so a handler can inspect its status, headers or body instead of
     * only the context.
     */
    class UnrecognizedResponse internal constructor(val httpResponse: HttpResponse, context: ContextualizedErrorContext) : HttpError(context)
}
