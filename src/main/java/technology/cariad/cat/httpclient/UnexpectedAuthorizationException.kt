/*
 * Exception whose HttpError.UnexpectedAuthorization carries the given message as reason and the
 * exception itself as the throwable.
 */
package technology.cariad.cat.httpclient

import technology.cariad.cat.utility.error.ContextualizedErrorContext
import technology.cariad.cat.utility.error.ofReason
import technology.cariad.cat.utility.error.withThrowable

class UnexpectedAuthorizationException(override val message: String? = null) : HttpClientException() {
    /**
     * Built once during construction, so every read returns the same error instance.
     */
    override val httpError = HttpError.UnexpectedAuthorization(
        ContextualizedErrorContext
            .ofReason(message)
            .withThrowable(this)
    )
}
