/*
 * HTTP-level failures carried inside MBBError.Http: Client nests an HttpError through
 * asUnderlyingContext, while MissingETag keeps the HttpResponse that lacked an ETag alongside a
 * caller-built context.
 */
package technology.cariad.cat.mbb.exceptions

import technology.cariad.cat.httpclient.HttpError
import technology.cariad.cat.httpclient.HttpResponse
import technology.cariad.cat.utility.error.ContextualizedError
import technology.cariad.cat.utility.error.ContextualizedErrorContext
import technology.cariad.cat.utility.error.asUnderlyingContext

sealed class MBBHttpError(
    override val context: ContextualizedErrorContext
) : ContextualizedError {
    class Client(
        val httpError: HttpError
    ) : MBBHttpError(httpError.asUnderlyingContext())

    class MissingETag(
        val httpResponse: HttpResponse,
        context: ContextualizedErrorContext
    ) : MBBHttpError(context)
}
