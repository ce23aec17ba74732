/*
 * Carries an MBBError.Http for a response that lacked an ETag. The secondary constructor builds
 * that error from the raw response and its error context.
 */
package technology.cariad.cat.mbb.rolesandrights

import technology.cariad.cat.httpclient.HttpResponse
import technology.cariad.cat.mbb.exceptions.MBBError
import technology.cariad.cat.mbb.exceptions.MBBHttpError
import technology.cariad.cat.utility.error.ContextualizedErrorContext

internal class MissingETagException(val error: MBBError.Http) : Exception() {
    constructor(httpResponse: HttpResponse, context: ContextualizedErrorContext) : this(
        MBBError.Http(MBBHttpError.MissingETag(httpResponse, context))
    )
}
