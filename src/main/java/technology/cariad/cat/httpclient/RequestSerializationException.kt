/*
 * Wraps a failure to serialize an HttpRequest, and converts it to HttpError.RequestSerialization
 * only when an underlying SDKError is present.
 */
package technology.cariad.cat.httpclient

import technology.cariad.cat.utility.error.ContextualizedErrorContext
import technology.cariad.cat.utility.error.SDKError
import technology.cariad.cat.utility.error.ofError
import technology.cariad.cat.utility.error.withReason

/**
 * Signifies that an error occurred during serialization of an [HttpRequest] object.
 *
 * @property message Details about what went wrong with the serialization.
 * @property error An underlying error causing this serialization problem.
 */
data class RequestSerializationException(
    override val message: String? = null,
    val error: SDKError? = null
): HttpClientException() {
    override fun toHttpError(): HttpError? {
        // With a null error the result is null even when message is set, so a message alone
        // produces no HttpError.
        return error?.let {
            val httpError = HttpError.RequestSerialization(
                ContextualizedErrorContext.ofError(it)
            )
            // A non-null message is passed as the reason to withReason on the new error's context
            // before the error is returned.
            this.message?.let { message ->
                httpError.context.withReason(
                    reason = message
                )
            }
            httpError
        }
    }
}
