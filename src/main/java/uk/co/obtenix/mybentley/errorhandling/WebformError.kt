/*
 * Web form errors that are both app errors and connector errors. Every case carries a
 * contextualized error context, mostly passed in by the caller.
 */
package uk.co.obtenix.mybentley.errorhandling

import android.webkit.WebResourceError
import technology.cariad.cat.httpclient.ConnectorError
import technology.cariad.cat.utility.error.ContextualizedErrorContext
import technology.cariad.cat.utility.error.SDKError
import technology.cariad.cat.utility.error.asUnderlyingContext

sealed class WebformError(context: ContextualizedErrorContext) : AppError(context), ConnectorError {
    class HTTP(context: ContextualizedErrorContext) : WebformError(context)
    class Connection(val webResourceError: WebResourceError, context: ContextualizedErrorContext) : WebformError(context)
    class AuthenticationFailed(context: ContextualizedErrorContext) : WebformError(context)
    class RequestCreationFailed(context: ContextualizedErrorContext) : WebformError(context)
    /**
     * The context is derived from the underlying SDK error, so the mappings reach it when
     * unwrapping. eMail may be null.
     */
    data class  ReloginRequired(val underlying: SDKError, val eMail: String?) : WebformError(underlying.asUnderlyingContext())

}
