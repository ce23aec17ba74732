/*
 * Exception for an HTTP response the client could not interpret, keeping the response and an
 * optional message.
 */
package technology.cariad.cat.httpclient

import technology.cariad.cat.utility.error.ContextualizedErrorContext
import technology.cariad.cat.utility.error.ofReason

data class UnrecognizedResponseException(
    val httpResponse: HttpResponse,
    override val message: String? = null
) : HttpClientException() {
    /**
     * A getter, so each read builds a new HttpError with the message as reason and the response's
     * context attached.
     */
    override val httpError: HttpError
        get() = HttpError.UnrecognizedResponse(
            httpResponse, ContextualizedErrorContext
                .ofReason(message)
                .withResponseContext(httpResponse)
        )
}
