/*
 * Errors for file requests, all usable as ConnectorError. Http takes its HttpError as the
 * underlying context, so chain descriptions reach the HTTP cause. The message-only cases start
 * from an empty default context.
 */
package uk.co.obtenix.mybentley.errorhandling

import technology.cariad.cat.httpclient.ConnectorError
import technology.cariad.cat.httpclient.HttpError
import technology.cariad.cat.utility.error.ContextualizedErrorContext
import technology.cariad.cat.utility.error.asUnderlyingContext

sealed class FileRequestError(context: ContextualizedErrorContext = ContextualizedErrorContext()) :
    AppError(context), ConnectorError {
    class Http(val httpError: HttpError) :
        FileRequestError(context = httpError.asUnderlyingContext())
    class FileNull(val message: String) : FileRequestError()
    class FilePermission(val message: String) : FileRequestError()
    class FileWrite(val message: String) : FileRequestError()
    class General(val message: String) : FileRequestError()
    /**
     * InvalidResult and NoResult take their context from the caller instead of building a default
     * one.
     */
    class InvalidResult(context: ContextualizedErrorContext) : FileRequestError(context)
    class NoResult(context: ContextualizedErrorContext) : FileRequestError(context)
}
