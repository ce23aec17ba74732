/*
 * Defines how a request turns an error response into a ConnectorError. parsePayload reads the
 * response body as a payload, mapErrorPayload may turn that payload into a ConnectorError, and
 * toConnectorError maps client-level HttpErrors. getErrorContext attaches the request's unique
 * identifier so that errors can be traced back to the request. Only mapErrorPayload and
 * getErrorContext have defaults.
 */
package technology.cariad.cat.httpclient

import org.json.JSONException
import technology.cariad.cat.utility.error.ContextualizedErrorContext
import technology.cariad.cat.utility.error.ContextualizedErrorContextKey

interface RequestErrorParser<ErrorPayloadType, ConnectorErrorType : ConnectorError> {
    /**
     * Lets a [RequestErrorParser] map an unhandled error payload. By default no mapping is done.
     *
     * @param errorPayload The [Any] output of a call to [RequestErrorParser.parsePayload].
     * @return A [ConnectorError], or null if the payload is not mapped.
     */
    @Throws(UnrecognizedResponseException::class)
    fun mapErrorPayload(errorPayload: Any?): ConnectorError? {
        // Null signals that the payload was not mapped; the default returns null for every
        // payload, including a null one.
        return null
    }

    /**
     * Gives the contextualized error context associated with the [RequestErrorParser]. By default,
     * a header representing the unique request ID is included.
     *
     * @return The  contextualized error context of the [RequestErrorParser].
     */
    fun getErrorContext(): ContextualizedErrorContext {
        // Builds the context from a single pair, keyed by the unique-request-identifier key and
        // valued with uniqueRequestIdentifier(). An override that leaves out this pair drops the
        // identifier from errors.
        return ContextualizedErrorContext(
            Pair(
                first = ContextualizedErrorContextKey.httpUniqueRequestIdentifierKey(),
                second = uniqueRequestIdentifier()
            )
        )
    }

    /**
     * The unique identifier of the request, added to the error context.
     *
     * @return the unique request identifier
     */
    fun uniqueRequestIdentifier(): String

    /**
     * The scheme which contents of the payload should be represented.
     *
     * @return a class representing the payload contents
     */
    fun getPayloadClass(): Class<*>

    /**
     * Parses the contents of the specified HTTP error response as [ErrorPayloadType]. This function is primarily
     * used to read the error response from a server. Otherwise, if an exception occurs while parsing,
     * no action is taken. Any thrown exception may be handled within the connector.
     *
     * @param httpResponse The HTTP error response with contents to parse.
     * @return The modeled result from parsing the contents of the HTTP response.
     */
    @Throws(JSONException::class, UnrecognizedResponseException::class)
    fun parsePayload(httpResponse: HttpResponse): Any?

    /**
     * Maps the [HttpError] to a [ConnectorError].
     *
     * @param httpError The HTTP client level error/
     * @return A mapped [ConnectorError].
     */
    fun toConnectorError(httpError: HttpError): ConnectorError
}
